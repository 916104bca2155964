/*
 * Full-screen image gallery. It receives an array of image URLs and a start index in its intent
 * extras and pages through them with a ViewPager, making each page zoomable with
 * PhotoViewAttacher. On a configuration change it sets activitySwitchFlag and rebuilds the pager
 * at the same page. onSaveInstanceState reads that flag: an unflagged save restarts the main
 * activity and finishes this one, and every save clears the flag.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Slider extends Activity {
	private String biz_id;
	Activity activity;
	protected myImageLoader imageLoader;
	PhotoViewAttacher mAttacher;

	ViewPager pager;
	/**
	 * Set only in onConfigurationChanged, so the next state save is treated as a rotation rather
	 * than as the app leaving.
	 */
	boolean activitySwitchFlag = false;
	int lastImagePosition = 0;
	String[] imageUrls = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slider);

		// Fullscreen is cleared unless the session value "isAppetize" is "1".
		if(!appHelpers.getSession("isAppetize", this).equals("1")) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.activity = this;
		imageLoader = new myImageLoader(this);

		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras with a non-null "galleryImages" array, because getCount
		// reads its length; the position defaults to 0.
		this.imageUrls = bundle.getStringArray("galleryImages");
		int position = bundle.getInt("galleryPosition", 0);

		this.biz_id = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(position);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// Without the flag, it starts the activity named "com." plus the business first name with
		// CLEAR_TOP and an EXIT extra, then finishes. If the class lookup fails, the stack trace
		// is printed and the gallery stays open.
		if (!activitySwitchFlag) {
			try {
				Class ourClass = Class.forName(String.format("com.%s", BizInfo.BizProperty.get_biz_first_name()));
				Intent ourIntent = new Intent(this, ourClass);
				ourIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ourIntent.putExtra("EXIT", true);
				startActivity(ourIntent);
				finish();
			} catch (Exception e) { e.printStackTrace(); }
		} activitySwitchFlag = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		activitySwitchFlag = true;
		super.onConfigurationChanged(newConfig);

		// The current page is read before the adapter is replaced, because a new adapter would
		// otherwise start at page 0.
		lastImagePosition = pager.getCurrentItem();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(lastImagePosition);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.layout_slider_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			// Each new page overwrites this field, so it holds only the attacher of the most
			// recently created page.
			mAttacher = new PhotoViewAttacher(imageView);

			String correctedUrl = images[position].replaceAll(String.format("/%s/", biz_id), String.format("/%s/", biz_id));
			imageLoader.DisplayLiveFullImage(correctedUrl, activity, imageView, mAttacher);

			// Each page view is added at index 0 of the container and returned as its own key
			// object.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Reference equality works because instantiateItem returns the page view itself as the
			// key.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No adapter state is saved or restored; the page position is carried across rotations by
		 * onConfigurationChanged instead.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
