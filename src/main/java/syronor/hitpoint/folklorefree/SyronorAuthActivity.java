package syronor.hitpoint.folklorefree;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import game.syronor.activation.SyronorContainer;

import java.util.Timer;
import java.util.TimerTask;

public class SyronorAuthActivity extends Activity {

	private final SyronorAuthActivity activity = this;
	private SyronorContainer activation;
	private Timer exitTimer;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back key: on press cancel the timer and close, swallow the release
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (exitTimer != null)
					exitTimer.cancel();
				// close this activity
				finish();
				// Returning false reports the press as not handled. The matching release is
				// consumed below.
				return false;
			} else {
				return true;
			}
		}
		// Other keys get the default handling
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		if (exitTimer != null)
			exitTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Leaving the screen closes it. The timer is cancelled first so the delayed task can't
		// launch the game afterwards.
		if (exitTimer != null)
			exitTimer.cancel();
		// close this activity
		finish();
		super.onPause();
	}

	public void onStart() {
		super.onStart();

		// Replaces the process-wide default handler. Uncaught exceptions on threads without their
		// own handler are logged by message, then handed on to the handler it replaced.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("Uncaught Exception", String.valueOf(ex.getMessage()));
				if (previous != null)
					previous.uncaughtException(thread, ex);
			}
		});

		// Set up the activation check with authentication disabled
		activation = SyronorContainer.getInstance();
		activation.init(activity, SyronorContainer.AuthMode.Disabled);

		// Each onStart creates a new timer. After 1000 ms its task runs on the timer's thread and
		// either starts activation or opens the game activity.
		exitTimer = new Timer();
		exitTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// If auth is needed
				if (!activation.checkActivation()) {
					activation.startActivation();
				} else {
					Intent intent = new Intent(activity, Folklore_Android.class);
					startActivity(intent);
				}
			}
		}, 1000);
	}

}
