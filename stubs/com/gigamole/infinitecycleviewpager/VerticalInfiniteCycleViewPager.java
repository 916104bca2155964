// Stand-in for InfiniteCycleViewPager's vertical pager (the library is not served by a registry): a ViewPager that pages up and down, endlessly.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalInfiniteCycleViewPager extends ViewPager {

    private final InfiniteCycleManager manager;

    public VerticalInfiniteCycleViewPager(Context context) {
        this(context, null);
    }

    public VerticalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        // Here attrs goes only to ViewPager; the library's pager also reads its own XML
        // attributes, such as the page scales, from it.
        super(context, attrs);
        manager = new InfiniteCycleManager(this, true);
        setOffscreenPageLimit(2);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, manager);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(manager.wrap(adapter));
        setCurrentItem(manager.startItem(), false);
    }

    public void setMinPageScale(float minPageScale) {
        manager.setMinPageScale(minPageScale);
    }

    public void setMaxPageScale(float maxPageScale) {
        manager.setMaxPageScale(maxPageScale);
    }

    public void setMinPageScaleOffset(float minPageScaleOffset) {
        manager.setMinPageScaleOffset(minPageScaleOffset);
    }

    public int getRealItem() {
        return manager.getRealItem();
    }

    /** A vertical drag is handed to the horizontal pager as a horizontal one. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
