/*
 * Shows a dialog that pages through in-app messages described by a metadata list passed in the
 * fragment arguments, with optional navigation colors from a custom message. The arrow buttons
 * move mCurrentMessageIndex, and each move fetches that page's message through
 * PyzeManager.getMessage and renders it by its template id and button count. Images download in
 * the background, are cached by page index, and are drawn only if that page is still showing. A
 * button tap posts a "Reach out action taken" event, then opens a deep link through
 * Utility.openDeepLink or sends a webhook, and reports the result to PyzeManager. The index is
 * saved across recreation and read back in onActivityCreated, which needs the views that
 * onCreateDialog has already bound.
 */
package com.valravik.android.inapp.templates.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valravik.android.Pyze;
import com.valravik.android.PyzeManager;
import com.valravik.android.R;
import com.valravik.android.constants.Constants;
import com.valravik.android.events.dto.CommonModel;
import com.valravik.android.inapp.PyzeInAppMessagesManager;
import com.valravik.android.inapp.common.Utility;
import com.valravik.android.inapp.dto.CustomMessage;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.imagedownload.PyzeImageCache;
import com.valravik.android.inapp.imagedownload.PyzeImageDownloader;
import com.valravik.android.inapp.templates.ui.view.MessageCountTextView;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppNotificationTemplateDialogFragment extends DialogFragment {

    private TextView mTitleText;
    private Button mActionButton1;
    private Button mActionButton2;
    private Button mActionButton3;
    private TextView mBodyText;
    private ImageView mMainImage;
    private TextView mTitleText1;
    /**
     * Starts as an empty MetadataList so that size() and isEmpty() work before onCreate replaces
     * it with the list from the arguments.
     */
    private ArrayList<Metadata> mMetadataList = new MetadataList();
    /**
     * Zero-based index of the page on screen; the counter shows it plus one. The arrows, loadImage
     * and the image download callback all read it.
     */
    private int mCurrentMessageIndex = 0;
    private ImageButton mPrevBtn;
    private ImageButton mNextBtn;
    private MessageCountTextView mMessageCounterTextView;
    private ProgressBar mProgressBar;
    /**
     * Its completion callback, set in onCreate, stores every finished bitmap in pyzeImageCache
     * under the page index given to download.
     */
    private PyzeImageDownloader pyzeImageDownloader;
    private PyzeImageCache pyzeImageCache;
    private LinearLayout inAppButtonBackground;
    private ScrollView inAppScrollView;
    /**
     * Optional; when null, the counter and arrows keep the colors from the layout.
     */
    private CustomMessage mCustomMessage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstaceState) {

        // Builds a plain Dialog without a title bar and binds every view field that the later
        // lifecycle methods and renderers use.
        Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fragment_in_app_notification_layout, null);
        builder.setContentView(view);

        mMainImage = (ImageView) view.findViewById(R.id.mainImage);
        mTitleText = (TextView) view.findViewById(R.id.headerTextview);
        mTitleText1 = (TextView)view.findViewById(R.id.headerTextview1);
        mBodyText = (TextView) view.findViewById(R.id.msgTextview);
        mActionButton1 = (Button) view.findViewById(R.id.firstButton);
        mActionButton2 = (Button) view.findViewById(R.id.secondButton);
        mActionButton3 = (Button) view.findViewById(R.id.thirdButton);
        mPrevBtn = (ImageButton) view.findViewById(R.id.btn_previous);
        mNextBtn = (ImageButton) view.findViewById((R.id.btn_next));
        View outerSpace = view.findViewById(R.id.in_app_outer_space);
        // A tap on the space around the content cancels the dialog.
        outerSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        mProgressBar = (ProgressBar) view.findViewById(R.id.in_app_image_download_progress);
        // Tints the indeterminate spinner black with MULTIPLY blending.
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        mMessageCounterTextView = (MessageCountTextView) view.findViewById(R.id.counter_textview);
        inAppButtonBackground = (LinearLayout) view.findViewById(R.id.btn_container);
        inAppScrollView = (ScrollView) view.findViewById(R.id.in_app_scroll_view);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only when a later page exists. The pre-increment changes the index
                // before downloadAndShow, so loadImage and the image callback use the new page.
                // Example: with 3 messages and index 1, the index becomes 2, the counter is set to
                // (3, 3), next is hidden because 2 equals size - 1, and previous is shown.
                if (mCurrentMessageIndex + 1 < mMetadataList.size()) {
                    downloadAndShow(++mCurrentMessageIndex);
                    mMessageCounterTextView.setMessageCount(mCurrentMessageIndex+1, mMetadataList.size());
                    if (mCurrentMessageIndex == mMetadataList.size()-1) {
                        mNextBtn.setVisibility(View.INVISIBLE);
                    }
                    mPrevBtn.setVisibility(View.VISIBLE);
                }

            }
        });
        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next arrow: from index 1 it moves to 0, sets the counter to (1,
                // size), hides previous and shows next.
                if (mCurrentMessageIndex - 1 >= 0) {
                    downloadAndShow(--mCurrentMessageIndex);
                    mMessageCounterTextView.setMessageCount(mCurrentMessageIndex+1, mMetadataList.size());
                    if (mCurrentMessageIndex == 0) {
                        mPrevBtn.setVisibility(View.INVISIBLE);
                    }

                    mNextBtn.setVisibility(View.VISIBLE);
                }

            }
        });
        // Hides all optional elements so nothing shows until the first message has been rendered.
        makeUIElementsInvisible();
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the arguments under the keys "metadataList" and "customMsg"; whoever creates the
        // fragment must supply them under these keys.
        mMetadataList = getArguments().getParcelableArrayList("metadataList");
        mCustomMessage = (CustomMessage) getArguments().getSerializable("customMsg");

        pyzeImageCache = new PyzeImageCache();
        pyzeImageDownloader = new PyzeImageDownloader(new PyzeImageDownloader.OnImageLoaderListener() {
            @Override
            public void onError(PyzeImageDownloader.ImageError error) {
            }

            @Override
            public void onProgressChange(int percent) {
            }

            @Override
            public void onComplete(Bitmap result, int index) {

                // Every finished bitmap is cached even if the user has moved to another page, but
                // only the current page's image is drawn. Example: page 0 finishes while page 1 is
                // showing, so it is cached only, and going back to page 0 lets loadImage use it
                // without downloading again.
                pyzeImageCache.addBitmapToMemoryCache(String.valueOf(index), result);
                if (index == mCurrentMessageIndex) {
                    mMainImage.setImageBitmap(result);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation, resumes at the page saved in onSaveInstanceState instead of the first
        // page.
        if (savedInstanceState != null) {
            mCurrentMessageIndex = savedInstanceState.getInt("index");
        }
        setCustomColorsIfProvided();
        // Fewer than two messages means no paging, so both arrows are hidden. With several
        // messages, each arrow is shown only if there is a page in its direction from the index.
        if (mMetadataList.size() < 2) {
            mPrevBtn.setVisibility(View.INVISIBLE);
            mNextBtn.setVisibility(View.INVISIBLE);
        } else {
            mPrevBtn.setVisibility(mCurrentMessageIndex > 0 ? View.VISIBLE : View.INVISIBLE);
            mNextBtn.setVisibility(mCurrentMessageIndex < mMetadataList.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        }
        mMessageCounterTextView.setMessageCount(mCurrentMessageIndex + 1, mMetadataList.size());
        // Loads and renders the current page once the arrows and counter match the index.
        downloadAndShow(mCurrentMessageIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims the activity behind the dialog to 70 percent. The transparent window background
        // lets the canvas drawables set its visible shape.
        windowParams.dimAmount = 0.7f;
        window.setAttributes(windowParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void setCustomColorsIfProvided() {
        if (mCustomMessage != null) {
            // Falls back to white when navigationBarColor is missing or cannot be parsed.
            int color = validateAndParseColor(mCustomMessage.navigationBarColor, Color.WHITE);
            mMessageCounterTextView.setTextColor(color);
            mNextBtn.setColorFilter(color);
            mPrevBtn.setColorFilter(color);
        }
    }

    private void downloadAndShow(int index) {
        // With an empty list nothing is fetched, and the dialog keeps the hidden state set in
        // onCreateDialog.
        if (!mMetadataList.isEmpty())
            getMessageFromCacheOrDownload(mMetadataList.get(index), new OnMessageDownloadListener() {
                @Override
                public void onMessageDownloaded(Message message) {
                    populateViewsOnDialogue(message);
                }
            });
    }

    private void populateViewsOnDialogue(final Message message) {
        // Resets visibility on each page so that views from the previous template do not stay on
        // screen.
        makeUIElementsInvisible();
        // p_temp_0 shows the image and the first title view, p_temp_1 the image and the second
        // title view, and p_temp_2 only the first title view. Any other id shows just the body,
        // canvas colors and buttons.
        switch (message.templateId) {
            case "p_temp_0":
                mMainImage.setVisibility(View.VISIBLE);
                mTitleText.setVisibility(View.VISIBLE);
                mTitleText.setText(message.title);
                mTitleText.setTextColor(validateAndParseColor(message.templateData.titleColor, Color.BLACK));
                loadImage(message.templateData.imageUrl);
                break;
            case "p_temp_1":
                mMainImage.setVisibility(View.VISIBLE);
                mTitleText1.setVisibility(View.VISIBLE);
                mTitleText1.setText(message.title);
                mTitleText1.setTextColor(validateAndParseColor(message.templateData.titleColor, Color.BLACK));
                loadImage(message.templateData.imageUrl);
                break;
            case "p_temp_2":
                mTitleText.setVisibility(View.VISIBLE);
                mTitleText.setText(message.title);
                mTitleText.setTextColor(validateAndParseColor(message.templateData.titleColor, Color.BLACK));
                break;
            default:
                break;
        }
        mBodyText.setText(message.body);
        mBodyText.setTextColor(validateAndParseColor(message.templateData.msgColor, Color.BLACK));
        // The casts assume the layout gives the scroll view and the buttons GradientDrawable
        // backgrounds; any other drawable type throws ClassCastException.
        GradientDrawable scrollViewBackground = (GradientDrawable) inAppScrollView.getBackground();
        scrollViewBackground.setColor(validateAndParseColor(message.templateData.canvasBackgroundColor, Color.WHITE));
        inAppButtonBackground.setBackgroundColor(validateAndParseColor(message.templateData.canvasBackgroundColor, Color.WHITE));
        // Intentional fall-through: each case also shows the buttons with lower numbers
        switch (message.templateData.buttons.size()) {
            // Counts of zero or above three match no case, so no button is shown. Example: two
            // buttons enter case 2, set up button 2, then fall into case 1 for button 1.
            case 3:

                mActionButton3.setVisibility(View.VISIBLE);
                mActionButton3.setText(message.templateData.buttons.get(2).title);
                mActionButton3.setTextColor(validateAndParseColor(message.templateData.buttons.get(2).titleColor, Color.WHITE));
                GradientDrawable drawable3 = (GradientDrawable) mActionButton3.getBackground();
                drawable3.setColor(validateAndParseColor(message.templateData.buttons.get(2).backgroundColor, Color.CYAN));
                mActionButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Button ids are one-based; handleButtonClick uses buttonId - 1 to look up
                        // the button's title.
                        handleButtonClick(3, message.templateData.buttons.get(2).action, message);
                    }
                });
            case 2:
                mActionButton2.setVisibility(View.VISIBLE);
                mActionButton2.setText(message.templateData.buttons.get(1).title);
                mActionButton2.setTextColor(validateAndParseColor(message.templateData.buttons.get(1).titleColor, Color.WHITE));
                GradientDrawable drawable2 = (GradientDrawable) mActionButton2.getBackground();
                drawable2.setColor(validateAndParseColor(message.templateData.buttons.get(1).backgroundColor, Color.CYAN));
                mActionButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(2, message.templateData.buttons.get(1).action, message);
                    }
                });
            case 1:
                mActionButton1.setVisibility(View.VISIBLE);
                mActionButton1.setText(message.templateData.buttons.get(0).title);
                mActionButton1.setTextColor(validateAndParseColor(message.templateData.buttons.get(0).titleColor, Color.WHITE));
                GradientDrawable drawable1 = (GradientDrawable) mActionButton1.getBackground();
                drawable1.setColor(validateAndParseColor(message.templateData.buttons.get(0).backgroundColor, Color.CYAN));
                mActionButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleButtonClick(1, message.templateData.buttons.get(0).action, message);
                    }
                });
                break;
        }

    }

    private void makeUIElementsInvisible(){
        mTitleText.setVisibility(View.GONE);
        mTitleText1.setVisibility(View.GONE);
        mMainImage.setVisibility(View.GONE);
        mActionButton1.setVisibility(View.GONE);
        mActionButton2.setVisibility(View.GONE);
        mActionButton3.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }
    /**
     * Requests the message by its mid and cid. The callback is passed on only while the hosting
     * activity still exists and is not finishing, so a late response does not touch views of a
     * closed screen. On PyzeException the trace is printed and the page stays blank.
     */
    private void getMessageFromCacheOrDownload(Metadata metadata, final OnMessageDownloadListener listener) {
        try {
            PyzeManager.getMessage(metadata.mid, metadata.cid, new PyzeInAppMessagesManager.GetMessageListener() {
                @Override
                public void onMessageDownloaded(Message message) {
                    Activity activity = getActivity();
                    if(activity != null && !activity.isFinishing()) {
                        listener.onMessageDownloaded(message);
                    }
                }
            });
        } catch (PyzeException e) {
            e.printStackTrace();
        }
    }

    private void loadImage(String url) {

        // The cache key is the current page index, not the URL, so each page's bitmap is found
        // again by its position in the list.
        if (pyzeImageCache.getBitmapFromMemCache(String.valueOf(mCurrentMessageIndex)) != null) {
            mProgressBar.setVisibility(View.GONE);
            mMainImage.setImageBitmap(pyzeImageCache.getBitmapFromMemCache(String.valueOf(mCurrentMessageIndex)));
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            // Clears the previous page's bitmap so it does not show under the spinner while the
            // new one downloads.
            mMainImage.setImageBitmap(null);
            // Passing the index lets onComplete tell whether the bitmap still belongs to the page
            // on screen.
            pyzeImageDownloader.download(url, false, mCurrentMessageIndex);
        }
    }

    /**
     * Builds the click attributes, acts on the URL, posts the event, then always reports an
     * InAppStatus to PyzeManager, even when building the JSON failed.
     */
    private void handleButtonClick(int buttonId, String actionUrl, Message message) {
        String mid = message.metadata.mid;
        String cid = message.metadata.cid;
        Context context = PyzeManager.getContext();
        boolean isSuccessful = false;
        JSONObject event = null;
        try {
            event = new JSONObject();
            event.put("cid", cid);
            event.put("mid", mid);
            event.put("btnId", Integer.toString(buttonId));
            event.put("btnName", message.templateData.buttons.get(buttonId - 1).title);
            event.put("action", "cta");
            if (!TextUtils.isEmpty(actionUrl)) {
                // A URL containing "unique-id" is cut down to the text after its last slash, and
                // no link is opened. Example: "a/unique-id/xyz" becomes "xyz", and the status
                // stays false.
                if (actionUrl.contains("unique-id")) {
                    actionUrl = actionUrl.substring(actionUrl.lastIndexOf('/') + 1);
                } else if (actionUrl.contains("wh=true")) {
                    // Strip the trailing webhook marker before calling the webhook
                    actionUrl = actionUrl.substring(0, actionUrl.length() - 8);
                    PyzeInAppMessagesManager.getInstance().makeWebHookRequest(getActivity(), actionUrl);
                    // Webhook calls always count as not successful in the reported status and add
                    // no "deeplink" attribute.
                    isSuccessful = false;
                } else {
                    // Any other URL is opened as a deep link. The attribute stores the enum
                    // ordinal of the success or failure status as a string. An empty URL skips all
                    // three branches.
                    isSuccessful = Utility.openDeepLink(getActivity(), actionUrl);
                    event.put("deeplink", String.valueOf(isSuccessful ? Constants.DeeplinkStatus.PyzeDeepLinkCallSuccessfull.ordinal() : Constants.DeeplinkStatus.PyzeDeepLinkCallFailed.ordinal()));
                }
            }
            // Wraps the click attributes in the common event envelope built by CommonModel for
            // type "event".
            JSONObject postJSON = CommonModel.getInstanceForType(context, "event").toJson(context);
            postJSON.put("event", "Reach out action taken");
            postJSON.put("attributes", event);
            // actionUrl may have been reassigned above, so a final copy is needed for the
            // anonymous listener.
            final String acknowledgedUrl = actionUrl;
            PyzePost.save(PyzeManager.getContext(), "n", postJSON, new PyzePost.PyzePyzeServiceResponseListener() {
                @Override
                public void handleResponse(PyzeRestAPIResponse pyzeResponse) {
                    if (pyzeResponse != null && !pyzeResponse.isFailed()) {
                        // On success, stores the current time in milliseconds under
                        // "n-msSince1970" in the Pyze preferences; a null or failed response only
                        // logs an error.
                        PyzeManager.getPyzePreferences(PyzeManager.getContext()).edit().putLong("n-msSince1970", System.currentTimeMillis()).apply();
                        if (pyzeResponse.getStatusCode() > 0) {
                            Log.d("In app acknowledge success for action: " + acknowledgedUrl + " status code:" + pyzeResponse.getStatusCode());
                        }
                    } else {
                        Log.e("Some problem occured. Please follow the setup instructions.");
                    }
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Pyze.InAppStatus inAppStatus = new Pyze.InAppStatus();
        inAppStatus.mId = mid;
        inAppStatus.cId = cid;
        inAppStatus.buttonId = buttonId;
        inAppStatus.title = message.title;
        // Carries the URL after any trimming above, not the URL the button held.
        inAppStatus.deeplinkUrl = actionUrl;
        inAppStatus.status  = isSuccessful;
        PyzeManager.onInAppButtonClicked(inAppStatus);
    }

    /**
     * Connects getMessageFromCacheOrDownload to the rendering step, which downloadAndShow
     * supplies.
     */
    public interface OnMessageDownloadListener {
        void onMessageDownloaded(Message message);
    }

    public interface OnButtonClickListener {
        void onButtonClicked(Pyze.InAppStatus inAppStatus);
    }

    /**
     * Any string Color.parseColor rejects falls back to the given color. A null or empty input
     * also falls back to the given color.
     */
    private int validateAndParseColor(String color, int fallbackColor) {
        // Returns fallbackColor at once for null or empty input, so parseColor only sees non-empty
        // strings.
        int colorPolled = 0;
        if (TextUtils.isEmpty(color)) {
            return fallbackColor;
        }
        try {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB and a fixed set of color names; for
            // example "#zz0000" throws and the fallback is used.
            colorPolled = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            colorPolled = fallbackColor;
            Log.e("Invalid color passed, assigning default color");

        }
        return colorPolled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "index", the key that onActivityCreated reads when restoring.
        outState.putInt("index", mCurrentMessageIndex);
    }

}
