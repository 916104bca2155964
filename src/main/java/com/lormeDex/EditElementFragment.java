/*
 * Edits one menu element and, for a new element that has content, creates it and then opens the
 * editor for that content. The element arrives as a JSON string under "element_data", and Gson
 * turns it into the inherited element field before fillForm builds the "editElement" form. When
 * the form reply reaches getJSON, an element without content or with an existing row simply goes
 * back. Otherwise the created row's id is kept in newMenuElementId and passed on to a YouTube,
 * gallery or Composer screen. If Composer returns result code 82, or the activity's
 * cleanEmptyElements flag is set on resume, that row is deleted again through composerManager.
 */
package com.lormeDex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.PTBizLevelData;
import com.global.ScrollViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.composerManager;
import com.talnonor.R;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class EditElementFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, composerManager.OnTaskComplete {
    /**
     * Id of the row created by the form reply; while it is 0, the delete paths in onActivityResult
     * and onResume do nothing.
     */
    private int newMenuElementId = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();

        String elementJSON = b.getString("element_data");
        Type temp = new TypeToken<PTBizLevelData>() {}.getType();
        Gson gson = new Gson();
        // Gson fills a PTBizLevelData from the JSON string, and the result is stored in the
        // element field inherited from extendAdminFragment.
        this.element = gson.fromJson(elementJSON, temp);

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(b.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        ((MyApp)getActivity()).formeSaved = false;

        // Content flag 1 with row id 0 marks a new element that needs a second step, so the save
        // button reads "save and continue".
        if (element.getMd_content() == 1 && element.getLd_row_id() == 0) {
            ((TextView) view.findViewById(R.id.saveText)).setText(this.getResources().getString(R.string.save_and_continue));
        }

        fillForm("editElement","editElement",true ,this.element);


        return  view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        String temp = String.format("%s, %s, %s, %s", x, y, oldx, oldy);
        Log.i("Scroll view: ", temp);

        if (y == 0){
            hideShade();
        }
        else {
            displayShade();
        }
    }

    @Override
    public void getResponse(int i, Object result) {
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // The superclass handles the reply first; the checks below decide whether to go back or to
        // continue into the content editor.
        super.getJSON(requestCode,json);

        /*
        * If the element has no content or is already created
        * */
        if (element.getMd_content() == 0 || element.getLd_row_id() != 0){
            ((MyApp)this.getActivity()).globalGoBack();
            return;
        }

        if (element.getLd_row_id() == 0 && element.getMd_content() != 0){
            try {
                JSONObject newMenuElement = new JSONObject(json);
                // The new row's id is remembered for a possible delete and is also passed on as
                // the parent of the content screen.
                newMenuElementId = newMenuElement.getInt("row_id");
                Bundle data = new Bundle();
                data.putInt("mod_id",element.getLd_mod_id());
                data.putString("mod_name", newMenuElement.getString("row_title"));
                data.putInt("parent", newMenuElement.getInt("row_id"));
                // Content sits one level below its element: an element at level 2 opens its
                // content at level 3.
                data.putInt("level",element.getLd_level_no() + 1);
                data.putSerializable("app_data", ((MyApp) getActivity()).appData);

                // The module id picks the editor: 24 opens YouTubeFragment, 4 opens
                // GalleryFragment, and any other id starts Composer with request code 0.
                if (element.getLd_mod_id() == 24){
                    ((MyApp)this.getActivity()).openFragment("YouTubeFragment", true, data, true);
                }
                else if (element.getLd_mod_id() == 4){
                    ((MyApp)this.getActivity()).openFragment("GalleryFragment", true, data, true);
                }
                else {
                    Intent i = new Intent(getContext(), Composer.class);
                    i.putExtras(data);
                    startActivityForResult(i, 0);
                }
            } catch (JSONException e) {
                // If "row_id" is missing, newMenuElementId stays 0 and no editor opens.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Composer result code 81 just goes back; 82 deletes the row created by this fragment and
        // goes back, but only if such a row exists.
        if (resultCode == 81){
            ((MyApp) getActivity()).globalGoBack();
        }
        if (resultCode == 82){
            if (newMenuElementId != 0) {
                composerManager cm = new composerManager(getActivity(), ((MyApp) getActivity()).appData, this);
                // The reply to this delete goes to getResponse, which leaves it unused, and the
                // fragment goes back without waiting for it.
                cm.deleteElement(newMenuElementId, element.getLd_mod_id());
                ((MyApp) getActivity()).globalGoBack();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Each activity flag is reset before it is acted on, so it fires only once; both flags are
        // checked on every resume.
        if (((MyApp) getActivity()).contentAdded) {
            ((MyApp) getActivity()).contentAdded = false;
            ((MyApp) getActivity()).formeSaved = true;
            ((MyApp) getActivity()).globalGoBack();
        }

        if (((MyApp) getActivity()).cleanEmptyElements) {
            ((MyApp) getActivity()).cleanEmptyElements = false;
            if (newMenuElementId != 0) {
                composerManager cm = new composerManager(getActivity(), ((MyApp) getActivity()).appData, this);
                cm.deleteElement(newMenuElementId, element.getLd_mod_id());
                ((MyApp) getActivity()).globalGoBack();
            }
        }
    }
}
