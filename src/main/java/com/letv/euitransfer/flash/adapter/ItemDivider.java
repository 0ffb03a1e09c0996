package com.letv.euitransfer.flash.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of size px below every row except the last, inset by the left and right margins.
 */
public class ItemDivider extends RecyclerView.ItemDecoration {

    private int rightMargin;
    private int leftMargin = 0;
    private int size = 1;
    private int colorResId = 0;
    private Paint paint = new Paint();

    /**
     * @param rightMargin the inset in px from the right edge
     */
    public ItemDivider(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    /**
     * @param colorResId a color resource id, resolved with the list's context when drawing
     */
    public void setColor(int colorResId) {
        this.colorResId = colorResId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLeftMargin(int px) {
        leftMargin = px;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean last = position == state.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (colorResId != 0) {
            paint.setColor(parent.getContext().getResources().getColor(colorResId));
        }
        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            int top = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + size, paint);
        }
    }
}
