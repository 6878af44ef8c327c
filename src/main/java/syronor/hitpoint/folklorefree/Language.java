/*
 * Declares the text fields of the inquiry dialog and email template, which each language subclass
 * fills in.
 */
package syronor.hitpoint.folklorefree;

abstract class Language {
    String BUTTON_CANCEL;
    String BUTTON_FAQ;
    String BUTTON_INQUIRY;
    String DIALOG_BODY;
    String DIALOG_TITLE;
    String FAQ_URL;
    String MAIL_BODY;

    Language() {
    }
}
