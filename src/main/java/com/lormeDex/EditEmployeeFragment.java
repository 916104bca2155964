/*
 * Edits one employee through the inherited form code. The PTEmployee comes from "employee_data"
 * and goes to fillForm as the "editEmployee" form, and scrolling toggles the header shade. An
 * employee with id "0" first receives the app's working hours as a starting value.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTEmployee;
import com.global.ScrollViewListener;
import com.talnonor.R;

import org.apache.commons.lang3.SerializationUtils;

import ui.objects.ScrollViewExt;

public class EditEmployeeFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        // The caller must put a serializable PTEmployee under "employee_data" and a label under
        // "title".
        this.employee = (PTEmployee) b.getSerializable("employee_data");

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(b.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);

        ((MyApp)getActivity()).formeSaved = false;

        // Id "0" marks a new employee; SerializationUtils.clone makes a deep copy of appData, so
        // the hours come from that copy rather than from the shared appData object.
        if (this.employee.getEmployeeId().equals("0")){
            PTAppData data = SerializationUtils.clone(((MyApp)getActivity()).appData);
            this.employee.setWorkHours(data.getWorking_howrs());
        }

        fillForm("editEmployee" ,"editEmployee",true ,this.employee);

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

        // y is the vertical offset; 0 means the form is at its top, which hides the shade, and any
        // other value shows it.
        if (y == 0){
            hideShade();
        }
        else {
            displayShade();
        }
    }
}
