/*
 * Shows privacy policy HTML, passed in intent extras, inside a WebView. Both the close button and
 * the back key return to the activity that opened it. The two static openers put the HTML and
 * language into extras and store the caller's class in the static targetActivity, which
 * returnToCaller later relaunches. openPrivacyPolicy reads both values from ConsentStore, while
 * openPrivacyPolicyHtml takes them from its arguments.
 */
package game.syronor.eula2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.common.Logger;
import app.consent.ConsentStore;

public class EulaActivity2 extends Activity 
{

	/**
	 * Holds the class of whichever activity opened this screen most recently; each opener
	 * overwrites it.
	 */
	public static Class targetActivity;

	public static final void openPrivacyPolicy(Activity act){
		String language=ConsentStore.getConsentLanguage(act);
        String privacyPolicy=ConsentStore.getPrivacyPolicyHtml(act,language);
        Logger.logMessage("EulaActivity2", "language="+language);
        Logger.logMessage("EulaActivity2", "html="+privacyPolicy);
	    Intent intent=new Intent(act, EulaActivity2.class);
	    targetActivity = act.getClass();
	    intent.putExtra("SYRONOR_PRIVACY_POLICY", privacyPolicy);
	    intent.putExtra("SYRONOR_PRIVACY_POLICY_LANGUAGE", language);
	    act.startActivity(intent);
	}

    public static final void openPrivacyPolicyHtml(Activity act,String privacyPolicy,String language){
	    Intent intent=new Intent(act, EulaActivity2.class);
	    targetActivity = act.getClass();
	    intent.putExtra("SYRONOR_PRIVACY_POLICY", privacyPolicy);
	    intent.putExtra("SYRONOR_PRIVACY_POLICY_LANGUAGE", language);
	    act.startActivity(intent);
	}
	
    void returnToCaller()
    {
		// NEW_TASK with CLEAR_TOP brings the caller back and drops the activities above it. After
		// the process was restarted the caller is unknown, and closing goes back to what lies below.
		if (targetActivity != null) {
			Intent intent=new Intent(this, targetActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
        finish();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String privacyPolicy=intent.getStringExtra("SYRONOR_PRIVACY_POLICY");
        String privacyPolicyLanguage=intent.getStringExtra("SYRONOR_PRIVACY_POLICY_LANGUAGE");

        // Layout and view ids are looked up by name at runtime rather than through R.
        setContentView(getResources().getIdentifier("eula_activity", "layout", this.getPackageName()));

        Button button = (Button)findViewById(getResources().getIdentifier("eula_bt_close", "id", this.getPackageName()));
        // Any language string containing "ja" gets the Japanese close label; other languages keep
        // the layout's text.
        if(privacyPolicyLanguage.indexOf("ja")!=-1) {
            button.setText("閉じる");
        }
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		returnToCaller();
			}
		});
        
        WebView eulaWebView = (WebView)findViewById(getResources().getIdentifier("eula_webview", "id", this.getPackageName()));
    	// When no policy text was passed, the WebView is left without content.
    	if(privacyPolicy!=null&&privacyPolicy!="")
    		eulaWebView.loadDataWithBaseURL(null, privacyPolicy, "text/html; charset=utf-8", null, null);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back behaves like the close button instead of the default finish.
		case KeyEvent.KEYCODE_BACK:
			returnToCaller();
			return true;
		}
		return false;
	}
}
