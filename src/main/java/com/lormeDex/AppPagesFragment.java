/*
 * Shows the app's modules as a two-column grid that the admin can reorder by dragging and tap to
 * edit. onCreateView builds appPagesList from the host activity's module data. fillList wires that
 * list into an adapter on the DragListView. A drop that changes position passes the new order to
 * appManager and writes the list back into the shared appData. appPagesList and canDrag are
 * fields, so they outlive a recreated view, and a later view can reuse the earlier list. Tapping a
 * page opens AppPageFragment with the module serialized to JSON.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldeto.AdminAppPagesAdapter;
import com.biz.dataManagement.PTBizModData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.models.adminManager;
import com.models.appManager;
import com.talnonor.R;
import com.woxthebox.draglistview.DragListView;

import devTools.appHelpers;

import java.util.ArrayList;

public class AppPagesFragment extends extendAdminFragment implements View.OnClickListener, appManager.OnTaskComplete {
    DragListView list;
    AdminAppPagesAdapter adapter = null;
    ArrayList<PTBizModData> appPagesList;
    /**
     * Set to false as soon as one module is hidden by permission, then handed to the adapter in
     * fillList; nothing in this class sets it back to true.
     */
    boolean canDrag = true;
    appManager manager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_drag_fragment, parent, false);
        super.onCreateView(inflater, parent, savedInstanceState);
        if (getActivity() != null) {
            ((MyApp) getActivity()).setInnerFragmetUI(false, true);
            ((MyApp) getActivity()).showFinalLabel(getString(R.string.app_pages));
            ((MyApp) getActivity()).hideOptionMenu();
            ((MyApp) getActivity()).showFAB();
        }
        setSpaceHeight();


        list = (DragListView) view.findViewById(R.id.listBtnList);
        // A list left from an earlier view is reused unless the host reports formeSaved. In that
        // case, or on first creation, the list is rebuilt from the current appData modules.
        if (appPagesList != null && !((MyApp) getActivity()).formeSaved)
            fillList();
        else {
            appPagesList = new ArrayList<PTBizModData>();
            // modules hidden by permission are left out and disable reordering
            for (PTBizModData mod : ((MyApp) getActivity()).appData.getModules())
                if (!adminManager.hideByPermissionModule(mod.getBiz_mod_id()))
                    appPagesList.add(mod);
                else
                    canDrag = false;
            fillList();
        }

        return view;
    }

    private void fillList() {
        // A tapped module is serialized with Gson and passed under element_data, with the
        // create_content string as the title of the opened fragment.
        adapter = new AdminAppPagesAdapter(getActivity(), appPagesList, R.id.dragImage, false, new AdminAppPagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTBizModData data, int position, String name) {
                String modData = new Gson().toJson(data, new TypeToken<PTBizModData>() {
                }.getType());
                Bundle cardData = new Bundle();
                cardData.putString("title", getResources().getString(R.string.create_content));
                cardData.putString("element_data", modData);
                ((MyApp) getActivity()).openFragment("AppPageFragment", true, cardData);
            }
        });
        if (getActivity() != null) {
            // manager is only created when an activity is attached; the drop handler below uses
            // it, and its callbacks arrive through getResponse.
            manager = new appManager(getActivity(), ((MyApp) getActivity()).appData, this);
            adapter.appData = ((MyApp) getActivity()).appData;
        }

        adapter.canDrag = this.canDrag;

        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        list.setAdapter(adapter, false);
        list.setCanDragHorizontally(true);
        list.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                // adapter.dragMode is true from the start of a drag until the drop.
                adapter.dragMode = true;
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                adapter.dragMode = false;
                // Dropping an item back where it started does nothing. Otherwise, when online,
                // appPagesList (the same list given to the adapter) goes to manager.orderAppPages
                // and becomes appData's module list. When offline, only an error toast is shown.
                if (fromPosition != toPosition) {
                    if (appHelpers.isOnline(getContext())) {
                        manager.orderAppPages(appPagesList);
                        ((MyApp) getActivity()).appData.setModules(appPagesList);
                    } else
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                }

            }
        });

        list.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
                super.onScrolled(recyclerView, deltaX, deltaY);
                // An offset of 0 means the grid is scrolled to the very top, so the shade is
                // hidden; any other offset shows it.
                if (recyclerView.computeVerticalScrollOffset() == 0)
                    hideShade();
                else
                    displayShade();
            }

        });

        // The top padding of 30dp and bottom padding of 50dp, with clipToPadding off, let the
        // first and last cells scroll into the padded area instead of being cut at its edge.
        list.getRecyclerView().setPadding(0, appHelpers.convertDpToPx(30), 0, appHelpers.convertDpToPx(50));
        list.getRecyclerView().setClipToPadding(false);

    }

    @Override
    public void getResponse(int responseCode, Object data) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Leaving this screen restores the host's option menu and removes the title label set in
        // onCreateView.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
    }

}
