/*
 * Runs a full-screen consent screen. It first fetches a consent page, then a privacy policy,
 * through two loaders whose callbacks chain into loadConsentFlow. That method merges any fetched
 * per-language versions and HTML into ConsentStore through processVersions, then picks a display
 * language from the device locale, falling back to en and then ja. If no consent is stored for
 * that language, the consent HTML is shown in a WebView that calls back through ConsentBridge.
 * Otherwise, or once the user agrees, launchNextScreen starts the activity named in manifest
 * meta-data and finishes this one. The fields consentHtml, eulaHtml and language are shared by the
 * loader callbacks, the bridge and these methods; language is set before the page is shown.
 */
package game.syronor.eula2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.common.Logger;
import app.common.LocaleUtil;
import app.consent.ConfirmDialog;
import app.consent.ConfirmationPageLoader;
import app.consent.ConsentStore;
import app.consent.EulaDialog;
import app.consent.EulaLoader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class ConsentActivity extends Activity 
{
	  // Callbacks exposed to the consent page as "syronorEulaAndroid"
	  private class ConsentBridge {
	    /**
	     * Records the page's detail string as consent for the language chosen in loadConsentFlow,
	     * then moves on. WebView calls these bridge methods on its own background thread, not the
	     * UI thread.
	     */
	    @JavascriptInterface
	    public void Agree(String detail) {
	      consentStore.saveConsent(language, detail);
	      launchNextScreen();
	    }
	    @JavascriptInterface
	    public void Disagree(String detail) {
	      finishActivity();
	    }
	    @JavascriptInterface
	    public void Viewprivacypolicy(String detail) {
	      // Opens the viewer with the privacy policy HTML loaded for the same language as the
	      // consent page.
	      EulaActivity2.openPrivacyPolicyHtml(activity, eulaHtml, language);
	    }
	  }
	private LinearLayout rootLayout;
	private WebView webView;
	private Activity activity;
    private Toast toast;
    public AlertDialog alertDialog;

	private ConfirmationPageLoader consentFetcher;
	
	private EulaLoader eulaFetcher;

	private boolean fetchCompleted;
	private ConsentStore consentStore;
	/**
	 * Both start empty; throughout the flow an empty string means not fetched or not stored.
	 */
	private String consentHtml,eulaHtml;
	private String language;
    /**
     * Set when started through resetAndStart; launchNextScreen forwards it to the funding choices
     * activity.
     */
    private boolean resetMode;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes before
        // the layout is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.activity = this;
        this.resetMode = getIntent().getBooleanExtra("SYRONOR_RESET", false);
        consentStore=new ConsentStore(this.activity);
        setContentView(R.layout.consent_activity);
        rootLayout = (LinearLayout)findViewById(R.id.consent_root);
        webView = (WebView)findViewById(R.id.consent_webview);
        fetchCompleted = false;
        consentHtml="";
        eulaHtml="";
        // The consent page is fetched against the currently stored version list. Its callbacks
        // lead to the privacy policy fetch and, finally, to loadConsentFlow.
        consentFetcher=new ConfirmationPageLoader(activity,ConsentStore.getConsentVersion(activity))
        {
			@Override
			public void onPageLoaded(String text) {
				Logger.logMessage("ConsentActivity","connectCompleted=\"\\n\""+text);
				// A null result leaves consentHtml empty, so the second fetch below is skipped.
				if(text!=null) {
					consentHtml=text;
				}
			}

			@Override
			public void onPageError() {
				Logger.logMessage("ConsentActivity","cosentGetCompleted - Completed");
		        // The privacy policy is fetched only when the consent page arrived, and
		        // loadConsentFlow then runs from the EULA loader's error callback. Otherwise it
		        // runs right away, using whatever was stored earlier.
		        if(!consentHtml.equals("")) {
		        	String ppVersion=ConsentStore.getPrivacyPolicyVersion(activity);
		        	eulaFetcher=new EulaLoader(activity,ppVersion) {
						@Override
						public void onEulaLoaded(String text) {
							Logger.logMessage("ConsentActivity","eulaCompleted(eula)=\"\\n\""+text);
							if(text!=null) {
								eulaHtml=text;
							}
						}

						@Override
						public void onEulaError() {
							loadConsentFlow();
						}
		        		
		        	};
		        } else {
		        	loadConsentFlow();
		        }
			}
        };
    }

    protected void onDestroy() 
    {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back never leaves this screen; it shows a hint instead. The previous toast is cancelled
        // first so repeated presses don't queue messages. Other keys return false as unhandled.
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if(this.toast!=null) {
                this.toast.cancel();
                this.toast=null;
            }
            this.toast=Toast.makeText(this, R.string.back_press_message, Toast.LENGTH_SHORT);
            this.toast.show();
            return true;
        }

        return false;
    }

    protected void onPause()
    {
        super.onPause();
        // A toast can outlive the screen, so it is dismissed when the activity pauses.
        if(this.toast!=null){
            this.toast.cancel();
            this.toast=null;
        }
    }

    protected void onResume()
    {
        super.onResume();
        View view = this.getWindow().getDecorView();
        // Re-applied on each resume so the status and navigation bars are hidden again after
        // returning.
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    public void finishActivity() {
    	activity.finish();
    }
    
    // Returns the lines from the one containing start up to the one containing end
    private String extractSection(String baseText,String start,String end) {
    	String result="";
    	try
    	{
    		ByteArrayInputStream bais=new ByteArrayInputStream(baseText.getBytes("utf-8"));
    		BufferedReader reader = new BufferedReader(new InputStreamReader(bais,"utf-8"));

    		StringBuffer sb = new StringBuffer();
    		String line;
    		boolean inSection=false;
    		// Matching is by substring, and the start and end lines are both kept. If start never
    		// appears the result is empty; if end never follows, everything to the end of the text
    		// is kept. With start "<!--eula_en.html-->" the section runs from that marker line to
    		// the first line holding "<!--end-->".
    		while((line = reader.readLine()) != null)
    		{
    			if(line.indexOf(start)!=-1)
    				inSection=true;
    			if(inSection) {
        			sb.append(line+"\n");
        			if(line.indexOf(end)!=-1)
        				break;
        		}
        	}

        	result=sb.toString();
    	
    	}catch(Exception e)
    	{
    		// A failure shows the error dialog, whose button closes the activity, and an empty
    		// string is returned.
    		showAlert(activity.getString(R.string.error_title), activity.getString(R.string.error_message));
    	}
    	
    	return result;
    }
    
    // Splits the text into its first line and the remaining body
    private String[] splitVersionAndBody(String baseText) {
    	
    	String[] result={"",""};
    	
    	try
    	{
    		ByteArrayInputStream bais=new ByteArrayInputStream(baseText.getBytes("utf-8"));
    		BufferedReader reader = new BufferedReader(new InputStreamReader(bais,"utf-8"));
    		StringBuffer sb = new StringBuffer();
    		String line;
    		while((line = reader.readLine()) != null)
    		{
    			// The first non-empty line becomes the version header, so leading blank lines are
    			// dropped. Every later line, blank ones included, goes to the body with a newline.
    			// For "page_ver=3_en\n<html>" this yields {"page_ver=3_en", "<html>\n"}.
    			if(result[0].equals(""))
    				result[0]=line;
    			else
    				sb.append(line+"\n");
    		}
    		result[1]=sb.toString();
    	}catch(Exception e)
    	{
    		
    	}
    	
    	// If reading fails, the body stays empty, and processVersions then saves nothing for that
    	// payload.
    	return result;
    	
    }

    public void showAlert(String title,String msg) {
    	// Only one alert is shown at a time; a call while one is visible is dropped.
    	if(alertDialog!=null) {
    		if(alertDialog.isShowing())
    			return;
    	}
    	// The dialog can't be dismissed without its button, and that button always ends the
    	// activity.
    	alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(R.string.ok_button,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finishActivity();
                }
            })
        .setCancelable(false)
        .show();
    }
    
    public void loadConsentFlow() {
    	fetchCompleted=true;
		// Stored versions and HTML are updated only when both fetches produced text.
		if(!consentHtml.equals("")&&!eulaHtml.equals("")) {
			Logger.logMessage("ConsentActivity","eula2GetCompleted html get");
			processVersions(consentHtml,eulaHtml);
		}
		Locale locale=LocaleUtil.getLocale(activity);
		language=locale.getLanguage();
		// Chinese locales for TW and HK map to "zh-Hant"; other zh locales keep plain "zh".
		if(language.equals("zh")) {
			String country=locale.getCountry();
			if(country.equals("TW")||country.equals("HK"))
				language="zh-Hant";
		}
		Logger.logMessage("ConsentActivity","language1="+language);
		String consentVersion=ConsentStore.getConsentVersion(activity);
		// The stored version list, such as "3_en,2_ja", is searched by substring, so a language
		// counts as available if its code appears anywhere in it. Otherwise en is tried, and then
		// ja is used without any check.
		if(consentVersion.indexOf(language)==-1) {
			language="en";
			if(consentVersion.indexOf("en")==-1)
				language="ja";
		}
		Logger.logMessage("ConsentActivity","language2="+language);
		// From here on, both strings hold the stored HTML for the chosen language rather than the
		// fetched text.
		consentHtml=ConsentStore.getConsentHtml(activity,language);
		eulaHtml=ConsentStore.getPrivacyPolicyHtml(activity,language);
        // Without recorded consent, the page is shown only if both documents exist for the
        // language; a missing one ends in the error dialog.
        if(!consentStore.hasConsent(language)){
            if(!consentHtml.equals("")&&!eulaHtml.equals(""))
                showHtml(consentHtml);
            else
            	showAlert(activity.getString(R.string.error_title),activity.getString(R.string.error_message));
        }else{
        	launchNextScreen();
        }
    }
    
    public void processVersions(String cHtml,String pHtml) {
    	String consentVer="",ppVer="";
    	String consentSave="",ppSave="";
		// A fetched payload is used only if it starts with its header (page_ver= here, eula_ver=
		// for pHtml) and isn't one of the excluded 99999999 headers.
		if(cHtml.startsWith("page_ver=")&&!cHtml.startsWith("page_ver=99999999")) {
			String[] versionAndBody=splitVersionAndBody(cHtml);
			versionAndBody[0]=versionAndBody[0].replace("page_ver=", "");
			consentVer=versionAndBody[0];
			consentSave=versionAndBody[1];
			Logger.logMessage("ConsentActivity","cHtml[0]="+versionAndBody[0]);
			Logger.logMessage("ConsentActivity","cHtml[1]="+versionAndBody[1]);
		}
		if(pHtml.startsWith("eula_ver=")&&!pHtml.startsWith("eula_ver=99999999")) {
			String[] versionAndBody=splitVersionAndBody(pHtml);
			versionAndBody[0]=versionAndBody[0].replace("eula_ver=", "");
			ppVer=versionAndBody[0];
			ppSave=versionAndBody[1];
			Logger.logMessage("ConsentActivity","pHtml[0]="+versionAndBody[0]);
			Logger.logMessage("ConsentActivity","pHtml[1]="+versionAndBody[1]);
		}
		if(!consentVer.equals("")&&!consentSave.equals("")) {    	
			Logger.logMessage("ConsentActivity","consentVer="+consentVer);
			Logger.logMessage("ConsentActivity","consentSaveData.GetConsentVersion="+ConsentStore.getConsentVersion(activity));
			// Each comma-separated entry has the form version_language, such as "3_en"; entries
			// that don't split into exactly two parts are ignored.
			String[] fetchedVersions=consentVer.split(",");
			String[] storedVersions=ConsentStore.getConsentVersion(activity).split(",");
			for(int i=0;i<fetchedVersions.length;i++) {
				String[] fetchedEntry=fetchedVersions[i].split("_");
				if(fetchedEntry.length==2) {
					for(int j=0;j<storedVersions.length;j++) {
						String[] storedEntry=storedVersions[j].split("_");
						if(storedEntry.length==2) {
							// A stored entry for the same language is blanked so it isn't saved
							// twice. If its version differs, that language's consent is removed
							// and the user must agree again. With stored "2_en,1_fr" and fetched
							// "3_en", en consent is removed and storedVersions becomes {"",
							// "1_fr"}.
							if(fetchedEntry[1].equals(storedEntry[1])) {
								if(!fetchedEntry[0].equals(storedEntry[0])) {
									consentStore.removeConsent(fetchedEntry[1]);
								}
								Logger.logMessage("ConsentActivity","delconsent sver="+storedVersions[j]);
								storedVersions[j]="";
							}
						}
					}
					// The language's block is cut from the fetched body by its marker comment and
					// saved, even when the version is unchanged.
					String updateconsentoForm=extractSection(consentSave,"<!--eula_agreement_confirmation_"+fetchedEntry[1]+".html-->","<!--end-->");
					Logger.logMessage("ConsentActivity","v1["+i+"]-1="+fetchedEntry[1]);
					Logger.logMessage("ConsentActivity","updateconsentoForm="+updateconsentoForm);
					consentStore.saveConsentHtml(updateconsentoForm, fetchedEntry[1]);
				}
			}
			// The new list is the untouched stored entries followed by the fetched list;
			// continuing the example, it is "1_fr,3_en".
			String savedVersions="";
			for(int i=0;i<storedVersions.length;i++) {
				if(!storedVersions[i].equals("")) {
					Logger.logMessage("ConsentActivity","sver="+storedVersions[i]);
					savedVersions+=storedVersions[i]+",";
				}
			}
			savedVersions+=consentVer;
			Logger.logMessage("ConsentActivity","SaveVersion="+savedVersions);
			consentStore.saveConsentVersion(savedVersions);
		}    	
		if(!ppVer.equals("")&&!ppSave.equals("")) {
			Logger.logMessage("ConsentActivity","ppVer="+ppVer);
			String[] fetchedVersions=ppVer.split(",");
			String[] storedVersions=ConsentStore.getPrivacyPolicyVersion(activity).split(",");
			for(int i=0;i<fetchedVersions.length;i++) {
				String[] fetchedEntry=fetchedVersions[i].split("_");
				if(fetchedEntry.length==2) {
					for(int j=0;j<storedVersions.length;j++) {
						String[] storedEntry=storedVersions[j].split("_");
						if(storedEntry.length==2) {
							if(fetchedEntry[1].equals(storedEntry[1])) {
								if(!fetchedEntry[0].equals(storedEntry[0])) {
									// A changed privacy policy version also removes the consent
									// for that language.
									consentStore.removeConsent(fetchedEntry[1]);
								}
								Logger.logMessage("ConsentActivity","delpp sver="+storedVersions[j]);
								storedVersions[j]="";
							}
						}
					}	
					// Privacy policy blocks are marked "<!--eula_<language>.html-->" instead of
					// the confirmation marker.
					String updateppForm=extractSection(ppSave,"<!--eula_"+fetchedEntry[1]+".html-->","<!--end-->");
					Logger.logMessage("ConsentActivity","v1["+i+"]-1="+fetchedEntry[1]);
					Logger.logMessage("ConsentActivity","updateppForm="+updateppForm);
					consentStore.savePrivacyPolicyHtml(updateppForm, fetchedEntry[1]);
				}
			}
			String savedVersions="";
			for(int i=0;i<storedVersions.length;i++) {
				if(!storedVersions[i].equals("")) {
					savedVersions+=storedVersions[i]+",";
				}
			}
			savedVersions+=ppVer;
			Logger.logMessage("ConsentActivity","SavePPVersion="+savedVersions);
			consentStore.savePrivacyPolicyVersion(savedVersions);
            // A reset is marked only when privacy policy data was saved.
            ConsentStore.markConsentReset(activity);
		}
    }

    public static final void resetAndStart(Activity activity)
    {
        // Stored status is cleared and a reset marked before the screen starts again with the
        // reset extra, which sets resetMode in the new instance.
        ConsentStore.clearConsentStatus(activity);
        ConsentStore.markConsentReset(activity);
        Intent intent=new Intent(activity, ConsentActivity.class);
        intent.putExtra("SYRONOR_RESET", true);
        activity.startActivity(intent);
    }

    public static void showNoticeDialog(Activity activity) {
        ConfirmDialog dialog=new ConfirmDialog(activity);
        dialog.showDialog("",activity.getString(R.string.notice_message));
    }

    public static void showSecondDialog(Activity activity) {
        new EulaDialog(activity).show();
    }

    public void showHtml(String html){
        // JavaScript and the bridge are set up before loading, so the page can call Agree,
        // Disagree and Viewprivacypolicy on syronorEulaAndroid. A null base URL makes WebView use
        // about:blank.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new ConsentBridge(),"syronorEulaAndroid");
        webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", null, null);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalFadingEdgeEnabled(true);
        webView.setVisibility(View.VISIBLE);
    }
    
    public void launchNextScreen() {
    	// The stored entry for the current language decides the route. FundingChoicesActivity from
    	// the meta-data is used only when syronorAdMobFlag is 1 and the entry lacks
    	// "FundingChoicesSkip=true"; otherwise AuthActivity is used.
    	String save=consentStore.findEntry(language);
		Logger.logMessage("ConsentActivity","save="+save);
    	Intent intent=null;
    	Class cls=null;
    	try {
			PackageManager pm=activity.getPackageManager();
			ApplicationInfo info=pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData=info.metaData;
			if(metaData.getInt("syronorAdMobFlag",0)==1&&save.indexOf("FundingChoicesSkip=true")==-1) {
				// The class is resolved by name from meta-data without being initialized at this
				// point.
				cls=Class.forName(metaData.getString("FundingChoicesActivity"),false,activity.getClassLoader());
				intent=new Intent(activity,cls);
				if(resetMode)
					intent.putExtra("SYRONOR_UMP_RESET", true);
			} else {
				cls=Class.forName(metaData.getString("AuthActivity"),false,activity.getClassLoader());
				intent=new Intent(activity,cls);
			}
    		activity.startActivity(intent);
    	}
    	catch(Exception e) { }
        // Lookup or start failures are swallowed, and this activity finishes either way.
        finishActivity();
    }
    
}
