/*
 * Builds a scrolling detail screen from the level records of the current module, adding views
 * picked by each record's type string. A background thread in fillInfo fetches the records and
 * posts a what-code to the static mainHandler, which runs fillList or fillListOnline on the main
 * thread. Both reset elementPosition and pass each record, through the shared workingElement
 * field, to addElementToUi, which appends views to scrollLayout. Product attribute rows share
 * selectedAttributes, masterMatrix, tempMatrix and validAttrValues: each pick in manageAttribute
 * filters the variations, redraws the other rows and then updateProductPrice adds the surcharge of
 * a single remaining variation. Audio drives the player held by the hosting activity, and PDF
 * downloads report back through getJSON with request id 88.
 */
package com.jaltaTix;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.geo.mapsv2.MapFragment;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.ValueObject;
import com.biz.dataManagement.VariationMatrixObject;
import com.biz.dataManagement.VariationObject;
import com.global.TalnonorApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.models.composerManager;
import com.models.documentsManager;
import com.talnonor.R;

import devTools.YouTubePlayer;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.downloadClass;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import user.userData;

/**
 * Implements downloadClass.OnJsonComplete so the PDF download started in element_PDF returns
 * through getJSON with the same request id, 88.
 */
public class Info_Fragment extends extendBaseFragment implements downloadClass.OnJsonComplete {
    LinearLayout.LayoutParams layoutParams;
    LinearLayout scrollLayout;
    ViewGroup mainViewGroup;
    /**
     * Records of the current level in display order. Map and audio buttons store their index here
     * as a view tag, so a click can look up its own record again after workingElement has moved
     * on.
     */
    ArrayList<PTBizLevelData> responseLevel = new ArrayList();
    /**
     * Filled only on the push path in fillInfo, where its first record becomes the selected
     * product.
     */
    ArrayList<PTBizLevelData> selectedProductArray = new ArrayList();
    ImageView buttonPlay,buttonStopPlay, playStroke;
    View mapScrollView;
    MapFragment mMapFragment;
    TextView btn_addToChart;
    extendBaseFragment.myWebViewClient mWebViewClient;
    ProgressBar playSeekBar;
    /**
     * True until the first pause or playback completion. startPlaying checks it to choose between
     * resuming the prepared player (false) and preparing it (true).
     */
    boolean playerStarts = true;
    /**
     * Working color string, overwritten for every swatch drawn in element_color_attr_fill.
     */
    String mColor = "FFFFFF";
    /**
     * masterMatrix holds every variation of the product. tempMatrix holds only the variations that
     * match the current attribute picks; manageAttribute clears and refills it on each pick.
     */
    VariationMatrixObject tempMatrix, masterMatrix;
    /**
     * One hash map per attribute row, with the keys view, attrArray, selectedID, selectedType,
     * workingElement and attrID. selectedID is "" while the row has no pick.
     */
    VariationObject selectedAttributes = new VariationObject();
    /**
     * Keys of the form "attrId-valueId" for values that still occur in some variation of
     * tempMatrix. Only the keys are read; the values are empty strings.
     */
    HashMap<String, String> validAttrValues = new HashMap();
    PTBizLevelData selectedProduct = new PTBizLevelData();
    /**
     * productPrice is the base price of the selected product. productPriceVariants is that base
     * plus the surcharge of a single matching variation, and it is the price sent to the cart.
     */
    float productPrice = 0, productPriceVariants = 0;
    /**
     * elementPosition is the index in responseLevel of the record being built, and it is stored as
     * a view tag by several builders.
     */
    int run = 1, elementPosition = 0;
    FragmentManager fm;
    /**
     * Receives the what-codes that the fetch thread posts, so the UI work runs on the thread that
     * created the fragment.
     */
    private final mainHandler handler = new mainHandler(this);
    private GoogleMap mMap;
    private Location location;

    /**
     * App bar height saved in onResume and written back in onPause when modID is "3".
     */
    private int headerHeight;
    /**
     * A single field, so every description element in the fragment reads and writes the same
     * collapse flag.
     */
    boolean expandable = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class runs first, and the fields it shares with this fragment are filled right
        // after.
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.frame_info, container, false);

        // The container is kept so later inflations can take layout params from it without
        // attaching (attachToRoot is false).
        mainViewGroup = container;
        mainLayout = v;
        activity = (Activity) v.getContext();
        myInflater = inflater;

        db = new dbUtils(activity);
        showNested(false);
        ordObject = new OrderObject(activity);
        fm = getFragmentManager();
        scrollLayout = (LinearLayout) mainLayout.findViewById(R.id.main_scroll);

        // A zero result from checkOnline sends the user back at once. Any other value starts the
        // fetch; fillInfo treats the value 2 as its own case.
        if (checkOnline() != 0) {
            fillBundele();
            fillInfo();

            // For modID "9", "3" and "29" the activity's top menu is hidden, rightButtons is shown
            // and floatingspace is removed. onDetach reverses the menu and floatingspace changes
            // for the same values.
            if (modID.equals("9") || modID.equals("3") || modID.equals("29")) {
                if (modID.equals("3")) {
                    // Only modID "3" gets an extra 70 px of top padding on the scroll content.
                    scrollLayout.setPadding(0, 70, 0, 0);
                }

                hideTopMenuButtons();
                LinearLayout rightButtons = (LinearLayout) getActivity().findViewById(R.id.rightButtons);
                // findViewById returns null when the host layout has no such id, so each activity
                // view is checked before use.
                if (rightButtons != null) rightButtons.setVisibility(View.VISIBLE);
                LinearLayout scrollableTopLayout = (LinearLayout) getActivity().findViewById(R.id.floatingspace);
                if (scrollableTopLayout != null) scrollableTopLayout.setVisibility(View.GONE);
            }
        } else {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }
        return v;
    }

    /**
     * Static nested handler that holds the fragment only through a WeakReference, so pending
     * messages do not keep it alive. Messages are dropped once the fragment has been collected or
     * no longer has an activity.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Info_Fragment> myClassWeakReference;

        public mainHandler(Info_Fragment classReferance) {
            myClassWeakReference = new WeakReference<>(classReferance);
        }

        @Override
        public void handleMessage(Message message) {
            Info_Fragment myClass = myClassWeakReference.get();

            if (myClass != null && myClass.getActivity() != null) {
                // Code 0 is posted by the fetch thread on any exception. It shows apiError as an
                // error message and navigates back.
                if (message.what == 0) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }

                // Codes 1 and 2 both redraw from stored data. Code 2 also catches and logs any
                // exception from fillList.
                if (message.what == 1) {
                    myClass.fillList();
                }

                if (message.what == 2) {
                    try {
                        myClass.fillList();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                // Code 3 is used by the module values that carry product data and the selected
                // product.
                if (message.what == 3) {
                    myClass.fillListOnline();
                }

                // The base handler is reached only inside the guard, so dropped messages are not
                // passed on.
                super.handleMessage(message);
            }
        }
    }

    /**
     * The header label is set right away on the UI thread; the network call and its result code
     * run on a new thread.
     */
    private void fillInfo() {
        setMainLabel(biz_mod_mod_name);

        Thread thread = new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    // These four module values fetch with both category arguments set to "0" and
                    // finish in fillListOnline through code 3.
                    if (modID.equals("3") || modID.equals("9") || modID.equals("29") || modID.equals("12")) {
                        // When opened from a push for modID "9", level "2" with parent "-1" is
                        // fetched first and its first record becomes the selected product. An
                        // empty result throws in get(0) and ends in the catch below.
                        if (fromPush != null && fromPush.equals("1") && modID.equals("9")) {// get selected product from push notification
                            appApi.get_levels(biz_id, modID, "2", "-1", md_parent, activity);
                            selectedProductArray = BizInfo.BizProperty.get_biz_levelsWithParams(modID, "2", "-1");
                            BizInfo.BizProperty.set_selectedProduct(selectedProductArray.get(0));
                        }

                        // The returned list is stored in responseLevel. fillListOnline reads its
                        // first record for an "error" type before replacing the list from the
                        // store.
                        responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, "0", "0", activity);
                        handler.sendEmptyMessage(3);
                    } else if (checkOnline() == 2) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // Other modules filter the fetch by the CAT_ID and SUB_CAT_ID session
                        // values.
                        responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity), activity);
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // The message text is read here, and the handler shows it on the UI thread
                    // after code 0.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        });

        thread.start();
    }

    /**
     * Runs on the UI thread through the handler. It rebuilds the screen from stored level data and
     * closes the activity's progress indicator at the end.
     */
    private void fillList() {
        imageLoader = new myImageLoader(activity);
        // Replaces responseLevel with the records stored under modID, ms_level_no and md_parent,
        // so the list drawn is the stored one rather than whatever the thread assigned.
        responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The height is 55% of the screen width, truncated. For a width of 1080 it is 594 px.
        layoutParams.height = Double.valueOf(userData.screenWidth * 0.55).intValue();
        mWebViewClient = new myWebViewClient();

        elementPosition = 0;

        // Each record becomes workingElement before dispatch, because the element builders read
        // that field rather than taking a parameter.
        for (PTBizLevelData element : responseLevel) {
            workingElement = element;
            String type = workingElement.getLd_type();

            // A failing record is logged and skipped. The loop still advances elementPosition, so
            // later tags keep matching responseLevel indices.
            try {
                addElementToUi(type);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            elementPosition += 1;
        }

        // Runs after every record is added, then closes the progress indicator.
        setWishListButton();
        ((extendLayouts) getActivity()).closePB();
    }

    private void fillListOnline() {
        // The selected product was stored earlier, for example by the push path in fillInfo.
        selectedProduct = BizInfo.BizProperty.get_selectedProduct();

        // For modID "3", "9" and "29" the screen label becomes the product header when that header
        // is non-empty.
        if ((modID.equals("3") || modID.equals("9") || modID.equals("29")) && selectedProduct.getLd_header() != null && !selectedProduct.getLd_header().equals("")) {
            setMainLabel(selectedProduct.getLd_header());
        }

        // With a null or empty price, productPrice keeps its current value, which is 0 on a fresh
        // fragment. Both fields start equal, so the variant price begins at the base price.
        if ((selectedProduct.getLd_price() != null) && (!selectedProduct.getLd_price().equals(""))) {
            productPrice = Float.valueOf(selectedProduct.getLd_price());
            productPriceVariants = productPrice;
        }

        // Checks the first record of the list the thread fetched. An "error" type closes the
        // progress indicator and draws nothing.
        if (responseLevel.get(0).getLd_type().equals("error")) {
            ((extendLayouts) getActivity()).closePB();
            return;
        }

        // After the check, the list is replaced by the stored records, as in fillList.
        responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);
        imageLoader = new myImageLoader(activity);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = Double.valueOf(userData.screenWidth * 0.55).intValue();
        mWebViewClient = new myWebViewClient();

        // Both matrices are read before the loop. The attribute click handlers and the shop button
        // read them later through manageAttribute, updateProductPrice and the cart click.
        masterMatrix = BizInfo.BizProperty.bizGeneralInfoData.getCurrentMainMatrix();
        tempMatrix = BizInfo.BizProperty.bizGeneralInfoData.getCurrentTempMatrix();

        // Reset so the tags start at 0 and match responseLevel indices.
        elementPosition = 0;

        for (PTBizLevelData element : responseLevel) {
            workingElement = element;
            String type = workingElement.getLd_type();

            try {
                addElementToUi(type);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            elementPosition += 1;
        }

        setWishListButton();
        ((extendLayouts) getActivity()).closePB();
    }

    //------------------------addToUI-----------------------------
    public void addElementToUi(String label) throws Exception {
        // A fresh PTAppData is filled with the theme colors and name on every call and passed to
        // composerManager by the generic builders. The attribute and product builders read
        // themeObject directly instead.
        PTAppData themeData = new PTAppData();
        themeData.setTheme_color_1(BizInfo.BizProperty.themeObject.getBiz_theme_color1());
        themeData.setTheme_color_2(BizInfo.BizProperty.themeObject.getBiz_theme_color2());
        themeData.setTheme_color_3(BizInfo.BizProperty.themeObject.getBiz_theme_color3());
        themeData.setTheme_color_4(BizInfo.BizProperty.themeObject.getBiz_theme_color4());
        themeData.setTheme_color_5(BizInfo.BizProperty.themeObject.getBiz_theme_color5());
        themeData.setBiz_theme_name_full(BizInfo.BizProperty.themeObject.getBiz_theme_name());

        // Types with no case add nothing. Several text and image types share element_NoAction,
        // which only displays. A null type makes the string switch throw NullPointerException,
        // which the calling loop logs.
        switch (label) {
            case "Phone":
                element_Phone(themeData);
                break;

            case "large_text":
                element_NoAction(themeData);
                break;

            case "quote":
                element_NoAction(themeData);
                break;

            case "Paragraph":
                element_NoAction(themeData);
                break;

            case "Image":
                element_NoAction(themeData);
                break;

            case "Image_Free":
                element_NoAction(themeData);
                break;

            case "Audio":
                element_Audio(themeData);
                break;

            case "Video":
                element_Video(themeData);
                break;

            case "Slider":
                element_NoAction(themeData);
                break;

            case "Web_Link":
                element_Web_Link(themeData);
                break;

            case "PDF":
                element_PDF(themeData);
                break;

            case "Map":
                element_Map(themeData);
                break;

            case "list_attr":
                element_list_attr();
                break;

            case "color_attr":
                element_color_attr();
                break;

            // -------------------------------------------- ECOMMERCE --------------------------------------------
            case "product_image":
                element_product_image();
                break;

            case "product_name":
                element_product_name();
                break;

            case "product_price":
                element_product_price();
                break;

            case "product_sku":
                element_product_sku();
                break;

            case "product_description":
                element_product_description();
                break;

            case "shop_button":
                element_shop_button();
                break;
            // ---------------------------------------------------------------------------------------------------
        }
    }

    /**
     * composerManager builds the view for workingElement; it is appended with no listeners
     * attached.
     */
    public void element_NoAction(PTAppData themeData) {
        //element with no action
        composerManager composerManagerData = new composerManager(getActivity(), themeData, null);
        View element = composerManagerData.getUIElement(workingElement);
        scrollLayout.addView(element);
    }

    /**
     * Both helpers write shared fields (playSeekBar, the two buttons and the activity's player).
     * With several Audio records, the last one built owns them.
     */
    public void element_Audio(PTAppData themeData) {
        composerManager composerManagerData = new composerManager(getActivity(), themeData, null);
        View element = composerManagerData.getUIElement(workingElement);

        // Runs before initializeMediaPlayer, so playSeekBar is set before the buffering listener
        // can report progress.
        initializeUIElements(element);
        initializeMediaPlayer();

        scrollLayout.addView(element);
    }

    /**
     * The description becomes the share title, and ld_big_info is the link. The link is kept in
     * view tags and read back at click time.
     */
    public void element_Video(PTAppData themeData) {
        composerManager composerManagerData = new composerManager(getActivity(), themeData, null);
        View element = composerManagerData.getUIElement(workingElement);

        final String videoTitle = this.workingElement.getLd_desc();

        // Sharing passes the title and link twice to appHelpers.onShareClick, in the order of its
        // parameters.
        ImageView shareVideo = (ImageView) element.findViewById(R.id.shareVideo);
        shareVideo.setTag(workingElement.getLd_big_info());

        shareVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String theLink = v.getTag().toString();
                appHelpers.onShareClick(activity, videoTitle, theLink, videoTitle, theLink);
            }
        });

        ImageView thumbImg = (ImageView) element.findViewById(R.id.thumbImg);
        thumbImg.setTag(workingElement.getLd_big_info());

        thumbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoLink = v.getTag().toString();

                // Links that contain "youtube", in any letter case, go to YouTubePlayer. Any other
                // link opens through ACTION_VIEW in whatever app handles it.
                if (videoLink.toLowerCase().contains("youtube")) {
                    YouTubePlayer youtube = new YouTubePlayer();
                    youtube.getVideoId(activity, videoLink);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink));
                    startActivity(browserIntent);
                }
            }
        });

        scrollLayout.addView(element);
    }

    /**
     * The tap target is the element's descriptionText view, and it opens the stored link in a
     * browser.
     */
    public void element_Web_Link(PTAppData themeData) {
        composerManager composerManagerData = new composerManager(getActivity(), themeData, null);
        View element = composerManagerData.getUIElement(workingElement);
        // Turns escaped quotes back into plain ones before use. For example, the text it\'s
        // becomes it's, and \" becomes ".
        String apiURL = workingElement.getLd_big_info().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

        ((TextView) element.findViewById(R.id.descriptionText)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (apiURL != null) {
                    String urlValid = apiURL;

                    if (!urlValid.startsWith("http://") && !urlValid.startsWith("https://")) {
                        urlValid = String.format("http://%s", apiURL);
                    }

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValid));
                    startActivity(browserIntent);
                }
            }
        });

        scrollLayout.addView(element);
    }

    /**
     * Shows the map for the record only after the location permission check passes.
     */
    public void element_Map(PTAppData themeData) {
        composerManager composerManagerData = new composerManager(getActivity(), themeData, null);
        View element = composerManagerData.getUIElement(workingElement);

        // Unescapes quotes the same way as element_Web_Link and keeps the result in the shared
        // mapAddress field, which the click handler reads.
        mapAddress = workingElement.getLd_big_info().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

        TextView descriptionText = (TextView) element.findViewById(R.id.descriptionText);

        // The record index is kept so the click can point workingElement back at this record
        // before showMap runs.
        descriptionText.setTag(elementPosition);

        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds an Integer, so the cast unboxes it to an index.
                workingElement = responseLevel.get((int) v.getTag());

                if (!mapAddress.isEmpty()) {
                    // Because && binds tighter than ||, permission is requested when fine location
                    // is missing and appHelpers.isAmazon() is false, or whenever coarse location
                    // is missing. Otherwise showMap runs. An empty address does nothing.
                    if (
                            (!appHelpers.isAmazon()) &&
                                    (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                                    (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            ) {
                        // The map is not shown on this path.
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_ACCESS_LOCATION);
                    } else showMap();
                }
            }
        });

        scrollLayout.addView(element);
    }

    /**
     * Tapping the description places a call to the number in ld_big_info once the CALL_PHONE
     * permission is held.
     */
    public void element_Phone(PTAppData themeData) {
        composerManager composerManagerData = new composerManager(getActivity(), themeData, null);
        View element = composerManagerData.getUIElement(workingElement);

        final String phoneNum = this.workingElement.getLd_big_info();
        ((TextView) element.findViewById(R.id.descriptionText)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check call phone permission
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // This request goes through ActivityCompat on the activity with request code
                    // 3, so the result is delivered to the activity rather than to this fragment.
                    // The tap does not place a call.
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CALL_PHONE}, 3);
                } else {
                    Intent it = new Intent(Intent.ACTION_CALL);
                    // The raw ld_big_info text follows the "tel:" prefix as it is, with no
                    // formatting.
                    it.setData(Uri.parse(String.format("tel:%s", phoneNum)));
                    startActivity(it);
                }
            }
        });

        scrollLayout.addView(element);
    }

    /**
     * The PDF link is the "1" entry of ld_sub_images. A tap downloads it to the download folder
     * and opens it through getJSON.
     */
    public void element_PDF(PTAppData themeData) {
        composerManager composerManagerData = new composerManager(getActivity(), themeData, null);
        View element = composerManagerData.getUIElement(workingElement);

        final TextView descriptionText = (TextView) element.findViewById(R.id.descriptionText);
        String pdfName = workingElement.getLd_desc();

        final String finalPdfURL;
        // If the images object is null or has no "1" entry, the exception is swallowed and the URL
        // stays "".
        JSONObject sub_IMGS = this.workingElement.getLd_sub_images();

        String pdfURL = "";

        try {
            pdfURL = sub_IMGS.get("1").toString();
        } catch (Exception e) {
        }

        // Spaces are encoded before the URL is used. For example, ".../a b.pdf" becomes
        // ".../a%20b.pdf".
        pdfURL = pdfURL.replace(" ", "%20");
        finalPdfURL = pdfURL;

        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appHelpers.isOnline(activity)) {
                    if (finalPdfURL != null) {
                        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // The file name is everything after the last '/'. For
                            // ".../docs/menu%20x.pdf" it is "menu%20x.pdf", saved as
                            // downloadPath/menu%20x.pdf.
                            String filename = finalPdfURL.substring(finalPdfURL.lastIndexOf('/') + 1, finalPdfURL.length());
                            String pathFile = String.format("%s/%s", appHelpers.getDownloadPath(), filename);
                            try {
                                ((extendLayouts) getActivity()).showPB("");
                                // Request id 88 is what getJSON matches. If creating or starting
                                // the task throws, the progress indicator shown just before is
                                // closed again.
                                new downloadClass(88, Info_Fragment.this, TalnonorApplication.getAppContext()).execute(finalPdfURL, pathFile);
                            } catch (Exception io) {
                                ((extendLayouts) getActivity()).closePB();
                            }
                        } else {
                            // Without storage permission this tap only asks for it and shows a
                            // message; the user has to tap again to download.
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_STORAGE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                        }
                    }
                } else appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
            }
        });

        scrollLayout.addView(element);
    }

    /**
     * Builds a color swatch row for one product attribute. It registers the row in
     * selectedAttributes before drawing it, so the drawing step can find the current pick.
     */
    public void element_color_attr() {
        final View companView = myInflater.inflate(R.layout.element_color, mainViewGroup, false);
        companView.setTag(elementPosition);

        final HorizontalScrollView colorHScroll = (HorizontalScrollView) companView.findViewById(R.id.colorHScroll);

        final TextView elementsText = (TextView) companView.findViewById(R.id.elementsText);
        elementsText.setText(this.workingElement.getLd_header());
        elementsText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        ArrayList<ValueObject> valArr = this.workingElement.getAttributesValuesArray();
        // Several values start with no pick (""). A single value is picked up front by its id. An
        // empty value list throws in get(0), and the record loop logs it.
        String selectedVal = (valArr.size() > 1) ? "" : String.valueOf(valArr.get(0).getValId());

        // Called with a non-null view, so manageAttribute takes its registering branch and stores
        // this row in selectedAttributes.
        manageAttribute(this.workingElement.getLd_row_id(), companView, selectedVal, valArr, this.workingElement.getLd_type());
        // With one value isReCall is true, so that value is enabled only if validAttrValues
        // already holds its "rowId-valueId" key.
        element_color_attr_fill(companView, valArr, !selectedVal.equals(""));

        scrollLayout.addView(companView);
    }

    /**
     * Redraws every swatch of one attribute row. It also runs again from manageAttribute after
     * another row changes, with isReCall true, to grey out values no variation still allows.
     */
    private void element_color_attr_fill(View companView, final ArrayList<ValueObject> valArr, boolean isReCall) {
        LinearLayout colorContainer = (LinearLayout) companView.findViewById(R.id.colorContainer);
        // Existing swatches are removed first, so a redraw replaces the row instead of adding to
        // it.
        if (colorContainer.getChildCount() > 0) colorContainer.removeAllViews();

        for (int k = 0; k < valArr.size(); k++) {
            boolean isEnabled;

            if (!isReCall) {
                isEnabled = true;
            } else {
                // The lookup key joins the row id and the value id. For example, row 12 with value
                // 5 gives "12-5".
                String key = String.format("%s-%s", workingElement.getLd_row_id(), valArr.get(k).getValId());

                if (!validAttrValues.containsKey(key)) {
                    isEnabled = false;
                } else {
                    isEnabled = true;
                }
            }

            View colorCircle = myInflater.inflate(R.layout.element_one_color, mainViewGroup, false);

            final TextView txtColor = (TextView) colorCircle.findViewById(R.id.txtColor);
            final LinearLayout colorShape = (LinearLayout) colorCircle.findViewById(R.id.colorShape);
            final LinearLayout colorLayout = (LinearLayout) colorCircle.findViewById(R.id.colorLayout);

            // The swatch uses the value's own color data, or theme color 2 when that is empty.
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            mColor = (appHelpers.isNullOrEmpty(valArr.get(k).getValData())) ? BizInfo.BizProperty.themeObject.getBiz_theme_color2() : valArr.get(k).getValData();
            String colorName = valArr.get(k).getValName();

            txtColor.setText(String.format("%s", colorName));
            txtColor.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            // The inner shape is filled and outlined in the value's color. The outer frame gets a
            // thin outline in the translucent theme color and a clear fill.
            GradientDrawable bgShape = (GradientDrawable) colorShape.getBackground();
            bgShape.setStroke(2, Color.parseColor(mColor));
            bgShape.setColor(Color.parseColor(mColor));

            GradientDrawable bgShapeFrame = (GradientDrawable) colorLayout.getBackground();
            bgShapeFrame.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            bgShapeFrame.setColor(0);

            // The holder carries the value index and the row id, so the listener can find its
            // value without capturing the loop variable.
            ViewHolder vh = new ViewHolder();
            vh.position = k;
            vh.id = String.format("%s", workingElement.getLd_row_id());
            colorLayout.setTag(vh);

            // Disabled values get no listener and are faded to 30% opacity.
            if (isEnabled) {
                colorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ViewHolder vh = (ViewHolder) v.getTag();

                        int k = vh.position;
                        String selID = vh.id;

                        // The order matters. First every swatch is reset, then manageAttribute
                        // records the pick and redraws the other rows, then this swatch is
                        // highlighted, and only then is the price recomputed from the new
                        // tempMatrix.
                        fillEmptyColor(colorContainer, valArr);
                        manageAttribute(Integer.parseInt(selID), String.format("%s", valArr.get(k).getValId()));
                        element_color_attr_set_selected(selID, String.format("%s", valArr.get(k).getValId()), valArr.get(k).getValData(), colorShape, txtColor, colorLayout);
                        updateProductPrice();
                    }
                });
            } else colorLayout.setAlpha(0.3f);

            // Runs for every swatch, so the current pick stays highlighted after a redraw.
            element_color_attr_set_selected(String.format("%s", workingElement.getLd_row_id()), String.format("%s", valArr.get(k).getValId()), valArr.get(k).getValData(), colorShape, txtColor, colorLayout);
            colorContainer.addView(colorCircle);
        }
    }

    /**
     * Scans every registered attribute. When an entry with a non-null attrID has a selectedID
     * equal to this value's id, the swatch is highlighted: the fill is set to the value's color
     * and the frame gets a 6 px outline in theme color 3.
     */
    private void element_color_attr_set_selected(String workAttributeID, String selectedColorID, String colorData, LinearLayout colorShape, TextView txtColor, LinearLayout colorLayout) {
        try {
            for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
                HashMap<String, Object> tempHash = (HashMap) selectedAttributes.getAttributesArray().get(i);

                // An empty selectedID never equals a real id string, so rows with no pick stay
                // plain. Cast or lookup failures are logged.
                if (tempHash.get("attrID") != null)
                    if (tempHash.get("selectedID").equals(selectedColorID)) {
                        String mColor = (appHelpers.isNullOrEmpty(colorData)) ? BizInfo.BizProperty.themeObject.getBiz_theme_color2() : colorData;

                        GradientDrawable selShape = (GradientDrawable) colorShape.getBackground();
                        selShape.setColor(Color.parseColor(mColor));

                        GradientDrawable bgShape = (GradientDrawable) colorLayout.getBackground();
                        bgShape.setStroke(6, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                        bgShape.setColor(0);
                    }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds a text-chip row for one product attribute, the same way as element_color_attr.
     */
    public void element_list_attr() {
        final View companView = myInflater.inflate(R.layout.element_type, mainViewGroup, false);
        companView.setTag(elementPosition);

        TextView elementsText = (TextView) companView.findViewById(R.id.elementsText);
        elementsText.setText(workingElement.getLd_header());
        elementsText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        ArrayList<ValueObject> valArr = workingElement.getAttributesValuesArray();

        // The same pick rule as the color row: "" for several values, or the only value's id.
        String selectedVal = (valArr.size() > 1) ? "" : String.valueOf(valArr.get(0).getValId());

        manageAttribute(workingElement.getLd_row_id(), companView, selectedVal, valArr, workingElement.getLd_type());
        element_list_attr_fill(companView, valArr, !selectedVal.equals(""));

        scrollLayout.addView(companView);
    }

    /**
     * Lays out the chips in horizontal rows that wrap by measured width. Like the color version,
     * it reruns with isReCall true to disable values that no variation still allows.
     */
    private void element_list_attr_fill(View companView, final ArrayList<ValueObject> valArr, boolean isReCall) {
        final LinearLayout typeContainer = (LinearLayout) companView.findViewById(R.id.typeContainer);

        if (typeContainer.getChildCount() > 0) typeContainer.removeAllViews();

        int actualHeight = 0;
        // actualHeight holds the running width of the current row. A row is full at the screen
        // width minus 70 px.
        int maxWidth = userData.screenWidth - 70;

        // The first row is created before the loop. The loop adds each finished row to the
        // container.
        LinearLayout nLay = new LinearLayout(activity);
        nLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nLay.setOrientation(LinearLayout.HORIZONTAL);

        for (int k = 0; k < valArr.size(); k++) {
            boolean isEnabled;

            if (!isReCall) {
                isEnabled = true;
            } else {
                String key = String.format("%s-%s", this.workingElement.getLd_row_id(), valArr.get(k).getValId());

                if (!validAttrValues.containsKey(key)) {
                    isEnabled = false;
                } else {
                    isEnabled = true;
                }
            }

            View typeCircle = myInflater.inflate(R.layout.element_one_type, mainViewGroup, false);

            final TextView txtType = (TextView) typeCircle.findViewById(R.id.txtType);

            txtType.setText(String.format("%s", valArr.get(k).getValName()));
            txtType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            GradientDrawable bgShapeFrame = (GradientDrawable) txtType.getBackground();
            bgShapeFrame.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            bgShapeFrame.setColor(0);

            ViewHolder vh = new ViewHolder();
            vh.position = k;
            vh.id = String.valueOf(workingElement.getLd_row_id());
            txtType.setTag(vh);

            if (isEnabled) {
                txtType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ViewHolder vh = (ViewHolder) v.getTag();

                        int k = vh.position;
                        String selID = vh.id;

                        fillEmptyType(typeContainer);
                        manageAttribute(Integer.parseInt(selID), String.valueOf(valArr.get(k).getValId()));
                        element_list_attr_set_selected(selID, String.valueOf(valArr.get(k).getValId()), txtType);
                        updateProductPrice();
                    }
                });
            } else txtType.setAlpha(0.3f);

            // Measuring with 0 (UNSPECIFIED) gives each chip its natural width before it is
            // attached. For example, with maxWidth 1010 and chips 400 px wide, the totals are 400,
            // 800 and then 1200; the third chip goes to a new row that starts at 400.
            typeCircle.measure(0, 0);
            actualHeight += typeCircle.getMeasuredWidth();

            // wrap to a new row when the current one is full
            if (actualHeight >= maxWidth) {
                // The full row is attached, and the chip that overflowed starts the next row.
                typeContainer.addView(nLay);
                nLay = new LinearLayout(activity);
                nLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                nLay.setOrientation(LinearLayout.HORIZONTAL);

                nLay.addView(typeCircle);
                actualHeight = typeCircle.getMeasuredWidth();
            } else {
                nLay.addView(typeCircle);
            }

            // Highlights the chip when it is the current pick, so a redraw keeps the selection
            // visible.
            element_list_attr_set_selected(String.format("%s", workingElement.getLd_row_id()), String.format("%s", valArr.get(k).getValId()), txtType);
        }

        // The last row is added after the loop. With an empty value list this is an empty row.
        typeContainer.addView(nLay);
    }

    /**
     * Highlights a chip in bold with a 6 px outline in theme color 3 when any registered
     * attribute's selectedID equals this value id. Failures are logged.
     */
    private void element_list_attr_set_selected(String workAttributeID, String selectedID, TextView typeLayout) {
        try {
            for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
                HashMap<String, Object> tempHash = (HashMap) selectedAttributes.getAttributesArray().get(i);

                if (tempHash.get("attrID") != null)
                    if (tempHash.get("selectedID").equals(selectedID)) {
                        typeLayout.setTypeface(null, Typeface.BOLD);

                        GradientDrawable bgShape = (GradientDrawable) typeLayout.getBackground();
                        bgShape.setStroke(6, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    //------------------------------------
    // ECOMMERCE
    //------------------------------------

    public void element_product_image() {
        // The product image view goes to setMainHeader rather than scrollLayout.
        final View companView = myInflater.inflate(R.layout.header_product, mainViewGroup, false);
        companView.setTag(elementPosition);

        ImageView imgProductBox = (ImageView) companView.findViewById(R.id.imgProductBox);
        View gradientShade = companView.findViewById(R.id.gradientShade);

        // An image name that is not a full http address is built into an address under bizImages
        // and loaded at 320x177 into a cache folder named bizImages/<biz_id>.
        try {
            //----------------------------images-----------------------------//
            JSONObject b = workingElement.getLd_sub_images();

            // Absolute http(s) image names are loaded directly. Others are resolved against the
            // session "talnonorUrl" under bizImages.
            if (b.getString("1").startsWith("http")) {
                imgProductBox.setTag(b.getString("1"));
                imageLoader.DisplayLiveFullImage(b.getString("1"), activity, imgProductBox);
            } else {
                String rootUrl = appHelpers.getSession("talnonorUrl", activity);
                rootUrl = String.format("%s/bizImages/%s", rootUrl, b.getString("1"));
                rootUrl = appHelpers.returnImageURL(rootUrl, b.getString("1"));
                imageLoader.DisplayImage(rootUrl, activity, imgProductBox, String.format("bizImages/%s", biz_id), 320, 177, true);
            }
        } catch (Exception ex) {
            // A missing "1" entry or any load failure is only logged, and the image stays empty.
            if (ex.getMessage() != null)
                Log.e("error", ex.getMessage());
        }

        if (gradientShade != null) {
            // The overlay shades from 50% black at the top (alpha 0x80) to transparent at the
            // bottom.
            int[] colors = {0x80000000, Color.TRANSPARENT};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, gradientDrawable);
        }

        // The value 40 is passed to setMainHeader along with the image view.
        setMainHeader(companView, 40);
    }

    /**
     * Shows the product name from ld_desc, or hides the header text when it is empty.
     */
    public void element_product_name() {
        final View companView = myInflater.inflate(R.layout.element_product_name, mainViewGroup, false);
        companView.setTag(elementPosition);

        TextView headerText = (TextView) companView.findViewById(R.id.headerText);

        //------------ header ----------
        if (!appHelpers.isNullOrEmpty(workingElement.getLd_desc())) {
            // The name text uses theme color 2.
            headerText.setText(workingElement.getLd_desc());
            headerText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        } else headerText.setVisibility(View.GONE);

        scrollLayout.addView(companView);
    }

    /**
     * Shows the price, and the old price struck through when the two differ.
     */
    public void element_product_price() {
        final View companView = myInflater.inflate(R.layout.element_product_price, mainViewGroup, false);
        companView.setTag(elementPosition);

        final TextView priceText = (TextView) companView.findViewById(R.id.priceText);
        final TextView originalPriceText = (TextView) companView.findViewById(R.id.originalPriceText);

        // Locale.ENGLISH keeps a dot as the decimal mark. For example, price "12.5" with currency
        // "EUR" shows "12.50 EUR". A null or non-numeric price throws, and the record loop logs
        // it.
        priceText.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(workingElement.getLd_price()), workingElement.getLd_currency()));
        priceText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // The prices are compared as strings, so "12" and "12.00" count as different and the old
        // price is shown.
        if (workingElement.getLd_price().equals(workingElement.getLd_old_price())) {
            originalPriceText.setVisibility(View.GONE);
        } else {
            // For a discount, the current price turns red and the old price gets the
            // strike-through paint flag.
            priceText.setTextColor(Color.RED);
            originalPriceText.setVisibility(View.VISIBLE);
            originalPriceText.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(workingElement.getLd_old_price()), workingElement.getLd_currency()));
            originalPriceText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        scrollLayout.addView(companView);
    }

    public void element_product_sku() {
    }

    /**
     * Shows the long description collapsed to 4 lines, with a button that toggles between full and
     * collapsed text.
     */
    public void element_product_description() {
        final View companView = myInflater.inflate(R.layout.element_product_description, mainViewGroup, false);
        companView.setTag(elementPosition);

        TextView headerText = (TextView) companView.findViewById(R.id.headerText);
        final TextView descriptionText = (TextView) companView.findViewById(R.id.descriptionText);
        final TextView btnSeeMore = (TextView) companView.findViewById(R.id.btnSeeMore);

        headerText.setText(getResources().getString(R.string.menu_label_120));
        headerText.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
        btnSeeMore.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // With no description the text view is hidden and no listeners are attached.
        if (!appHelpers.isNullOrEmpty(workingElement.getLd_big_info())) {
            descriptionText.setText(workingElement.getLd_big_info());
            descriptionText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            // The line count is only real after layout, so the check waits for the first global
            // layout and then removes its listener.
            descriptionText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The first layout sets the flag to false even when the text fits. The
                    // see-more button is made visible only for more than 4 lines.
                    if (expandable) {
                        expandable = false;

                        if (descriptionText.getLineCount() > 4) {
                            btnSeeMore.setVisibility(View.VISIBLE);

                            // A zero-length animation sets maxLines to 4 at once.
                            ObjectAnimator.ofInt(descriptionText, "maxLines", 4)
                                    .setDuration(0)
                                    .start();
                        }
                    }

                    descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            // Each tap flips the shared flag. It expands to 999 lines or collapses to 4 over 100
            // ms, and swaps the button label between the two strings.
            btnSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!expandable) {
                        expandable = true;

                        ObjectAnimator.ofInt(descriptionText, "maxLines", 999)
                                .setDuration(100)
                                .start();

                        btnSeeMore.setText(getResources().getString(R.string.menu_label_380));
                    } else {
                        expandable = false;

                        ObjectAnimator.ofInt(descriptionText, "maxLines", 4)
                                .setDuration(100)
                                .start();

                        btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
                    }
                }
            });
        } else descriptionText.setVisibility(View.GONE);

        scrollLayout.addView(companView);
    }

    /**
     * Uses the activity's floating button instead of adding a view to scrollLayout. onDetach hides
     * that button again.
     */
    public void element_shop_button() {
        final ImageView cartIcon = (ImageView) getActivity().findViewById(R.id.floatingButtonIcon);
        RelativeLayout cartRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.floatingButton);
        cartRelativeLayout.setVisibility(View.VISIBLE);

        // The icon address is the session themeUrl, then templates/<theme name>/add_to_cart.svg.
        // It is cached under theme/<theme name> and drawn at 50x50 in the header color.
        String cartIconUrl = String.format("%s/templates/%s/add_to_cart.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name());
        imageLoader.DisplaySVG(cartIconUrl, "add_to_cart.svg", cartIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 50, 50);

        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the business does not accept payments, a dialog is shown and nothing is added
                // to the cart.
                if (!BizInfo.BizProperty.isAccept_payments()) {
                    appHelpers.installDialog(activity, false, getResources().getString(R.string.menu_label_330), getResources().getString(R.string.menu_label_9), "", "askForMerchant");
                } else {
                    // More than one remaining variation means the picks do not yet fix one
                    // variation, so an error message is shown and nothing is added.
                    if (tempMatrix.getVariationsArray().size() > 1) {
                        appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_393), "error");
                    } else {
                        // Builds one "header: value" text per attribute. For example, "Size: M,
                        // Color: Red".
                        ArrayList varStr = new ArrayList();

                        // Reads the header, the selected value id and the attribute id stored by
                        // manageAttribute for each row.
                        for (int k = 0; k < selectedAttributes.getAttributesArray().size(); k++) {
                            String attrName = ((PTBizLevelData) selectedAttributes.getAttributesArray().get(k).get("workingElement")).getLd_header();
                            String valID = selectedAttributes.getAttributesArray().get(k).get("selectedID").toString();
                            String attrID = selectedAttributes.getAttributesArray().get(k).get("attrID").toString();

                            String valName = "";

                            // An attribute left unselected takes its value from the one variation
                            // that the other selections leave.
                            if (valID.equals("") && tempMatrix.getVariationsArray().size() == 1)
                                for (HashMap<String, Object> varHash : tempMatrix.getVariationsArray().get(0).getAttributesArray())
                                    if (varHash.containsKey(attrID)) valID = varHash.get(attrID).toString();

                            // Finds the value name by matching its id as a string. An unmatched id
                            // leaves the name "".
                            for (int x = 0; x < ((PTBizLevelData) selectedAttributes.getAttributesArray().get(k).get("workingElement")).getAttributesValuesArray().size(); x++) {
                                int temValid = ((PTBizLevelData) selectedAttributes.getAttributesArray().get(k).get("workingElement")).getAttributesValuesArray().get(x).getValId();

                                if (String.valueOf(temValid).equals(valID)) {
                                    valName = ((PTBizLevelData) selectedAttributes.getAttributesArray().get(k).get("workingElement")).getAttributesValuesArray().get(x).getValName();
                                    break;
                                }
                            }

                            // Each attribute adds its pair in the order the rows were registered.
                            varStr.add(String.format("%s: %s", attrName, valName));
                        }

                        // The pairs are joined with ", " into the variation description sent to
                        // the cart.
                        String result = TextUtils.join(", ", varStr);
                        // The cart gets the selected product, the description and the price with
                        // its surcharge. The icon is then animated.
                        OrderObject.fillProduct(selectedProduct, result, productPriceVariants);
                        OrderObject.addToCart();
                        animateCartIcon(v);
                    }
                }
            }
        });
    }

    /**
     * Scales only the alpha channel and keeps the color channels. For example, alpha 255 with
     * factor 0.5 gives round(127.5) = 128.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Binds the progress bar and the play and stop buttons of the Audio view to the shared fields
     * used by the playback methods.
     */
    private void initializeUIElements(View companView) {
        playSeekBar = (ProgressBar) companView.findViewById(R.id.progressBar1);
        playSeekBar.getProgressDrawable().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);

        // The maximum is 100 so the buffering percent can be used directly as secondary progress.
        playSeekBar.setMax(100);
        buttonPlay = (ImageView) companView.findViewById(R.id.buttonPlay);
        buttonStopPlay = (ImageView) companView.findViewById(R.id.buttonStopPlay);

        // The record index lets the click point workingElement back at this audio record.
        buttonPlay.setTag(elementPosition);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workingElement = responseLevel.get((int) v.getTag());

                // A bool2 value of 1 plays in the app. Any other value opens ld_big_info
                // externally through ACTION_VIEW.
                if (workingElement.getBool2() == 1) startPlaying();
                else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(workingElement.getLd_big_info()));
                    startActivity(browserIntent);
                }
            }
        });

        buttonStopPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlaying();
            }
        });
    }

    /**
     * Plays the activity's shared player: it resumes a paused or finished player, or prepares a
     * new one, and swaps the buttons to pause.
     */
    private void startPlaying() {
        // After a pause or completion playerStarts is false, and start() resumes. A completed
        // MediaPlayer restarts from the beginning on start().
        if (!playerStarts) {
            changeToPauseButtons();
            ((extendLayouts) getActivity()).player.start();
        } else if (!((extendLayouts) getActivity()).player.isPlaying()) {
            // On the first play, the player prepares asynchronously and starts from the prepared
            // callback. If it is already playing, nothing happens.
            try {
                ((extendLayouts) getActivity()).player.prepareAsync();
                ((extendLayouts) getActivity()).player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        changeToPauseButtons();
                    }
                });
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Pauses only while playing, and marks playerStarts false so the next play resumes instead of
     * preparing again.
     */
    private void stopPlaying() {
        if (((extendLayouts) getActivity()).player.isPlaying()) {
            playerStarts = false;
            ((extendLayouts) getActivity()).player.pause();

            changeToPlayButtons();
        }
    }

    /**
     * Shows play and hides stop. Failures, such as unset buttons, are logged.
     */
    private void changeToPlayButtons() {
        try {
            buttonStopPlay.setVisibility(View.GONE);
            buttonPlay.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shows stop and hides play. Failures are logged the same way.
     */
    private void changeToPauseButtons() {
        try {
            buttonStopPlay.setVisibility(View.VISIBLE);
            buttonPlay.setVisibility(View.GONE);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Creates a new player on the activity, replacing its reference. The player is set to the
     * music stream and the audio URL in ld_big_info.
     */
    private void initializeMediaPlayer() {
        ((extendLayouts) getActivity()).player = new MediaPlayer();
        ((extendLayouts) getActivity()).player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // If the data source cannot be set, the error is logged and the player stays unconfigured,
        // so a later prepare fails inside startPlaying's catch.
        try {
            ((extendLayouts) getActivity()).player.setDataSource(workingElement.getLd_big_info());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        ((extendLayouts) getActivity()).player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                // The buffered percent (0 to 100) goes to the secondary progress of the bar bound
                // last.
                playSeekBar.setSecondaryProgress(percent);
                Log.i("Buffering", "" + percent);
            }
        });

        ((extendLayouts) getActivity()).player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion, playerStarts becomes false so the next play calls start(), and
                // the buttons go back to play.
                playerStarts = false;
                changeToPlayButtons();
            }
        });
    }

    //-----------------------Complex objects------------------------------

    private void manageAttribute(int workAttributeID, String selectedValueID) {
        // The click path. A null view and a null value list force the selection branch of the full
        // method.
        manageAttribute(workAttributeID, null, selectedValueID, null, "");
    }

    /**
     * Has two modes. With a view it registers an attribute row. On a click it updates that row's
     * pick, filters the variations into tempMatrix, rebuilds validAttrValues and redraws the
     * affected rows.
     */
    private void manageAttribute(int workAttributeID, Object attrView, String selectedValueID, ArrayList<ValueObject> attrArray, String selectedType) {
        // Registration happens when a view is given and the row has no pick or only one value. The
        // stored map is what the set_selected helpers, the cart and the filter below read.
        if ((selectedValueID.equals("") || (attrArray != null && attrArray.size() == 1)) && attrView != null) {
            //if is not "ALL"
            HashMap<String, Object> tempHash = new HashMap();

            tempHash.put("view", attrView);
            tempHash.put("attrArray", attrArray);
            tempHash.put("selectedID", selectedValueID);
            tempHash.put("selectedType", selectedType);
            tempHash.put("workingElement", workingElement);
            tempHash.put("attrID", workAttributeID);

            selectedAttributes.getAttributesArray().add(tempHash);
        } else {
            HashMap<String, Object> hashToAdd = new HashMap();

            // numberOfSelections becomes the number of values of the attribute that owns the
            // clicked value, and controls whether a second tap can clear the pick.
            int numberOfSelections = 0;
            boolean selectionCleared = false;

            // Finds the registered row whose value list contains the clicked id. Integer.parseInt
            // requires a numeric id.
            for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
                HashMap<String, Object> tempHash = (HashMap) selectedAttributes.getAttributesArray().get(i);
                ArrayList<ValueObject> tempAtrArray = (ArrayList<ValueObject>) tempHash.get("attrArray");

                for (int x = 0; x < tempAtrArray.size(); x++) {
                    int tempInt = tempAtrArray.get(x).getValId();

                    // If the same id occurs in more than one row, the last match wins.
                    if (tempInt == Integer.parseInt(selectedValueID)) {
                        hashToAdd = tempHash;
                        numberOfSelections = tempAtrArray.size();
                    }
                }
            }

            //if "ALL"
            if (hashToAdd.get("selectedID").equals(selectedValueID)) {
                // A row with a single value keeps its pick on a second tap.
                if (numberOfSelections > 1) {
                    hashToAdd.put("selectedID", "");
                    selectionCleared = true;
                }
            } else {
                // Otherwise the new pick is written into every registered entry with this
                // attribute id.
                for (int i = 0; i < selectedAttributes.getAttributesArray().size(); i++) {
                    HashMap<String, Object> tempHash = (HashMap) selectedAttributes.getAttributesArray().get(i);
                    // attrID was stored as an Integer, so equals compares it with the boxed int
                    // argument.
                    if (tempHash.get("attrID").equals(workAttributeID)) tempHash.put("selectedID", selectedValueID);
                }
            }

            // tempMatrix is rebuilt from scratch on every pick.
            tempMatrix.getVariationsArray().clear();

            // A variation is kept unless one of its hashes names a picked attribute whose
            // non-empty pick is not among that hash's values. For example, with {"12":"5"} and
            // attribute 12 picked as "5", the variation is kept; picked as "6", it is dropped.
            for (int i = 0; i < masterMatrix.getVariationsArray().size(); i++) {
                VariationObject tempHash = masterMatrix.getVariationsArray().get(i);
                ArrayList<HashMap<String, Object>> varArr = tempHash.getAttributesArray();

                boolean correctVar = true;

                for (int k = 0; k < varArr.size(); k++) {
                    HashMap<String, Object> varHash = varArr.get(k);
                    HashMap<String, Object> tempChekHash = new HashMap();

                    for (int x = 0; x < selectedAttributes.getAttributesArray().size(); x++) {
                        HashMap<String, Object> tempSelecterHash = (HashMap) selectedAttributes.getAttributesArray().get(x);

                        if (varHash.containsKey(String.valueOf(tempSelecterHash.get("attrID")))) {
                            tempChekHash = tempSelecterHash;
                        }
                    }

                    // Rows with no pick ("") do not filter, so clearing a pick widens the set
                    // again.
                    if (tempChekHash.size() > 0 && !tempChekHash.get("selectedID").equals("") && !varHash.containsValue(String.valueOf(tempChekHash.get("selectedID")))) {
                        correctVar = false;
                    }
                }

                // Matching variations are added by reference, in the same order as in
                // masterMatrix.
                if (correctVar) {
                    tempMatrix.getVariationsArray().add(tempHash);
                }
            }

            // if only one matrix, update selectedAttributes
            if (tempMatrix.getVariationsArray().size() == 1) {
                for (HashMap<String, Object> obj : selectedAttributes.getAttributesArray()) {
                    Map.Entry<String, Object> stringObject1 = obj.entrySet().iterator().next();
                    String key = stringObject1.getKey();
                    Object value = stringObject1.getValue();

                    if (key.equals("selectedID") && value == null) {
                        ArrayList<HashMap<String, Object>> varArr = tempMatrix.getVariationsArray().get(0).getAttributesArray();

                        for (int x = 0; x < varArr.size(); x++) {
                            HashMap<String, Object> varHash = varArr.get(x);

                            if (varHash.get("attr_id").equals(key)) {
                                stringObject1.setValue(varHash.get("val_id"));
                            }
                        }
                    }
                }
            }

            // Rebuilt from the remaining variations. Only the first entry of each hash is read
            // (break). For example, {"12":"5"} adds the key "12-5".
            validAttrValues = new HashMap();

            for (int k = 0; k < tempMatrix.getVariationsArray().size(); k++) {
                VariationObject varObj = tempMatrix.getVariationsArray().get(k);
                ArrayList<HashMap<String, Object>> varArr = varObj.getAttributesArray();

                for (int x = 0; x < varArr.size(); x++) {
                    HashMap<String, Object> varHash = varArr.get(x);
                    for (Map.Entry<String, Object> stringObject1 : varHash.entrySet()) {
                        String key = stringObject1.getKey();
                        Object value = stringObject1.getValue();

                        // The key has the same "attrId-valueId" form that the fill helpers build
                        // when deciding which values are enabled.
                        String auxKey = String.format("%s-%s", key, value);
                        validAttrValues.put(auxKey, "");
                        break;
                    }
                }
            }

            // Redraws every row except the tapped one. The tapped row is redrawn too when its pick
            // was just cleared.
            for (HashMap<String, Object> attrView1 : selectedAttributes.getAttributesArray()) {
                String selID = attrView1.get("attrID").toString();

                // The tapped row is left to its click handler, which resets and highlights it
                // itself.
                if (selID.equals(String.valueOf(workAttributeID)) && !selectionCleared) {
                } else {
                    // workingElement is pointed at each redrawn row because the fill helpers read
                    // it. After the loop it still points at the last redrawn row.
                    workingElement = (PTBizLevelData) attrView1.get("workingElement");

                    switch (workingElement.getLd_type()) {
                        case "list_attr":
                            element_list_attr_fill((View) attrView1.get("view"), workingElement.getAttributesValuesArray(), true);
                            break;

                        case "color_attr":
                            element_color_attr_fill((View) attrView1.get("view"), workingElement.getAttributesValuesArray(), true);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Recomputes the variant price from tempMatrix, then refreshes the shown price text.
     */
    private void updateProductPrice() {
        //Update price
        if (tempMatrix.getVariationsArray().size() == 1) {
            VariationObject selVariation = tempMatrix.getVariationsArray().get(0);
            float variationSur = Float.valueOf(selVariation.getVariationSurcharge());
            // With exactly one variation, the surcharge string is added to the base price. For
            // example, 20 + "2.5" gives 22.5.
            productPriceVariants = productPrice + variationSur;
        } else {
            // With zero or several variations, the base price is used.
            productPriceVariants = productPrice;
        }

        element_shop_button_set_text();
    }

    /**
     * Writes the variant price into the first priceText view in the screen. A message is shown
     * only when the text actually changes.
     */
    private void element_shop_button_set_text() {
        // Looks up priceText through mainLayout, so it does nothing when no product_price element
        // was built.
        TextView priceText = (TextView) mainLayout.findViewById(R.id.priceText);

        if (priceText != null) {
            String oldText;
            String newText;

            oldText = priceText.getText().toString();
            // Uses the business currency from get_ess_currency rather than the record currency.
            // For example, 22.5 with "EUR" shows "22.50 EUR".
            newText = String.format(Locale.ENGLISH, "%.2f %s", productPriceVariants, BizInfo.BizProperty.get_ess_currency());
            priceText.setText(newText);

            // Comparing against the old text avoids a message when a pick leaves the price the
            // same.
            if (!oldText.equals(newText))
                Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_392), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tag payload for swatches and chips: the attribute row id as a string and the value index in
     * that row.
     */
    public static class ViewHolder {
        public String id;
        public int position;
    }

    /**
     * On pause, it pauses both inherited web views and puts back the app bar height saved in
     * onResume.
     */
    @Override
    public void onPause() {
        // WebView.onPause is called by reflection, and any failure is logged.
        if (webView != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
            } catch (Exception ex) {
                if (ex.getMessage() != null)
                    Log.e("error", ex.getMessage());
            }
        }

        if (webViewAudio != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webViewAudio, (Object[]) null);
            } catch (Exception ex) {
                if (ex.getMessage() != null)
                    Log.e("error", ex.getMessage());
            }
        }

        // Only modID "3" changes the app bar, matching onResume.
        if (modID.equals("3")) {
            AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
            params.height = headerHeight;
        }

        // The base class pause runs after the web views are paused and the app bar is restored.
        super.onPause();
    }

    /**
     * On detach, it restores the activity views changed in onCreateView and element_shop_button.
     */
    @Override
    public void onDetach() {
        // The base detach runs first; the activity views are changed after it.
        super.onDetach();
        // The same three module values as in onCreateView get the top menu and floatingspace back.
        if (modID.equals("9") || modID.equals("3") || modID.equals("29")) {
            showTopMenuButtons();

            if (getActivity() != null) {
                LinearLayout scrollableTopLayout = (LinearLayout) getActivity().findViewById(R.id.floatingspace);
                if (scrollableTopLayout != null) scrollableTopLayout.setVisibility(View.VISIBLE);
            }
        }
        // The floating cart button is hidden for every module, including those that never showed
        // it.
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
    }

    /**
     * For modID "3" the current app bar height is saved and replaced with 220 dp; onPause writes
     * the saved value back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Guarded by getActivity so a resume without an activity changes nothing.
        if (modID.equals("3")) {
            if (getActivity() != null) {
                AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);

                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
                // The height is saved before it is changed, so onPause restores the value from
                // before this fragment resumed.
                headerHeight = params.height;
                params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
                // The dp value is converted to pixels for the current screen density.
                params.height = appHelpers.convertDpToPx(220);
            }
        }
    }

    /**
     * Receives the result of the download started in element_PDF. The base class handles the
     * callback first.
     */
    @Override
    public void getJSON(int id, String response) {
        super.getJSON(id, response);

        // Only request id 88 is handled here. A non-null response is opened as a pdf, and a null
        // response shows a communication error.
        if (id == 88) {
            if (response != null) {
                documentsManager.openDocument(response, "pdf", getActivity());
            } else appHelpers.mess(
                    getActivity(),
                    (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error),"error");
        }
    }

}
