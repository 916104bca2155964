/*
 * Lists the services fetched from the server and opens EditServiceFragment for a new service from
 * the add menu item or for an existing one from a list row. onCreateView sets up the activity
 * chrome and tints the add icon, then either requests the services or rebinds the cached list.
 * sendResponse parses the reply as a JSONArray and passes it to fillList, which converts it with
 * calendarManager.getServices and builds the adapter. The adapter callback's int argument
 * separates a deletion result from a plain tap.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.AdminServiceAdapter;
import com.biz.dataManagement.PTService;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceFragment extends extendAdminFragment implements View.OnClickListener, calendarManager.OnResponse {
	/**
	 * Request code that sendResponse compares against for the services reply.
	 */
	private static final int GET_SERVICES = 10;
	RecyclerView list;
	ArrayList<PTService> servicesList; 
	ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();
	AdminServiceAdapter adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		((MyApp) getActivity()).setInnerFragmetUI(false,true);
		( (MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.services));
		( (MyApp) getActivity()).hideOptionMenu();
		( (MyApp) getActivity()).showFAB();
		setSpaceHeight();
		( (MyApp) getActivity()).mAdd.setVisible(true);
		Drawable newIcon = ( (MyApp) getActivity()).mAdd.getIcon();
		if (newIcon != null){
			// mutate gives this drawable its own state, so the colour filter does not tint other
			// drawables loaded from the same resource.
			newIcon = newIcon.mutate();
			newIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark),PorterDuff.Mode.MULTIPLY);
			( (MyApp) getActivity()).mAdd.setIcon(newIcon);
		}		
		( (MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
				// An empty PTService together with the "add service" title opens the editor for a
				// new service.
				PTService service = new PTService();
				Bundle extra = new Bundle();
				extra.putString("title", getActivity().getResources().getString(R.string.add_service));
				extra.putSerializable("service_data", service);		
				((MyApp) getActivity()).openFragment("EditServiceFragment",true,extra);
				return false;
         	}
     });
		list = (RecyclerView) view.findViewById(R.id.listBtnList);
		// When onCreateView runs again on the same instance, servicesList is still set and is
		// rebound without a request, unless a save elsewhere has set formeSaved.
		if (servicesList == null || ((MyApp) getActivity()).formeSaved){
			( (MyApp) getActivity()).showPB("");
			new calendarManager(getActivity(), this).getServicesFromServer();			
		}else{
			fillList(null);	
		}
		return view;
	}

	/**
	 * A null response means the existing servicesList is reused, as onCreateView does for the
	 * cached case.
	 */
	private void fillList(JSONArray response) {
		if (response != null){
			servicesList = calendarManager.getServices(response);
		}
		adapter = new AdminServiceAdapter(getActivity(), servicesList, R.layout.employee_selector, new AdminServiceAdapter.OnItemClickListener() {
			@Override public void onItemClick(PTService item, int delet, String errorMessage) {
				// -1 reports a successful deletion and -2 a failure carrying errorMessage; any
				// other value opens the editor for the tapped service.
				if (delet == -1){
	    			appHelpers.showSnackBar(view, getResources().getString(R.string.service_deleted));
				} else if (delet == -2){
					// errorMessage is looked up as a string resource name; when none matches,
					// getIdentifier returns 0 and the raw text is shown.
					int resID = getActivity().getResources().getIdentifier(errorMessage , "string", getActivity().getPackageName());
	  				appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), resID != 0 ? getResources().getString(resID) : errorMessage, "error", false);
				}else{
					Bundle extra = new Bundle();
					extra.putString("title", getActivity().getResources().getString(R.string.edit_service));
					extra.putSerializable("service_data", item);		
					((MyApp) getActivity()).openFragment("EditServiceFragment",true,extra);
					
					
				}
			}
		} );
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
                int offset = recyclerView.computeVerticalScrollOffset();
                if(offset==0){
                	hideShade();	
                }else{
                	displayShade();
                }
            }
        });
		
		( (MyApp) getActivity()).closePB();	
		
	}
	
	

	
	/**
	 * Adds nothing beyond the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
    
    @Override
    public void onDetach() {
    	// Undoes onCreateView's chrome: the label is hidden, the option menu comes back and the
    	// add item is hidden.
    	super.onDetach();
		( (MyApp) getActivity()).hideFinalLabel();	
		( (MyApp) getActivity()).showOptionMenu();
		( (MyApp) getActivity()).mAdd.setVisible(false);
	}
 

    
	
    @Override
    public void sendResponse(int what, Object obj) {	
		( (MyApp) getActivity()).closePB();	
		// Replies with any other code, such as 0, only close the progress indicator and show
		// nothing.
		if (what == GET_SERVICES){
			try {
				JSONArray resp = new JSONArray(obj.toString());
				// An empty array leaves the list as it was, so the earlier adapter stays in place,
				// or none on a first load.
				if (resp.length() == 0) {
					( (MyApp) getActivity()).closePB();	
				}else{
					fillList(resp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


}
