/*
 * Runs the User Messaging Platform consent step before handing over to another activity. onCreate
 * reads test settings and the target activity class from manifest metadata, builds consent request
 * parameters, optionally resets stored consent, then requests a consent info update. A successful
 * update leads to loadForm, or straight on when no form is available; a failed one continues only
 * for a settled status and otherwise shows a dialog whose button closes the activity. The consent
 * information, form and target class live in static fields that the callbacks read, and
 * launchNextActivity starts the target with no history and finishes this activity.
 */
package game.syronor.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import app.ads.LayoutIds;
import app.ads.ResourceIds;
import app.consent.ConsentStore;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class umpMessageActivity extends Activity {

    /**
     * Set to this in onCreate; launchNextActivity and the form's show call use it as context, so
     * neither may run before onCreate.
     */
    private Activity activity = null;
    /**
     * Static so the nested callbacks can reach it; onCreate assigns it before requesting the
     * update that triggers every callback reading it.
     */
    public static ConsentInformation consentInformation;
    public static ConsentForm consentForm;
    /**
     * Taken in onCreate from the AuthActivity metadata entry and loaded without running its static
     * initialisers; if that lookup throws, it keeps its earlier value.
     */
    public static Class nextActivity;
    public AlertDialog dialog;

    /**
     * NO_HISTORY drops the started activity from the back stack once the user leaves it, and
     * finish removes this one, so back does not return to the consent screen.
     */
    public void launchNextActivity(){
        //Consentリセットフラグが立っていたら解除
        ConsentStore.clearConsentReset(activity);
        Intent intent = new Intent(activity, nextActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
        finish();
    }

    public void closeActivity(){
        // アプリの終了
        finish();
    }

    /**
     * Does nothing while a dialog from an earlier call is still showing, so errors arriving in
     * quick succession never stack dialogs. The dialog is not cancellable, so the positive button,
     * labelled from a resource id, is its only way out, and it finishes the activity.
     */
    public void showDialog(String title,String item){
        if (dialog!=null){
            if (dialog.isShowing()){
                return;
            }
        }

        dialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(title)
                .setMessage(item)
                .setPositiveButton(ResourceIds.adSettingsLayoutId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // アプリの終了
                        closeActivity();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * Starts from the general title and message pair; only INTERNAL_ERROR and INVALID_OPERATION
     * switch to the second pair, so INTERNET_ERROR or TIME_OUT, for example, keep the first. Every
     * path ends in the same closing dialog.
     */
    public void showErrorDialog(int errorCode) {
        //一般的なエラーメッセージは終了処理を行う
        int titleId = ResourceIds.adFailedMessageId;
        int messageId = ResourceIds.adLoadingMessageId;

        //エラー内容に応じたメッセージに変更する
        if (errorCode == FormError.ErrorCode.INTERNAL_ERROR || errorCode == FormError.ErrorCode.INVALID_OPERATION) {
            titleId = ResourceIds.adClosedMessageId;
            messageId = ResourceIds.adRewardMessageId;
        }

        showDialog(getResources().getString(titleId), getResources().getString(messageId));

    }

    /**
     * Shows the form only while consent is REQUIRED. After each dismissal it loads again so
     * the status is checked anew, repeating until it is no longer REQUIRED and the next activity starts.
     * A load failure ends in the exit dialog.
     */
    public void loadForm() {
        Log.d("umpMessageActivity", "loadForm Start");
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // Saved in the static field, though the show call below uses the callback
                        // parameter directly.
                        umpMessageActivity.consentForm = consentForm;
                        Log.d("umpMessageActivity", "onConsentFormLoadSuccess");
                        Log.d("umpMessageActivity", "consentInformation.getConsentStatus()=" + umpMessageActivity.consentInformation.getConsentStatus());
                        if (umpMessageActivity.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // The activity field is the host; the dismissal callback runs whether
                            // or not the user gave consent.
                            consentForm.show(umpMessageActivity.this.activity, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError loadAndShowError) {
                                    // The error argument is not inspected, so a dismissal with an
                                    // error also loops back into another load.
                                    umpMessageActivity.this.loadForm();
                                }
                            });

                        } else {
                            umpMessageActivity.this.launchNextActivity();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Uses the same code-to-message mapping as a failed consent info update.
                        umpMessageActivity.this.showErrorDialog(formError.getErrorCode());
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("umpMessageActivity", "Start");

        //タイトルとステータスバーを表示しない
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //念のため再度ステータスバーを隠す
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Clearing FORCE_NOT_FULLSCREEN first stops that flag from overriding the FULLSCREEN flag
        // added here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 透明効果を得るために必要
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // レイアウトを設定
        setContentView(LayoutIds.adLayoutId);

        //自分自身を保持。
        activity = this;

        getIntent();

        //Consentリセットフラグが立っているかどうか
        Boolean isConsentReset;

        isConsentReset = ConsentStore.isConsentReset(this);

        String language = ConsentStore.resolveConsentLanguage(this);
        // The stored entry for the resolved language is logged and, outside test mode, only
        // searched for the substring age=true.
        String gUMPConsentStatus = ConsentStore.findConsentEntry(this, language);
        Log.d("umpMessageActivity", "umpMessageActivity language=" + language);
        Log.d("umpMessageActivity", "umpMessageActivity consent=" + gUMPConsentStatus);

        boolean testMode = false;
        boolean testModeEEA = false;
        String testID = "";
        // Any exception in this block leaves the values read so far: a missing bundle, for
        // example, keeps testMode false and leaves nextActivity as it was.
        try {
            //マニフェストから値の取り出し
            PackageManager packageManager = this.getPackageManager();
            Bundle bundle = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData;
            testMode = bundle.getBoolean("syronorFundingChoicesTestMode", false);
            testID = bundle.getString("syronorFundingChoicesTestID");

            testModeEEA = bundle.getBoolean("syronorFundingChoicesTestModeEEA", false);

            // The false argument loads the class without initialising it, using this activity's
            // own class loader.
            nextActivity = Class.forName(bundle.getString("AuthActivity"), false, this.getClassLoader());
        } catch (Exception e) {
        }

        ConsentRequestParameters consentRequestParams;
        // Test mode forces the debug geography (EEA with the EEA flag, else none) for testID and
        // never tags the request as under age.
        if (testMode) {
            Log.d("umpMessageActivity", "testMode ON");
            ConsentDebugSettings debugSettings;
            if (testModeEEA) {
                Log.d("umpMessageActivity", "testMode EEA ON");
                debugSettings = new ConsentDebugSettings.Builder(this)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId(testID)
                        .build();
            } else {
                debugSettings = new ConsentDebugSettings.Builder(this)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED)
                        .addTestDeviceHashedId(testID)
                        .build();
            }
            consentRequestParams = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(debugSettings)
                    .build();
        } else {
            //本番コード
            if (gUMPConsentStatus.indexOf("age=true") > -1) {
                Log.d("umpMessageActivity", "params　age=true");
                consentRequestParams = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            } else {
                Log.d("umpMessageActivity", "params　age=false");
                consentRequestParams = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(true).build();
            }
        }

        // Obtained before the reset check because reset acts on this object.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        //リセットフラグが立っていたら初期化
        if (isConsentReset==true) {
            Log.d("umpMessageActivity", "reset");
            //Consentリセットフラグが立っていたら解除
            ConsentStore.clearConsentReset(activity);
            consentInformation.reset();
        }

        Log.d("umpMessageActivity", "consentInformation 20231016");
        Log.d("umpMessageActivity", "start consentInformation.state=" + consentInformation.getConsentStatus());
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getActiveNetworkInfo();

        // The outcome arrives asynchronously; each path ends in loadForm, launchNextActivity or
        // the closing dialog.
        consentInformation.requestConsentInfoUpdate(
                this,
                consentRequestParams,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        Log.d("umpMessageActivity", "Success");
                        // Without an available form there is nothing to show, so the app goes on
                        // whatever the status.
                        if (consentInformation.isConsentFormAvailable()) {
                            umpMessageActivity.this.loadForm();
                        }else{
                            Log.d("umpMessageActivity", "isConsentFormAvailable = false");
                            Log.d("umpMessageActivity", "consentInformation.getConsentStatus()=" + consentInformation.getConsentStatus());
                            umpMessageActivity.this.launchNextActivity();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError requestConsentError) {
                        Log.d("umpMessageActivity", "onConsentInfoUpdateFailure : getConsentStatus()=" + consentInformation.getConsentStatus());
                        // After a failed update, status NOT_REQUIRED or OBTAINED is enough to continue. Any other
                        // status shows the error dialog for the error code.
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED ||
                                consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            umpMessageActivity.this.launchNextActivity();
                        } else {
                            umpMessageActivity.this.showErrorDialog(requestConsentError.getErrorCode());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns false for every key without calling the superclass, so Activity's default key
     * handling is bypassed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
