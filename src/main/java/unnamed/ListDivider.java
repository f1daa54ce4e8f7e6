/*
 * Reserves space after each row in getItemOffsets and paints the divider into that space in
 * onDraw, so both must use the same size: the drawable's intrinsic height for orientation 1 and
 * its intrinsic width for any other value. Until setDrawableRes is called, no space is reserved
 * and nothing is drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable after each row of a list: below it in a vertical list (orientation 1),
 * to its right in a horizontal one (0).
 */
public class ListDivider extends RecyclerView.ItemDecoration {
    private final Context context;
    private final int orientation;
    private Drawable divider;

    public ListDivider(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void setDrawableRes(int resId) {
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == 1) {
            // Only the bottom offset grows, so a 2px divider adds 2px under every row, the last
            // one included.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only the children laid out at the moment are drawn. onDraw paints beneath the rows, so
        // the divider fills the gap rather than covering content.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 1) {
                int top = child.getBottom();
                // The divider spans the list's width inside its left and right padding and starts
                // at the child's bottom edge.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
