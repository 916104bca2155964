/*
 * Downloads params[0] to the file path params[1] on a background thread and gives the listener the
 * request code with that path, or null when the download fails or is cancelled. Data is copied in
 * 4 KB chunks, and percentage progress is published only when the server reports a length. The
 * pre-execute and progress hooks only call super.
 */
package devTools;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class downloadClass extends AsyncTask<String, Integer, String> {
    private OnJsonComplete listener;
    private int requestCode;
    private Context context;
    public downloadClass(int requestCode, OnJsonComplete listener, Context cont) {
        this.listener = listener;
        this.requestCode = requestCode;
        this.context = cont;
    }
    @Override
    protected String doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // A status other than 200 returns null before the output file is opened; the finally
            // block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            output = new FileOutputStream(params[1]);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop early when the task is cancelled
                if (isCancelled()) {
                    // The partial file stays on disk; AsyncTask calls onCancelled rather than
                    // onPostExecute for a cancelled task.
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0){ // only if total length is known
                    // total is a long so total*100 cannot overflow; for example 8192 of 32768
                    // bytes publishes 25.
                    publishProgress((int) (total * 100 / fileLength));
                }

                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception, including one from opening the output path, returns null after the
            // finally block closes the streams.
            return null;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return params[1];
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }
    @Override
    protected void onPostExecute(String result) {
        // The listener must be non-null; a null result signals failure.
        listener.getJSON(requestCode, result);
    }
    public interface OnJsonComplete {
        public void getJSON(int requestCode, String json);
    }
}
