/*
 * Loads a bitmap from a URL off the main thread and sets it on an ImageView. It can optionally
 * resolve the image URL from a JSON response first, and can round the bitmap's corners.
 */
package devTools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    boolean FaceBook;
    int cornersRound = 0;
    public DownloadImageTask(ImageView bmImage, boolean FB) {
        this.bmImage = bmImage;
        this.FaceBook = FB;
    }
    public DownloadImageTask(ImageView bmImage, boolean FB, int corners) {
        this.bmImage = bmImage;
        this.FaceBook = FB;
        this.cornersRound = corners;
    }
    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap mIcon11 = null;
        try {
            // In this mode the given URL returns JSON, and the real image address is read from
            // data.url before downloading.
            if(FaceBook == true) {
                String jsonResponse = appHelpers.convertStreamToString(new URL(urldisplay).openConnection().getInputStream());
                JSONObject c = new JSONObject(jsonResponse);
		String tempStr = c.getJSONObject("data").getString("url");
                urldisplay = tempStr;
            }
            // Any failure in either fetch is logged, and the bitmap stays null.
            InputStream in = new URL(urldisplay).openStream();
            mIcon11 = BitmapFactory.decodeStream(in);
        }catch (Exception e) {
            Log.e("Error", String.valueOf(e));
            e.printStackTrace();
        }
        // A radius of 0, the default from the two-argument constructor, returns the bitmap
        // unrounded.
        if(cornersRound == 0) {
            return mIcon11;
        }else{
            return appHelpers.getRoundedCornerBitmap(mIcon11, this.cornersRound);
        }
    }
    protected void onPostExecute(Bitmap result) {
        // This runs on the main thread; a null result clears the image.
        bmImage.setImageBitmap(result);
    }
}
