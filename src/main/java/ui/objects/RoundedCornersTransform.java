/*
 * Draws each bitmap Picasso loads into a new bitmap of the same size, through a bitmap shader
 * shaped by a rounded rectangle, and recycles the source.
 */
package ui.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the loaded image. The radius is a fraction of
 * the shorter side: 0.25 on a 200 x 200 icon gives 50 px corners.
 */
public class RoundedCornersTransform implements Transformation {
    private final float radiusFactor;

    public RoundedCornersTransform(float radiusFactor) {
        this.radiusFactor = radiusFactor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The radius scales with the image, so the same factor gives the same shape at any size.
        float radius = Math.min(width, height) * radiusFactor;

        Bitmap output = Bitmap.createBitmap(width, height, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The rectangle matches the bitmap exactly, so every pixel drawn comes from the source and
        // CLAMP never extends its edges.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // The factor is part of the key, so Picasso keeps results with different radii apart in
        // its cache.
        return "rounded_corners_" + radiusFactor;
    }
}
