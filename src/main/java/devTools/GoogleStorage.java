/*
 * simpleUpload takes its bytes from the bitmap compressed to PNG, or else reads the whole file
 * through the content resolver. It then calls upload on a new thread and reports through post,
 * which moves to the main looper so the listener may touch views. upload sends a single
 * fixed-length POST, reports progress chunk by chunk and parses the JSON reply. Any exception on
 * the way, whether from reading, the network, a non-2xx status or bad JSON, ends in one
 * UPLOAD_FAILED. Nothing is retried, and every call runs on its own independent thread.
 */
package devTools;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.global.TalnonorApplication;
import com.talnonor.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads an image or a file as an object of a storage bucket, in the form of the cloud storage
 * "simple upload" (POST of the raw bytes to /upload/storage/v1/b/<bucket>/o?uploadType=media).
 * The storage host is the talnonor_domain setting. Each upload runs on its own thread; the
 * listener hears on the main thread: UPLOAD_STEP {"step": bytes sent} while the bytes go out,
 * then UPLOAD_DONE {"serverUrl", "bucket", "name"} or UPLOAD_FAILED {"message"}.
 */
public class GoogleStorage {

    public static final int UPLOAD_FAILED = 0;
    public static final int UPLOAD_DONE = 1;
    public static final int UPLOAD_STEP = 56;

    /**
     * Serves both as the file-reading buffer and as the unit in which upload progress is reported.
     */
    private static final int CHUNK_SIZE = 64 * 1024;

    /**
     * The constant's mime text is what upload sends as Content-Type.
     */
    public enum contentType {
        png("image/png"),
        pdf("application/pdf");

        private final String mime;

        contentType(String mime) {
            this.mime = mime;
        }
    }

    public interface OnGoogleComplete {
        void getResponse(int code, JSONObject result);
    }

    private final OnGoogleComplete listener;
    /**
     * Bound to the main looper when the object is built, so a GoogleStorage can be created on any
     * thread and still report on the main one.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GoogleStorage(OnGoogleComplete listener) {
        this.listener = listener;
    }

    public void simpleUpload(String bucket, String objectName, contentType type, Uri fileUri) {
        simpleUpload(bucket, objectName, type, fileUri, null, null);
    }

    public void simpleUpload(String bucket, String objectName, contentType type, Uri fileUri, Bitmap bitmap) {
        simpleUpload(bucket, objectName, type, fileUri, bitmap, null);
    }

    /**
     * Sends the bitmap (as PNG) or, when it is null, the file behind fileUri. publicUrl, when
     * given, is the address the caller keeps for the object and comes back as serverUrl;
     * otherwise serverUrl is the media link the storage answers with.
     */
    public void simpleUpload(final String bucket, final String objectName, final contentType type, final Uri fileUri, final Bitmap bitmap, final String publicUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole file is held in memory before sending; when both a bitmap and a
                    // file are given, the bitmap wins.
                    byte[] data = bitmap != null ? getFileDataFromBitmap(bitmap) : readUri(fileUri);
                    JSONObject answer = upload(bucket, objectName, type, data);
                    JSONObject result = new JSONObject();
                    result.put("bucket", bucket);
                    result.put("name", objectName);
                    // Without publicUrl and with no mediaLink in the reply, optString gives an
                    // empty serverUrl, yet the upload still counts as done.
                    result.put("serverUrl", publicUrl != null ? publicUrl : answer.optString("mediaLink"));
                    post(UPLOAD_DONE, result);
                } catch (Exception e) {
                    Log.e("GoogleStorage", "upload of " + objectName + " failed", e);
                    JSONObject result = new JSONObject();
                    try {
                        // String.valueOf turns a null message into the text "null", so the key is
                        // always present.
                        result.put("message", String.valueOf(e.getMessage()));
                    } catch (JSONException ignored) {
                    }
                    post(UPLOAD_FAILED, result);
                }
            }
        }).start();
    }

    /**
     * The PNG bytes of a bitmap, exactly as an upload of it sends them.
     */
    public byte[] getFileDataFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private byte[] readUri(Uri fileUri) throws Exception {
        InputStream in = TalnonorApplication.getAppContext().getContentResolver().openInputStream(fileUri);
        // The resolver can return null instead of throwing; that is turned into an exception so it
        // ends as UPLOAD_FAILED.
        if (in == null) {
            throw new IllegalArgumentException("cannot read " + fileUri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private JSONObject upload(String bucket, String objectName, contentType type, byte[] data) throws Exception {
        String domain = TalnonorApplication.getAppContext().getString(R.string.talnonor_domain);
        // The bucket and the name are form-encoded into the query, so "a/b c.png" is sent as
        // "a%2Fb+c.png".
        URL url = new URL(String.format("https://%s/upload/storage/v1/b/%s/o?uploadType=media&name=%s",
                domain, URLEncoder.encode(bucket, "utf-8"), URLEncoder.encode(objectName, "utf-8")));
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", type.mime);
            // The request body then streams without being buffered by the connection, and exactly
            // data.length bytes must be written.
            con.setFixedLengthStreamingMode(data.length);

            OutputStream out = con.getOutputStream();
            // The bytes go out in chunks so the caller can show how far the upload is.
            for (int offset = 0; offset < data.length; offset += CHUNK_SIZE) {
                int length = Math.min(CHUNK_SIZE, data.length - offset);
                out.write(data, offset, length);
                JSONObject step = new JSONObject();
                // Each step carries the chunk's size, not a running total, so the listener has to
                // add them up.
                step.put("step", length);
                post(UPLOAD_STEP, step);
            }
            out.close();

            int status = con.getResponseCode();
            // Any status outside 200–299 (e.g. 403) throws, which simpleUpload reports as
            // UPLOAD_FAILED.
            if (status / 100 != 2) {
                throw new IllegalStateException("storage answered HTTP " + status);
            }
            String body = appHelpers.convertStreamToString(con.getInputStream());
            // An empty reply becomes an empty object, which leaves mediaLink blank.
            return body == null || body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } finally {
            con.disconnect();
        }
    }

    private void post(final int code, final JSONObject result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a null listener the upload still runs and its results are dropped.
                if (listener != null) {
                    listener.getResponse(code, result);
                }
            }
        });
    }
}
