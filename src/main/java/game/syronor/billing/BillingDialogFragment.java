/*
 * Builds alert dialogs from values kept in the fragment's arguments bundle, so title, message,
 * buttons and id are available again when the fragment is recreated. newInstanceFull packs the
 * values and records what kind of target should receive answers; onAttach and onCreateDialog turn
 * that into a listener. Button presses and the back key report to the listener with the dialog id.
 * Creating a dialog first dismisses any other showing dialog of this class with the same id, so at
 * most one per id stays on screen.
 */
package game.syronor.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import shop.StringIds;

import java.util.List;

public class BillingDialogFragment extends DialogFragment
{

	//このダイアログのID
	private int dialogId = 0;

	/**
	 * Set in onAttach from the host activity or in onCreateDialog from the target fragment; while
	 * null, button presses do nothing.
	 */
	private DialogListener listener;

	public static interface DialogListener
	{

		public abstract void onPositive(int dialogId);

		public abstract void onNegative(int dialogId);
	}

	private static void dismissDialogs(FragmentManager manager, int id)
	{
		List<Fragment> fragments = manager.getFragments();
		if (fragments == null)
		{
			return;
		}
		for (Fragment fragment : fragments)
		{
			if (fragment instanceof BillingDialogFragment)
			{
				BillingDialogFragment dialog = (BillingDialogFragment) fragment;
				Dialog showing = dialog.getDialog();
				// Only dialogs that are on screen and share the id are closed, and the
				// onDialogDismissed hook runs before each dismiss.
				if ((showing != null) && showing.isShowing() && (id == dialog.dialogId))
				{
					dialog.onDialogDismissed();
					dialog.dismiss();
				}
			}
		}
	}

	public static BillingDialogFragment newInstance(int dialogId,
		String title, String message, boolean hasYesNo, DialogListener target)
	{
		// Null button texts make onCreateDialog fall back to its default labels.
		return BillingDialogFragment.newInstanceFull(dialogId, title, message,
			hasYesNo, target, null, null);
	}

	public static BillingDialogFragment newInstanceFull(int dialogId,
		String title, String message, boolean hasYesNo, DialogListener target,
		String btn1, String btn2)
	{
		// make bundle
		BillingDialogFragment dialog = new BillingDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("TITLE", title);
		bundle.putString("MESSAGE", message);
		bundle.putInt("DIALOG_ID", dialogId);
		bundle.putBoolean("HAS_YES_NO", hasYesNo);
		bundle.putString("POSITIVE_TEXT", btn1);
		bundle.putString("NEGATIVE_TEXT", btn2);

		// set reply target
		if (target instanceof Fragment)
		{
			// 1 marks a fragment target, whose request code is the dialog id; 2 marks an activity,
			// resolved in onAttach. Any other target, including null, leaves the key unset, read
			// back as 0, so no listener is found.
			bundle.putInt("TARGET_IS_FRAGMENT", 1);
			dialog.setTargetFragment((Fragment) target, dialogId);
		}
		else if (target instanceof FragmentActivity)
		{
			bundle.putInt("TARGET_IS_FRAGMENT", 2);
		}
		// Also set on the field directly so showTaggedDialog can build its tag before
		// onCreateDialog runs.
		dialog.dialogId = dialogId;
		dialog.setArguments(bundle);
		return dialog;
	}

	/** create a dialog without title */
	public static void showDialog(int dialogId, String message, FragmentActivity context)
	{
		// An empty title, a single button and no listener.
		BillingDialogFragment dialog = BillingDialogFragment.newInstance(
			dialogId, "", message, false, null);
		FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
		// Added with a null tag, so it cannot be found by tag; dismissDialogs still matches it by
		// id.
		t.add(dialog, null);
		t.commit();
	}

	/** show the dialog created by BillingDialogFragment.newInstance() */
	public static void showTaggedDialog(BillingDialogFragment dialog,
		FragmentActivity context)
	{
		FragmentTransaction t = context.getSupportFragmentManager().beginTransaction();
		// The tag carries the id, for example "DIALOG7" for id 7.
		t.add(dialog, "DIALOG" + dialog.dialogId);
		t.commit();
	}

	public static void showToast(String text, Activity context)
	{
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// remove old dialogs with same id
		dialogId = getArguments().getInt("DIALOG_ID");
		dismissDialogs(getParentFragmentManager(), dialogId);

		// load bundle
		String title = getArguments().getString("TITLE");
		if (title == null)
		{
			title = "";
		}
		String message = getArguments().getString("MESSAGE");
		if (message == null)
		{
			message = "";
		}
		String btn1 = getArguments().getString("POSITIVE_TEXT");
		if (btn1 == null)
			btn1 = getString(StringIds.dialogYes);
		String btn2 = getArguments().getString("NEGATIVE_TEXT");
		if (btn2 == null)
			btn2 = getString(StringIds.dialogNo);
		// Reads the same key as btn1 but falls back to "OK" instead of the yes string.
		String btnSingle = getArguments().getString("POSITIVE_TEXT");
		if (btnSingle == null)
			btnSingle = "OK";
		boolean hasYesNo = getArguments().getBoolean("HAS_YES_NO");
		// The target fragment is taken only when onAttach has not already set an activity
		// listener.
		if (!(listener instanceof DialogListener)
			&& getArguments().getInt("TARGET_IS_FRAGMENT") == 1
			&& getTargetFragment() instanceof DialogListener)
		{
			listener = (DialogListener) getTargetFragment();
		}

		// create a dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(title).setMessage(message);
		if (hasYesNo)
		{
			builder.setNegativeButton(btn2,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (listener != null)
						{
							listener.onNegative(dialogId);
						}
					}
				});
			builder.setPositiveButton(btn1,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (listener != null)
						{
							listener.onPositive(dialogId);
						}
					}
				});
		}
		else
		{
			// The lone button is a negative button, so pressing it reports onNegative.
			builder.setNegativeButton(btnSingle,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (listener != null)
						{
							listener.onNegative(dialogId);
						}
					}
				});
		}
		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Back-key release reports onNegative; returning false leaves the key to the
				// dialog's default handling.
				if ((event.getAction() == KeyEvent.ACTION_UP)
					&& (keyCode == KeyEvent.KEYCODE_BACK))
				{
					if (listener != null)
					{
						listener.onNegative(dialogId);
					}
				}
				return false;
			}
		});
		Dialog dialog = builder.create();
		// Outside touches are ignored, so only the buttons or the back key close the dialog, and
		// each of those reports to the listener.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity)
	{

		// check if the target is activity
		if ((activity instanceof DialogListener)
			&& getArguments().getInt("TARGET_IS_FRAGMENT") == 2)
		{
			listener = (DialogListener) activity;
		}
		super.onAttach(activity);
	}

	/**
	 * Empty hook for subclasses, called by dismissDialogs just before dismiss.
	 */
	protected void onDialogDismissed()
	{
	}
}
