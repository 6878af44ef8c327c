/*
 * Runs loadValue on a background thread and posts its string to onValueLoaded on the handler's
 * Looper thread. startLoad begins a load only when no executor exists, and the worker clears that
 * field once it has posted the result.
 */
package app.common;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncValueLoader {

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the loader, so the
     * loader must be constructed on a thread that has one.
     */
    private final Handler handler = new Handler();
    private ExecutorService executor;

    private Activity activity;
    private String result;

    public AsyncValueLoader(Activity activity) {
        this.activity = activity;
        result = null;
    }

    protected abstract String loadValue();

    protected abstract void onValueLoaded(String result);

    public void startLoad() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    result = loadValue();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onValueLoaded(result);
                            result = null;
                        }
                    });

                    executor.shutdown();
                    executor = null;
                }
            });
        }
    }
}
