/*
 * Shows the business's news items a page at a time in a RecyclerView and opens an item in a new
 * fragment when it is tapped. fillData downloads the clock icon and the first page on a background
 * thread. Further pages are started by NewsAdapter through OnLoadMoreListener and fetch items past
 * oldestID. Results are stored in fields, and a code posted to mainHandler says what to do: 0
 * shows the error and goes back, 2 handles the first page and 3 appends another page. A first
 * record whose recordID is "error" marks an empty or failed answer.
 */
package com.jaltaTix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldeto.NewsAdapter;
import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class News_Fragment extends extendBaseFragment {

    RecyclerView list;
    int position;

    private final mainHandler handler = new mainHandler(this);

    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
    /**
     * The first page lands in responseNewsTemp and moves to responseNews only when it is not an
     * "error" answer; responseNewsNew holds each later page before it is appended.
     */
    LinkedList<HashMap<String, String>> responseNewsTemp = new LinkedList<HashMap<String, String>>();
    LinkedList<HashMap<String, String>> responseNews = new LinkedList<HashMap<String, String>>();
    LinkedList<HashMap<String, String>> responseNewsNew = new LinkedList<HashMap<String, String>>();
    NewsAdapter adapterNews = null;
    /**
     * oldestID holds the recordID of the last item shown and is sent to get_news as the third
     * argument for the next page; lastID holds the first item's recordID.
     */
    String oldestID = "";
    String lastID = "";

    public View onCreateView(final LayoutInflater myInflater,
                             final ViewGroup vg, final Bundle savedInstanceState) {
        super.onCreateView(myInflater, vg, savedInstanceState);

        mainLayout = myInflater.inflate(R.layout.frame_news, vg, false);
        activity = (Activity) mainLayout.getContext();
        this.myInflater = myInflater;
        db = new dbUtils(activity);




        list = (RecyclerView) mainLayout.findViewById(R.id.listNews);

        // The empty-state text is set up here, and the handler makes it visible only when the
        // first page comes back as "error".
        TextView nothing = (TextView)mainLayout.findViewById(R.id.nothingHere);

        nothing.setText(getResources().getString(R.string.menu_label_267));
        nothing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


        if (checkOnline() != 0) {
            fillBundele();
            fillInfo();

        } else {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }
        return mainLayout;
    }

    private void fillInfo() {
        imageLoader = new myImageLoader(activity);
        setMainLabel(biz_mod_mod_name);
        fillData();
    }


    private void fillData() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    if (!appHelpers.isOnline(activity)) {
                        apiError = getResources().getString(R.string.menu_label_230);
                        handler.sendEmptyMessage(0);

                    } else {



                        String theme = BizInfo.BizProperty.themeObject.getBiz_theme_name();
                        String iconFileName = String.format("theme/%s", theme);
                        // The clock icon is saved from <themeUrl>/templates/<theme name>/clock.svg
                        // under theme/<theme name> before the news request runs on the same
                        // thread.
                        String iconFileName2 = String.format("%s/templates/%s/clock.svg", appHelpers.getSession("themeUrl", activity), theme);

                        imageLoader.SaveImageFromUrl(iconFileName2, iconFileName);




                        // The first page is requested with empty second and third arguments, while
                        // a later page passes oldestID as the third.
                        responseNewsTemp = appApi.get_news(biz_id, "", "", activity);
                        handler.sendEmptyMessage(2);

                    }
                } catch (Exception e) {
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }

    /**
     * lastID and oldestID are taken from the first and last records unless the first is "error". A
     * new NewsAdapter then wraps responseNews, which later pages extend in place.
     */
    private void fillList() {
        // Set the adapter


        if (responseNews!=null && !(responseNews.get(0).get("recordID").equals("error"))) {
            lastID = responseNews.get(0).get("recordID");
            oldestID = responseNews.get(responseNews.size() - 1).get("recordID");
        }
        adapterNews = new NewsAdapter(activity, responseNews, list, new NewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HashMap<String, String> item) {

                try {
                    Bundle datatoSend = new Bundle();
                    datatoSend.putString("biz_id", biz_id);
                    datatoSend.putString("biz_num_mod", biz_num_mod);
                    datatoSend.putString("modID", "3");
                    // The headline is trimmed, and backslash-escaped quotes are undone so Tom\'s
                    // becomes Tom's, before it becomes the next screen's title.
                    datatoSend.putString("biz_mod_mod_name", item.get("headLine").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                    // The opened item is passed as level 2 of module 3, with its recordID as the
                    // parent.
                    datatoSend.putString("ms_level_no", "2");
                    datatoSend.putString("md_parent", item.get("recordID"));
                    datatoSend.putString("ms_view_type", item.get("ms_view_type"));
                    datatoSend.putString("fromMenu", "0");
                    ((extendLayouts) getActivity()).changeFragment(datatoSend);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new NewsAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(HashMap<String, String> item) {

            }
        }, new NewsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // A null item is appended as the loading row and announced to the adapter;
                // loadMoreNews takes it off before the new page is added.
                responseNews.add(null);
                adapterNews.notifyItemInserted(responseNews.size() - 1);

                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (!appHelpers.isOnline(activity)) {
                                apiError = getResources().getString(R.string.menu_label_230);
                                handler.sendEmptyMessage(0);

                            } else {
                                responseNewsNew = appApi.get_news(biz_id, "", oldestID, activity);


                                handler.sendEmptyMessage(3);

                            }
                        } catch (Exception e) {
                            apiError = activity.getResources().getString(R.string.comunication_error);
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
                thread.start();

            }
        });


        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterNews);

            ((extendLayouts) activity).closePB();


    }

    private static class mainHandler extends Handler {
        private final WeakReference<News_Fragment> myClassWeakReference;

        public mainHandler(News_Fragment reference) {
            myClassWeakReference = new WeakReference<News_Fragment>(reference);
        }

        @Override
        public void handleMessage(Message msg) {

            News_Fragment reference = myClassWeakReference.get();

            if (reference != null) {
                if (msg.what == 0 && reference.getActivity() != null) {

                    appHelpers.mess(reference.activity, ((ViewGroup) (reference.activity).findViewById(R.id.custom_toast_layout_id)), reference.apiError, "error");

                    (((extendLayouts) reference.getActivity())).closePB();
                    (((extendLayouts) reference.getActivity())).globalGoBack(true);
                }

                if (msg.what == 1) {

                    reference.fillList();

                }
                if (msg.what == 2) {
                    // A first page marked "error" shows the empty-state text instead of a list;
                    // otherwise the temporary list becomes responseNews and the adapter is built.
                    if (reference.responseNewsTemp.get(0).get("recordID").equals("error")) {
                        (((extendLayouts) reference.activity)).closePB();
                        reference.mainLayout.findViewById(R.id.nothingHere).setVisibility(View.VISIBLE);
                        // the adapter is not created yet on the first load
                        if (reference.adapterNews != null) {
                            reference.adapterNews.noMoreLoading = true;
                        }
                    } else {
                        reference.responseNews = reference.responseNewsTemp;
                        reference.fillList();
                    }

                }
                if (msg.what == 3) {

                    reference.loadMoreNews();

                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * Runs on the handler's thread for code 3. The loading row is the last item, so with 10 news
     * items plus the null row the size is 11. Removing it leaves 10, and notifyItemRemoved(10)
     * names its old position.
     */
    private void loadMoreNews() {
        //remove loading item
        responseNews.remove(responseNews.size() - 1);
        adapterNews.notifyItemRemoved(responseNews.size());

        if (responseNewsNew!=null) {

            // An "error" first record sets noMoreLoading on the adapter instead of appending;
            // otherwise each new item is added in order.
            if (!(responseNewsNew.get(0).get("recordID").equals("error"))) {


                for (int i = 0; i < responseNewsNew.size(); i++) {

                    responseNews.add(responseNewsNew.get(i));
                }
            } else {

                adapterNews.noMoreLoading = true;
            }

        }

        // oldestID moves to the last item's recordID so the next request continues from there, and
        // isLoading is set back to false once the view is refreshed.
        if (responseNews != null && responseNews.size() > 0) {
            oldestID = responseNews.get(responseNews.size() - 1).get("recordID");
        }
        adapterNews.notifyDataSetChanged();
        adapterNews.isLoading = false;
    }


    @Override
    public void onPause() {

        // WebView.onPause is invoked by reflection on each web view that is set, and a failure is
        // logged only when it carries a message.
        if (webView != null) {
            try {
                Class
                        .forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }


        if (webViewAudio != null) {

            try {
                Class
                        .forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webViewAudio, (Object[]) null);

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }

        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the module list, this screen hides nested content after the base resume has run.
        showNested(false);
    }

}
