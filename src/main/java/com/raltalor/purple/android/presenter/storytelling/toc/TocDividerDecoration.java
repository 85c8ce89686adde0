/*
 * Draws a divider drawable under every attached child of the RecyclerView, on top of the children,
 * spanning the list's width inside its horizontal padding.
 */
package com.raltalor.purple.android.presenter.storytelling.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltalor.purple.android.app.purple.AppResources;

class TocDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    TocDividerDecoration(Context context) {
        this.divider = ContextCompat.getDrawable(context, AppResources.drawable.divider_toc);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // For a 1080-pixel-wide list with 16 pixels of padding on each side, the divider runs from
        // x=16 to x=1064.
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Each divider starts just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height; the one drawable is reused for every child by resetting
            // its bounds before each draw.
            int top = view.getBottom() + layoutParams.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
