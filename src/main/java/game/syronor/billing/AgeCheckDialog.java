/*
 * Fetches an age-check setup from a remote endpoint, turns its JSON into AgeCheckData with one
 * ButtonInfo per age bracket, and shows the brackets as a list dialog. The caller runs show2
 * first; it checks connectivity, sends the app version, OS release, language, device model and
 * package name as a GET query, and passes the parsed data to the callback, which feeds
 * newInstance. Picking a row stores that row's monthly limit. It then either runs onPositive at
 * once (flag 0) or opens a confirmation dialog, whose answer returns through onPositive or
 * onNegative. Declining or cancelling finishes the hosting activity.
 */
package game.syronor.billing;

import shop.LayoutIds;
import shop.StringIds;
import shop.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("rawtypes")
public class AgeCheckDialog extends DialogFragment implements
		BillingDialogFragment.DialogListener {

	/**
	 * One selectable age bracket; dialogTitle, dialogText, yesLabel and noLabel are filled from
	 * the JSON only when flag is 1.
	 */
	public static class ButtonInfo {
		public String yesLabel;
		public String noLabel;
		public String dialogTitle;
		public String dialogText;
		public String ageText;
		/**
		 * 0 means the row is accepted immediately on click; any other value opens the confirmation
		 * dialog first.
		 */
		public int flag;
		public int ageMin;
		public int ageMax;
		/**
		 * Passed to BillingManager2.setMonthlyLimit as soon as the row is clicked.
		 */
		public int pLimit;
		public String pLimitText;

		private ButtonInfo() {
		}
	}

	/**
	 * Result handed to AgeCheckCallback by show2; date stays null when the server's date string
	 * cannot be parsed.
	 */
	public static class AgeCheckData {
		public List buttons = new ArrayList();
		public String title = "";
		public String text = "";
		public Date date = null;

	}

	public abstract static class AgeCheckCallback {
		public abstract void onResult(AgeCheckData result);
	}

	/**
	 * Filled by newInstance from AgeCheckData; the list reference is shared with that object, not
	 * copied.
	 */
	List buttons = new ArrayList();
	String text = "";
	String title = "";
	/**
	 * Run by the listener methods below, which tolerate null; a flag-0 row click runs onPositive
	 * directly.
	 */
	Runnable onPositive = null;
	Runnable onNegative = null;

	/**
	 * State is set on fields rather than in the arguments Bundle, so it exists only on this
	 * instance.
	 */
	public static AgeCheckDialog newInstance(Activity activity,
			AgeCheckData data, Runnable onPositive, Runnable onNegative) {
		AgeCheckDialog dialog = new AgeCheckDialog();
		dialog.buttons = data.buttons;
		dialog.text = data.text;
		dialog.title = data.title;
		Bundle args = new Bundle();
		dialog.onNegative = onNegative;
		dialog.onPositive = onPositive;
		return dialog;
	}

	public static void show2(final Activity activity,
			final AgeCheckCallback callback) {

		// Without a network the callback is never invoked: a fragment-capable activity gets a
		// dialog, any other activity a toast.
		if (!HttpHelper.isNetworkAvailable(activity)) {
			if (activity instanceof FragmentActivity) {

				BillingDialogFragment.showDialog(0,
						activity.getString(StringIds.noNetwork), (FragmentActivity) activity);
			} else {
				BillingDialogFragment.showToast(
						activity.getString(StringIds.noNetwork), activity);
			}
			return;
		}

		HashMap params = new HashMap();
		PackageInfo packageInfo = null;
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Only Japanese and English are sent; any other language, e.g. "fr", is sent as "en".
		String lang = Locale.getDefault().getLanguage();
		if (!lang.equals("ja") && !lang.equals("en")) {
			lang = "en";
		}

		params.put("app_ver", packageInfo.versionName);
		params.put("os", Build.VERSION.RELEASE);
		params.put("lang", lang);
		params.put("device", Build.MODEL);

		params.put("p_name", activity.getPackageName());

		// デバッグ用のとき
		String api_url = "https://api.agecheck.example/age_vertificate_sys/avs.php";

		// Debug builds query the test endpoint instead.
		if (BillingManager2.isDebug(activity)) {
			api_url = "https://api.agecheck.example/age_vertificate_sys_test/avs.php";
		}

		HttpHelper
				.get(activity, new HttpHelper.ResponseCallback() {

					@Override
					public void onResponse(HttpHelper.HttpResponse result) {
						// success is set by HttpHelper only when the status was below 400 and the
						// body was read.
						if (result != null && result.success) {
							Log.d("SyronorAgeCheckFragment", result.body);
							try {
								JSONTokener tokener = new JSONTokener(
										result.body);
								// An empty body makes more() false, so neither the callback nor
								// the error dialog runs.
								if (tokener.more()) {
									AgeCheckData data = new AgeCheckData();
									JSONObject json = (JSONObject) tokener
											.nextValue();
									data.title = json.getString("age_title");
									data.text = json.getString("text");

									// A date the parser rejects comes back as null, and the month
									// update below is then skipped.
									data.date = parseDate(json
											.getString("date"));
									// In debug the device's current time replaces the server date,
									// so updateServerMonth still receives a value.
									if (BillingManager2.isDebug(activity)) {
										data.date = new Date();
									}
									if (data.date != null) {
										BillingManager2.updateServerMonth(
												data.date, activity);
									}
									// Any missing key throws JSONException, which skips the
									// callback for the whole response and shows the error dialog
									// instead.
									JSONArray button = (JSONArray) json
											.get("button");
									for (int i = 0; i < button.length(); i++) {
										JSONObject buttonJson = (JSONObject) button
												.get(i);
										ButtonInfo bi = new ButtonInfo();
										bi.flag = buttonJson.getInt("flag");
										bi.ageText = buttonJson
												.getString("age_text");
										bi.ageMin = buttonJson.getInt("age_min");
										bi.ageMax = buttonJson.getInt("age_max");
										bi.pLimit = buttonJson.getInt("p_limit");
										bi.pLimitText = buttonJson
												.getString("p_limit_text");
										if (bi.flag == 1) {
											bi.dialogTitle = buttonJson
													.getString("d_title");
											bi.dialogText = buttonJson
													.getString("d_text");
											bi.yesLabel = buttonJson
													.getString("d_button_y");
											bi.noLabel = buttonJson
													.getString("d_button_n");
										}
										data.buttons.add(bi);
									}
									// Runs on the UI thread, because HttpHelper delivers responses
									// from onPostExecute.
									callback.onResult(data);
								}

							} catch (JSONException e) {
								showErrorDialog(activity);
								e.printStackTrace();
							}
						} else {
							Log.d("SyronorAgeCheckFragment", ""
									+ (result != null ? result.body : null));
							showErrorDialog(activity);
						}

					}
				}, api_url, null, params);

	}

	/**
	 * Only a SyronorBillingBaseActivity gets the error dialog (id 5) and receives its listener
	 * events; other activities get no feedback.
	 */
	private static void showErrorDialog(Activity activity) {
		if (activity instanceof SyronorBillingBaseActivity) {
			BillingDialogFragment f = BillingDialogFragment.newInstance(
					5,
					"",
					activity.getString(StringIds.ageCheckFailed),
					false,
					(BillingDialogFragment.DialogListener) activity);

			FragmentActivity fragmentActivity = ((FragmentActivity) activity);
			FragmentTransaction t = fragmentActivity.getSupportFragmentManager().beginTransaction();

			// Create and show the dialog.
			t.add(f, null);
			t.commit();
		}
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" in the device's default time zone; a ParseException yields
	 * null instead of propagating.
	 */
	private static Date parseDate(String sDate) {
		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			d = inputFormat.parse(sDate);
		} catch (ParseException e) {
			d = null;
		}
		return d;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater.inflate(LayoutIds.ageCheckDialog,
				null);
		builder.setView(dialogView);

		TextView text = (TextView) dialogView.findViewById(ViewIds.ageCheckMessage);
		if (text != null) {
			text.setText(this.text);
		}

		// The list's height is fixed to fit every row, so all brackets are visible without the
		// list scrolling inside the dialog.
		ListView listView = (ListView) dialogView.findViewById(ViewIds.ageCheckList);
		ButtonAdapter adapter = new ButtonAdapter();
		listView.setAdapter(adapter);
		// Example: three rows measured at 48px, top and bottom padding of 8px, and a 1px divider
		// give 144 + 16 + 2 = 162px.
		int paddings = listView.getPaddingTop() + listView.getPaddingBottom();
		int totalheight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Rows inflated without a parent have no layout params; WRAP_CONTENT params are set so
			// the unspecified measure below has params to read.
			if (item instanceof ViewGroup) {
				item.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			totalheight += item.getMeasuredHeight();
		}
		totalheight += paddings;
		ViewGroup.LayoutParams param = listView.getLayoutParams();
		totalheight += (listView.getDividerHeight() * (adapter.getCount() - 1));
		param.height = totalheight;
		listView.setLayoutParams(param);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// Adapter positions map one-to-one onto the buttons list.
				ButtonInfo bi = (ButtonInfo) buttons.get(position);
				// The limit is stored before the flag check, so it is saved even if the user then
				// declines the confirmation.
				BillingManager2.setMonthlyLimit(bi.pLimit, getActivity());
				if (bi.flag == 0) {
					dismiss();
					onPositive.run();
				} else {
					// Confirmation dialog id 4 reports back to this fragment's onPositive and
					// onNegative; HTML in dialogText is flattened to plain text.
					BillingDialogFragment f = BillingDialogFragment
							.newInstanceFull(
									4,
									bi.dialogTitle,
									Html.fromHtml(bi.dialogText).toString(),
									true,
									AgeCheckDialog.this,
									bi.yesLabel,
									bi.noLabel);
					BillingDialogFragment.showTaggedDialog(f, getActivity());
				}
			}

		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Declining runs the caller's handler, then closes the whole hosting activity, not just this
	 * dialog.
	 */
	@Override
	public void onNegative(int dialogId) {
		if (onNegative != null) {
			onNegative.run();
		}
		getActivity().finish();
		dismiss();
	}

	/**
	 * Back press or an outside touch finishes the activity without running onNegative.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		getActivity().finish();
		super.onCancel(dialog);
	}

	/**
	 * Reached after the user accepts the confirmation dialog for a non-zero flag row.
	 */
	@Override
	public void onPositive(int dialogId) {
		if (onPositive != null) {
			onPositive.run();
		}
		dismiss();
	}

	/**
	 * Reads the outer buttons list; getItem returns null, so callers look rows up in buttons by
	 * position.
	 */
	private class ButtonAdapter extends BaseAdapter {

		public ButtonAdapter() {
		}

		public int getCount() {
			return buttons.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// The measuring loop in onCreateDialog passes null, so each measured row is freshly
			// inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				view = inflater
						.inflate(
								LayoutIds.ageCheckRow,
								null);
			} else {
				view = convertView;
			}
			if (buttons.size() > 0) {
				ButtonInfo bi = (ButtonInfo) buttons.get(position);
				TextView age = (TextView) view.findViewById(ViewIds.ageText);
				if (age != null) {
					// Bracket labels are rendered as HTML, unlike the plain message text.
					age.setText(Html.fromHtml(bi.ageText));
				}
				TextView limit = (TextView) view.findViewById(ViewIds.limitText);
				if (limit != null) {
					limit.setText(Html.fromHtml(bi.pLimitText));
				}
			}

			return view;
		}

	}

}
