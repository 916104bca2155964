// Stand-in for the analytics SDK's PyzeImageDownloader (missing from the tree copy): fetches an image off the main thread.
package com.valravik.android.inapp.imagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image per call and reports on the main thread, so listeners may touch views.
 */
public class PyzeImageDownloader {

    private final OnImageLoaderListener listener;

    public PyzeImageDownloader(OnImageLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * @param displayProgress report progress while the image arrives
     * @param requestCode     handed back with the result
     */
    public void download(String imageUrl, boolean displayProgress, int requestCode) {
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            listener.onError(new ImageError("No image url"));
            return;
        }
        new DownloadTask(imageUrl, displayProgress, requestCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Bitmap> {

        private final String imageUrl;
        private final boolean displayProgress;
        private final int requestCode;
        private ImageError error;

        DownloadTask(String imageUrl, boolean displayProgress, int requestCode) {
            this.imageUrl = imageUrl;
            this.displayProgress = displayProgress;
            this.requestCode = requestCode;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    error = new ImageError("Image request failed with status " + status);
                    return null;
                }
                int length = connection.getContentLength();
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                long total = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                    if (displayProgress && length > 0) {
                        publishProgress((int) (total * 100 / length));
                    }
                }
                in.close();
                byte[] bytes = out.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    error = new ImageError("Not an image: " + imageUrl);
                }
                return bitmap;
            } catch (IOException | RuntimeException e) {
                error = new ImageError(e.getMessage());
                error.initCause(e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            listener.onProgressChange(values[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                listener.onComplete(result, requestCode);
            } else {
                listener.onError(error != null ? error : new ImageError("Image download failed"));
            }
        }
    }

    public interface OnImageLoaderListener {
        void onError(ImageError error);

        void onProgressChange(int percent);

        void onComplete(Bitmap result, int requestCode);
    }

    public static final class ImageError extends Throwable {

        public ImageError(String message) {
            super(message);
        }
    }
}
