/*
 * Resolves a video link to an id and opens it either in an app that handles the vnd.youtube scheme
 * or as a watch page, with a progress dialog shown meanwhile. The overload that takes a URL plays
 * it at once. The overload without one first needs biz_id, modID, ms_level_no and md_parent set,
 * because it fetches level data on a worker thread, or reads stored levels when offline and in
 * favorites. The worker then posts a message to mainHandler, which plays the first level's
 * getLd_big_info. play ends by dismissing the dialog, and message 0 dismisses it after an error
 * toast.
 */
package devTools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.talnonor.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer{
    public String ms_level_no;
    public String md_parent;
    public String modID;
    public String biz_id;
    public String apiError;
    public ProgressDialog pd;
    ArrayList<PTBizLevelData> responseLevel = new ArrayList<>();
    private Activity activity=null;
    /**
     * A Handler built this way binds to the Looper of the thread constructing YouTubePlayer, so
     * construct it on the UI thread for messages and play to run there.
     */
    private final mainHandler handler = new mainHandler(this);
    public void getVideoId(Activity act,String videoUrl) {
        activity=act;
        // Indeterminate and not cancelable, so the dialog stays until play or the error message
        // dismisses it.
        pd = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.menu_label_26), true, false);
        play(videoUrl);
    }
    public void getVideoId(Activity act) {
        activity=act;
        pd = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.menu_label_26), true, false);
        Thread thread = new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            @Override
            public void run() {
                try {
                    // Only the offline-and-favorite case reads stored levels; in every other case
                    // the API is called, and an offline fetch that throws ends in message 0.
                    if(!appHelpers.isOnline(activity) && BizInfo.BizProperty.get_in_favorites().equals("1")){
                        handler.sendEmptyMessage(2);                    }
                    else{
                        // responseLevel is written on the worker thread and read by the handler
                        // only after message 1 is posted.
                        responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity),activity);
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // Any failure, including an empty session or API error, reports through
                    // message 0; its handler dismisses the dialog.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }
    public void play(String videoUrl) {
        String[] u1 = videoUrl.split("/");
        String videoId = "";
        if (u1.length > 1) {
            if (u1.length == 5) {
                videoId = u1[4];
            }
            // With 4 parts the last one is either the bare id or holds exactly one "=", as in
            // "watch?v=ID"; a query with extra parameters leaves the id empty.
            if (u1.length == 4) {
                String[] u2;
                u2 = u1[3].split("=");
                if (u2.length == 2) {
                    videoId = u2[1];
                } else if (u2.length == 1) {
                    videoId = u2[0];
                }
            }
            if (!videoId.equals("")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                    // If no installed activity can handle the vnd.youtube intent, it is replaced
                    // by a plain https watch URL, which the VIDEO_ID extra is not added to.
                    List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() == 0) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                    } else {
                        intent.putExtra("VIDEO_ID", videoId);
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Reached when startActivity or the package query throws; the dialog is still
                    // dismissed below.
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_77), "error", 0, true);
                }
            } else {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_76), "error", 0, true);
            }
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_76), "error", 0, true);
        }
        // Runs after every branch above, and an exception from dismiss is only printed.
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }
    /**
     * Holds the player weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped and the dialog is left as it is.
     */
    private static class mainHandler extends Handler {

        private final WeakReference<YouTubePlayer> myClassWeakReference;

        public mainHandler(YouTubePlayer myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        public void handleMessage(Message msg) {
            YouTubePlayer myClass = myClassWeakReference.get();
            if (myClass != null) {
                if(msg.what == 0) {
                    appHelpers.mess(myClass.activity,(ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id),myClass.apiError,"error");
                    if (myClass.pd != null && myClass.pd.isShowing()) myClass.pd.dismiss();
                }
                if(msg.what == 1) {
                    // An empty fetched list is played as an empty URL, which reports an invalid
                    // video.
                    myClass.play(myClass.responseLevel.isEmpty() ? "" : myClass.responseLevel.get(0).getLd_big_info());
                }
                if(msg.what == 2) {
                    // Stored levels are filtered by module, level and parent only, without biz_id
                    // or the category session values used by the online fetch.
                    ArrayList<PTBizLevelData> levels = BizInfo.BizProperty.get_biz_levelsWithParams(myClass.modID, myClass.ms_level_no, myClass.md_parent);
                    myClass.play(levels.isEmpty() ? "" : levels.get(0).getLd_big_info());
                }

                super.handleMessage(msg);
            }
        }
    }
}
