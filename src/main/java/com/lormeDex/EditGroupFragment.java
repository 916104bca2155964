/*
 * Edits one customer group: it reads the CustomerGroup from "group_data" and passes it to the
 * inherited fillForm as the "editGroup" form. The header shade is hidden while the form sits at
 * its top and shown once it scrolls.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CustomerGroup;
import com.global.ScrollViewListener;
import com.talnonor.R;

import ui.objects.ScrollViewExt;

public class EditGroupFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {
    CustomerGroup group;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        // The caller must put a serializable CustomerGroup under "group_data" and a label under
        // "title".
        this.group = (CustomerGroup) b.getSerializable("group_data");

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(b.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        ((MyApp)getActivity()).formeSaved = false;
        // formeSaved has just been reset to false, so the form opens in the unsaved state.
        fillForm("editGroup","editGroup",true ,this.group);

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

        // y is the vertical offset from ScrollViewExt; 0 hides the shade, and any other value,
        // such as 1 after a small scroll, shows it.
        if (y == 0){
            hideShade();
        }
        else {
            displayShade();
        }
    }
}
