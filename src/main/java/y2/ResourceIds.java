/*
 * Keeps the licence screen's texts as reassignable static resource ids: a progress title and
 * message, the refusal dialog's title, message and two buttons, and the support mail's subject and
 * body.
 */
package y2;

import syronor.hitpoint.folklorefree.R;

public abstract class ResourceIds {
	/**
	 * String resource ids for the licence screen and the support mail.
	 */
	public static int progressTitle = R.string.activation_progress_title;
	public static int progressMessage = R.string.activation_progress_message;
	public static int dialogTitle = R.string.activation_dialog_title;
	public static int dialogMessage = R.string.activation_dialog_message;
	public static int mailButton = R.string.activation_mail_button;
	public static int closeButton = R.string.activation_close_button;
	public static int mailSubject = R.string.activation_mail_subject;
	public static int mailBody = R.string.activation_mail_body;
}
