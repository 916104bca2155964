/*
 * Edits a single category in a form and reacts to the server's reply. onCreateView reads the
 * CategoryObject from "category_data" and hands it to the inherited fillForm under the form name
 * "editCategory". Scrolling toggles the header shade, and getJSON either goes back on success or
 * shows an error message.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CategoryObject;
import com.global.ScrollViewListener;
import com.talnonor.R;

import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class EditCategoryFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {
    CategoryObject category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        // The caller must put a serializable CategoryObject under "category_data" and a label
        // under "title".
        this.category = (CategoryObject) b.getSerializable("category_data");

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(b.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        ((MyApp)getActivity()).formeSaved = false;
        fillForm("editCategory", "editCategory",true ,this.category);

        return view;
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
        String temp = String.format("%s, %s, %s, %s",x,y,oldx,oldy);
        Log.i("Scroll view: ", temp);

        // y is the vertical offset reported by ScrollViewExt; 0 means the form is at its top,
        // which hides the shade.
        if (y == 0){
            hideShade();
        }
        else {
            displayShade();
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // The superclass handles the reply first; the switch then acts only while workingOnForm is
        // "editCategory", and any other form name is ignored here.
        super.getJSON(requestCode,json);
        try {
            JSONObject jObj = new JSONObject(json);

            switch (workingOnForm) {
                case "editCategory":
                    // Code "1" leaves the screen first, then shows the saved message as a snackbar
                    // on this fragment's view.
                    if (jObj.getString("code").equals("1")) {
                        ((MyApp)this.getActivity()).globalGoBack();
                        appHelpers.showSnackBar(view ,getResources().getString(R.string.forms_saved));
                    }
                    else if (jObj.getString("code").equals("-1")){
                        // The server message is used as the name of a string resource;
                        // getIdentifier returns 0 when no such resource exists, and then the raw
                        // message text is shown instead.
                        int j = getActivity().getResources().getIdentifier(jObj.getString("message"),"string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(), (ViewGroup)view.findViewById(R.id.custom_toast_layout_id),  j != 0 ? getResources().getString(j) : jObj.getString("message"), "error",false);
                    }
                    break;
            }
        } catch (JSONException e1) {
            // Invalid JSON or a missing "code" or "message" field is only logged, and no message
            // reaches the user.
            e1.printStackTrace();
        }
    }
}
