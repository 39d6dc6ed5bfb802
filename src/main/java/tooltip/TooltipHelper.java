/*
 * Shows a popup below an anchor view holding the anchor's content description. The constructor
 * builds the text and popup once; show posts the display to the anchor's message queue and checks
 * again there, and hide dismisses it with or without the dialog animation. A tap on the text
 * closes it without animation.
 */
package tooltip;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A hint under the anchor view, showing the anchor's content description; a tap closes it.
 */
public class TooltipHelper {
    private final View anchor;
    private final PopupWindow popup;

    public TooltipHelper(Activity activity, View anchor) {
        this.anchor = anchor;
        TextView text = new TextView(activity);
        text.setBackgroundColor(Color.argb(230, 33, 33, 33));
        text.setTextColor(Color.WHITE);
        text.setPadding(24, 16, 24, 16);
        // The text is read once here; a description set later is not displayed, though show still
        // checks the current one.
        if (anchor != null) text.setText(anchor.getContentDescription());
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        text.setOnClickListener(v -> hide(false));
    }

    public void show() {
        // Without an anchor or a description there is nothing to show, so nothing is posted.
        if (anchor == null || anchor.getContentDescription() == null) return;
        anchor.post(() -> {
            // Checked inside the posted task because the view may have left its window by then,
            // and so a second show before the first has run does not display the popup twice.
            if (anchor.isAttachedToWindow() && !popup.isShowing()) popup.showAsDropDown(anchor);
        });
    }

    public void hide(boolean animate) {
        // The style is set before dismiss so the exit uses it; 0 turns the animation off.
        popup.setAnimationStyle(animate ? android.R.style.Animation_Dialog : 0);
        if (popup.isShowing()) popup.dismiss();
    }
}
