/*
 * Drives the licence screen end to end with authentication disabled. The check is refused, the
 * refusal dialog replaces the progress dialog, and its mail button opens a mail intent whose body
 * names the app package.
 */
package game.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceScreenTest {

	@Test
	public void refusedLicenceShowsTheDialogWhoseMailButtonWritesToSupport() throws InterruptedException {
		Activity start = Robolectric.buildActivity(Activity.class).setup().get();
		SyronorContainer.getInstance().init(start, SyronorContainer.AuthMode.Disabled);

		GActivation screen = Robolectric.buildActivity(GActivation.class).setup().get();
		// the check runs on background tasks; the refusal arrives on the main looper
		AlertDialog dialog = null;
		// Polls up to 500 times at 10 ms, about 5 s in all; if no dialog ever shows, dialog stays
		// null and the next assertion fails with a NullPointerException.
		for (int i = 0; i < 500 && dialog == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertTrue(dialog.isShowing());
		assertFalse(screen.progressDialog.isShowing());
		assertFalse(GActivation.isGoogleActivated(screen));
		assertEquals(screen.getString(y2.ResourceIds.dialogMessage), shadowOf(dialog).getMessage().toString());

		// The positive button is the mail button. Its click posts work, so the looper is idled
		// before the started activity is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@mail.example", mail.getDataString());
		// Only checks that the body contains the app line, not the rest of its content.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App:syronor.hitpoint.folklorefree"));
	}
}
