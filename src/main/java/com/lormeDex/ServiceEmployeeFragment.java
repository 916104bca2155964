/*
 * Shows the employees attached to one service in a RecyclerView and sends that employee list to
 * the server when the save bar is tapped. onCreateView reads the PTService from the arguments,
 * sets up the host activity's chrome and calls fillList to bind the adapter. A save click disables
 * the button, sets savedLocal, shows a progress indicator and starts a calendarManager request
 * with this fragment as the callback. sendResponse closes the progress indicator, re-enables the
 * button and shows either a success snackbar or an error message. The same employeeList reference
 * is handed to the adapter and to the save request.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldeto.ServiceEmployeeAdapter;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEmployeeFragment extends extendAdminFragment implements View.OnClickListener, calendarManager.OnResponse {
	/**
	 * Request code that sendResponse compares against to recognise the reply to the save request;
	 * a code of 0 is handled separately as an error.
	 */
	private static final int SAVE_SERVICE_EMPLOYEE = 13;
	ServiceEmployeeAdapter adapter = null;
	PTService service;
	RecyclerView list;
	ArrayList<PTEmployee> employeeList;

	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// view is assigned before super.onCreateView runs, so it is already set when the base
		// class's version executes.
		view = inflater.inflate(R.layout.admin_cust_group_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle bundle = this.getArguments();

		// The fragment needs arguments holding a PTService under "service_data" and a "title"
		// string; a missing bundle or service ends in a NullPointerException here or on the next
		// line.
		service = (PTService)bundle.getSerializable("service_data");
		employeeList = service.getEmployee();
		
		( (MyApp) getActivity()).setInnerFragmetUI(false, true);
		( (MyApp) getActivity()).showFinalLabel(bundle.getString("title"));
		setSpaceHeight();
		( (MyApp) getActivity()).mAdd.setVisible(false);
		list = (RecyclerView) view.findViewById(R.id.listBtnList);
		LinearLayout savebtn = (LinearLayout)view.findViewById(R.id.btn_save_form);
		savebtn.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.adminBlueDark));
		savebtn.setOnClickListener(this);
		// On ACTION_UP, a clickable button that does not hold focus gets performClick, which
		// routes to onClick below.
		savebtn.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if(!v.hasFocus() && v.isClickable())
                        v.performClick();
                }
                // Returning false leaves the touch event unconsumed, so the view's normal touch
                // handling still runs.
                return false;
            }
        });
		fillList();
		return view;
	}

	private void fillList() {
			// Both click and long-click callbacks are empty, so tapping an employee row does
			// nothing on this screen.
			adapter = new ServiceEmployeeAdapter(getActivity(), employeeList, R.layout.admin_cust_group_element, new ServiceEmployeeAdapter.OnItemClickListener() {
				@Override public void onItemClick(PTEmployee item) {
					
					}}, new ServiceEmployeeAdapter.OnItemLongClickListener() {
						@Override
						public void onItemLongClick(PTEmployee item) {
							
						}
					});
			list.setLayoutManager(new LinearLayoutManager(getContext()));
	        list.setAdapter(adapter);
	        list.addOnScrollListener(new RecyclerView.OnScrollListener(){
	            @Override
	            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	                super.onScrollStateChanged(recyclerView, newState);
	            }

	            @Override
	            public void onScrolled(RecyclerView recyclerView,int dx, int dy) 
	            {
	                super.onScrolled(recyclerView, dx, dy);
	                // An offset of 0 means the list is scrolled to the top, so the shade is
	                // hidden; any other offset shows it.
	                int offset = recyclerView.computeVerticalScrollOffset();
	                if(offset==0){
	                	hideShade();	
	                }else{
	                	displayShade();
	                }
	            }
	        });
			
			((MyApp) getActivity()).closePB();	

			
	}
	//=========================================================================================================================
	// save data	
	//=========================================================================================================================
	private void saveServiceEmploye() {
		( (MyApp) getActivity()).showPB("");
		// The request carries the app id, the service's bmt_id and the current employee list; the
		// reply comes back through sendResponse.
		new calendarManager(getActivity(), ServiceEmployeeFragment.this).seveServiceEmployeeServer(((MyApp) getActivity()).appData.getAppId(), service.getBmt_id(), employeeList);
		
	}
	
	//=========================================================================================================================
	// override methods	
	//=========================================================================================================================

	@Override
	public void onDetach() {
		// Undoes onCreateView's changes to the activity: the final label is hidden and the add
		// menu item is shown again.
		super.onDetach();
		( (MyApp) getActivity()).hideFinalLabel();
		( (MyApp) getActivity()).mAdd.setVisible(true);
	}
	//=========================================================================================================================
	// Onclick event	
	//=========================================================================================================================
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_save_form) {
			// Making the button unclickable blocks repeated saves; sendResponse re-enables it for
			// both the error code 0 and the save reply.
			v.setClickable(false);
			savedLocal = true;
			saveServiceEmploye();
		}
		// super.onClick runs for every view, the save button included.
		super.onClick(v);
	}
	
	//=========================================================================================================================
	// Server response	
	//=========================================================================================================================
	@Override
	public void sendResponse(int what, Object obj) {
		( (MyApp) getActivity()).closePB();
		// Code 0 carries the error text as a String in obj.
		if(what == 0){
			appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) obj, "error", false);
			view.findViewById(R.id.btn_save_form).setClickable(true);
		}
		if (what == SAVE_SERVICE_EMPLOYEE){
		
			( (MyApp) getActivity()).formeSaved = true;
			view.findViewById(R.id.btn_save_form).setClickable(true);
			try {
				JSONObject resp = new JSONObject(obj.toString());
				// A code of "1" means the save succeeded; any other code takes its "message" as a
				// string resource name.
				String responseCode = resp.getString("code");
				if (responseCode.equals("1")) {	
					appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved) , R.color.white, 0xFF0000FF);	
				} else {
					// getIdentifier returns 0 for an unknown name, and the raw message is shown then.
					int resID = getActivity().getResources().getIdentifier(resp.getString("message") , "string", getActivity().getPackageName());
					appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), resID != 0 ? getResources().getString(resID) : resp.getString("message"), "error", false);			
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON or lacks "code" is only logged; the button has
				// already been made clickable again.
				e.printStackTrace();
			}		
		}
	}
	



}
