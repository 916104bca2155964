/*
 * Subclasses the app so the pixel copy runs strictly before super.onCreate, and the buffer is
 * sized to the 4 bytes of one ARGB_8888 pixel, exactly what the 1x1 bitmap copies.
 */
package com.global;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Test host: the application of every test (robolectric.properties). Robolectric's native runtime sets up its JNI
 * constants on first use, and two threads that first use them at once can abort the JVM; a buffer copied here sets
 * them up on the main thread before the app starts any thread of its own.
 */
public class TestTalnonorApplication extends TalnonorApplication {
    @Override
    public void onCreate() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        super.onCreate();
    }
}
