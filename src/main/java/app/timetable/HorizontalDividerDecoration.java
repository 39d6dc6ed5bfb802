/*
 * Draws a divider strip to the right of each visible grid child. getItemOffsets reserves the
 * drawable's intrinsic width on each child's right edge, and onDraw then fills that reserved strip
 * over the child's height plus its vertical margins.
 */
package app.timetable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class HorizontalDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    HorizontalDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    private void drawHorizontal(@NonNull Canvas c, @NonNull RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The strip starts past the child's right margin and is as wide as the drawable, so it
            // covers the space reserved in getItemOffsets.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Reserves the strip's width on each child's right, so the strip is not drawn under the next
     * child.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }

    /**
     * Item decorations drawn in onDraw are painted before the children, so the strips sit beneath
     * them.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        drawHorizontal(c, parent);
    }
}
