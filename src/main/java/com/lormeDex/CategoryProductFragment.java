/*
 * Lists the shop's product categories in the admin screen and lets the user add, edit or be told
 * about deletion of a category. onCreateView sets up the host MyApp toolbar and add button, then
 * either asks shopManager for the categories or redraws the list already held. The server answer
 * comes back through getResponse, which parses it and hands it to fillList to build the adapter.
 * Item callbacks from AdminCategoryAdapter use the position value to tell apart a deletion (-1),
 * an error (-2) and a plain tap that opens EditCategoryFragment.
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
import android.widget.TextView;

import com.meldeto.AdminCategoryAdapter;
import com.biz.dataManagement.CategoryObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryProductFragment extends extendAdminFragment implements
        View.OnClickListener, shopManager.OnTaskComplete {

    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<HashMap<String, Object>>();
    RecyclerView list;
    AdminCategoryAdapter adapter = null;
    ArrayList<CategoryObject> categoryList;
    /**
     * Must match the requestType that shopManager passes back to getResponse for the category
     * request.
     */
    private static final int GET_CATEGORY = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.menu_label_141));
        ((MyApp) getActivity()).hideOptionMenu();
        ((MyApp) getActivity()).showFAB();
        setSpaceHeight();
        ((MyApp) getActivity()).mAdd.setVisible(true);
        Drawable add = ((MyApp) getActivity()).mAdd.getIcon();
        if (add != null) {
            // mutate gives this icon its own drawable state, so the colour filter does not tint
            // other users of the same resource.
            add = add.mutate();
            add.setColorFilter(ContextCompat.getColor(getActivity(), R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp) getActivity()).mAdd.setIcon(add);
        }
        ((MyApp) getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // An empty CategoryObject tells EditCategoryFragment to create a new category
                // rather than edit one.
                CategoryObject category = new CategoryObject();
                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.add_category));
                bundle.putSerializable("category_data", category);
                ((MyApp) getActivity()).openFragment("EditCategoryFragment", true, bundle);
                return false;
            }
        });

        list = (RecyclerView) view.findViewById(R.id.listBtnList);
        // A fresh request is also made when the host reports a saved form, so edits made elsewhere
        // are shown.
        if (categoryList == null || ((MyApp) getActivity()).formeSaved) {
            ((MyApp) getActivity()).showPB("");
            shopManager shopManager = new shopManager(getActivity(), this);
            shopManager.getCategoriesFromServer();
        } else {
            fillList(null);
        }

        return view;
    }

    /**
     * With a non-null array the held categoryList is replaced by the parsed one; with null the
     * current categoryList is shown as is.
     */
    private void fillList(JSONArray array) {

        if (array != null)
            categoryList = shopManager.getCategories(array);
        adapter = new AdminCategoryAdapter(getActivity(), categoryList, R.layout.employee_selector, new AdminCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CategoryObject data, int position, String msg) {
                // After a deletion only the empty-state message is rechecked and a snackbar is
                // shown; the list itself is not reloaded here.
                if (position == -1) {
                    displayNoListData();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.category_deleted));

                } else if (position == -2) {
                    // -2 means msg carries the name of a string resource with the error text. If
                    // the name is unknown, getIdentifier returns 0 and the raw message is shown.
                    int resId = getActivity().getResources().getIdentifier(msg, "string", getActivity().getPackageName());
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), resId != 0 ? getResources().getString(resId) : msg, "error", false);
                }
                else {
                    // Any other position is a tap on a row, which opens the editor with that row's
                    // data.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getActivity().getResources().getString(R.string.edit_category));
                    bundle.putSerializable("category_data", data);
                    ((MyApp) getActivity()).openFragment("EditCategoryFragment", true, bundle);
                }
            }
        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The shade is hidden only when the list is scrolled to the very top and shown at
                // any other offset.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    hideShade();
                } else {
                    displayShade();
                }
            }
        });
        displayNoListData();
        ((MyApp) getActivity()).closePB();
    }

    /**
     * Looks up the empty-state view in the activity, not this fragment's view; exceptions such as
     * a null list are ignored.
     */
    private void displayNoListData() {
        try {
            if (categoryList.size() == 0) {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_category));
            } else {
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) getActivity()).mAdd.setVisible(false);

    }

    @Override
    public void getResponse(int requestType, Object result) {
        ((MyApp) getActivity()).closePB();

        // A JSONException is only printed, so the list is not drawn, though the progress bar was
        // already closed above.
        if (requestType == GET_CATEGORY) {
            try {
                fillList(new JSONArray(result.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
