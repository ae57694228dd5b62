/*
 * Caps a RecyclerView's height at 150dp, so it grows with its items up to that and scrolls beyond
 * it.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that grows with its items up to 150dp, then scrolls.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private final int maxHeight;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted to pixels, so density 2.0 gives 300 px.
        maxHeight = (int) (150 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST lets the list be shorter than the cap; the incoming height spec is not used.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
