/*
 * Keeps a single-line marquee scrolling without real focus by reporting itself focused only to the
 * marquee's startMarquee and tick calls.
 */
package game.syronor.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Marquee extends AppCompatTextView {

	public Marquee(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean isFocused() {
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		// Index 3 is taken as the caller of isFocused, which depends on how the runtime orders
		// getStackTrace frames.
		StackTraceElement tmp = st[3];
		// report focus to the marquee's startMarquee and tick so the text keeps scrolling
		if (!tmp.getMethodName().equals("startMarquee") && !tmp.getMethodName().equals("tick")) {
			return super.isFocused();
		}
		return true;
	}
	
	@Override
	protected void onFinishInflate () {
		super.onFinishInflate();
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
}
