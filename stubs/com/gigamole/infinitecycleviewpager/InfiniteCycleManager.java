// Stand-in for InfiniteCycleViewPager's cycle manager (the library is not served by a registry): endless paging over an adapter and the page scaling.
package com.gigamole.infinitecycleviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

class InfiniteCycleManager implements ViewPager.PageTransformer {

    // Three items are the least that can cycle without one view being shown twice at once.
    private static final int MIN_CYCLE_COUNT = 3;
    private static final int VIRTUAL_ROUNDS = 1000;

    private final ViewPager pager;
    private final boolean vertical;
    private PagerAdapter adapter;
    private float minPageScale = 0.55f;
    private float maxPageScale = 0.8f;
    private float minPageScaleOffset;

    InfiniteCycleManager(ViewPager pager, boolean vertical) {
        this.pager = pager;
        this.vertical = vertical;
        minPageScaleOffset = 30 * pager.getResources().getDisplayMetrics().density;
    }

    void setMinPageScale(float scale) {
        minPageScale = scale;
        pager.requestLayout();
    }

    void setMaxPageScale(float scale) {
        maxPageScale = scale;
        pager.requestLayout();
    }

    void setMinPageScaleOffset(float offset) {
        minPageScaleOffset = offset;
        pager.requestLayout();
    }

    private boolean cycles() {
        return adapter != null && adapter.getCount() >= MIN_CYCLE_COUNT;
    }

    /** The adapter the pager shows: the given one, run round endlessly when it has enough pages. */
    PagerAdapter wrap(PagerAdapter given) {
        adapter = given;
        if (given == null) {
            return null;
        }
        final CycleAdapter cycle = new CycleAdapter();
        given.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                cycle.notifyDataSetChanged();
            }
        });
        return cycle;
    }

    /** Start in the middle of the virtual pages, on real page 0, so both directions have room. */
    int startItem() {
        return cycles() ? adapter.getCount() * (VIRTUAL_ROUNDS / 2) : 0;
    }

    int getRealItem() {
        if (adapter == null || adapter.getCount() == 0) {
            return 0;
        }
        return pager.getCurrentItem() % adapter.getCount();
    }

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = maxPageScale - (maxPageScale - minPageScale) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Side pages move towards the centre page by the offset (away from it when negative).
        float shift = -Math.signum(position) * distance * minPageScaleOffset;
        if (vertical) {
            page.setTranslationX(-position * page.getWidth());
            page.setTranslationY(position * page.getHeight() + shift);
        } else {
            page.setTranslationX(shift);
        }
    }

    private class CycleAdapter extends PagerAdapter {

        private int real(int position) {
            return position % adapter.getCount();
        }

        @Override
        public int getCount() {
            return cycles() ? adapter.getCount() * VIRTUAL_ROUNDS : adapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, real(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, real(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, real(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
