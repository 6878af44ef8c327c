/*
 * Static hub that decides which activation runs and reports whether the app is activated. init
 * must be called once from the UI thread; it stores the context, mode, Handler and default
 * callback. startActivation then launches GActivation or ActivationActivity, and checkActivation
 * reads their stored results. Auto mode picks Syronor when the package name contains "teikoku" and
 * Android otherwise. In Both mode, pendingActivation alternates between the two activations on
 * successive calls. A companion debug package with a valid signature can make checkDebugApp return
 * true, which makes both startActivation and checkActivation return early.
 */
package game.syronor.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import y2.DeviceUtil;
import y2.ResourceIds;

public class SyronorContainer {

    /**
     * Set by GActivation from an allowed license response.
     */
    static long license;
    protected final static String PREFERENCES_ACTIVATION = "syronorPref";
    protected final static String PREF_SYRONOR_ACTIVATION_IS_OK = "SYRONOR_ACTIVATION_IS_OK";
    protected final static String PREF_SYRONOR_CRC = "SYRONOR_CRC";
    protected final static String PREF_SYRONOR_IMEI = "SYRONOR_IMEI";
    protected final static String PREF_SYRONOR_IMSI = "SYRONOR_IMSI";

    protected final static String PREF_GOOGLE_ACTIVATION_IS_OK = "GOOGLE_ACTIVATION_IS_OK";


    // 初期設定フラグ（初期化されているかどうか）
    private static boolean initialized = false;
    // 初期化に使われるコンテキスト
    private static Context initContext = null;
    // アプリ全体で使われるコンテキスト
    private static Context appContext = null;
    /**
     * Extra lines that sendSupportMail appends to the mail body. Reset by init and by clearPending
     * before each activation launch.
     */
    private static ArrayList<Object> pendingList;
    // authModeの設定
    private static AuthMode authMode;

    // Google認証を起動済みかどうか（Bothモードでの切り替えに使う）
    private static boolean pendingActivation = false;
    /**
     * Created in init on the UI thread, so posted runnables such as the debug toast run on the
     * main looper.
     */
    private static Handler handler;
    public static boolean sharedFlag = false;
    public static ContainerCallback callback;
    /**
     * Makes the debug toast appear once. Reset by sendToBack and returnToCaller so the next round
     * can show it again.
     */
    private static boolean toastShown = false;
    public boolean enabled = false;

    public static enum AuthMode {
        Android, Syronor, Auto, Disabled, Both
    }

    // このクラスのインスタンス
    private static SyronorContainer instance;

    public static void clearPending() {
        pendingList = new ArrayList();
    }

    /**
     * Creates the singleton lazily under the class lock. init is an instance method, so callers go
     * through getInstance first.
     */
    public static synchronized SyronorContainer getInstance() {
        if (instance == null) {
            instance = new SyronorContainer();
        }
        return instance;
    }

    public static AuthMode getAuthMode() {
        return authMode;
    }

    private static Context getInitContext() {
        return initContext;
    }


    /**
     * Needs init to have run; before that appContext is null and this throws.
     */
    public static Context getAppContext() {
        return appContext.getApplicationContext();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Builds a body from the device, build, network and mode details plus every pendingList entry.
     * If building fails, the exception text is appended instead, so the mail is still sent. The
     * intent uses FLAG_ACTIVITY_NEW_TASK because it is started from the application context rather
     * than from an activity.
     */
    protected static void sendSupportMail() {
        Intent intent = null;
        StringBuffer body = new StringBuffer();
        try {
            body.append(appContext.getString(ResourceIds.mailBody));
            if (appContext != null)
                body.append("App:" + appContext.getPackageName() + "\n");

            body.append("Brand:" + Build.BRAND + "\n");
            body.append("Device:" + Build.MODEL + "\n");
            body.append("OS:" + Build.VERSION.RELEASE + "\n");
            body.append("Time:" + DeviceUtil.formatTime(appContext, System.currentTimeMillis()) + "\n");
            body.append("Language:" + Locale.getDefault() + "\n");
            body.append("Init:" + authMode + "\n");
            if(appContext != null) {
                body.append("Market:" + appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName()) + "\n");
                if (DeviceUtil.isRooted(appContext)) body.append("SuperUser:" + "Unknown" + "\n");
                if (DeviceUtil.isSignatureValid(appContext))
                    body.append("Signature:" + "Unknown" + "\n");
            }
            body.append("\n");
            body.append("3G:" + DeviceUtil.getMobileNetworkState(appContext) + "\n");
            body.append("wifi:" + DeviceUtil.getWifiState(appContext) + "\n");
            Iterator it = pendingList.iterator();
            while (it.hasNext()) {
                body.append(it.next() + "\n");
            }
        } catch (Exception ex){
            body.append(ex.toString());
        }
        intent = new Intent(); //インテントのインスタンス生成
        intent.setAction(Intent.ACTION_SENDTO); //インテントにACTION_SENDTOをセット
        intent.setData(Uri.parse("mailto:support@mail.example")); //送り先をセット
        intent.putExtra(Intent.EXTRA_SUBJECT, appContext.getString(ResourceIds.mailSubject)); //件名セット
        intent.putExtra(Intent.EXTRA_TEXT, body.toString()); //本文セット
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //新規APPを起したい時に設定
        getAppContext().startActivity(intent); //メール処理を呼び出す

    }


    public void startActivation() {
        // The debug companion check comes first, so an authorizing debug app skips even the
        // Disabled and initialization checks.
        if (checkDebugApp()) return;
        if(authMode == AuthMode.Disabled){
            return;
        }
        if (!initialized)
            throw new IllegalStateException("Initialize this class with init method.");
        String packageName = appContext.getPackageName();
        // Trace for Both mode: the first call, with pendingActivation false, launches GActivation
        // and sets it to true. A second call, for example after a Google failure, launches
        // ActivationActivity and sets it back to false.
        if (authMode == AuthMode.Syronor || (authMode == AuthMode.Auto && packageName.contains("teikoku"))
                || (authMode == AuthMode.Both && pendingActivation)
                ) {
            clearPending();
            pendingActivation = false;

            Intent intent1 = new Intent(appContext,
                    ActivationActivity.class);
            intent1.putExtra("ACTIVATION", "GO");
            intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent1);
            return;
        } else if ((authMode == AuthMode.Android) || ((authMode == AuthMode.Auto) && !packageName.contains("teikoku")) || (authMode == AuthMode.Both && !pendingActivation)) {
            clearPending();
            pendingActivation = true;

            Intent intent = new Intent(appContext, GActivation.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    boolean debugAuthorized = false;

    /**
     * Turns Auto into a concrete mode based on the package name. A null or unmatched mode maps to
     * Disabled. Only checkDebugApp uses it.
     */
    private AuthMode resolveMode() {
        String packageName = appContext.getPackageName();
        if (authMode == AuthMode.Android || (authMode == AuthMode.Auto && !packageName.contains("teikoku"))) {
            return AuthMode.Android;
        } else if (authMode == AuthMode.Syronor || (authMode == AuthMode.Auto && packageName.contains("teikoku"))) {
            return AuthMode.Syronor;
        } else if (authMode == AuthMode.Disabled) {
            return AuthMode.Disabled;
        } else if (authMode == AuthMode.Both) {
            return AuthMode.Both;
        }
        return AuthMode.Disabled;
    }

    /**
     * Returns true only when the debug package exists, DeviceUtil accepts its signature, and its
     * "SyronorDebug" preferences turn off the auth that the resolved mode uses. Any lookup failure
     * returns false.
     */
    private boolean checkDebugApp() {
        Log.d("SyronorContainer","checkDebugApp");
        if (appContext == null) {
            Log.d("SyronorContainer","デバッグアプリのチェック中target"+"がnullです");
            return false;
        }
        Context context;
        try {
            context = appContext.createPackageContext(
                    "jp.syronor.activation.debug",
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.d("SyronorContainer","デバッグ用アプリがインストールされていません");
            return false;
        } catch (Exception ex) {
            Log.d("SyronorContainer","例外が発生しました。");
            return false;
        }
        if (!DeviceUtil.isSignatureValid(context)) {
            Log.d("SyronorContiner","デバッグアプリの署名が違います");
            return false;
        }
        Log.d("SyronorContiner","デバッグアプリの署名は正しいです");
        SharedPreferences pre = context.getSharedPreferences(
                "SyronorDebug", Activity.MODE_PRIVATE);
        boolean SYRONOR_AUTH_ENABLED = pre.getBoolean("SYRONOR_AUTH_ENABLED", true);
        boolean GOOGLE_AUTH_ENABLED = pre.getBoolean("GOOGLE_AUTH_ENABLED", true);
        pre.getBoolean("YAHOO_AUTH_ENABLED", true);
        pre.getBoolean("KDDI_AUTH_ENABLED", true);
        pre.getBoolean("OTHER_AUTH_ENABLED", true);
        // For Disabled mode, debugAuthorized keeps whatever value it already had.
        if (resolveMode() == AuthMode.Android) {
            debugAuthorized = !GOOGLE_AUTH_ENABLED;
        } else if (resolveMode() == AuthMode.Syronor) {
            debugAuthorized = !SYRONOR_AUTH_ENABLED;
        } else if (resolveMode() == AuthMode.Both) {
            // Both mode needs both flags off. For example, SYRONOR false and GOOGLE true gives
            // !(false | true), which is false.
            debugAuthorized = !(SYRONOR_AUTH_ENABLED | GOOGLE_AUTH_ENABLED);
        }
        handler.post(new Runnable(){
            @Override
            public void run() {
                String s = debugAuthorized ? "LISENCED" : "normal";
                if (!toastShown) {
                    Toast.makeText(appContext, "デバッグ用アプリに接続します(" + resolveMode().toString() + ":" + s + ")", Toast.LENGTH_SHORT).show();
                }
                toastShown = true;
            }
        });
        return debugAuthorized;
    }

    /**
     * プライベートなコンストラクタ。
     */
    private SyronorContainer() {

    }

    /**
     * if you use SyronorContainer, you must call this method first.
     */
    public synchronized SyronorContainer init(Context context, AuthMode _authMode) {

        // もし既に初期化されていたら処理を飛ばす。
        if (initialized) {
            // A repeated call returns the existing instance and ignores the new context and mode.
            return instance;
        }
        // UIスレッドから呼ばれているかのチェックを行う。
        if (!Thread.currentThread().equals(context.getMainLooper().getThread())) {
            // Checked because the Handler created below must be bound to the main looper.
            throw new RuntimeException(
                    "initメソッドはUIThreadからしか呼べません！onCreateなどUIのスレッドから呼ぶようにして、AsyncTaskやOpenGLのスレッドからは呼ばないでください！" +
                            "called from wrong thread exception.");
        }
        appContext = context;
        initContext = context;
        initialized = true;
        authMode = _authMode;
        pendingList = new ArrayList();
        pendingActivation = false;
        sharedFlag = false;
        // Only filled when empty, so a custom callback assigned before init is kept.
        if(callback == null)callback = new ContainerCallback();
        handler = new Handler();
        return getInstance();
    }

    /**
     * Inner non-static class, so every instance is tied to a SyronorContainer. Hosts replace the
     * static callback to override the hooks, and all of them do nothing by default except
     * sendToBack and returnToCaller.
     */
    public class ContainerCallback {

        /**
         * called when the license result is handled.(for substitution)
         *
         * @param activity
         */
        protected void onStart(Activity activity) {
        }

        /**
         * called before the activation dialog is shown.(for substitution)
         *
         * @param activity
         */
        protected void onStop(Activity activity) {
        }

        /*
         * activation failed! sends the task to the back.
		 */
        protected void sendToBack(Activity activity) {
            toastShown = false;
            activity.moveTaskToBack(true);
        }

        /*
         * activation is success! you may show an "success"-like alert.
         */
        protected void onAllowed(Activity activity) {
        }

        /**
         * finished. starts the caller's class again, or sends the task to
         * the back if this class is not initialized.
         */
        protected void returnToCaller(Activity activity) {
			// Relaunches the class of the context given to init, so it only reaches the caller
			// when that context was an Activity. The current activity is then finished.
			toastShown = false;
            if (isInitialized()) {
                Intent intent1 = new Intent(activity,
                        getInitContext().getClass());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent1);
                activity.finish();
            } else {
                Log.e(SyronorContainer.class.getSimpleName(),
                        "呼び出し元のクラスに戻れません。Activityスタックが空になっていないか、まだinitされているか確認してください。");
                activity.moveTaskToBack(true);
            }
        }
    }

    /**
     * Disabled and an authorizing debug app both count as activated. In Android mode a stored
     * Google success only counts while pendingActivation is true, meaning GActivation was launched
     * since init. Any exception, for example before init, yields false.
     */
    public boolean checkActivation() {
        try {
            boolean result = false;
            String packageName = appContext.getPackageName();
            if (authMode == AuthMode.Disabled) return true;
            if (checkDebugApp()) return true;

            if (authMode == AuthMode.Android || (authMode == AuthMode.Auto && !packageName.contains("teikoku"))) {
                if (pendingActivation)
                    result = GActivation.isGoogleActivated(appContext);
                else result = false;
            } else if (authMode == AuthMode.Syronor || (authMode == AuthMode.Auto && packageName.contains("teikoku"))) {
                result = ActivationActivity.isActivated(appContext);
            } else if (authMode == AuthMode.Both) {
                // In Both mode either source is enough. A stored Google success is ignored once
                // pendingActivation has flipped back to false after ActivationActivity was
                // launched, and then only ActivationActivity.isActivated decides.
                result |= (GActivation.isGoogleActivated(appContext) && pendingActivation);
                result |= ActivationActivity.isActivated(appContext);
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
