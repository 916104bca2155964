// Stand-in for Android-Image-Cropper's CropImageActivity (not served by a registry): shows the picked image in a crop window and returns the crop, scaled to the requested size, as a file Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        String guidelines = intent.getStringExtra(CropImage.EXTRA_GUIDELINES);

        cropImageView = new CropImageView(this);
        cropImageView.setCropOptions(guidelines != null ? CropImageView.Guidelines.valueOf(guidelines) : CropImageView.Guidelines.ON_TOUCH,
                intent.getIntArrayExtra(CropImage.EXTRA_ASPECT), intent.getIntArrayExtra(CropImage.EXTRA_MIN_SIZE));

        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button crop = new Button(this);
        crop.setId(android.R.id.button1);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(v -> cropAndFinish());

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Bitmap bitmap = null;
        if (source != null) {
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                Log.e("CropImageActivity", "Failed to load the image " + source, e);
            }
        }
        // An unreadable source ends the activity as cancelled; the library's activity reports a
        // load failure with its error result code instead.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    private void cropAndFinish() {
        Bitmap cropped = cropImageView.getCroppedImage();
        int[] requested = getIntent().getIntArrayExtra(CropImage.EXTRA_REQUESTED_SIZE);
        if (requested != null && requested[0] > 0 && requested[1] > 0) {
            // Fitted inside the requested size, keeping the crop's proportions.
            float scale = Math.min(requested[0] / (float) cropped.getWidth(), requested[1] / (float) cropped.getHeight());
            // The scale exceeds 1 when the crop is smaller than the requested size, so small crops
            // are enlarged: 200x100 into 400x400 gives scale 2 and 400x200. The library's default
            // RESIZE_INSIDE leaves such an image unchanged.
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            Log.e("CropImageActivity", "Failed to save the cropped image", e);
            // A failed save cancels here; the library's activity returns
            // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception instead.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
