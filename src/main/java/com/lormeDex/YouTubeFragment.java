/*
 * Admin form for editing a single video element of a module level. On creation it reads mod_id,
 * parent and level from its arguments and shows a progress indicator. It then asks composerManager
 * for that level's data. The reply arrives in getResponse under id 301, which either takes the
 * first returned element or builds a new one, then fills the form. Save results come back through
 * getJSON, which returns to the previous screen on success or shows a toast for a rejected video
 * URL.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.PTBizLevelData;
import com.global.ScrollViewListener;
import com.models.bizManager;
import com.models.composerManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class YouTubeFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, composerManager.OnTaskComplete {
    private int newMenuElementId = 0;
    int mod_id = 0;
    int parent = 0;
    int level = 1;
    composerManager composer;
    ArrayList<PTBizLevelData> levelList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // Bundle.getInt yields 0 for a missing key, so absent arguments become module, parent and
        // level 0; a null Bundle would throw here.
        mod_id = args.getInt("mod_id");
        parent = args.getInt("parent");
        level = args.getInt("level");
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(args.getString("mod_name"));
        setSpaceHeight();
        ((MyApp) getActivity()).mAdd.setVisible(false);
        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);
        ((MyApp) getActivity()).formeSaved = false;
        composer = new composerManager(getActivity(), ((MyApp) getActivity()).appData, this);
        ((MyApp) getActivity()).showPB("");
        // The reply to this request is delivered to getResponse; element is not set until then, so
        // fillUI cannot run earlier.
        composer.getLevelData(mod_id, parent);
        ((MyApp) getActivity()).cleanEmptyElements = true;
        return view;
    }

    private void fillUI(){
        fillForm("editVideoElement", "editElement", true, element);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // A y of 0 means the scroll is at the top, where the shade is hidden.
        if (y == 0) {
            hideShade();
        } else {
            // Scroll View is scrolling
            displayShade();
        }
    }

    @Override
    public void getJSON(int id, String result) {
        super.getJSON(id, result);
        try {
            JSONObject jso = new JSONObject(result);
            // Any parse failure or missing key ends in the empty catch and leaves the screen
            // unchanged.
            String status = jso.getString("code");
            if (status.equals("1")) {
                // A row id of 0 is treated as a newly added element, so a successful save also
                // flags added content and reports result code 81 to the activity.
                if (element.getLd_row_id()== 0){
                    ((MyApp) getActivity()).cleanEmptyElements = false;
                    ((MyApp) getActivity()).contentAdded = true;
                    getActivity().setResult(81, null);
                }
                ((MyApp) getActivity()).globalGoBack();
            } else if (jso.getString("message").equals("wrong_video_format")) {
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_video_url),"error", false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void getResponse(int id, Object obj) {
        ((MyApp) getActivity()).closePB();
        // Only reply id 301 is handled; any other id just closes the progress indicator.
        if (id == 301) {
            try {
                JSONObject jso = new JSONObject(obj.toString());
                if (jso.getString("code").equals("1")) {
                    levelList = bizManager.getLevelFromJson(jso.getJSONArray("data"));
                    // Only the first returned element is edited.
                    element = levelList.get(0);
                } else {
                    // When the reply code is not "1", a fresh element is built for this module,
                    // level and parent with element id 7 and content flag 1, so the same form
                    // serves creation.
                    element = new PTBizLevelData();
                    element.setLd_mod_id(mod_id);
                    element.setLd_level_no(level);
                    element.setLd_parent(parent);
                    element.setMd_content(1);
                    element.setLd_element_id(7);
                }
                fillUI();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
