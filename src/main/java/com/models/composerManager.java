/*
 * Builds the Android views that stand for composer content elements, fills the admin edit form for
 * one element, and sends the element admin requests to the server. Each request goes through
 * apiClass under its own state code, and replies come back through getJSON, which passes every
 * reply on to the OnTaskComplete listener. getUIElement returns a view tagged with its
 * PTBizLevelData and with child views tagged by server field name. fillFormFields must run before
 * updateComposerUi, because it stores the form wrapper in dataLayout and shares the field list
 * through appManager. updateComposerUi then checks the form, writes the values back into the
 * tagged views and the data object, and records the edited view in clickedElement for later
 * thumbnail replies.
 */
package com.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldeto.ViewPagerAdapter;
import com.lormeDex.MyApp;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTField;
import com.global.TalnonorApplication;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.AspectRatioImageView;

import user.userData;

public class composerManager implements apiClass.OnJsonComplete {

    private static final int SERVER_ERROR = 0;
    /**
     * State code for the video thumbnail request; getJSON handles only this code itself, and every
     * other code goes straight to the listener.
     */
    private static final int GET_VIMEO_THUMB = 30;

    /**
     * Receives every server reply from getJSON together with the state code of the request that
     * produced it.
     */
    private OnTaskComplete listener;
    /**
     * Supplies the app id for the level requests and the theme colours and theme name that every
     * element view uses.
     */
    private PTAppData bizObject;
    private Activity activity;
    public PTAppData appData;
    private LinearLayout dataLayout;
    /**
     * The element view passed to the latest updateComposerUi call; setupMapElement,
     * setupComposerElement and the thumbnail reply in getJSON all read their target view from it.
     */
    private View clickedElement;

    /**
     * Leaves every field null, so with this constructor only getLevelDataforPost, which reads no
     * field, can run without a null dereference.
     */
    public composerManager() {

    }

    /**
     * The activity is used to find views, read resources and show messages, and the admin delete
     * and hide calls cast it to MyApp.
     */
    public composerManager(Activity act, PTAppData data, OnTaskComplete l) {
        listener = l;
        activity = act;
        bizObject = data;
    }

    /**
     * Callback for finished requests; state is the request code (30, or 301 to 306) and object is
     * the raw JSON text of the reply.
     */
    public interface OnTaskComplete {
        void getResponse(int state, Object object);
    }

    /**
     * Asks the server for the elements of one module level under the given parent, sent as state
     * 301; the reply reaches the listener through getJSON. When offline it only shows the
     * no_internet message, and no request or callback follows.
     */
    public void getLevelData(int mod, int parent) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass bgsT = new apiClass(301, this, TalnonorApplication.getAppContext());
            // The server base URL comes from the "talnonorUrl" session value, and the values are
            // placed into the query string through String.format without extra encoding.
            bgsT.execute(String.format("%s/api/app_admin.php?action=%s&modId=%s&parentId=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getBizLevels", mod, parent, bizObject.getAppId()), null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Posts an already built level payload for a module as state 304; the other saveLevelData
     * overloads build that payload and end up here or at the edit request.
     */
    public void saveLevelData(int mod, String levelObject) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass bgsT = new apiClass(304, this, TalnonorApplication.getAppContext());
            // The third execute argument carries the post body, while getLevelData passes only the
            // URL and null.
            bgsT.execute(String.format("%s/api/app_admin.php?action=%s&modId=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "saveBizLevels", mod, bizObject.getAppId()), null, levelObject);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Serialises each element with getLevelDataforPost, wraps them with the module, level and
     * parent numbers, and sends the result through the string overload.
     */
    public void saveLevelData(ArrayList<PTBizLevelData> dataObj, int modId, int level, int parent) {

        JSONArray jsonArray = new JSONArray();
        for (PTBizLevelData pt : dataObj) {
            jsonArray.put(getLevelDataforPost(pt));
        }
        JSONObject jsonObject = new JSONObject();
        String jsonString = "";
        try {
            jsonObject.put("mod_id", modId);
            jsonObject.put("level", level);
            jsonObject.put("parent", parent);

            // The elements array is stored as its JSON text rather than as a nested array, so the
            // server receives a string value under "elements".
            jsonObject.put("elements", jsonArray.toString());
            // If building the payload throws, the exception is swallowed and jsonString keeps its
            // empty initial value, and that empty string is still posted.
            jsonString = userData.getPostStringJson(jsonObject, true);
        } catch (Exception e) {

        }
        saveLevelData(modId, jsonString);
    }

    /**
     * Saves a single element through the "editElement" action as state 306, using the same field
     * mapping as the list save.
     */
    public void saveLevelData(PTBizLevelData dataObj) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            String jsonString = userData.getPostStringJson(getLevelDataforPost(dataObj), true);
            apiClass bgsT = new apiClass(306, this, TalnonorApplication.getAppContext());
            bgsT.execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "editElement", bizObject.getAppId()), null, jsonString);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Maps a level element onto the server's md_ field names. Free text fields have each double
     * quote turned into backslash-quote and are then URL-encoded as UTF-8.
     */
    public JSONObject getLevelDataforPost(PTBizLevelData pt) {
        JSONObject object = new JSONObject();
        try {
            object.put("md_type", pt.getLd_type());
            object.put("md_row_id", pt.getLd_row_id());
            object.put("md_biz_id", pt.getLd_biz_id());
            object.put("md_mod_id", pt.getLd_mod_id());
            object.put("md_level_no", pt.getLd_level_no());
            object.put("md_parent", pt.getLd_parent());
            object.put("md_icon", pt.getLd_icon());
            // Worked example: a header of Say "hi" becomes Say \"hi\" and then Say+%5C%22hi%5C%22
            // after URL encoding.
            object.put("md_head", URLEncoder.encode(pt.getLd_header().replace("\"", "\\\""), "utf-8"));
            object.put("md_desc", URLEncoder.encode(pt.getLd_desc().replace("\"", "\\\""), "utf-8"));

            // For an element id of 30, md_info carries the country text instead of the big info
            // text; every other id sends the big info.
            if (pt.getLd_element_id() == 30) {
                object.put("md_info", URLEncoder.encode(pt.getLd_country().replace("\"", "\\\""), "utf-8"));
            } else {
                object.put("md_info", URLEncoder.encode(pt.getLd_big_info().replace("\"", "\\\""), "utf-8"));
            }

            object.put("md_info1", URLEncoder.encode(pt.getLd_big_info1().replace("\"", "\\\""), "utf-8"));
            object.put("md_info2", URLEncoder.encode(pt.getLd_big_info2().replace("\"", "\\\""), "utf-8"));
            object.put("md_info3", URLEncoder.encode(pt.getLd_big_info3().replace("\"", "\\\""), "utf-8"));
            object.put("md_info4", URLEncoder.encode(pt.getLd_big_info4().replace("\"", "\\\""), "utf-8"));
            object.put("md_info5", URLEncoder.encode(pt.getLd_big_info5().replace("\"", "\\\""), "utf-8"));

            // The sub image JSON object and the content value are put as they are, without the
            // quote escaping or URL encoding used on the text fields.
            object.put("biz_level_img", pt.getLd_sub_images());
            object.put("md_element", pt.getLd_element_id());
            object.put("md_content", pt.getMd_content());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Chooses the builder by the element type string, and the match is exact and case-sensitive,
     * as in "Image" versus "large_text". A null type throws a NullPointerException, because a Java
     * switch on a null String does that.
     */
    public View getUIElement(PTBizLevelData mainData) {

        switch (mainData.getLd_type()) {
            case "Image": {
                return elementImage(mainData);
            }
            case "Image_Free": {
                return elementImageFree(mainData);
            }
            case "Paragraph": {
                return elementParagraph(mainData);
            }
            case "Video": {
                return elementVideo(mainData);
            }
            case "large_text": {
                return elementLargeText(mainData);
            }
            case "quote": {
                return elementQuote(mainData);
            }
            case "Phone": {
                return elementPhone(mainData);
            }
            case "Web_Link": {
                return elementWebLink(mainData);
            }
            case "PDF": {
                return elementPdf(mainData);
            }
            case "Map": {
                return elementMap(mainData);
            }
            case "Audio": {
                return elementAudio(mainData);
            }
            case "Slider": {
                return elementSlider(mainData);
            }
        }
        // Unknown type names fall through to null, so callers must check the result before adding
        // it to a layout.
        return null;
    }

    /**
     * Builds the edit form for one element inside the popupData container and shares the form
     * state with appManager. It must run before updateComposerUi, which reads the dataLayout
     * stored here and the field list appManager builds.
     */
    public void fillFormFields(PTBizLevelData mainData) {
        LinearLayout popup = (LinearLayout) activity.findViewById(R.id.popupData);
        LayoutInflater li = LayoutInflater.from(activity);
        // Passing true attaches the inflated popup straight to popupData, so the elementsWrapper
        // lookup below searches inside the popup.
        li.inflate(R.layout.admin_popup_elements, popup, true);

        dataLayout = (LinearLayout) (popup).findViewById(R.id.elementsWrapper);
        // appManager keeps its own reference to the same wrapper, so the fill and save helpers
        // there work on the views built here.
        appManager.dataLayout = dataLayout;
        ArrayList<Object> screen = appHelpers.getScreenSize(activity);
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) dataLayout.getLayoutParams();
        // The usable width is the screen width minus equal left and right margins; for example a
        // 1080 px screen with a 20 px left margin gives 1040.
        appManager.layoutWrapperWidth = (int) screen.get(0) - (params2.leftMargin * 2);
        appManager.fillElementFieldsArray(mainData);
        // The hidden element list is cleared after the field array is filled, so no hidden fields
        // from an earlier form carry over.
        appManager.hideElements.clear();

        for (int i = 0; i < appManager.masterFieldsArray.size(); i++) {
            PTField field = appManager.masterFieldsArray.get(i);
            // Each field names its layout resource by string; getIdentifier returns 0 when no
            // layout has that name, and such fields are skipped.
            int id = activity.getResources().getIdentifier(field.getUiElement(), "layout", activity.getPackageName());
            if (id > 0) {
                LayoutInflater vi = activity.getLayoutInflater();
                View view = vi.inflate(id, null);

                View v = appManager.fillView(view, field, activity);
                dataLayout.addView(v);
            }
        }

    }

    /**
     * Validates the open form and, on success, pushes its values into the displayed element view
     * and its PTBizLevelData. It returns true only when result ends as "1". The negative codes
     * from saveForm show their message and return false, and a failed type check keeps the
     * saveForm result.
     */
    public boolean updateComposerUi(View parent) {
        String result;
        boolean dataReady = true;
        // Stored before any type check runs, because setupMapElement, setupComposerElement and a
        // later thumbnail reply locate their views through clickedElement.
        clickedElement = parent;
        // The element builders tag each root view with its data object, so parent must be a view
        // made by getUIElement.
        PTBizLevelData mainData = (PTBizLevelData) parent.getTag();

        // saveForm reports "-1" for missing required fields, "-2" for a bad mail, "-3" for the
        // case shown with menu_label_254, and "-4" for a bad URL; any other value counts as valid.
        result = appManager.saveForm(dataLayout, "");
        switch (result) {
            case "-1":
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.fill_required_fields), "error", false);
                break;
            case "-2":
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.wrong_mail_format), "error", false);
                break;
            case "-3":
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_254), "error", false);
                break;
            case "-4":
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.wrong_url), "error", false);
                break;
            default:
                // Only Video, Map and Slider need extra work before the copy; all other types go
                // straight to copying field values.
                switch (mainData.getLd_type()) {
                    case "Video":
                        dataReady = setupVideoElement();
                        break;
                    case "Map":
                        dataReady = setupMapElement();
                        break;
                    case "Slider":
                        dataReady = setupComposerElement();
                        break;
                }

                // Copies values field by field: views are matched by tag through the server field
                // name (for example "md_desc" on a header TextView), and the data object is
                // updated through updateLevelData.
                if (dataReady) {
                    result = "1";
                    for (int i = 0; i < appManager.masterFieldsArray.size(); i++) {
                        PTField field = appManager.masterFieldsArray.get(i);
                        // findViewWithTag also checks parent itself and returns the first match,
                        // so each server name should be tagged on at most one view inside the
                        // element.
                        View el = parent.findViewWithTag(field.getServerName());
                        if (el != null) {
                            switch (field.getType()) {
                                case "pdf":
                                    // For a PDF field the first combo entry's value is stored as
                                    // the element description.
                                    if (field.getComboData() != null) {
                                        PTComboElement selectedPDF = field.getComboData().get(0);
                                        updateLevelData(mainData, "md_desc", selectedPDF.getValue());
                                    }
                                    break;
                                case "image":
                                    // The image field's current drawable is copied as it is onto
                                    // the matching image view, and no reload from the server takes
                                    // place.
                                    if (field.getImage() != null)
                                        ((ImageView) el).setImageDrawable(field.getImage().getDrawable());
                                    break;
                                case "text":
                                // Empty text hides the view, which mirrors the builders hiding
                                // empty header and description views.
                                case "bigtext":
                                    ((TextView) el).setText(field.getValue());
                                    if (field.getValue().isEmpty()) {
                                        el.setVisibility(View.GONE);
                                    } else {
                                        el.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }
                        }

                        // Fields without a server name are display-only and do not reach the data
                        // object; names that updateLevelData does not list are ignored there.
                        if (!field.getServerName().isEmpty()) {
                            updateLevelData(mainData, field.getServerName(), field.getValue());
                        }
                    }
                }

                break;
        }

        return result.equals("1");
    }

    //<editor-fold desc="Update on form fill">
    private boolean setupVideoElement() {
        // Checks the md_info URL and, when it is accepted, asks the server for a thumbnail. The
        // method returns true right after starting the request, and the thumbnail arrives later in
        // getJSON as state GET_VIMEO_THUMB.
        for (int i = 0; i < appManager.masterFieldsArray.size(); i++) {
            PTField field = appManager.masterFieldsArray.get(i);
            if (field.getServerName().equals("md_info")) {
                if (!(field.getValue().toLowerCase().contains("vimeo") || field.getValue().toLowerCase().contains("youtube")) && !field.getValue().toLowerCase().contains("youtu.be")) {
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.wrong_video_url), "error", false);
                    return false;
                } else {
                    // Uri.encode makes the full video URL safe to pass as the url query parameter.
                    apiClass bgsT = new apiClass(GET_VIMEO_THUMB, this, TalnonorApplication.getAppContext());
                    bgsT.execute(String.format("%s/api/app_admin.php?action=%s&url=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getVideoThumbnail", Uri.encode(field.getValue())), null);
                }
            }
        }
        return true;
    }

    /**
     * Joins the non-empty address fields in the order of masterFieldsArray and shows the result on
     * the clicked map view. The locationAddress view has no field tag, so the generic copy loop
     * never updates it and this method sets it instead.
     */
    private boolean setupMapElement() {
        String fullAddress = "";
        String separator = "";
        for (int i = 0; i < appManager.masterFieldsArray.size(); i++) {
            PTField field = appManager.masterFieldsArray.get(i);
            // Only the country and info1 to info5 fields take part; all other fields, md_info
            // among them, are left out of the address.
            if (field.getServerName().equals("md_country") || field.getServerName().equals("md_info1") || field.getServerName().equals("md_info2") || field.getServerName().equals("md_info3") || field.getServerName().equals("md_info4") || field.getServerName().equals("md_info5")) {
                if (!field.getValue().isEmpty()) {
                    fullAddress = String.format("%s%s%s", fullAddress, separator, field.getValue());
                    // After md_info3 the next part follows a space, and after any other part it
                    // follows a comma and space; for example "1 Main St", "Springfield" (md_info3)
                    // and "12345" give "1 Main St, Springfield 12345".
                    if (field.getServerName().equals("md_info3")) separator = " ";
                    else separator = ", ";
                }
            }
        }
        // Assumes clickedElement is a map element view, because only element_location is used here
        // with a locationAddress child.
        TextView locationAddress = (TextView) clickedElement.findViewById(R.id.locationAddress);
        locationAddress.setText(fullAddress);
        return true;
    }

    /**
     * Rebuilds the slider's image list from the form's picture fields and pushes it into the
     * clicked element's pager adapter; it always returns true.
     */
    private boolean setupComposerElement() {
        PTField field;
        boolean dataReady = true;
        // The adapter must be a ViewPagerAdapter, as elementSlider installs, or the cast fails.
        ViewPagerAdapter vpa = (ViewPagerAdapter) ((ViewPager) clickedElement.findViewById(R.id.pager)).getAdapter();
        JSONArray items = new JSONArray();
        for (int i = 0; i < appManager.masterFieldsArray.size(); i++) {
            field = appManager.masterFieldsArray.get(i);
            if (field.getServerName().contains("md_pic")) {
                if (!field.getValue().isEmpty()) {
                    // The key is built from the field's position in masterFieldsArray rather than
                    // from its server name; the field at index 2 is looked up as "md_pic3".
                    String key = String.format("md_pic" + "%s", i + 1);
                    // When the picture view's parent layout carries a tag, that tag is used as the
                    // slide item; otherwise the field's text value is used.
                    if (((LinearLayout) dataLayout.findViewWithTag(key).getParent()).getTag() != null) {
                        items.put(((LinearLayout) dataLayout.findViewWithTag(key).getParent()).getTag());
                    } else {
                        items.put(field.getValue());
                    }
                }
            }

        }
        // The whole list is replaced, so slides with empty values drop out and the rest close up
        // in order.
        vpa.itemsList = items;
        vpa.notifyChange();

        return dataReady;
    }

    /**
     * Writes one form value into the data object by server field name. Text keys use setters,
     * while md_pdf and the md_pic keys go into the sub image JSON object; any other key is
     * ignored.
     */
    private void updateLevelData(PTBizLevelData mainData, String key, Object value) {
        // The puts below go into the JSONObject returned by getLd_sub_images, and nothing is set
        // back on mainData afterwards.
        JSONObject images = mainData.getLd_sub_images();
        switch (key) {
            case "md_desc":
                mainData.setLd_desc((String) value);
                break;
            case "md_info":
                mainData.setLd_big_info((String) value);
                break;
            case "md_info1":
                mainData.setLd_big_info1((String) value);
                break;
            case "md_info2":
                mainData.setLd_big_info2((String) value);
                break;
            case "md_info3":
                mainData.setLd_big_info3((String) value);
                break;
            case "md_info4":
                mainData.setLd_big_info4((String) value);
                break;
            case "md_info5":
                mainData.setLd_big_info5((String) value);
                break;
            case "md_country":
                mainData.setLd_country((String) value);
                break;
            case "md_head":
                mainData.setLd_header((String) value);
                break;
            // The PDF value is stored under image key "1", the same slot the single image and the
            // video thumbnail use.
            case "md_pdf":
                try {
                    images.put("1", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Picture keys map one step up: md_pic goes to "1", md_pic1 to "2", and so on to
            // md_pic10 at "11". The parent layout's tag, when present, takes the place of the
            // plain field value.
            case "md_pic":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic").getParent()).getTag() != null)
                        images.put("1", ((LinearLayout) dataLayout.findViewWithTag("md_pic").getParent()).getTag());
                    else
                        images.put("1", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic1":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic1").getParent()).getTag() != null)
                        images.put("2", ((LinearLayout) dataLayout.findViewWithTag("md_pic1").getParent()).getTag());
                    else
                        images.put("2", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic2":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic2").getParent()).getTag() != null)
                        images.put("3", ((LinearLayout) dataLayout.findViewWithTag("md_pic2").getParent()).getTag());
                    else
                        images.put("3", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic3":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic3").getParent()).getTag() != null)
                        images.put("4", ((LinearLayout) dataLayout.findViewWithTag("md_pic3").getParent()).getTag());
                    else
                        images.put("4", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic4":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic4").getParent()).getTag() != null)
                        images.put("5", ((LinearLayout) dataLayout.findViewWithTag("md_pic4").getParent()).getTag());
                    else
                        images.put("5", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic5":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic5").getParent()).getTag() != null)
                        images.put("6", ((LinearLayout) dataLayout.findViewWithTag("md_pic5").getParent()).getTag());
                    else
                        images.put("6", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic6":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic6").getParent()).getTag() != null)
                        images.put("7", ((LinearLayout) dataLayout.findViewWithTag("md_pic6").getParent()).getTag());
                    else
                        images.put("7", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic7":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic7").getParent()).getTag() != null)
                        images.put("8", ((LinearLayout) dataLayout.findViewWithTag("md_pic7").getParent()).getTag());
                    else
                        images.put("8", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic8":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic8").getParent()).getTag() != null)
                        images.put("9", ((LinearLayout) dataLayout.findViewWithTag("md_pic8").getParent()).getTag());
                    else
                        images.put("9", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic9":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic9").getParent()).getTag() != null)
                        images.put("10", ((LinearLayout) dataLayout.findViewWithTag("md_pic9").getParent()).getTag());
                    else
                        images.put("10", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "md_pic10":
                try {
                    if (((LinearLayout) dataLayout.findViewWithTag("md_pic10").getParent()).getTag() != null)
                        images.put("11", ((LinearLayout) dataLayout.findViewWithTag("md_pic10").getParent()).getTag());
                    else
                        images.put("11", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    //</editor-fold>

    //<editor-fold desc="UI Elements">
    private View elementImage(PTBizLevelData mainData) {
        // Builds a single image element from sub image key "1", loaded from the server's bizImages
        // folder. The image view is tagged "md_pic" so that updateComposerUi can replace its
        // drawable after an edit.
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_image, null);

        // myImageLoader is given the activity, while the layout itself is inflated through the
        // application context.
        myImageLoader imageLoader = new myImageLoader(activity);

        AspectRatioImageView imageView = (AspectRatioImageView) view.findViewById(R.id.imageFile);

        imageView.setTag("md_pic");

        try {
            JSONObject images = mainData.getLd_sub_images();
            // The image is requested at 320 by 177 and kept under a bizImages folder named after
            // the element's business id, passed as the fourth argument.
            imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), images.getString("1")), images.getString("1")), activity, imageView, String.format("bizImages/%s", mainData.getLd_biz_id()), 320, 177, false);
        } catch (Exception e) {
            // A missing key "1" makes getString throw, which ends up here; only the message is
            // logged, and the view is returned with no image.
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());

        }

        // The data object on the root view is what updateComposerUi reads back through getTag.
        view.setTag(mainData);

        return view;
    }

    /**
     * Same layout as elementImage, with two differences: an absolute http URL is loaded directly,
     * and the image view gets no "md_pic" tag.
     */
    private View elementImageFree(PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_image, null);

        myImageLoader imageLoader = new myImageLoader(activity);

        AspectRatioImageView imageView = (AspectRatioImageView) view.findViewById(R.id.imageFile);

        try {
            JSONObject images = mainData.getLd_sub_images();
            // Values starting with "http" are treated as full URLs and also become the image
            // view's tag; any other value is a file name on the server's bizImages path.
            if (images.getString("1").startsWith("http")) {
                imageView.setTag(images.getString("1"));
                imageLoader.DisplayLiveFullImage(images.getString("1"), activity, imageView);
            } else {
                // The same call as in elementImage except for the final flag, which is true here.
                imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), images.getString("1")), images.getString("1")), activity, imageView, String.format("bizImages/%s", mainData.getLd_biz_id()), 320, 177, true);
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());

        }

        view.setTag(mainData);

        return view;
    }

    /**
     * Shows a header from the description and a body from the big info text, and hides each part
     * when its value is null or empty.
     */
    private View elementParagraph(PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_paragraph, null);

        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        // These tags decide which form field updates which view: md_desc fills the header and
        // md_info the body.
        headerText.setTag("md_desc");
        TextView descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        descriptionText.setTag("md_info");

        // Color.parseColor throws IllegalArgumentException on a value it cannot parse, so the
        // theme colours must be valid colour strings.
        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_desc())) {
            headerText.setText(mainData.getLd_desc());
        } else {
            headerText.setVisibility(View.GONE);
        }

        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_big_info())) {
            descriptionText.setText(mainData.getLd_big_info());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        view.setTag(mainData);

        return view;
    }

    /**
     * Builds the video card with its header, themed backgrounds, a share icon and a thumbnail read
     * from sub image key "1". The thumbnail view has no field tag, so a later edit updates it only
     * through the thumbnail reply in getJSON.
     */
    private View elementVideo(PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_video, null);

        myImageLoader imageLoader = new myImageLoader(activity);

        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        headerText.setTag("md_desc");

        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_desc())) {
            headerText.setText(mainData.getLd_desc());
        } else {
            headerText.setVisibility(View.GONE);
        }

        RelativeLayout videoContainer = (RelativeLayout) view.findViewById(R.id.videoContainer);
        videoContainer.setBackgroundColor(appHelpers.transColor(bizObject.getTheme_color_2()));

        LinearLayout videoElement = (LinearLayout) view.findViewById(R.id.videoElement);
        videoElement.setBackgroundColor(Color.parseColor(bizObject.getTheme_color_4()));

        ImageView thumbImg = (ImageView) view.findViewById(R.id.thumbImg);

        ImageView shareVideo = (ImageView) view.findViewById(R.id.shareVideo);


        // The share icon's cache folder uses the theme name from BizInfo.BizProperty.themeObject,
        // while the other icons here use bizObject's full theme name.
        imageLoader.DisplaySVG(String.format("%s/templates/%s/share.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()), "share.svg", shareVideo, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), bizObject.getTheme_color_3(), 36, 36);
        try {
            String fullPath = mainData.getLd_sub_images().get("1").toString();
            String fileName = fullPath.substring(fullPath.lastIndexOf('/') + 1, fullPath.length());
            // gallery_placeholder is passed for display while the thumbnail loads; a missing key
            // "1" throws before this call and only the error is logged.
            imageLoader.DisplayImage(mainData.getLd_sub_images().get("1").toString(), activity, thumbImg, String.format("bizImages/%s", mainData.getLd_biz_id()), 320, 177, fileName, true, R.drawable.gallery_placeholder);
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }

        view.setTag(mainData);

        return view;
    }

    /**
     * Large text puts the big info in the header and the description below it, the reverse of the
     * paragraph element, and the tags follow that swap.
     */
    private View elementLargeText(PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_large_text, null);

        // The heart button shows only for module 3 elements whose next view type is empty, and it
        // stays hidden for all others.
        if (mainData.getLd_nextViewType().isEmpty() && mainData.getLd_mod_id() == 3) {
            View heartButton = view.findViewById(R.id.heartButtonInner);
            heartButton.setVisibility(View.VISIBLE);
        }

        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        headerText.setTag("md_info");
        TextView descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        descriptionText.setTag("md_desc");

        // BREAK_STRATEGY_SIMPLE exists only from API 23, so older devices keep the default line
        // breaking.
        if (Build.VERSION.SDK_INT >= 23) {
            headerText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            descriptionText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }

        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_big_info())) {
            headerText.setText(mainData.getLd_big_info());
        } else {
            headerText.setVisibility(View.GONE);
        }

        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_3()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_desc())) {
            descriptionText.setText(mainData.getLd_desc());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        view.setTag(mainData);

        return view;
    }

    /**
     * Builds a quote with the quote text from big info, a name from the description and a title
     * from the header, each hidden when empty, between left and right quote icons.
     */
    private View elementQuote(PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_quote, null);

        myImageLoader imageLoader = new myImageLoader(activity);
        TextView descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        // Three field tags map the form onto this view: md_info to the quote text, md_desc to the
        // name and md_head to the title.
        descriptionText.setTag("md_info");

        TextView nameText = (TextView) view.findViewById(R.id.nameText);
        nameText.setTag("md_desc");

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        titleText.setTag("md_head");

        ImageView leftQuote = (ImageView) view.findViewById(R.id.leftQuote);
        ImageView rightQuote = (ImageView) view.findViewById(R.id.rightQuote);

        if (Build.VERSION.SDK_INT >= 23) {
            descriptionText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            descriptionText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }

        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_big_info())) {
            descriptionText.setText(mainData.getLd_big_info());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        nameText.setTextColor(appHelpers.transColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_desc())) {
            nameText.setText(mainData.getLd_desc());
        } else {
            nameText.setVisibility(View.GONE);
        }

        titleText.setTextColor(appHelpers.transColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_header())) {
            titleText.setText(mainData.getLd_header());
        } else {
            titleText.setVisibility(View.GONE);
        }


        // Both quote marks are theme SVG files drawn at 50 by 50 in the second theme colour and
        // cached under the theme folder.
        imageLoader.DisplaySVG(String.format("%s/templates/%s/quote_left.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()), "quote_left.svg", leftQuote, String.format("theme/%s", bizObject.getBiz_theme_name_full()), bizObject.getTheme_color_2(), 50, 50);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/quote_right.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()), "quote_right.svg", rightQuote, String.format("theme/%s", bizObject.getBiz_theme_name_full()), bizObject.getTheme_color_2(), 50, 50);

        view.setTag(mainData);

        return view;
    }

    /**
     * Phone and web link elements share the element_link layout and differ only in the icon file,
     * call.svg here and link.svg there.
     */
    private View elementPhone(PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_link, null);

        myImageLoader imageLoader = new myImageLoader(activity);
        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        headerText.setTag("md_desc");
        TextView descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        descriptionText.setTag("md_info");
        LinearLayout iconStroke = (LinearLayout) view.findViewById(R.id.iconStroke);
        ImageView elementIcon = (ImageView) view.findViewById(R.id.elementIcon);

        imageLoader.DisplaySVG(String.format("%s/templates/%s/call.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()), "call.svg", elementIcon, String.format("theme/%s", bizObject.getBiz_theme_name_full()), bizObject.getTheme_color_2(), 36, 36);
        // The cast requires the iconStroke background in element_link to be a GradientDrawable; it
        // gets a 6 px ring in the theme colour and a transparent fill.
        GradientDrawable shape = (GradientDrawable) iconStroke.getBackground();
        shape.setStroke(6, Color.parseColor(bizObject.getTheme_color_2()));
        shape.setColor(ContextCompat.getColor(activity, R.color.transparent));

        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_desc())) {
            headerText.setText(mainData.getLd_desc());
        } else {
            headerText.setVisibility(View.GONE);
        }

        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_3()));
        // Adds the underline flag to the existing paint flags with a bitwise OR, so any flags
        // already set are kept.
        descriptionText.setPaintFlags(descriptionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        if (!appHelpers.isNullOrEmpty(mainData.getLd_big_info())) {
            descriptionText.setText(mainData.getLd_big_info());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        view.setTag(mainData);

        return view;
    }

    /**
     * Same build as elementPhone, with link.svg as the icon and the address text in the underlined
     * description line.
     */
    private View elementWebLink(PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_link, null);

        myImageLoader imageLoader = new myImageLoader(activity);
        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        headerText.setTag("md_desc");
        TextView descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        descriptionText.setTag("md_info");
        LinearLayout iconStroke = (LinearLayout) view.findViewById(R.id.iconStroke);
        ImageView elementIcon = (ImageView) view.findViewById(R.id.elementIcon);


        imageLoader.DisplaySVG(String.format("%s/templates/%s/link.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()), "link.svg", elementIcon, String.format("theme/%s", bizObject.getBiz_theme_name_full()), bizObject.getTheme_color_2(), 36, 36);

        GradientDrawable shape = (GradientDrawable) iconStroke.getBackground();
        shape.setStroke(6, Color.parseColor(bizObject.getTheme_color_2()));
        shape.setColor(ContextCompat.getColor(activity, R.color.transparent));

        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_desc())) {
            headerText.setText(mainData.getLd_desc());
        } else {
            headerText.setVisibility(View.GONE);
        }

        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_3()));
        descriptionText.setPaintFlags(descriptionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        if (!appHelpers.isNullOrEmpty(mainData.getLd_big_info())) {
            descriptionText.setText(mainData.getLd_big_info());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        view.setTag(mainData);

        return view;
    }

    /**
     * The PDF card shows the header text as given, even when empty, and a fixed label; the label
     * view is tagged md_pdf but has no visible data of its own.
     */
    private View elementPdf(PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_pdf, null);

        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        headerText.setTag("md_head");
        TextView descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        // In updateComposerUi the md_pdf field is handled by updateLevelData, which writes the
        // value to image key "1"; this view's text is not replaced because md_pdf is not a text
        // field type there.
        descriptionText.setTag("md_pdf");

        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));
        headerText.setText(mainData.getLd_header());
        descriptionText.setText(activity.getResources().getString(R.string.menu_label_137));
        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_3()));

        view.setTag(mainData);

        return view;
    }

    /**
     * Builds the location card from the description header and the address held in big info, with
     * a map icon and a fixed underlined label line.
     */
    private View elementMap(PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_location, null);

        myImageLoader imageLoader = new myImageLoader(activity);
        // Removes backslashes before quotes: the regex \\' matches a backslash followed by an
        // apostrophe, so O\'Brien becomes O'Brien, and \" becomes a plain double quote the same
        // way.
        String address = mainData.getLd_big_info().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");

        TextView headerText = (TextView) view.findViewById(R.id.headerText);
        headerText.setTag("md_desc");
        // locationAddress has no field tag; after an edit setupMapElement fills it directly from
        // the address fields.
        TextView locationAddress = (TextView) view.findViewById(R.id.locationAddress);
        TextView descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        LinearLayout iconStroke = (LinearLayout) view.findViewById(R.id.iconStroke);
        ImageView elementIcon = (ImageView) view.findViewById(R.id.elementIcon);

        imageLoader.DisplaySVG(String.format("%s/templates/%s/map.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()), "map.svg", elementIcon, String.format("theme/%s", bizObject.getBiz_theme_name_full()), bizObject.getTheme_color_2(), 36, 36);
        GradientDrawable shape = (GradientDrawable) iconStroke.getBackground();
        shape.setStroke(6, Color.parseColor(bizObject.getTheme_color_2()));
        shape.setColor(ContextCompat.getColor(activity, R.color.transparent));

        headerText.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(mainData.getLd_desc())) {
            headerText.setText(mainData.getLd_desc());
        } else {
            headerText.setVisibility(View.GONE);
        }

        locationAddress.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        if (!appHelpers.isNullOrEmpty(address)) {
            locationAddress.setText(address);
        } else {
            locationAddress.setVisibility(View.GONE);
        }

        // The description line always shows the fixed menu_label_388 text, whatever the element
        // data holds.
        descriptionText.setText(activity.getResources().getString(R.string.menu_label_388));
        descriptionText.setTextColor(Color.parseColor(bizObject.getTheme_color_3()));
        descriptionText.setPaintFlags(descriptionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        view.setTag(mainData);

        return view;
    }

    /**
     * Builds the audio player card for the file mode with themed play and pause icons and a
     * layered round play button; the song name comes from the description, and only that view
     * carries a field tag.
     */
    private View elementAudio(final PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.element_audio, null);

        myImageLoader imageLoader = new myImageLoader(activity);

        LinearLayout fileContainer = (LinearLayout) view.findViewById(R.id.fileContainer);
        LinearLayout htmlContainer = (LinearLayout) view.findViewById(R.id.htmlContainer);

        RelativeLayout audioBorders = (RelativeLayout) view.findViewById(R.id.audioBorders);

        fileContainer.setBackgroundColor(Color.parseColor(bizObject.getTheme_color_4()));
        audioBorders.setBackgroundColor(Color.parseColor(bizObject.getTheme_color_4()));

        // The file container is always shown and the HTML container is always hidden, whatever the
        // element data holds.
        fileContainer.setVisibility(View.VISIBLE);
        htmlContainer.setVisibility(View.GONE);

        ImageView buttonPlay = (ImageView) view.findViewById(R.id.buttonPlay);
        ImageView buttonStopPlay = (ImageView) view.findViewById(R.id.buttonStopPlay);

        TextView songName = (TextView) view.findViewById(R.id.textSongName);
        songName.setTag("md_desc");
        songName.setText(mainData.getLd_desc());
        songName.setTextColor(Color.parseColor(bizObject.getTheme_color_2()));

        // The shader is created again for each size the drawable takes; its gradient runs from the
        // top edge to the given height.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Three colours spaced evenly, because positions are null: the first theme colour
                // darkened by darkerColor with 0.9 at the top, the plain colour in the middle, and
                // the fourth theme colour at the bottom.
                LinearGradient lg = new LinearGradient(0, 0, 0, height,
                        new int[]{
                                appHelpers.darkerColor(Color.parseColor(bizObject.getTheme_color_1()), 0.9f), // top color
                                Color.parseColor(bizObject.getTheme_color_1()), // middle color
                                Color.parseColor(bizObject.getTheme_color_4()) //bottom color
                        }, null, Shader.TileMode.REPEAT);
                return lg;
            }
        };
        PaintDrawable p = new PaintDrawable();
        p.setShape(new OvalShape());
        p.setShaderFactory(sf);

        LinearLayout playBackGround = (LinearLayout) view.findViewById(R.id.playBackGround);
        appHelpers.setBackgroundDrawableToObject(playBackGround, p);

        // The outline and centre circles are ovals tinted with SRC_ATOP filters, the outline with
        // a darker version of the fourth theme colour and the centre with the plain one, over the
        // gradient background.
        LinearLayout playConture = (LinearLayout) view.findViewById(R.id.playConture);
        PaintDrawable pd = new PaintDrawable();
        pd.setShape(new OvalShape());
        pd.setColorFilter(appHelpers.darkerColor(Color.parseColor(bizObject.getTheme_color_4()), 0.9f), PorterDuff.Mode.SRC_ATOP);
        appHelpers.setBackgroundDrawableToObject(playConture, pd);

        LinearLayout playCenter = (LinearLayout) view.findViewById(R.id.playCenter);
        PaintDrawable d = new PaintDrawable();
        d.setShape(new OvalShape());
        d.setColorFilter(Color.parseColor(bizObject.getTheme_color_4()), PorterDuff.Mode.SRC_ATOP);
        appHelpers.setBackgroundDrawableToObject(playCenter, d);

        imageLoader.DisplaySVG(String.format("%s/templates/%s/audio_play.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()), "audio_play.svg", buttonPlay, String.format("theme/%s", bizObject.getBiz_theme_name_full()), bizObject.getTheme_color_3(), 36, 36);

        imageLoader.DisplaySVG(String.format("%s/templates/%s/audio_pause.svg", appHelpers.getSession("themeUrl", activity), bizObject.getBiz_theme_name_full()), "audio_pause.svg", buttonStopPlay, String.format("theme/%s", bizObject.getBiz_theme_name_full()), bizObject.getTheme_color_3(), 36, 36);

        view.setTag(mainData);

        return view;
    }

    /**
     * Builds an image slider from sub image keys "2" upward, with a page indicator. It adds a
     * touch listener that turns a still 500 ms press into a long click on the card and a short
     * still tap into a click, while swipes reach the pager.
     */
    private View elementSlider(PTBizLevelData mainData) {
        LayoutInflater layoutInflater = (LayoutInflater) TalnonorApplication
                .getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View root = layoutInflater.inflate(R.layout.element_slider, null);

        ViewPager vPager = (ViewPager) root.findViewById(R.id.pager);

        // The listener keeps its touch state in its own fields, so each slider has a separate
        // copy.
        vPager.setOnTouchListener(new View.OnTouchListener() {

            float oldX = 0;
            float newX = 0;

            float oldY = 0;
            float newY = 0;

            // A release counts as a tap only if the finger moved less than 5 px on both axes since
            // the press.
            float sens = 5;

            Handler handler;
            boolean startDragAndDrop = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldX = event.getX();
                        oldY = event.getY();
                        // The flag allows the delayed runnable to fire; a move or a release clears
                        // it, and the pending callback is also removed.
                        startDragAndDrop = true;
                        // A new Handler is made on each press; the release and move cases use it,
                        // so they require an earlier ACTION_DOWN.
                        handler = new Handler();
                        // a press held for 500 ms without moving starts a drag
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Checked again because removing callbacks may race with a
                                // runnable already taken from the queue; performLongClick on the
                                // whole card starts the card's long-press behaviour.
                                if (startDragAndDrop) {
                                    handler.removeCallbacksAndMessages(null);
                                    startDragAndDrop = false;
                                    Log.i("Drug", "Start Drag");
                                    root.performLongClick();
                                }
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Release and cancel share this branch, so a cancelled gesture can also
                        // count as a tap when the finger barely moved.
                        startDragAndDrop = false;
                        handler.removeCallbacksAndMessages(null);
                        Log.i("Drug", "Stop Drag");
                        newX = event.getX();
                        newY = event.getY();
                        // Example: a press at (100, 50) released at (103, 52) moved 3 and 2 px,
                        // both below 5, so the card gets a click and the event is consumed.
                        if ((Math.abs(oldX - newX) < sens) && (Math.abs(oldY - newY) < sens)) {
                            root.performClick();
                            return true;
                        } else {
                            oldX = 0;
                            newX = 0;
                            oldY = 0;
                            newY = 0;
                            // Returning false on a real move lets the ViewPager handle the swipe
                            // itself.
                            return false;
                        }
                    case MotionEvent.ACTION_POINTER_UP:
                        Log.i("Drug", "Pointer Up");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        newX = event.getX();
                        newY = event.getY();
                        Log.i("Drug", String.format("%s %s %s %s %s %s", oldX, oldY, newX, newY, Math.abs(oldX - newX), Math.abs(oldY - newY)));
                        // Sideways movement over 30 px or vertical movement over 10 px cancels the
                        // pending long press, so scrolling pages does not start a drag.
                        if (Math.abs(oldX - newX) > 30 || Math.abs(oldY - newY) > 10) {
                            startDragAndDrop = false;
                            handler.removeCallbacksAndMessages(null);
                        }
                        break;


                }
                // Down and move events are never consumed, so the pager still receives the whole
                // gesture for swiping.
                return false;
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The pager height is 55 percent of the stored screen width; a 1080 px wide screen gives
        // 594 px.
        params.height = Double.valueOf(userData.screenWidth * 0.55).intValue();
        vPager.setPageMargin(30);
        JSONObject images = mainData.getLd_sub_images();
        JSONArray imgList = new JSONArray();
        // Key "1" is skipped and keys "2" up to the object's size are read; {"1":a,"2":b,"3":c}
        // gives b and c. With gaps such as {"1","2","5"}, key "3" throws and is logged, and "5" is
        // never reached.
        for (int i = 2; i <= images.length(); i++) {
            try {
                if (!appHelpers.isNullOrEmpty(images.getString(String.valueOf(i))))
                    imgList.put(images.getString(String.valueOf(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The adapter keeps this list; setupComposerElement later replaces its itemsList and calls
        // notifyChange.
        vPager.setAdapter(new ViewPagerAdapter(activity, imgList, R.layout.featuread_category_item, ""));
        vPager.setLayoutParams(params);
        vPager.setClipChildren(false);

        CirclePageIndicator mIndicator = (CirclePageIndicator) root.findViewById(R.id.indicator);
        mIndicator.setFillColor(Color.parseColor(bizObject.getTheme_color_3()));
        // The page dots and their outline use the second theme colour passed to transColor with
        // "40", while the selected dot uses the third theme colour.
        mIndicator.setPageColor(appHelpers.transColor(bizObject.getTheme_color_2(), "40"));
        mIndicator.setStrokeColor(appHelpers.transColor(bizObject.getTheme_color_2(), "40"));
        mIndicator.setViewPager(vPager);

        // The root carries the data object so that updateComposerUi and the drag handling can
        // identify the slider being edited.
        root.setTag(mainData);

        return root;
    }
    //</editor-fold>

    //<editor-fold desc="Hide Delete Elements & Update">
    public void hideElement(int rowId, int modId, String toState) {
        // Changes an element's visibility state on the server as state 302, with a progress
        // indicator shown first. The activity must be a MyApp, whose appData supplies the app id
        // here rather than bizObject.
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass bgsT = new apiClass(302, this, TalnonorApplication.getAppContext());
            bgsT.execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&rowid=%s&tostate=%s&modid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "hideElement", ((MyApp) activity).appData.getAppId(), rowId, toState, modId), null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Deletes one element by row id as state 303, showing a progress indicator first.
     */
    public void deleteElement(int rowId, int modId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass bgsT = new apiClass(303, this, TalnonorApplication.getAppContext());
            bgsT.execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&rowid=%s&modid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "deleteElement", ((MyApp) activity).appData.getAppId(), rowId, modId), null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Deletes several elements at once as state 305; ids is placed into the rowids parameter
     * exactly as given, so the caller must join the row ids in the format the server expects.
     */
    public void deleteMultiElement(String ids, int modId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass bgsT = new apiClass(305, this, TalnonorApplication.getAppContext());
            bgsT.execute(String.format("%s/api/app_admin.php?action=%s&bizid=%s&rowids=%s&modid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "deleteMultiElement", ((MyApp) activity).appData.getAppId(), ids, modId), null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }
    //</editor-fold>

    @Override
    public void getJSON(int state, String json) {
        // Called by apiClass with the state code of the finished request. Only the video thumbnail
        // reply is handled here; afterwards every reply, including that one, is passed to the
        // listener.
        switch (state) {

            case GET_VIMEO_THUMB:
                // The reply body is used directly as the thumbnail URL, and an empty reply leaves
                // the element unchanged.
                if (!json.isEmpty()) {
                    // clickedElement is the element from the latest updateComposerUi call, so the
                    // thumbnail goes to whichever element was edited most recently.
                    ImageView thumbImg = (ImageView) clickedElement.findViewById(R.id.thumbImg);
                    PTBizLevelData mainData = (PTBizLevelData) clickedElement.getTag();
                    try {
                        // Storing the URL under key "1" makes it the thumbnail source that
                        // elementVideo reads when the element is built again.
                        mainData.getLd_sub_images().put("1", json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Picasso
                            .with(activity)
                            .load(json)
                            .into(thumbImg);
                }
                break;
        }
        // The listener is called even for an empty thumbnail reply, so it must handle empty JSON
        // text itself.
        listener.getResponse(state, json);
    }
}
