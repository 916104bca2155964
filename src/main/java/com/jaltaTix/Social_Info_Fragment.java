/*
 * Renders one social-network post passed in as a string map under "post_data" in the fragment
 * arguments. The post text is built as HTML from its caption, description and message, and the
 * title comes from its story or name. An optional link, a relative time, the author icon and the
 * counts for each network come next, then either a photo or a video web view. Most keys are read
 * with trim or equals, so the map must contain each of them. onResume hides the top menu buttons
 * and onDetach restores them. onPause pauses the web view and shows the app bar again after
 * onCreateView hid it.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.Date;
import java.util.HashMap;

public class Social_Info_Fragment extends extendBaseFragment {

    /**
     * Its autoPlay flag is set before it is attached, and only for video posts.
     */
    extendBaseFragment.myWebViewClient mWebViewClient;
    HashMap<String, String> transferData;

    @Override
    public View onCreateView(final LayoutInflater myInflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(myInflater, container, savedInstanceState);
        mainLayout = myInflater.inflate(R.layout.layout_social_post, container, false);
        this.activity = (Activity) mainLayout.getContext();
        super.myInflater = myInflater;
        super.imageLoader = new myImageLoader(activity);

        fillBundele();
        // Unchecked cast, so the argument must be a HashMap<String, String>.
        transferData = (HashMap<String, String>) getArguments().getSerializable("post_data");

        showNested(false);
        hideAppBar();
        mWebViewClient = new myWebViewClient();
        displayMdia();
        return mainLayout;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void displayMdia() {
        String type = transferData.get("type");
        ImageView bigImage = (ImageView) mainLayout.findViewById(R.id.postBigImage);
        // The image and web view start hidden, so only the media chosen by the type switch below
        // becomes visible.
        bigImage.setVisibility(View.GONE);
        bigImage.setImageDrawable(null);
        TextView postBigHeader = (TextView) mainLayout.findViewById(R.id.postBigHeader);

        webView = (WebView) mainLayout.findViewById(R.id.webViewPost);
        webView.setVisibility(View.GONE);

        String postHtml = "";

        // Joins the non-empty parts with <br>. For caption "A", empty description and message "B",
        // the text is "A<br>B".
        if(!transferData.get("caption").trim().equals("")) postHtml += transferData.get("caption").trim();
        if(!transferData.get("description").trim().equals("")) postHtml += (postHtml.equals("") ? "" : "<br>") + transferData.get("description").trim();
        if(!transferData.get("message").trim().equals("")) postHtml += (postHtml.equals("") ? "" : "<br>") +transferData.get("message").trim();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The regexes turn backslash-escaped quotes (\' and \") back into plain quotes before
            // HTML parsing. The legacy mode flag exists only on API 24 and later, so older devices
            // use the one-argument call.
            postBigHeader.setText(Html.fromHtml(postHtml.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), Html.FROM_HTML_MODE_LEGACY));

        } else {
            postBigHeader.setText(Html.fromHtml(postHtml.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
        }

        postBigHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        String postName = String.format("%s", transferData.get("name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

        String postHeader = postName;
        // A non-empty story replaces the name as the header. The emptiness test is on the
        // untrimmed value.
        if(!transferData.get("story").equals("")) postHeader = String.format("%s", transferData.get("story").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));

        TextView postHeaderView = (TextView) mainLayout.findViewById(R.id.postHeader);
        postHeaderView.setText(postHeader);
        postHeaderView.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView postLink = (TextView) mainLayout.findViewById(R.id.postLink);
        //check if we have a link to show
        if ((transferData.get("type").trim().equals("link")) || (!transferData.get("link").trim().equals("") && (transferData.get("network").equals("twitter") || transferData.get("network").equals("yelp")))) {
            postLink.setText(transferData.get("link").trim());
            postLink.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            postLink.setPaintFlags(postLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The tag carries the URL to the click listener.
            postLink.setTag(transferData.get("link").trim());
            postLink.setVisibility(View.VISIBLE);
            postLink.setOnClickListener( new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String url = v.getTag().toString();
                    if (url != null) {
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = String.format("http://%s", url);
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(i);
                    }
                }
            });
        } else {
            postLink.setText("");
            postLink.setVisibility(View.GONE);
        }

        LinearLayout vSaparetor2 = (LinearLayout) mainLayout.findViewById(R.id.vSaparetor2);
        LinearLayout vSaparetor1 = (LinearLayout) mainLayout.findViewById(R.id.vSaparetor1);
        vSaparetor2.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        vSaparetor1.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView postTime = (TextView) mainLayout.findViewById(R.id.postTime);
        postTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if (!transferData.get("created_time").equals("")) {
            // created_time is taken as seconds and scaled to milliseconds for printDifference
            // against the current time. A non-numeric value throws NumberFormatException.
            long difference = ((Long.valueOf(transferData.get("created_time")) * 1000L));
            postTime.setText(appHelpers.printDifference(difference, new Date().getTime()));
        }

        ImageView postIcon = (ImageView) mainLayout.findViewById(R.id.postIcon);
        // For facebook the author id is turned into a Graph picture URL. For other networks fromid
        // is used directly as the image URL. Both are loaded at 26 by 26.
        if (!transferData.get("fromid").trim().equals("")) {
            switch (transferData.get("network")) {
                case "facebook":
                    imageLoader.DisplayLiveImage(String.format("https://graph.facebook.com/%s/picture", transferData.get("fromid")), activity, postIcon, 26, 26);
                    break;

                default:
                    imageLoader.DisplayLiveImage(transferData.get("fromid"), activity, postIcon, 26, 26);
                    break;

            }
        }

        //likes
        TextView fbLikes = (TextView) mainLayout.findViewById(R.id.fbLikes);
        fbLikes.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView tweetLikes = (TextView) mainLayout.findViewById(R.id.tweetLikes);
        tweetLikes.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // facebook, googleplus, instagram and yelp show the likes count. twitter shows retweets
        // instead. Any other network leaves both texts unset.
        switch (transferData.get("network")) {
            case "facebook":
                fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
                break;

            case "googleplus":
                fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
                break;

            case "twitter":
                tweetLikes.setVisibility(View.VISIBLE);

                int tweetColor = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());
                int likeColor = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2());

                // A value of "yes" switches that count to theme color 3; otherwise it keeps theme
                // color 2.
                if (transferData.get("selfTweet").equals("yes"))
                    tweetColor = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
                if (transferData.get("selfLike").equals("yes"))
                    likeColor = Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3());

                // The likes text and color are still set for twitter even though the view is
                // hidden.
                fbLikes.setVisibility(View.GONE);
                fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
                fbLikes.setTextColor(likeColor);
                tweetLikes.setText(String.format("%s Retweets ", transferData.get("tweetCount")));
                tweetLikes.setTextColor(tweetColor);
                break;

            case "instagram":
                fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
                break;

            case "yelp":
                ImageView yelpLikeImg = (ImageView) mainLayout.findViewById(R.id.yelpLikeImg);
                yelpLikeImg.setVisibility(View.VISIBLE);
                // Yelp posts also show a rating image loaded at 166 by 30.
                imageLoader.DisplayLiveImage(transferData.get("rateimg"), activity, yelpLikeImg, 166, 30);
                fbLikes.setText(String.format("%s Likes", transferData.get("likesCount")));
                break;
        }

        // Photos need a non-empty mediaUrlString. Videos need status_type "added_video" and a
        // non-empty videoSource. Other types show no media.
        switch (type) {
            case "photo":
                if (!transferData.get("mediaUrlString").trim().equals("")) {
                    bigImage.setVisibility(View.VISIBLE);
                    imageLoader.DisplayLiveFullImage(transferData.get("mediaUrlString").trim(), activity, bigImage);
                }
                break;

            case "video":
                if (transferData.get("status_type").trim().equals("added_video")) {
                    if (!transferData.get("videoSource").trim().equals("")) {
                        webView.setVisibility(View.VISIBLE);

                        WebChromeClient wcc = new WebChromeClient();
                        webView.setWebChromeClient(wcc);
                        // autoPlay is set on the shared client before it is attached to the web
                        // view.
                        mWebViewClient.autoPlay = true;
                        webView.setWebViewClient(mWebViewClient);
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                        // Any source containing "youtube", in any case, is loaded as an embed page
                        // built from the extracted video id.
                        if (transferData.get("videoSource").toLowerCase().contains("youtube")) {
                            String videoUrl = String.format("https://www.youtube.com/embed/%s", appHelpers.getYoutubeVideoId(transferData.get("videoSource").trim())); // youtube video id
                            webView.loadUrl(videoUrl);
                        } else {
                            // The doubled percent signs become single "%" after String.format,
                            // which fills in only the source URL.
                            String video = "<body style=\"background-color: #000000;\"><video controls autoplay name=\"media\" style=\"width:100%%; background-color: #000000;\"><source src=\"%s\" type=\"video/mp4\"></video></body>";
                            // htmlEncode escapes the source so that quotes or angle brackets
                            // cannot break out of the src attribute.
                            video = String.format(video, TextUtils.htmlEncode(transferData.get("videoSource").trim()));

                            webView.loadDataWithBaseURL(null, video, "text/html", "UTF-8", null);
                        }
                    }
                }
                break;
        }
        ((extendLayouts) getActivity()).closePB();
    }

    @Override
    public void onDetach() {
        // Restores the top menu buttons that onResume hid.
        showTopMenuButtons();
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        hideTopMenuButtons();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            // WebView.onPause is called through reflection and failures are only logged. The app
            // bar is shown again whether or not a web view exists.
            try { Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null); }
            catch (Exception e) { if (e.getMessage() != null) Log.e("error", e.getMessage()); }
        } showAppBar();
        super.onPause();
    }
}
