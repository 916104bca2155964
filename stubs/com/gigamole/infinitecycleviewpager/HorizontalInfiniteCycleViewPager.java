// Stand-in for InfiniteCycleViewPager's horizontal pager (the library is not served by a registry): a ViewPager that cycles its pages endlessly.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HorizontalInfiniteCycleViewPager extends ViewPager {

    private final InfiniteCycleManager manager;

    public HorizontalInfiniteCycleViewPager(Context context) {
        this(context, null);
    }

    /**
     * The attributes only reach ViewPager here: none of the library's own XML settings (page
     * scales, scale offset and the rest) are read, so only the setters below change them.
     */
    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager = new InfiniteCycleManager(this, false);
        setOffscreenPageLimit(2);
        setPageTransformer(false, manager);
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
}
