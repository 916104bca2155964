// Stand-in for SlideHolder (a published jar only, no registry): child 0 is the side menu, child 1 the content that slides aside to show it.
package com.agimind.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {

    public interface OnSlideListener {
        void onSlideCompleted(boolean opened);
    }

    private OnSlideListener mListener;
    private boolean mAllowIntercept = true;
    private int mSpeed = 5;
    private boolean mOpened;
    private float mOffset;
    private ValueAnimator mAnimator;
    private float mDownX;
    private float mDownOffset;
    private boolean mDragging;

    public SlideHolder(Context context) {
        super(context);
    }

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAllowInterceptTouch(boolean allow) {
        mAllowIntercept = allow;
    }

    /** Pixels per millisecond the content moves while sliding, as in the original. */
    public void setSpeed(int speed) {
        mSpeed = Math.max(1, speed);
    }

    public void toggle() {
        slideTo(!mOpened);
    }

    public void close() {
        slideTo(false);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mListener = listener;
    }

    private View menu() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : getChildAt(0);
    }

    private int menuWidth() {
        View menu = menu();
        return menu == null ? 0 : menu.getWidth();
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = menu();
        if (menu != null) {
            // The menu keeps its own width and sits on the start side under the content.
            int width = menu.getMeasuredWidth();
            int start = isRtl() ? right - left - width : 0;
            menu.layout(start, 0, start + width, bottom - top);
        }
        applyOffset(mOpened && (mAnimator == null || !mAnimator.isRunning()) ? menuWidth() : mOffset);
    }

    private void applyOffset(float offset) {
        mOffset = offset;
        View content = content();
        if (content != null) {
            content.setTranslationX(isRtl() ? -offset : offset);
        }
        View menu = menu();
        if (menu != null) {
            menu.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        }
    }

    private void slideTo(final boolean open) {
        if (menu() == null) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = open ? menuWidth() : 0;
        long duration = (long) (Math.abs(target - mOffset) / mSpeed);
        mOpened = open;
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(animation -> applyOffset((Float) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && mListener != null) {
                    mListener.onSlideCompleted(open);
                }
            }
        });
        mAnimator.start();
    }

    private boolean onContent(float x) {
        View content = content();
        return content != null && x >= content.getLeft() + content.getTranslationX()
                && x <= content.getRight() + content.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownOffset = mOffset;
                mDragging = false;
                // A touch on the content while the menu is open belongs to the holder: it closes it.
                return mOpened && onContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (mAllowIntercept && Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = (ev.getX() - mDownX) * (isRtl() ? -1 : 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mOpened;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    applyOffset(Math.max(0, Math.min(menuWidth(), mDownOffset + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    slideTo(mOffset > menuWidth() / 2f);
                } else if (mOpened) {
                    close();
                }
                return true;
            default:
                return true;
        }
    }
}
