/*
 * Shows category rows in a RecyclerView, optionally preceded by a header that moves at half the
 * scroll speed and is clipped as it goes. setParallaxHeader wraps the header view in a clipping
 * RelativeLayout and installs a scroll listener that passes the scroll offset to translateHeader.
 * translateHeader shifts and clips the header and reports progress to an optional callback. When a
 * header is set, adapter position 0 is the header and data indices shift by one. Rows bind through
 * MyHolder, which reads the accent colour from the public marketData field, so that field must be
 * set before rows bind.
 */
package com.elroZo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketObject;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

public class ParallaxRecyclerAdapter extends RecyclerView.Adapter<ParallaxRecyclerAdapter.MyHolder> {

    public MarketObject marketData;
    private CustomRelativeWrapper mHeader;
    private RecyclerView mRecyclerView;
    private final OnItemClickListener listener;
    private ArrayList<CategoryObject> mData;
    private OnParallaxScroll mParallaxScroll;
    private int layoutID;

    public ParallaxRecyclerAdapter(ArrayList<CategoryObject> data, int layout,OnItemClickListener listener) {
        mData = data;
        layoutID = layout;
        this.listener = listener;
    }

    public void setParallaxHeader(View header, final RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mHeader = new CustomRelativeWrapper(header.getContext(), true);
        mHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeader.addView(header, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mHeader != null) {
                    // When the header wrapper is the layout manager's first child, the offset is
                    // the list's total vertical scroll offset. Otherwise the header has scrolled
                    // away, and its full height is used, which skips the translation and leaves
                    // only the clip to change.
                    int offset = mRecyclerView.getLayoutManager().getChildAt(0) == mHeader ? mRecyclerView.computeVerticalScrollOffset() : mHeader.getHeight();
                    translateHeader(offset);
                }
            }
        });
    }

    /**
     * Trace: an offset of 200 on a 300-pixel header gives of = 100. Since 200 < 300, the header
     * moves down by 100 and its clip extends 100 px. Progress is min(1, 100 / 150), about 0.67.
     */
    private void translateHeader(float offset) {
        float ratio = 0.5f;

        float of = offset * ratio;

        if (offset < mHeader.getHeight())  mHeader.setTranslationY(of);  // only move the header while it is still within its own height

        // The clip is updated even when the translation is skipped.
        mHeader.setClipY(Math.round(of));

        if (mParallaxScroll != null) {
            float progress;
            // If no holder is found at position 0, the header is off screen, so progress is
            // reported as complete.
            if (mRecyclerView.findViewHolderForAdapterPosition(0) != null) {
                progress = Math.min(1, of / (mHeader.getHeight() * ratio));
            } else {
                progress = 1;
            }
            mParallaxScroll.onParallaxScroll(progress, offset, mHeader);
        }
    }


    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        CategoryObject object;

        // With a header, position 0 holds the shared header wrapper and needs no binding, and data
        // item i sits at position i + 1.
        if (mHeader != null) {

            if (position == 0) {
                return;
            }
            object = mData.get(position - 1);
        } else {
            object = mData.get(position);
        }
        holder.bindList(object,listener);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type always reuses the single wrapper instance. For FIRST_VIEW, the header is
        // re-translated from the first holder's position, and a normal row is then inflated.
        if (viewType == VIEW_TYPES.HEADER && mHeader != null) {
            return new MyHolder(mHeader);
        } else if (viewType == VIEW_TYPES.FIRST_VIEW && mHeader != null && mRecyclerView != null) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(0);
            if (viewHolder != null) {
                // The top is negated, so a header whose top is 120 px above the list gives an
                // offset of 120.
                translateHeader(-viewHolder.itemView.getTop());
            }
        }

        View v = LayoutInflater.from(TalnonorApplication.getAppContext()).inflate(layoutID, parent, false);
        return new MyHolder(v);
    }

    @Override
    public int getItemCount() {
        // One extra slot is counted for the header.
        return mHeader != null ? mData.size() + 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 reports FIRST_VIEW even without a header, but it inflates the same row layout
        // as NORMAL.
        if (position == 1) {
            return VIEW_TYPES.FIRST_VIEW;
        } else if (position == 0 && mHeader != null) {
            return VIEW_TYPES.HEADER;
        }
        return VIEW_TYPES.NORMAL;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    static class CustomRelativeWrapper extends RelativeLayout {
        private int mOffset;
        private boolean mShouldClip;

        public CustomRelativeWrapper(Context context, boolean shouldClip) {
            super(context);
            mShouldClip = shouldClip;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (mShouldClip) {
                // The clip rectangle uses the view's bounds in its parent, with the bottom pushed
                // down by mOffset.
                Rect r = new Rect(getLeft(), getTop(), getRight(), getBottom() + mOffset);
                canvas.clipRect(r);
            }
            super.dispatchDraw(canvas);
        }

        public void setClipY(int offset) {
            mOffset = offset;
            // Invalidating forces dispatchDraw to run again with the new clip.
            invalidate();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryObject item);
    }

    public static class VIEW_TYPES {
        public static final int NORMAL = 1;
        public static final int HEADER = 2;
        public static final int FIRST_VIEW = 3;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView elementTitle;
        public int pos;
        ImageView right_arrow;

        MyHolder(View itemView) {
            super(itemView);
            elementTitle = (TextView) itemView.findViewById(R.id.textView);
            right_arrow = (ImageView) itemView.findViewById(R.id.right_arrow);
        }

        void bindList(final CategoryObject item,final OnItemClickListener listener) {
            // Trims the name, then turns backslash-escaped single and double quotes into plain
            // quotes.
            String tit=item.getName().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
            elementTitle.setText(tit);
            // Color.parseColor throws IllegalArgumentException if the accent colour string cannot
            // be parsed.
            elementTitle.setTextColor(Color.parseColor(marketData.getAccentColor()));
            appHelpers.changePngColor(right_arrow, Color.parseColor(marketData.getAccentColor()));
            // Each bind sets a fresh listener on the recycled view, so a click reports the item
            // currently bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnParallaxScroll {
        void onParallaxScroll(float percentage, float offset, View view);
    }

}
