package com.global;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code of a text as a black on white bitmap (SIZE x SIZE px), through zxing.
 */
public class QRCodeHelper {
    private static final int SIZE = 500;

    private ErrorCorrectionLevel mErrorCorrectionLevel = ErrorCorrectionLevel.L;
    private int mMargin = 4;
    private String mContent = "";

    public void setErrorCorrectionLevel(ErrorCorrectionLevel level) {
        mErrorCorrectionLevel = level;
    }

    /**
     * Quiet zone around the code, in QR modules.
     */
    public void setMargin(int margin) {
        mMargin = margin;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * The QR bitmap, or null when the content cannot be encoded (e.g. too long for the level).
     */
    public Bitmap generate() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, mErrorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, mMargin);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(mContent != null ? mContent : "", BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Log.e("QRCodeHelper", "cannot encode QR", e);
            return null;
        }
    }
}
