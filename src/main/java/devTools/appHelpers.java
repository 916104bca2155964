/*
 * Gathers static helpers shared by all screens, plus a little process-wide state: text sessions
 * kept in one private SharedPreferences file, an in-memory object map, the screen size and the
 * image cache folder. Most helpers accept a null Context and fall back to the application context,
 * so they can be called from code that has no Activity. The date helpers share displayDatePattern,
 * so display dates are formatted and parsed the same way. Timestamps going in or out are seconds
 * and are converted to milliseconds at each boundary. draw ties the bitmap helpers together: it
 * center-crops the source with scaleCenterCrop to the mask's size, masks it and passes the result
 * to myImageLoader to be saved.
 */
package devTools;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.geo.mapsv2.AmazonMap;
import com.global.TalnonorApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.talnonor.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.intercom.android.sdk.Intercom;
import user.userData;

/**
 * Static helpers shared by every screen: sessions, manifest meta-data, network state, screen and
 * cache folders, toasts and dialogs, colours, dates, SQL text and bitmaps.
 */
public class appHelpers {

    /**
     * Every session read and write uses this one preference file. Renaming it would leave values
     * already stored on devices unreachable.
     */
    private static final String PREFS_NAME = "talnonorSession";
    /**
     * Format of date-time text exchanged with the database and server. Every use passes Locale.US,
     * so digits and separators don't follow the device language.
     */
    private static final String SQL_DATE = "yyyy-MM-dd HH:mm:ss";

    // Objects kept for the life of the process only (lists of apps, search history ...).
    private static final HashMap<String, Object> arraySessions = new HashMap<>();

    /**
     * Written only by setScreenSize and 0 until it has run, so readers must handle zero.
     * setScreenSize also copies the values into the sessions "screenWidth" and "screenHeight".
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Public and static, so code that reads the field directly sees null until setDiskCacheDir or
     * getDiskCacheDir has run. getDiskCacheDir fills it on demand.
     */
    public static File diskCacheDir;

    //
    //   Sessions
    //
    public static String getSession(String key) {
        // Values are always Strings, never null: a key that was never stored reads as the empty
        // string.
        return getSession(key, TalnonorApplication.getAppContext());
    }

    public static String getSession(String key, Context context) {
        if (context == null)
            context = TalnonorApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With "" as the default, a missing key and a key stored as "" read the same.
        String value = prefs.getString(key, "");
        return value == null ? "" : value;
    }

    /**
     * Everything is stored as text through String.valueOf. For example, an int 1080 is kept as
     * "1080" and the reader must parse it back.
     */
    public static void setSession(String key, Object value) {
        setSession(key, value, TalnonorApplication.getAppContext());
    }

    public static void setSession(String key, Object value, Context context) {
        if (context == null)
            context = TalnonorApplication.getAppContext();
        // A null value is stored as "". apply() writes to disk in the background, but the
        // in-memory preferences change at once, so a getSession straight after returns the new
        // value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value == null ? "" : String.valueOf(value)).apply();
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public static Object getArraySession(String key) {
        // Both accessors lock the same map, so calls from different threads can't corrupt it. The
        // stored object itself is returned, so a change made through one caller is seen by every
        // other caller.
        synchronized (arraySessions) {
            return arraySessions.get(key);
        }
    }

    /**
     * A null value is allowed and reads back as null, the same as an absent key. Nothing here is
     * persisted: the map is empty again in a new process.
     */
    public static void setArraySession(String key, Object value) {
        synchronized (arraySessions) {
            arraySessions.put(key, value);
        }
    }

    /**
     * A value of the manifest's application meta-data (source 0, the only one the app reads):
     * Integer or String as declared, null when the key is absent.
     */
    public static Object metaData(String key, int source, Context context) {
        try {
            // Reads the package's own ApplicationInfo with GET_META_DATA. Without that flag,
            // metaData would come back null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData == null ? null : ai.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            // Handled like an absent key: the error is logged and null is returned.
            Log.e("metaData", key + ": " + e.getMessage());
            return null;
        }
    }

    //
    //   Device
    //
    public static boolean isOnline(Context context) {
        if (context == null)
            context = TalnonorApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which is treated as offline.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Needs an active network that reports connected. No active network, or one that is still
        // connecting, counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isAmazon() {
        // Decides which store installDialog opens. The comparison ignores case and a null
        // manufacturer gives false.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Amazon");
    }

    public static void setScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Also saved as text in the sessions, so code without an Activity can read the size later.
        setSession("screenWidth", screenWidth, activity);
        setSession("screenHeight", screenHeight, activity);
    }

    /**
     * [width, height] in pixels, as Integers.
     */
    public static ArrayList<Object> getScreenSize(Activity activity) {
        // Measures fresh on each call and doesn't touch the static fields or the sessions.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ArrayList<Object> size = new ArrayList<>();
        size.add(metrics.widthPixels);
        size.add(metrics.heightPixels);
        return size;
    }

    /**
     * Screens taller than 16:9 get the wide splash.
     */
    public static boolean isWide(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Comparing the long side with the short side gives the same answer in portrait and
        // landscape. For example, 1080x2160 gives 2.0, above 1.7878 (16/9 plus the 0.01 margin),
        // so it is wide; 1080x1920 gives 1.7778 and is not. The shortSide check avoids dividing by
        // zero.
        return shortSide > 0 && (float) longSide / shortSide > 16f / 9f + 0.01f;
    }

    /**
     * The root of the image cache: the app's private "TalnoNor" folder, whose sub folders
     * (bizImages/, modimg/, theme/ ...) dbUpdate clears on upgrades.
     */
    public static void setDiskCacheDir(Context context) {
        // getDir creates the folder when it is missing and returns the same path on every call.
        diskCacheDir = context.getDir("TalnoNor", Context.MODE_PRIVATE);
    }

    public static File getDiskCacheDir(Context context) {
        // Lazy fill: the first caller's context is used, or the application context when that
        // context is null.
        if (diskCacheDir == null)
            setDiskCacheDir(context != null ? context : TalnonorApplication.getAppContext());
        return diskCacheDir;
    }

    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks the platform dimension up by name and returns 0 when it isn't found.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int convertDpToPx(int dp) {
        // Uses the system display metrics instead of a Context, so it works anywhere. The result
        // is rounded to the nearest pixel: 12 dp at density 2.0 gives 24 px, and at density 1.5
        // gives 18 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, android.content.res.Resources.getSystem().getDisplayMetrics()));
    }

    public static String getDisplayLanguage() {
        // The language name of the default locale, written in that same language.
        return Locale.getDefault().getDisplayLanguage();
    }

    public static String getDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    public static String readFromAsset(String path, Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            // Reads UTF-8 text one line at a time and adds '\n' after every line. The result
            // therefore always ends in a newline when the asset had any text, and "\r\n" endings
            // become "\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // On failure, whatever was read so far is returned, possibly "". A missing asset and
            // an empty one look the same to the caller.
            Log.e("readFromAsset", path + ": " + e.getMessage());
        }
        return builder.toString();
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        // Same line handling as readFromAsset, but errors reach the caller. Closing the reader
        // also closes the stream passed in.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append('\n');
        }
        reader.close();
        return builder.toString();
    }

    /**
     * File path of a content or file Uri (gallery, downloads, documents).
     */
    public static String getPath(Context context, Uri uri) {
        // The order of attempts: file Uris give their path directly; document Uris are resolved by
        // provider authority; anything else, or any branch that throws or finds no match, ends in
        // the _data query on the Uri itself.
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        try {
            // DocumentsContract is available from API 19.
            if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String authority = uri.getAuthority();
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // External storage ids have the form "volume:relative/path". Only the primary
                    // volume is mapped, to the external storage root plus the relative part; other
                    // volumes fall through to the final query.
                    String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0]))
                        return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    // Download ids that start with "raw:" already hold the path after the
                    // 4-character prefix.
                    if (docId.startsWith("raw:"))
                        return docId.substring(4);
                    // Any other download id must be numeric. parseLong throws on anything else,
                    // and the catch sends the call to the final query.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } else if ("com.android.providers.media.documents".equals(authority)) {
                    // Media ids have the form "type:number". The type picks the MediaStore table
                    // and the number is the _id row searched for.
                    String[] split = docId.split(":");
                    // Types other than image, video and audio search the general Files table.
                    Uri contentUri = MediaStore.Files.getContentUri("external");
                    if ("image".equals(split[0]))
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    else if ("video".equals(split[0]))
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    else if ("audio".equals(split[0]))
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    // An id without a colon makes split[1] throw, and the catch sends the call to
                    // the final query.
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } catch (Exception e) {
            Log.e("getPath", String.valueOf(e.getMessage()));
        }
        return getDataColumn(context, uri, null, null);
    }

    public static String getPath(Uri uri, Activity activity) {
        // Keeps the Uri-first argument order for older callers and delegates to the main overload.
        return getPath((Context) activity, uri);
    }

    /**
     * Returns the _data column of the first row. It returns null when the query throws, returns no
     * rows or lacks the column, and the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            Log.e("getPath", String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Turns the EXIF orientation tag into the degrees RotateBitmap needs. Flipped or transposed
     * orientations, a missing tag, a null stream and any read error all give 0.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(imageUri);
            if (in == null) return 0;
            // The attributes are read while the ExifInterface is built, so the tag can still be
            // read after the stream is closed.
            ExifInterface exif = new ExifInterface(in);
            in.close();
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            Log.e("getCameraPhotoOrientation", String.valueOf(e.getMessage()));
            return 0;
        }
    }

    public static void closeKeyboard(Object inputManager, IBinder windowToken) {
        // Takes Object so getSystemService's result can be passed without a cast. Anything that
        // isn't an InputMethodManager, or a null token, does nothing.
        if (inputManager instanceof InputMethodManager && windowToken != null)
            ((InputMethodManager) inputManager).hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Adds an alert reminder the given number of minutes before the event with eventId. It needs
     * calendar write permission; a failure such as a SecurityException is only logged.
     */
    public static void setReminder(ContentResolver cr, long eventId, int minutes) {
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.MINUTES, minutes);
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
        } catch (Exception e) {
            Log.e("setReminder", String.valueOf(e.getMessage()));
        }
    }

    public static boolean inFavorites(String bizId, Context context) {
        dbUtils db = new dbUtils(context);
        // true when tbl_favorites has at least one row for the id. The id is passed as a bind
        // argument, not written into the SQL text.
        return db.dbGetInt("SELECT count(*) FROM tbl_favorites WHERE biz_id=?", String.valueOf(bizId)) > 0;
    }

    public static String getCountryName(String countryId, Context context) {
        dbUtils db = new dbUtils(context);
        // The id is bound as a parameter. What an unknown id returns depends on dbGetString.
        return db.dbGetString("SELECT country_name FROM Country WHERE country_id=?", String.valueOf(countryId));
    }

    //
    //   Messages and dialogs
    //

    /**
     * The app's toast: a rounded box (red for "error", green for "ok") with the text, built with
     * the id custom_toast_layout_id. Shown long unless a boolean false says short.
     */
    public static void mess(Context context, ViewGroup toastRoot, String message, String type) {
        // Defaults to no extra offset and a long duration.
        mess(context, toastRoot, message, type, 0, true);
    }

    public static void mess(Context context, ViewGroup toastRoot, String message, String type, boolean longDuration) {
        mess(context, toastRoot, message, type, 0, longDuration);
    }

    /**
     * Builds the toast view in code and always shows it on the UI thread. For an Activity it goes
     * through runOnUiThread, which runs it at once when already on that thread. Any other context
     * posts to the main looper, so callers on background threads are covered.
     */
    public static void mess(final Context context, ViewGroup toastRoot, final String message, final String type, final int yOffset, final boolean longDuration) {
        if (context == null) return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                LinearLayout layout = new LinearLayout(context);
                layout.setId(R.id.custom_toast_layout_id);
                int pad = convertDpToPx(12);
                layout.setPadding(pad, pad, pad, pad);
                GradientDrawable back = new GradientDrawable();
                back.setCornerRadius(convertDpToPx(8));
                // Any type other than "ok", including null, gets the error colour.
                back.setColor("ok".equals(type) ? Color.parseColor("#E62E7D32") : Color.parseColor("#E6C62828"));
                setBackgroundDrawableToObject(layout, back);
                TextView text = new TextView(context);
                text.setTextColor(Color.WHITE);
                text.setText(message);
                layout.addView(text);
                // Built on the application context, so the toast doesn't hold on to the Activity.
                Toast toast = new Toast(context.getApplicationContext());
                // The offset is measured up from the bottom edge and always gets 64 dp added. For
                // example, yOffset 0 at density 2.0 puts the toast 128 px above the bottom.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset + convertDpToPx(64));
                toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
            }
        };
        if (context instanceof Activity)
            ((Activity) context).runOnUiThread(show);
        else
            new android.os.Handler(android.os.Looper.getMainLooper()).post(show);
    }

    public static void showSnackBar(View view, String message) {
        if (view == null) return;
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * textColorRes is a colour resource id resolved through ContextCompat, while backgroundColor
     * is already an ARGB int. Passing an ARGB int as textColorRes makes the resource lookup throw.
     */
    public static void showSnackBar(View view, String message, int textColorRes, int backgroundColor) {
        if (view == null) return;
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(backgroundColor);
        // The message is found by a depth-first search, because the Snackbar's text view isn't
        // looked up by id here.
        TextView text = findTextView(snackView);
        if (text != null)
            text.setTextColor(ContextCompat.getColor(view.getContext(), textColorRes));
        snackbar.show();
    }

    /**
     * Returns the first TextView found depth-first, or null. Buttons count as well, since they
     * extend TextView.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The screen asked for is not in this build: offers the app's store page.
     */
    public static void installDialog(Context context, boolean finishOnClose) {
        // Uses the app's update message, the platform OK label and no title. The "install" reason
        // makes the button open the store.
        installDialog(context, finishOnClose, context.getString(R.string.update_app_message), context.getString(android.R.string.ok), "", "install");
    }

    /**
     * A message with one button. Reason "install" opens the app's store page on the button;
     * "askForMerchant" and others just close. finishOnClose ends the calling activity.
     */
    public static void installDialog(final Context context, final boolean finishOnClose, String message, String button, String title, final String reason) {
        // A null context shows nothing.
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!isNullOrEmpty(title))
            builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if ("install".equals(reason)) {
                    // The store scheme follows the manufacturer, and %s is filled with this app's
                    // package name.
                    String store = isAmazon() ? "amzn://apps/android?p=%s" : "market://details?id=%s";
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(store, context.getPackageName())));
                        // NEW_TASK lets a non-Activity context start the store.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // When no app can open the store Uri, ActivityNotFoundException is thrown
                        // and only logged.
                        Log.e("installDialog", String.valueOf(e.getMessage()));
                    }
                }
            }
        });
        // Runs on every way the dialog closes, whether by the button or by the back key
        // (cancelable is true). With finishOnClose the calling Activity ends in both cases.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishOnClose && context instanceof Activity)
                    ((Activity) context).finish();
            }
        });
        builder.show();
    }

    /**
     * Share chooser; Twitter gets the short text, every other app the full one. The link is added
     * after the text.
     */
    public static void onShareClick(Activity activity, String subject, String body, String shortBody, String url) {
        // Builds one explicit ACTION_SEND intent for each app that handles text/plain, so each app
        // can get its own text.
        Intent base = new Intent(Intent.ACTION_SEND);
        base.setType("text/plain");
        List<ResolveInfo> targets = activity.getPackageManager().queryIntentActivities(base, 0);
        ArrayList<Intent> intents = new ArrayList<>();
        for (ResolveInfo info : targets) {
            String pkg = info.activityInfo.packageName;
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.setClassName(pkg, info.activityInfo.name);
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Matching is a plain substring test on the package name.
            String text = pkg.contains("twitter") ? shortBody : body;
            // With a url, the text becomes the chosen body, a newline, then the url. A null or
            // "null" url leaves the body alone.
            share.putExtra(Intent.EXTRA_TEXT, isNullOrEmpty(url) ? text : String.format("%s\n%s", text, url));
            intents.add(share);
        }
        Intent chooser;
        // When no app matched, the generic intent gets the full body and goes to a plain chooser.
        if (intents.isEmpty()) {
            base.putExtra(Intent.EXTRA_SUBJECT, subject);
            base.putExtra(Intent.EXTRA_TEXT, isNullOrEmpty(url) ? body : String.format("%s\n%s", body, url));
            chooser = Intent.createChooser(base, subject);
        } else {
            // The first target becomes the chooser's main intent and the rest go in
            // EXTRA_INITIAL_INTENTS. Removing it first keeps it from being listed twice.
            chooser = Intent.createChooser(intents.remove(0), subject);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[intents.size()]));
        }
        activity.startActivity(chooser);
    }

    public static void displayIntercome(View view) {
        // Shows the Intercom chat launcher for the whole app, not only for the given view.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
    }

    public static void hideIntercome(View view) {
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
    }

    public static void analyticsEvent(String event, String id, String category, String action) {
        // Writes one info line to logcat; null arguments are printed as "null".
        Log.i("analytics", String.format("%s id=%s category=%s action=%s", event, id, category, action));
    }

    //
    //   Views
    //
    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawableToObject(View view, Drawable drawable) {
        if (view == null) return;
        // setBackground exists from API 16; older devices use the deprecated call.
        if (Build.VERSION.SDK_INT >= 16)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);
    }

    public static void setBackgroundNewSDK(View view, Drawable drawable) {
        setBackgroundDrawableToObject(view, drawable);
    }

    public static RectF calculeRectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Uses the measured size, so before measuring the rectangle is 0x0 at the view's screen
        // position.
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }

    public static void expand(final View v) {
        // Measures at the parent's current width, exactly, with unbounded height to get the
        // natural height. The parent must already be laid out, or the width is 0 and the text
        // wraps wrongly.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Ends at WRAP_CONTENT, so content added later still fits.
        expand(v, v.getMeasuredHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void expand(final View v, final int targetHeight) {
        expand(v, targetHeight, targetHeight);
    }

    /** Grows v to targetHeight, then leaves it at endHeight (WRAP_CONTENT: it follows what is added to it later). */
    private static void expand(final View v, final int targetHeight, final int endHeight) {
        // Shrinking to 1 px before making the view VISIBLE stops it appearing at its old height
        // for a frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs from 0 to 1. For example, with targetHeight 300, 0.5 gives
                // 150 px, and at exactly 1 the end height is set.
                v.getLayoutParams().height = interpolatedTime == 1 ? endHeight : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // About 1 ms per dp of height, never less than 150 ms. For example, 600 px at density 3 is
        // 200 dp, so 200 ms; 300 px is 100 dp, raised to 150 ms.
        a.setDuration(Math.max(150, (int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density)));
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // Starts from the measured height, so the view must have been measured. The view ends GONE
        // with its height left at the last animated value, so expand is needed to show it again.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Shrinks in step with time. For example, 200 px at 0.25 gives 200 - 50 = 150.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Same timing rule as expand.
        a.setDuration(Math.max(150, (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density)));
        v.startAnimation(a);
    }

    public static void animateViewHeight(int from, int to, int duration, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Sets an exact pixel height on every frame. The view keeps `to` as a fixed height
                // afterwards, and WRAP_CONTENT is not restored.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Circle of the search radius (metres) around a point of a Google map.
     */
    public static void drawCircle(Activity activity, GoogleMap map, com.google.android.gms.maps.model.LatLng center, double radius, int color) {
        // The fill is the stroke colour with its alpha removed and replaced by 22 hex through
        // transColor. For example, 0xFF336699 becomes "#336699" and a fill of 0x22336699. The
        // radius is in metres and the stroke is 2 dp.
        if (map == null) return;
        map.addCircle(new CircleOptions()
                .center(center)
                .radius(radius)
                .strokeColor(color)
                .strokeWidth(convertDpToPx(2))
                .fillColor(transColor(String.format("#%06X", 0xFFFFFF & color), "22")));
    }

    /**
     * Same circle for the Amazon maps API, with the same stroke and fill rules.
     */
    public static void drawCircle(Activity activity, AmazonMap map, com.amazon.geo.mapsv2.model.LatLng center, double radius, int color) {
        if (map == null) return;
        map.addCircle(new com.amazon.geo.mapsv2.model.CircleOptions()
                .center(center)
                .radius(radius)
                .strokeColor(color)
                .strokeWidth(convertDpToPx(2))
                .fillColor(transColor(String.format("#%06X", 0xFFFFFF & color), "22")));
    }

    //
    //   Colours
    //
    public static void changePngColor(ImageView image, int color) {
        if (image == null) return;
        // SRC_IN keeps the image's alpha shape and replaces the colour of every visible pixel, so
        // a single-colour icon takes the new colour fully.
        image.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public static void changePngColor(ImageView image, int color, float alpha) {
        if (image == null) return;
        changePngColor(image, color);
        // The alpha applies to the whole ImageView, on top of the tint.
        image.setAlpha(alpha);
    }

    /**
     * The colour with the given alpha in hex, e.g. ("#336699", "33") gives 0x33336699. Without an
     * alpha the colour comes out at 60% (secondary text, lines, borders).
     */
    public static int transColor(String color) {
        return transColor(color, "99");
    }

    public static int transColor(String color, String alpha) {
        // Accepts "#RRGGBB", "RRGGBB", "#AARRGGBB" (its own alpha is dropped) and the "#RGB"
        // shorthand. null is treated as black.
        String hex = color == null ? "000000" : color.trim().replace("#", "");
        if (hex.length() == 8)
            hex = hex.substring(2);
        // Doubles each digit, so "f0a" becomes "ff00aa".
        if (hex.length() == 3)
            hex = String.format("%c%c%c%c%c%c", hex.charAt(0), hex.charAt(0), hex.charAt(1), hex.charAt(1), hex.charAt(2), hex.charAt(2));
        try {
            // alpha goes in front: ("#f0a", "33") parses "#33ff00aa".
            return Color.parseColor(String.format("#%s%s", alpha, hex));
        } catch (IllegalArgumentException e) {
            // Text that still won't parse becomes black with the requested alpha.
            return Color.parseColor(String.format("#%s000000", alpha));
        }
    }

    /**
     * Perceived brightness from weighted channels, scaled to 0..1, with anything above 0.6 counted
     * as light. For example, "#808080" gives about 0.50 (dark) and "#FFFF00" gives 0.886 (light).
     * Color.parseColor needs a leading # or a colour name, so bare "336699" fails and counts as
     * light.
     */
    private static boolean isLightColor(String color) {
        int c;
        try {
            c = Color.parseColor(color);
        } catch (Exception e) {
            return true;
        }
        double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
        return luminance > 0.6;
    }

    /**
     * A text colour readable on the given background colour: black on light colours, white on
     * dark ones.
     */
    public static String headerColor(String color) {
        return headerColor(color, false);
    }

    /**
     * translucent gives the same colour at 60% (secondary text such as times).
     */
    public static String headerColor(String color, boolean translucent) {
        // Gives "#000000" or "#FFFFFF", or with translucent "#99000000" or "#99FFFFFF".
        String text = isLightColor(color) ? "000000" : "FFFFFF";
        return translucent ? "#99" + text : "#" + text;
    }

    /**
     * As above, with the two candidates given: onDark for a dark background, onLight for a light
     * one.
     */
    public static String headerColor(String color, boolean translucent, String onDark, String onLight) {
        String chosen = isLightColor(color) ? onLight : onDark;
        // A missing or "null" candidate falls back to black or white.
        if (isNullOrEmpty(chosen))
            return headerColor(color, translucent);
        if (!translucent)
            return chosen;
        // Returns #AARRGGBB text with the 99 alpha; for example, "#336699" gives "#99336699".
        return String.format("#%08X", transColor(chosen, "99"));
    }

    /**
     * Multiplies each colour channel and keeps alpha. A factor below 1 darkens: 0.8 turns 200 into
     * 160. Above 1 it brightens, and the result is capped at 255.
     */
    public static int darkerColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * Moves each channel toward 255 by factor, keeping alpha: 0 leaves the colour as it is, 1
     * gives white. For example, 100 with 0.5 gives 100 + 77.5, rounded to 178.
     */
    public static int lightenColor(int color, float factor) {
        int r = Math.round(Color.red(color) + (255 - Color.red(color)) * factor);
        int g = Math.round(Color.green(color) + (255 - Color.green(color)) * factor);
        int b = Math.round(Color.blue(color) + (255 - Color.blue(color)) * factor);
        return Color.argb(Color.alpha(color), r, g, b);
    }

    //
    //   Text
    //
    public static boolean isNullOrEmpty(String value) {
        // The four-letter text "null" counts as empty too, the same value apiNullClear clears.
        return value == null || value.isEmpty() || value.equals("null");
    }

    public static String apiNullClear(String value) {
        // Unlike isNullOrEmpty, empty strings are kept; only null and "null" become "".
        return value == null || value.equals("null") ? "" : value;
    }

    public static String dbEscapeString(String value) {
        // Doubles single quotes for use inside a quoted SQL literal, so it's becomes it''s. null
        // becomes "".
        return value == null ? "" : value.replace("'", "''");
    }

    public static String stripSlashes(String value) {
        // Removes one backslash from \' , \" and \\ ; null becomes "".
        return value == null ? "" : value.replace("\\'", "'").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    public static String listArrayToSQL(List<String> values) {
        // Joins with commas and adds no quotes. Text values must already be quoted and escaped;
        // numeric ids 1, 2, 3 give "1,2,3" for an IN (...) list.
        return join(values, ",");
    }

    /**
     * A null or empty list gives "", and null elements appear as "null".
     */
    public static String join(List<String> values, String separator) {
        StringBuilder builder = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) builder.append(separator);
                builder.append(values.get(i));
            }
        }
        return builder.toString();
    }

    public static boolean checkEmail(String email) {
        // Trims first, then needs a local part, an @, a domain with at least one dot, and a final
        // label of two or more letters.
        return email != null && Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$").matcher(email.trim()).matches();
    }

    public static boolean checkPhone(String phone) {
        // Spaces, dashes and brackets are removed first; then an optional leading + and 6 to 15
        // digits must remain. For example, "(02) 123-456" becomes "02123456", 8 digits, which is
        // valid.
        return phone != null && Pattern.compile("^\\+?[0-9]{6,15}$").matcher(phone.replaceAll("[\\s\\-()]", "")).matches();
    }

    public static String getLastPathComponentFromString(String path) {
        if (path == null) return "";
        // With no slash, lastIndexOf gives -1 and the whole string comes back; a trailing slash
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getYoutubeVideoId(String url) {
        if (url == null) return "";
        // Finds the 11-character id after youtu.be/, v=, /embed/, /v/ or /shorts/. With no match
        // the input is returned unchanged, so a bare id passes through.
        Matcher m = Pattern.compile("(?:youtu\\.be/|v=|/embed/|/v/|/shorts/)([A-Za-z0-9_\\-]{11})").matcher(url);
        return m.find() ? m.group(1) : url;
    }

    /**
     * The address to load for an image file name: names that are already absolute (http...) are
     * used as they are, otherwise the server URL built by the caller.
     */
    public static String returnImageURL(String fullUrl, String fileName) {
        if (fileName != null) {
            // "http" may appear anywhere in the name, and everything from there on is used as the
            // address.
            int http = fileName.indexOf("http");
            if (http >= 0)
                return fileName.substring(http).trim();
        }
        // Only spaces are encoded, as %20; null gives "".
        return fullUrl == null ? "" : fullUrl.trim().replace(" ", "%20");
    }

    /**
     * Index of the row whose _id matches, 0 when none does.
     */
    public static int cbPosition(Cursor cursor, String id) {
        // Scans from the first row, comparing the _id column (or column 0 when there is none) as
        // text. It then moves back to the earlier position, so an adapter using the cursor keeps
        // its place. A result of 0 means either the first row or no match.
        if (cursor == null || cursor.getCount() == 0) return 0;
        int column = cursor.getColumnIndex("_id");
        if (column < 0) column = 0;
        int position = cursor.getPosition();
        int found = 0;
        if (cursor.moveToFirst()) {
            do {
                // String.valueOf turns a null cell into "null", so an id of "null" would match it.
                if (String.valueOf(cursor.getString(column)).equals(id)) {
                    found = cursor.getPosition();
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(position);
        return found;
    }

    /**
     * The first matching entry wins. Entries that aren't objects or lack the key are logged and
     * skipped, and no match gives 0.
     */
    public static int cbPosition(JSONArray array, String id, String key) {
        if (array == null) return 0;
        for (int i = 0; i < array.length(); i++) {
            try {
                if (array.getJSONObject(i).getString(key).equals(id))
                    return i;
            } catch (JSONException e) {
                Log.e("cbPosition", String.valueOf(e.getMessage()));
            }
        }
        return 0;
    }

    public static JSONArray RemoveJSONArray(JSONArray array, int index) {
        // Builds a new array without the element at index, leaving the original unchanged. An
        // index out of range gives all elements.
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index)
                result.put(array.opt(i));
        }
        return result;
    }

    //
    //   Dates. Timestamps are in seconds; display dates are MM/dd/yyyy for country 1, else
    //   dd/MM/yyyy.
    //
    private static String displayDatePattern() {
        // Reads userData.country on every call, so a change of country takes effect at the next
        // format or parse.
        return "1".equals(userData.country) ? "MM/dd/yyyy" : "dd/MM/yyyy";
    }

    /**
     * Tries the full date-time first, then date only. If both fail, including for null, it returns
     * the current time, so callers never get null.
     */
    public static Date getDateFromStringSQL(String sqlDate) {
        try {
            return new SimpleDateFormat(SQL_DATE, Locale.US).parse(sqlDate);
        } catch (Exception e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(sqlDate);
            } catch (Exception e1) {
                return new Date();
            }
        }
    }

    /**
     * Date-only text doesn't match SQL_DATE and comes back unchanged, as does any other
     * unparseable text.
     */
    public static String getFormatedDateSQL(String sqlDate) {
        if (isNullOrEmpty(sqlDate)) return "";
        try {
            Date date = new SimpleDateFormat(SQL_DATE, Locale.US).parse(sqlDate);
            return new SimpleDateFormat(displayDatePattern(), Locale.US).format(date);
        } catch (ParseException e) {
            return sqlDate;
        }
    }

    /**
     * Unparseable text gives "" here rather than the input.
     */
    public static String getFormatedTimeSQL(String sqlDate) {
        if (isNullOrEmpty(sqlDate)) return "";
        try {
            Date date = new SimpleDateFormat(SQL_DATE, Locale.US).parse(sqlDate);
            return new SimpleDateFormat("HH:mm", Locale.US).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    public static String getDateFromTimestamp(long timestamp) {
        return getDateFromTimestamp(timestamp, false);
    }

    /**
     * usFormat forces MM/dd/yyyy whatever the country.
     */
    public static String getDateFromTimestamp(long timestamp, boolean usFormat) {
        String pattern = usFormat ? "MM/dd/yyyy" : displayDatePattern();
        // Seconds are multiplied by 1000 for Date, and the text is written in the device's time
        // zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timestamp * 1000L));
    }

    public static String getEuroDateFromTimestamp(long timestamp) {
        // Always day first, whatever the country.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(timestamp * 1000L));
    }

    public static String getTimeFromTimestamp(long timestamp) {
        // 12-hour with AM/PM for country "1"; otherwise 24-hour with two-digit hours.
        return getTimeFromTimestamp(timestamp, "1".equals(userData.country), true);
    }

    /**
     * amPm gives "h:mm AM"; otherwise "HH:mm" (twoDigits) or "H:mm".
     */
    public static String getTimeFromTimestamp(long timestamp, boolean amPm, boolean twoDigits) {
        // At 13:05 the patterns give "1:05 PM", "13:05" and "13:05"; at 9:05 they give "9:05 AM",
        // "09:05" and "9:05".
        String pattern = amPm ? "h:mm a" : (twoDigits ? "HH:mm" : "H:mm");
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timestamp * 1000L));
    }

    /**
     * Seconds at the start of the display date given.
     */
    public static Long getTimestampFromDate(String displayDate) {
        try {
            // Parsed in the device's time zone, so the result is local midnight of that day. Any
            // failure, including null input, gives 0.
            return new SimpleDateFormat(displayDatePattern(), Locale.US).parse(displayDate).getTime() / 1000L;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * A display date as the server's yyyy-MM-dd.
     */
    public static String dateViewToServerSQL(String displayDate) {
        try {
            // Reads with the country's display pattern and writes day, month and year in server
            // order. A ParseException gives "".
            Date date = new SimpleDateFormat(displayDatePattern(), Locale.US).parse(displayDate);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Today at 00:00, in seconds.
     */
    public static Long startOfDay() {
        // Local midnight of the current day in the default time zone, truncated to seconds.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000L;
    }

    public static long converLocalTimeToUtcTime(long localTime) {
        // Takes milliseconds and subtracts the default zone's offset at that instant, daylight
        // saving included. For example, at UTC+2 the value drops by 7 200 000.
        return localTime - TimeZone.getDefault().getOffset(localTime);
    }

    /**
     * How long ago startMs was, e.g. "5 min", "3 h", "2 d".
     */
    public static String printDifference(long startMs, long endMs) {
        // Takes milliseconds, unlike the second-based timestamps above. Negative spans become "0
        // min" and every unit is truncated: 150 minutes gives "2 h", and 47 hours gives "1 d".
        long minutes = Math.max(0, (endMs - startMs) / 60000L);
        if (minutes < 60)
            return String.format(Locale.US, "%d min", minutes);
        long hours = minutes / 60;
        if (hours < 24)
            return String.format(Locale.US, "%d h", hours);
        return String.format(Locale.US, "%d d", hours / 24);
    }

    //
    //   Bitmaps
    //
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        if (bitmap == null) return null;
        // Draws into a new ARGB_8888 bitmap with SRC_IN, so every visible pixel takes color and
        // keeps its alpha. The source bitmap is not changed.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null) return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Paints an opaque rounded rectangle first, using the paint's default colour. The bitmap
        // drawn next with SRC_IN then keeps only the pixels inside it. radius is in pixels on both
        // axes.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Scales and crops to fill exactly width x height.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        // Parameters are height first, then width. The larger ratio is used so the image covers
        // both sides, and the overflow is cut evenly. For example, 400x200 into 100x100 uses scale
        // 0.5, giving 200x100 at left -50, so 50 px are lost on each side.
        float scale = Math.max((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        // getConfig can be null, and ARGB_8888 is used then.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
        return dest;
    }

    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        // Only shrinks and keeps the aspect ratio. Bad bounds, or a bitmap that already fits,
        // return the same object. For example, 2000x1000 into 800x800 gives ratio 0.4 and 800x400.
        if (image == null || maxWidth <= 0 || maxHeight <= 0) return image;
        float ratio = Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight());
        if (ratio >= 1) return image;
        return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * ratio), Math.round(image.getHeight() * ratio), true);
    }

    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        // A zero angle returns the input itself. Otherwise a new filtered bitmap is made, with
        // width and height swapped for 90 and 270.
        if (source == null || angle == 0) return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Cuts the bitmap to the shape of the mask drawable (coupon and card outlines) and keeps the
     * result in the cache folder under fileName.
     */
    public static Bitmap draw(Bitmap original, String folder, String fileName, int maskRes, Context context) {
        // With no background, the areas outside the mask stay transparent.
        return draw(original, folder, fileName, maskRes, Color.TRANSPARENT, context);
    }

    public static Bitmap draw(Bitmap original, String folder, String fileName, int maskRes, int backColor, Context context) {
        // The mask sets the output size, and the source is center-cropped to exactly that size.
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskRes);
        // If either bitmap is missing, nothing is saved and the source is returned as it is.
        if (original == null || mask == null) return original;
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The background is painted first, so it shows through transparent parts of the photo. The
        // mask then cuts the background as well.
        if (backColor != Color.TRANSPARENT)
            canvas.drawColor(backColor);
        canvas.drawBitmap(scaleCenterCrop(original, mask.getHeight(), mask.getWidth()), 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps what is already drawn only where the mask is opaque, weighted by the mask's
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        // Every call writes the result through myImageLoader.SaveBitmap before returning it, under
        // folder and fileName.
        new myImageLoader(context).SaveBitmap(result, folder, fileName);
        return result;
    }
}
