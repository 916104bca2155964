/*
 * Shows a picker of app structures: onCreateView inflates a fixed layout of tiles, adjusts the
 * activity chrome through MyApp and asks appManager for the app structure. The answer arrives in
 * getResponse, becomes a list of PTAppMenuObject, and fillList writes titles and marks selected
 * and disabled tiles by building view ids from each item's id. Tapping an editable tile moves the
 * selection, btn_fill_struct opens StructureFragment with the selected item, and an owner's tap on
 * a lock opens PlansFragment. Scrolling toggles a shade.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppMenuObject;
import com.global.ScrollViewListener;
import com.models.appManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ui.objects.ScrollViewExt;

public class MainPageFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, appManager.OnTaskComplete{

	/**
	 * Created in onCreateView; getResponse uses it again to convert the JSON answer.
	 */
	appManager manager;
	/**
	 * Null until the structure answer is parsed; fillList and setSelectedLayout iterate it.
	 */
	private ArrayList<PTAppMenuObject> menuList;
	/**
	 * Null until an item is selected; until then btn_fill_struct clicks do nothing.
	 */
	PTAppMenuObject selectedStructure;

	@Nullable
  	@Override
  	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		
		view = inflater.inflate(R.layout.admin_preview_structure_fragment, container, false);
		
		/*
		 * Common UI for inner pages
		 */
		super.onCreateView(inflater, container, savedInstanceState);
			    
		((MyApp) getActivity()).setInnerFragmetUI(false,true);
		((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.main_page));
		((MyApp) getActivity()).hideOptionMenu();
        setSpaceHeight();
		view.findViewById(R.id.structure0).setOnClickListener(this);
		view.findViewById(R.id.structure91).setOnClickListener(this);
		view.findViewById(R.id.structure98).setOnClickListener(this);
		view.findViewById(R.id.structure99).setOnClickListener(this);
		view.findViewById(R.id.structure101).setOnClickListener(this);
		view.findViewById(R.id.structure102).setOnClickListener(this);
		view.findViewById(R.id.structure111).setOnClickListener(this);
		view.findViewById(R.id.structure112).setOnClickListener(this);
		view.findViewById(R.id.structure113).setOnClickListener(this);
		view.findViewById(R.id.structure114).setOnClickListener(this);
		view.findViewById(R.id.structure115).setOnClickListener(this);
		view.findViewById(R.id.structure116).setOnClickListener(this);
        view.findViewById(R.id.btn_fill_struct).setOnClickListener(this);
        view.findViewById(R.id.btn_fill_struct).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

		view.findViewById(R.id.btn_fill_struct).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Click on ACTION_UP only when a focusable-in-touch-mode button has no focus yet
				if (event.getAction() == MotionEvent.ACTION_UP && v.isFocusableInTouchMode() && !v.hasFocus()) {
					v.performClick();
				}
				// Return false so that other actions needed to hit the button
				// are still propagated down accordingly to the onClickListener
				return false;
			}
		});

		((ScrollViewExt) view.findViewById(R.id.mainScroll)).setScrollViewListener(this);
		
		//appManager
		manager = new appManager(getActivity(), ((MyApp) getActivity()).appData, this);
		//get structure of application
		manager.getAppStructure();

		return view;
	}

	private void fillList(){
		for (PTAppMenuObject obj: menuList){
            // Builds the view id by name, for example item id 98 gives "title98", so every id in
            // the answer needs a matching title view in the layout.
            int title = getResources().getIdentifier(String.format("title%s",obj.getId()), "id", getContext().getPackageName());
            //Fill title
            ((TextView)view.findViewById(title)).setText(obj.getName());

            //Set selected
			if (obj.isSelected()){
				setSelectedLayout(obj.getId());
			}
			//Set available
			if (!obj.isEnabled()){
				setDisabledLayout(obj.getId());
			}
		}
	}
	
	/**
	 * First hides every item's back and selected icon, tags each structure tile with its item id
	 * and records the matching item. Then it shows only the chosen one, for example id 99 shows
	 * img99Back and tints img99Selected. onClick parses these tags, so tiles have them only after
	 * this has run.
	 */
	private void setSelectedLayout(int id){
        for (PTAppMenuObject obj: menuList) {
            int pick = getResources().getIdentifier(String.format("img%sBack", obj.getId()), "id", getContext().getPackageName());
            int icon = getResources().getIdentifier(String.format("img%sSelected", obj.getId()), "id", getContext().getPackageName());
            int layout = getResources().getIdentifier(String.format("structure%s", obj.getId()), "id", getContext().getPackageName());
            view.findViewById(pick).setVisibility(View.GONE);
            view.findViewById(icon).setVisibility(View.GONE);
            view.findViewById(layout).setTag(obj.getId());

            if (id == obj.getId()) {
                selectedStructure = obj;
            }
        }

        int pick = getResources().getIdentifier(String.format("img%sBack", id), "id", getContext().getPackageName());
        int icon = getResources().getIdentifier(String.format("img%sSelected", id), "id", getContext().getPackageName());

		view.findViewById(pick).setVisibility(View.VISIBLE);
		ImageView selected = (ImageView) view.findViewById(icon);
		selected.setVisibility(View.VISIBLE);
		appHelpers.changePngColor(selected,ContextCompat.getColor(getContext(), R.color.adminBlueDark));
	}

    /**
     * Shows layout<id>disable and flag<id>disable and tints flag<id>, for example id 111 gives
     * layout111disable. The lock is clickable only for the app owner; for others a tap does
     * nothing here.
     */
    private void setDisabledLayout(int id){
        int lock = getResources().getIdentifier(String.format("layout%sdisable", id), "id", getContext().getPackageName());
        int flag = getResources().getIdentifier(String.format("flag%sdisable", id), "id", getContext().getPackageName());
        int flagBlue = getResources().getIdentifier(String.format("flag%s", id), "id", getContext().getPackageName());
        view.findViewById(lock).setVisibility(View.VISIBLE);
        view.findViewById(flag).setVisibility(View.VISIBLE);
        appHelpers.changePngColor((ImageView) view.findViewById(flagBlue), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        if (((MyApp) getActivity()).appData.isOwner()) {
            view.findViewById(lock).setOnClickListener(this);
        }
    }

	/**
	 * Undoes the label and option-menu changes made in onCreateView.
	 */
	@Override
	public void onDetach(){
		super.onDetach();
		((MyApp) getActivity()).hideFinalLabel();
		((MyApp) getActivity()).showOptionMenu();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Tiles 0, 91, 98, 99, 101 and 102 are selectable; their tag holds the item id set by
		// setSelectedLayout.
		if(v.getId() == R.id.structure0 || v.getId() == R.id.structure91 || v.getId() == R.id.structure98 || v.getId() == R.id.structure99 || v.getId() == R.id.structure101 || v.getId() == R.id.structure102){
			setSelectedLayout(Integer.valueOf(v.getTag().toString()));
		}
		
		if(v.getId() == R.id.structure111 || v.getId() == R.id.structure112 || v.getId() == R.id.structure113 || v.getId() == R.id.structure114 || v.getId() == R.id.structure115 || v.getId() == R.id.structure116){
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.edit_not_available), "error", false);
		}

        if(v.getId() == R.id.btn_fill_struct){
            if (getActivity() != null && selectedStructure != null) {
                // Only these same six ids can be edited; the item is passed serialized under
                // "struct_data".
                if (selectedStructure.getId() == 0 || selectedStructure.getId() == 91 || selectedStructure.getId() == 98 || selectedStructure.getId() == 99 || selectedStructure.getId() == 101 || selectedStructure.getId() == 102) {

                    Bundle bun = new Bundle();
                    bun.putSerializable("struct_data", selectedStructure);
                    ((MyApp) getActivity()).openFragment("StructureFragment", true, bun);

                } else {
					appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.edit_not_available), "error", false);
                }
            }
        }

		if(v.getId() == R.id.layout98disable || v.getId() == R.id.layout99disable || v.getId() == R.id.layout101disable || v.getId() == R.id.layout102disable || v.getId() == R.id.layout111disable || v.getId() == R.id.layout112disable || v.getId() == R.id.layout113disable || v.getId() == R.id.layout114disable || v.getId() == R.id.layout115disable || v.getId() == R.id.layout116disable ){
			((MyApp) getActivity()).openFragment("PlansFragment", true);
		}
	}

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // y of 0 means the scroll view is at the top, so the shade is hidden; any other offset
        // shows it.
        if (y == 0 ){
            hideShade();
        }else{
            displayShade();
        }
    }

    @Override
	public void getResponse(int tag, Object data) {

		((MyApp) getActivity()).closePB();
        if (tag == SERVER_ERROR ) {
            appHelpers.mess(getActivity(), (ViewGroup)view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
		
		// Tag 307 is the one handled as the structure answer. A JSON parse failure leaves menuList
		// and the tiles unchanged.
		if (tag == 307) {
			JSONArray obj = null;
			try {
				obj = new JSONArray(data.toString());
				menuList = manager.getStructureFromJson(obj);
                fillList();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
