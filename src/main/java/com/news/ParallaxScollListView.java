package com.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnonor.R;

/**
 * A list whose header image stretches when pulled past the top and animates back to its base
 * height on release.
 */
public class ParallaxScollListView extends ListView implements AbsListView.OnScrollListener {
	public static final double NO_ZOOM = 1.0;
	public static final double ZOOM_X2 = 2.0;

	private ImageView mImageView;
	private ImageView mIconView;
	private TextView appName;
	private LinearLayout shadeLayout;
	/**
	 * -1 means not yet computed. setViewsBounds, along with both setters, must run before touch or
	 * scroll events arrive.
	 */
	private int mDrawableMaxHeight = -1;
	private int mImageViewHeight = -1;
	private int mDefaultImageViewHeight = 0;
	/**
	 * Animates a view's height from its current value to targetHeight, hiding the overlay views
	 * while it runs.
	 */
	public class ResetAnimimation extends Animation {
		View mView;
		int targetHeight;
		int originalHeight;
		int extraHeight;
		protected ResetAnimimation(View v,int targetHeight) {
			this.mView = v;
			this.targetHeight = targetHeight;
			originalHeight = mView.getHeight();
			extraHeight = this.targetHeight - originalHeight;

			mIconView.setVisibility(View.INVISIBLE);
			appName.setVisibility(View.INVISIBLE);
			shadeLayout.setVisibility(View.INVISIBLE);	


		}
		@Override
		protected void applyTransformation(float interpolatedTime,	Transformation t) {

			// Starts at the original height and ends at the target. With original 500 and target
			// 300, extraHeight is -200, so at t = 0.5 the height is 400.
			int val = (int) (targetHeight - extraHeight* (1 - interpolatedTime));
			mView.getLayoutParams().height = val;
			mView.requestLayout();
		}
	}
	public ParallaxScollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ParallaxScollListView(Context context) {
		super(context);
		init(context);
	}
	public void init(Context context) {
		mDefaultImageViewHeight = context.getResources().getDimensionPixelSize(R.dimen.size_default_height);
	}
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		boolean result = scrollByListener.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);	
		// The ListView's own over-scroll runs only when the header listener did not consume the
		// event.
		result = result ? result : super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		return result;

	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The listener sees every event before the ListView handles it.
		touchListener.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	private interface OnTouchEventListener {
		public void onTouchEvent(MotionEvent ev);
	}
	private OnTouchEventListener touchListener = new OnTouchEventListener() {		
		@Override
		public void onTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// True whenever the height is at or above the base, so a release at exactly the
				// base height still runs the animation.
				if (mImageViewHeight - 1 < mImageView.getHeight()) {
					ResetAnimimation mAnim = new ResetAnimimation(mImageView, mImageViewHeight);
					mAnim.setDuration(300);
					mImageView.startAnimation(mAnim);

				}
			}
		}
	};	

	private interface OnOverScrollByListener {
		public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, 
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
	}
	private OnOverScrollByListener scrollByListener = new OnOverScrollByListener() {

		@Override
		public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			boolean result = false;
			if (mImageView.getHeight() <= mDrawableMaxHeight) {
				if (isTouchEvent) {
					// A negative deltaY is a pull down. The image grows by half the drag, so
					// height 300 with deltaY -40 gives 320, capped at mDrawableMaxHeight.
					if (deltaY < 0) {

						mIconView.setVisibility(View.VISIBLE);
						appName.setVisibility(View.VISIBLE);
						shadeLayout.setVisibility(View.VISIBLE);	
						if (mImageView.getHeight() - deltaY /2 >= mImageViewHeight) {
							mImageView.getLayoutParams().height = (mImageView.getHeight() - deltaY /2 < mDrawableMaxHeight
									? mImageView.getHeight() - deltaY /2
											: mDrawableMaxHeight);
							mImageView.requestLayout();
						}


					} else if (mImageView.getHeight() > mImageViewHeight) {
						mImageView.getLayoutParams().height = (mImageView.getHeight() - deltaY > mImageViewHeight
								? mImageView.getHeight() - deltaY
										: mImageViewHeight);
						mImageView.requestLayout();
						result = true;
					}
				}

			}
			return result;
		}

	};


	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View localView = (View) mImageView.getParent();
		// When the header's parent scrolls above the top padding, the image shrinks by that
		// overlap, not below the base height, and the parent is pinned at top 0.
		if (localView.getTop() < getPaddingTop() && mImageView.getHeight() > mImageViewHeight) {
			mImageView.getLayoutParams().height = Math.max(mImageView.getHeight()
					- (getPaddingTop() - localView.getTop()), mImageViewHeight);
			localView.layout(localView.getLeft(), 0, localView.getRight(),
					localView.getHeight());

			mImageView.requestLayout();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	/**
	 * This method allows you to pass in the ImageView that you are wanting to
	 * act on.
	 * 
	 * @param imageView
	 *            The ImageView which should act as the Parallax view.
	 */
	public void setParallaxImageView(ImageView imageView) {
		this.mImageView = imageView;
		this.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * This method allows you to pass in the views shown over the Parallax view.
	 * 
	 * @param iconView
	 *            The ImageView which should act as the App Icon.
	 * @param iconAppName
	 *            The TextView showing the app name.
	 * @param darkLayout
	 *            The shading layout.
	 */
	public void setParallaxIconView(ImageView iconView, TextView iconAppName, LinearLayout darkLayout) {
		this.mIconView = iconView;
		this.appName = iconAppName;
		this.shadeLayout = darkLayout;
	}

	public void setViewsBounds(double parallaxFactor) {
		// Record the ImageView's base height and compute the maximum height it may stretch to.
		if (mImageViewHeight == -1) {
			mImageViewHeight = mImageView.getHeight();

			// Before layout the measured height is 0, so the dimension default is used.
			if (mImageViewHeight <= 0) {
				mImageViewHeight = mDefaultImageViewHeight;
			}

			// Factors below 1 are raised to 1, which means no extra stretch.
			double extraImageHeight = (parallaxFactor > NO_ZOOM ? parallaxFactor
					: NO_ZOOM);

			// Calculate the actual max bitmap height.
			// Theory being that if height and width are scaled uniformly then scale factor of width should be
			// theoretically the same for height. So we will use the ratio of image width to view width to determine
			// the scale factor of the image and then using that scale factor get the scaled image bitmap's height.
			double intrinsicImageWidth = mImageView.getDrawable().getIntrinsicWidth();

			double imageViewWidth = mImageView.getWidth();
			// Requires a drawable. For a 1080×720 drawable in a 540-wide view, the scale is 2, the
			// fitted height 360, and with factor 2 the max is 720. A width of 0 makes the max 0,
			// so no stretch.
			double scaleFactor  = intrinsicImageWidth/imageViewWidth;
			double intrinsicImageHeight = mImageView.getDrawable().getIntrinsicHeight();
			mDrawableMaxHeight = (int) ((intrinsicImageHeight/scaleFactor) * extraImageHeight);
		}
	}
}
