/*
 * An admin screen that lists products, edits or adds them, and narrows the list by a search word
 * or one category chosen in a popup. Every fetch goes through a new shopManager built with this
 * fragment as its listener, and the answer comes back in getResponse with a request identifier
 * that picks a fill method. The fields productsList, adapter, lastSearchString and selected_id are
 * shared by search, filter and paging, so each later request keeps the current query and category.
 * fillList must have built the adapter before fillListSearch or fillListLoadMore run, since both
 * use it.
 */
package com.lormeDex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldeto.ProductsAdapter;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTProductObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.GRadioGroup;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives server answers through shopManager.OnTaskComplete, so each request started here ends in
 * getResponse on this instance.
 */
public class ProductsFragment extends extendAdminFragment implements View.OnClickListener, shopManager.OnTaskComplete{

    RecyclerView list;
    /**
     * Request identifiers compared in getResponse; the same constants are passed with searches and
     * paging so their answers go to the right fill method.
     */
    static int GET_PRODUCTS=1;
    static int GET_CATEGORY=8;
    static int LOAD_MORE_PRODUCTS=14;
    static int SEARCH_PRODUCTS=15;
    /**
     * Products now shown and shared with the adapter. A full load or a search replaces it, paging
     * appends to it, and while a page loads it ends with a null entry.
     */
    ArrayList<PTProductObject> productsList;
    /**
     * Holds only the newest page until its items are copied into productsList.
     */
    ArrayList<PTProductObject> productsListNew;

    ProductsAdapter adapter=null;
    /**
     * Search word of the last callSearch, resent with every load-more so later pages match the
     * same query.
     */
    String lastSearchString="";
    /**
     * Kept across view re-creation so onCreateView can show the search box again when a search was
     * active.
     */
    boolean searchIsOpen=false;
    ScrollView filterCtegoryScroll;
    LinearLayout categoryData;

    GRadioGroup gr;

    /**
     * Category id of the active filter; empty means no category filter. The type is copied into
     * the popup group so it can show the earlier choice.
     */
    String selected_id="";
    String selected_type="";
    String selected_value="";

    public ProductsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inherited view field is set before the super call, so the base class and the later
        // lookups of list and toast layouts use this layout.
        this.view = inflater.inflate(R.layout.admin_preview_list_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.products));
        ((MyApp)getActivity()).hideOptionMenu();
        ((MyApp)getActivity()).setIconColor(((MyApp)getActivity()).mSearch, R.color.adminBlueDark);
        ((MyApp)getActivity()).setIconColor(((MyApp)getActivity()).mFilter, R.color.adminBlueDark);
        ((MyApp)getActivity()).showFAB();
        setSpaceHeight();

        ((MyApp)getActivity()).mAdd.setVisible(true);
        Drawable addIcon = ((MyApp)getActivity()).mAdd.getIcon();

        if(addIcon !=null){
            // mutate gives this icon its own state, so the tint does not spread to other drawables
            // that share the same resource.
            Drawable wraper= addIcon.mutate();
            wraper.setColorFilter(ContextCompat.getColor(getActivity() ,R.color.adminBlueDark), PorterDuff.Mode.MULTIPLY);
            ((MyApp)getActivity()).mAdd.setIcon(wraper);
        }

        ((MyApp)getActivity()).mAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // A blank product with record id "0" and a currency discount type opens the editor
                // in add mode, while the list click at the edit path passes an existing product.
                PTProductObject prodData=new PTProductObject();
                prodData.setDiscountType("currency");
                prodData.setRecordId("0");
                Bundle bundle = new Bundle();
                bundle.putString("title", getActivity().getResources().getString(R.string.add_product));
                bundle.putSerializable("product_data", prodData);
                ((MyApp)getActivity()).openFragment("ProductFragment",true, bundle);
                return false;
            }
        });

        list=(RecyclerView)view.findViewById(R.id.listBtnList);


        // Returning to the fragment reuses the product list held in the field unless the
        // activity's formeSaved flag is set; fillList(null) keeps that list and only rebuilds the
        // adapter.
        if(productsList!=null && !((MyApp)getActivity()).formeSaved){
            fillList(null);

        }else{
            ((MyApp)getActivity()).showPB("");
            shopManager smanager = new shopManager(getActivity(), this);
            // The first load starts at offset 0 with no search word and no category.
            smanager.getProductsFromServer(0,"","");
        }


        ((MyApp)getActivity()).searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query is combined with the active category filter, so searching does
                // not drop the chosen category.
                callSearch(query,selected_id);
                searchIsOpen=true;
                ((MyApp)getActivity()).searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone sends no request; only a submit does.
                return true;
            }
        });

        ((MyApp)getActivity()).searchView
                .findViewById(R.id.search_close_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MyApp)getActivity()).searchTextView.setText("");
                        ((MyApp)getActivity()).searchView.setIconified(true);
                        ((MyApp)getActivity()).searchView.setVisibility(View.GONE);
                        searchIsOpen=false;
                        // Closing the search also clears the category filter and reloads the full
                        // list from offset 0.
                        selected_id="";
                        callSearch("","");

                    }
                });

        if(searchIsOpen){
            ((MyApp)getActivity()).searchView.setVisibility(View.VISIBLE);
        }


        ((MyApp)getActivity()).mFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((MyApp)getActivity()).openBlackPopup("");
                // A new group is built each time the popup opens, seeded with the last type and id
                // so the earlier choice can be marked once the rows exist.
                gr=new GRadioGroup();
                gr.selected_type=selected_type;
                gr.selected_id=selected_id;

                LinearLayout blackContainer=(LinearLayout)getActivity().findViewById(R.id.popupData);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // With attachToRoot true, inflate returns the container itself, so the later
                // lookups search the whole popup content.
                LinearLayout blackLay=(LinearLayout) inflater.inflate(R.layout.admin_popup_category_filter, blackContainer, true);
                LinearLayout mainWrapper = (LinearLayout)blackLay.findViewById(R.id.mainWrapper);
                LinearLayout space = (LinearLayout)blackLay.findViewById(R.id.space);

                View categoryHeaderLayout = blackLay.findViewById(R.id.categoryHeaderLayout);
                categoryHeaderLayout.setBackgroundColor(ContextCompat.getColor(getActivity() ,R.color.adminBlueDark));

                TextView clearAllButton = (TextView)blackLay.findViewById(R.id.clearAllButton);
                clearAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gr.uncheckAll();
                    }
                });


                // Kept in fields because fillCategoryFilter runs later, from getResponse, and adds
                // its rows to categoryData.
                categoryData = (LinearLayout)blackLay.findViewById(R.id.categoryData);
                filterCtegoryScroll = (ScrollView)blackLay.findViewById(R.id.filterCtegoryScroll);

                ((MyApp)getActivity()).showPB("");
                shopManager smanager = new shopManager(getActivity(), ProductsFragment.this);
                // The answer arrives in getResponse as GET_CATEGORY, and the rows are built only
                // then, so the popup is empty until it does.
                smanager.getCategoriesFromServer();

                ((ImageView)getActivity().findViewById(R.id.btnOkPopUp)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selected button's tag is the list built in fillCategoryFilter: index
                        // 0 holds the type ("3" for categories), index 1 the PTComboElement with
                        // id and name.
                        RadioButton p=gr.getSelectedRb();
                        if(p!=null){
                            ArrayList tag=(ArrayList)p.getTag();
                            selected_type=tag.get(0).toString();
                            selected_id=((PTComboElement)tag.get(1)).getId();
                            selected_value=((PTComboElement)tag.get(1)).getValue();
                            // Applying a category sends an empty search word, so a typed query is
                            // replaced by the category filter alone.
                            callSearch("",selected_id);
                            ((MyApp)getActivity()).closePopUp();

                        }else{
                            // With no button chosen the filter is cleared and the full list is
                            // reloaded.
                            selected_id="";
                            callSearch("",selected_id);
                            ((MyApp)getActivity()).closePopUp();
                        }

                    }
                });


                return false;
            }
        });


        return this.view;
    }

    /**
     * Every search restarts at offset 0 and stores the word in lastSearchString, which load-more
     * resends; the answer comes back as SEARCH_PRODUCTS.
     */
    private void callSearch(String searchWord,String filterId){
        ((MyApp)getActivity()).showPB("");
        shopManager smanager = new shopManager(getActivity(), this);
        lastSearchString=searchWord;
        smanager.getProductsFromServer(0,searchWord,SEARCH_PRODUCTS,filterId);
    }

    /**
     * Turns the category JSON into combo elements, with the numeric id made a string, then adds
     * one radio row per category to the popup and registers each button with the group.
     */
    private void fillCategoryFilter(JSONArray respData){
        ArrayList<PTComboElement> categoryList = new ArrayList<PTComboElement>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if(respData!=null){
            ArrayList<CategoryObject> themeList=shopManager.getCategories(respData);
            for(CategoryObject themeObj:themeList){
                PTComboElement op=new PTComboElement();
                op.setValue(themeObj.getName());
                op.setId(themeObj.getId()+"");
                categoryList.add(op);
            }
        }

        for(PTComboElement p:categoryList){
            LinearLayout elementLayout=(LinearLayout) inflater.inflate(R.layout.admin_popup_theme_filter_element, categoryData, false);
            TextView filterText=(TextView)elementLayout.findViewById(R.id.filterText);
            filterText.setText(p.getValue());
            RadioButton radion=(RadioButton)elementLayout.findViewById(R.id.radioFilter);
            // This two-item tag is what the popup's OK handler reads back to set selected_type,
            // selected_id and selected_value.
            ArrayList lastSel = new ArrayList();
            lastSel.add("3");
            lastSel.add(p);
            radion.setTag(lastSel);
            gr.addRadioButton(radion);
            categoryData.addView(elementLayout);
        }
        // The empty label here is driven by productsList, not by the number of categories.
        showHideNoSearch();
        ((MyApp)getActivity()).closePB();
    }

    /**
     * A null response keeps the current productsList; either way a new adapter is built with the
     * click and load-more callbacks and set on the list.
     */
    private void fillList(JSONArray respData){
        if(respData!=null){
            productsList=shopManager.getProductsFromJson(respData);
        }

        adapter = new ProductsAdapter(getActivity(), productsList,R.layout.products_admin_selector,new ProductsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTProductObject prodObj, int position,String errorToastMessage) {
                // The adapter signals with the position: -1 after a delete, -2 with an error
                // message, and any other value means a product was tapped for editing.
                if(position==-1){
                    displayNoListData();
                    appHelpers.showSnackBar(view, getResources().getString(R.string.product_deleted));
                }else if(position==-2) {

                    // errorToastMessage is the name of a string resource, looked up at runtime in
                    // this package; an unknown name gives 0 and the raw message is shown then.
                    int resID = getActivity().getResources().getIdentifier(errorToastMessage, "string", getActivity().getPackageName());
                    appHelpers.mess(
                            getActivity(),
                            (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            resID != 0 ? getResources().getString(resID) : errorToastMessage,
                            "error",
                            false
                    );
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.edit_product));
                    bundle.putSerializable("product_data", prodObj);
                    ((MyApp)getActivity()).openFragment("ProductFragment",true, bundle);
                }

            }
        },list,new ProductsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is added as the loading row, and size - 1 is then the count of real
                // items, so with 20 products the list grows to 21 and the next page is asked from
                // offset 20.
                productsList.add(null);
                adapter.notifyItemInserted(productsList.size() - 1);
                shopManager smanager = new shopManager(getActivity(), ProductsFragment.this);
                smanager.getProductsFromServer(productsList.size()-1,lastSearchString,LOAD_MORE_PRODUCTS,selected_id);
            }
        });

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The shade is shown whenever the list is scrolled away from its top and hidden at
                // offset 0.
                int offset = recyclerView.computeVerticalScrollOffset();
                if(offset==0){
                    hideShade();
                }else{
                    displayShade();
                }
            }
        });

        // Chooses between the list and the no-products label once the adapter is in place.
        displayNoListData();
        ((MyApp)getActivity()).closePB();
    }

    /**
     * Appends one page from a load-more answer to the list already shown.
     */
    private void fillListLoadMore(JSONArray respData){

        // Removes the null loading row first; after removal the size equals that row's old index,
        // so 21 items become 20 and position 20 is reported removed.
        productsList.remove(productsList.size() - 1);
        adapter.notifyItemRemoved(productsList.size());

        if(respData!=null){
            productsListNew=shopManager.getProductsFromJson(respData);
            for(PTProductObject o:productsListNew){
                productsList.add(o);
            }

            // Clearing isLoading lets the adapter ask for the next page again.
            adapter.notifyDataSetChanged();
            adapter.isLoading = false;
        }
    }

    /**
     * Replaces the list with the search answer and hands it to the existing adapter, so the
     * adapter from fillList must already exist.
     */
    private void fillListSearch(JSONArray respData){

        if(respData!=null){
            productsList=shopManager.getProductsFromJson(respData);
            adapter.updateList(productsList);
        }
        showHideNoSearch();

    }

    /**
     * Shows the no-products text when the list is empty and hides the label otherwise; any
     * exception leaves the label as it was.
     */
    private void displayNoListData(){
        try{
            if(productsList.size()==0){
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.no_products));

            }else{

                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);

            }
        }catch (Exception e){}
    }

    /**
     * Same empty check as displayNoListData but with a different string resource, used after
     * searches and category loads.
     */
    private void showHideNoSearch(){
        try{
            if(productsList.size()==0){
                ((TextView) getActivity().findViewById(R.id.noSearchResult)).setText(getResources().getString(R.string.menu_label_49));
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
            }else{
                getActivity().findViewById(R.id.noSearchResult).setVisibility(View.GONE);
            }
        }catch (Exception e){}
    }


    /**
     * Hides the search box and the filter and search items while the fragment is paused; onResume
     * shows the two items again.
     */
    @Override
    public void onPause() {
        ((MyApp)getActivity()).searchView.setVisibility(View.GONE);
        ((MyApp)getActivity()).mFilter.setVisible(false);
        ((MyApp)getActivity()).mSearch.setVisible(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        ((MyApp)getActivity()).mFilter.setVisible(true);
        ((MyApp)getActivity()).mSearch.setVisible(true);
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).showOptionMenu();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ((MyApp)getActivity()).mFilter.setVisible(false);
        ((MyApp)getActivity()).mSearch.setVisible(false);
        ((MyApp) getActivity()).closeSearchView(true);
    }

    /**
     * Closes the progress bar, then parses the answer's string form as a JSON array and dispatches
     * on the identifier; a JSONException is only printed, so the screen keeps its previous
     * content.
     */
    @Override
    public void getResponse(int identifier, Object respObj) {
        ((MyApp)getActivity()).closePB();

        if(identifier==GET_PRODUCTS){
            try {
                fillList(new JSONArray(respObj.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(identifier==LOAD_MORE_PRODUCTS){
            try {
                fillListLoadMore(new JSONArray(respObj.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if(identifier==SEARCH_PRODUCTS){
            try {
                fillListSearch(new JSONArray(respObj.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(identifier==GET_CATEGORY){
            try {
                JSONArray respArr=new JSONArray(respObj.toString());
                // An empty category array adds no rows and only closes the progress bar.
                if(respArr.length()==0){
                    ((MyApp)getActivity()).closePB();
                }else{
                    fillCategoryFilter(respArr);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
