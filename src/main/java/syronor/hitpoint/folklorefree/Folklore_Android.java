/*
 * Hosts the game screen. onCreate sets up billing, builds the GameView and takes its engine, then
 * creates four banner ad helpers and one fullscreen ad helper. Presses and releases of a fixed set
 * of keys go to the engine. The pause and resume callbacks pause and resume the view and the
 * engine. onDestroy clears the static billing listener and releases the view once its engine has
 * finished. The billing listener writes billingState and billingMessage for other code to read,
 * and every ad query reports false for an empty slot.
 */
package syronor.hitpoint.folklorefree;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;

import game.syronor.billing.BillingManager2;
import app.game.AdHelper;
import app.game.BuildInfo;
import app.game.GameSurfaceView;
import app.game.VideoAdHelper;

public class Folklore_Android extends Activity {
	
	/**
	 * Indexes 0 to 3 fill the banner slots in createBannerAds, and index 4 fills the single
	 * fullscreen slot.
	 */
	public static final String[] adUnitIds = {"YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2", "YOUR_AD_UNIT_ID_3", "YOUR_AD_UNIT_ID_4", "YOUR_AD_UNIT_ID_5"};
	
	private AdHelper[] bannerAds = new AdHelper[4];
	private VideoAdHelper[] fullscreenAds = new VideoAdHelper[1];
	/**
	 * Bound to the looper of the thread that constructs the activity.
	 */
	public Handler handler = new Handler(Looper.myLooper());
	GameSurfaceView surfaceView;
	public GameView gameView = null;
	public GameEngine gameEngine = null;
	public int initPhase = 0;
	public int counter = 0;
	public String label = "";
	public String titleText = "";
	public boolean ready = false;
	public game.syronor.billing.BillingManager2 billingHelper;
	/**
	 * The billing listener sets this to 1 with the pending message, or to 2 with the error text.
	 */
	public int billingState;
	public String billingMessage;
	public String lastPurchaseId = null;
	public String lastPurchaseToken = null;
	public String lastOrderId = null;
	public int loadStage = 0;
	public int loadCount = 0;

	private void createFullscreenAd() {
		// The helper is created only once, so later calls keep the existing one.
		if (fullscreenAds[0] == null) {
			fullscreenAds[0] = new VideoAdHelper(this, adUnitIds[4]);
		}
	}

	private void createBannerAds() {
		// Replaces all four banner slots on every call, unlike createFullscreenAd.
		for (int i = 0; i < 4; i++) {
			bannerAds[i] = new AdHelper(this, adUnitIds[i]);
		}
	}

	private boolean isBannerLoaded(int i) {
		if (bannerAds[i] == null)
			return false;
		return bannerAds[i].isAvailable();
	}

	/**
	 * fullscreenAds has a single slot, so 0 is the only index that does not throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean isFullscreenFlagged(int i) {
		if (fullscreenAds[i] == null)
			return false;
		return fullscreenAds[i].rewarded;
	}

	/**
	 * Builds the billing manager with fixed arguments, then registers the static listener that
	 * reports into billingState and billingMessage.
	 */
	private void initBilling(int enableBackup) {
		billingHelper = new game.syronor.billing.BillingManager2(this,0,13000,false,true);
		registerBillingListener();
	}

	public boolean isFullscreenLoaded(int i) {
		if (fullscreenAds[i] == null)
			return false;
		return fullscreenAds[i].loaded;
	}

	public boolean isFullscreenReady(int i) {
		if (fullscreenAds[i] == null)
			return false;
		return fullscreenAds[i].isAvailable();
	}

	public boolean isBanner0Unloaded() {return !isBannerLoaded(0);}
	public boolean isFullscreen0Flagged() {return isFullscreenFlagged(0);}
	public boolean isFullscreen0Ready() {return isFullscreenReady(0);}
	public boolean isFullscreen0Loaded() {return isFullscreenLoaded(0);}
	public boolean isBanner3Loaded() {return isBannerLoaded(3);}
	public boolean isBanner1Loaded() {return isBannerLoaded(1);}
	public void showBanner0() {
		showBannerSlot(0);
	}

	private void showBannerSlot(int i) {
		AdHelper banner = bannerAds[i];
		if (banner == null)
			return;
		banner.tryShow();
	}

	public void onSlotClosed(int closedAdSlot) {
	}

	public boolean isFullscreen0Closed() {return isFullscreenClosed(0);}
	public boolean isFullscreen0Failed() {return isFullscreenFailed(0);}
	/**
	 * Reports the helper's loadIfNotReady(). An empty slot reports false.
	 */
	public boolean isFullscreenClosed(int i) {
		if (fullscreenAds[i] == null)
			return false;
		return fullscreenAds[i].loadIfNotReady();
	}

	public void showBanner3() {
		showBannerSlot(3);
	}

	public void showBanner1() {
		showBannerSlot(1);
	}

	/**
	 * Reports the helper's tryShow(). An empty slot reports false.
	 */
	public boolean isFullscreenFailed(int i) {
		if (fullscreenAds[i] == null)
			return false;
		return fullscreenAds[i].tryShow();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
		initBilling(0);
		initPhase = 1;
		surfaceView = null;
		gameView = null;
		// gameEngine is taken from the new view, so it starts out as the same object as
		// gameView.engine.
		gameView = new GameView(this);
		gameEngine = gameView.engine;
		setContentView(gameView);
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		gameEngine.startFlags = (BuildInfo.enabled ? 3339 : 0);
		// Ads are created last, after the content view is in place.
		createBannerAds();
		createFullscreenAd();
	}

	private void registerBillingListener() {
		BillingManager2.setListener(new BillingManager2.BillingListener() {
			public void onComplete() {
			}

			public void onNotPaid() {
			}

			// onComplete and onNotPaid leave billingState and billingMessage unchanged; only error
			// and pending results update them.
			public void onError(String error) {
				billingState = 2;
				billingMessage = error;
			}

			public void onPending(String msg) {
				billingState = 1;
				billingMessage = msg;
			}
		});
	}

	public void onDestroy() {
		super.onDestroy();
		// The listener is static; clearing it lets this instance go.
		BillingManager2.setListener(null);
		// surfaceView is dropped only once it reports ready, and gameView only once it reports
		// disposed. The view is released, and gameEngine dropped, only when the engine has
		// finished.
		if (surfaceView != null) {
			if (surfaceView.ready)
				surfaceView = null;
		}
		if (gameView != null) {
			if (gameView.engine != null  &&  gameView.engine.finished) {
				gameView.release();
				gameEngine = null;
			}
			if (gameView.disposed)
				gameView = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no engine, keys get the default handling unless a surface view is set.
		if (surfaceView == null  &&  gameEngine == null)
			return super.onKeyDown(keyCode, event);
		if (gameView == null  &&  gameEngine == null)
			return super.onKeyDown(keyCode, event);
		// Only the listed keys go to the engine and are consumed; any other key gets the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:
			gameEngine.keyPressed(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Mirrors onKeyDown, so each consumed press has a matching release sent to keyReleased.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (surfaceView == null  &&  gameEngine == null)
			return super.onKeyUp(keyCode, event);
		if (gameView == null  &&  gameEngine == null)
			return super.onKeyUp(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:
			gameEngine.keyReleased(keyCode);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Each step is skipped when its reference is null.
	 */
	public void onPause() {
		super.onPause();
		if (surfaceView != null)
			surfaceView.running = true;
		if (gameView != null)
			gameView.paused = true;
		if (gameEngine != null)
			gameEngine.pause();
	}
	
	public void onRestart() {
		super.onRestart();
	}
	
	/**
	 * The engine resumes only while gameEngine is still set. reloadPending is raised and
	 * invalidate asks for a redraw so the view paints again after the pause.
	 */
	public void onResume() {
		super.onResume();
		if (surfaceView != null) {
			surfaceView.running = false;
			if (gameEngine != null) {
				surfaceView.paused = true;
				surfaceView.game.resume();
			}
		}
		if (gameView != null) {
			gameView.paused = false;
			if (gameEngine != null) {
				gameView.reloadPending = true;
				gameView.engine.resume();
				gameView.invalidate();
			}
		}
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public void onStop() {
		super.onStop();
	}
}
