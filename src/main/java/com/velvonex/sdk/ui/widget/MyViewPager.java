/*
 * A ViewPager whose swiping can be turned off and whose height follows the current page. With
 * pagingEnabled false both touch hooks return false, so a drag is neither intercepted nor turns
 * the page. onMeasure takes the current page from a MyPagerAdapter's views list, measures it with
 * unbounded height and fixes the pager to that height.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that can refuse swiping and takes the height of the page it shows.
 */
public class MyViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = getAdapter() instanceof MyPagerAdapter && getAdapter().getCount() > getCurrentItem()
                ? ((MyPagerAdapter) getAdapter()).views.get(getCurrentItem()) : null;
        // Only a page already added to this pager is measured; otherwise the given height spec is
        // used unchanged.
        if (page != null && page.getParent() == this) {
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
