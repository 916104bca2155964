// Stand-in for Android-Image-Cropper's CropImage (not served by a registry): starts CropImageActivity and reads back the cropped image's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_ASPECT = "CROP_IMAGE_EXTRA_ASPECT";
    static final String EXTRA_MIN_SIZE = "CROP_IMAGE_EXTRA_MIN_SIZE";
    static final String EXTRA_REQUESTED_SIZE = "CROP_IMAGE_EXTRA_REQUESTED_SIZE";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result a CropImageActivity returned, or null when there is no result data. */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null && data.hasExtra(EXTRA_RESULT) ? new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT)) : null;
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private int[] aspectRatio;
        private int[] minCropResultSize = {40, 40};
        private int[] requestedSize;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
            minCropResultSize = new int[]{minCropResultWidth, minCropResultHeight};
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            aspectRatio = new int[]{aspectRatioX, aspectRatioY};
            return this;
        }

        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            requestedSize = new int[]{reqWidth, reqHeight};
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_MIN_SIZE, minCropResultSize);
            if (aspectRatio != null) {
                intent.putExtra(EXTRA_ASPECT, aspectRatio);
            }
            if (requestedSize != null) {
                intent.putExtra(EXTRA_REQUESTED_SIZE, requestedSize);
            }
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Holds only the cropped image's Uri. The library's ActivityResult is itself the Parcelable
     * result extra and also carries the original Uri, the crop rectangle and any error.
     */
    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
