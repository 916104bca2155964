/*
 * Shows shop products in a RecyclerView, where a null list entry stands for a loading row, and
 * asks for more data when scrolling nears the end. Each product row shows its name, price,
 * discount, category count, image and hidden/featured badges, and offers edit, category linking
 * and an options popup. Popup actions record the row in the last* fields, show a progress bar and
 * start a shopManager request. getResponse, the request callback, reads those fields to change or
 * remove that row and then reports to OnItemClickListener. A second action started before the
 * first response arrives overwrites those fields.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTProductObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements shopManager.OnTaskComplete {

    // Task ids that getResponse compares with the taskId it receives, to tell which request has
    // finished.
    private static final int HIDE_PRODUCT = 2;
    private static final int SET_FEATURED = 3;
    private static final int DELETE_PRODUCT = 4;
    LayoutInflater inflater;
    // Set to true when a load-more request fires and never set back to false here, so no further
    // request fires until code outside the adapter clears it.
    public boolean isLoading;
    public boolean isScrolling;
    // getItemViewType returns VIEW_TYPE_LOADING for null entries in productsList and
    // VIEW_TYPE_ITEM for all others.
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private final OnItemClickListener listener;
    private ArrayList<PTProductObject> productsList = new ArrayList<>();
    public boolean activitySwitchFlag = false;
    private Activity activity;
    private int layoutID;
    private myImageLoader imageLoader;
    // How many rows may remain past the last visible one before onLoadMore fires.
    private int visibleThreshold = 2;
    // Both are refreshed from the layout manager on every scroll event.
    private int lastVisibleItem, totalItemCount;
    // Starts null and is cached from mRecyclerView on the first scroll event.
    private LinearLayoutManager linearLayoutManager;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView mRecyclerView;
    // Row state for the request in flight: lastLayout and lastMenuItem are used only by the hide
    // and featured branches of getResponse, lastPosition and lastItem also by delete.
    private View lastLayout;
    private int lastPosition;
    private MenuItem lastMenuItem;
    private PTProductObject lastItem;

    public ProductsAdapter(Activity activity, ArrayList<PTProductObject> productsList, int layoutID,
                           final OnItemClickListener listener,
                           RecyclerView mRecyclerView, OnLoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.productsList = productsList;
        this.layoutID = layoutID;
        this.listener = listener;

        this.imageLoader = new myImageLoader(activity);

        this.loadMoreListener = loadMoreListener;

        this.mRecyclerView = mRecyclerView;
        // The first scroll event only caches the layout manager in the else branch, so the
        // threshold check starts from the second event.
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (linearLayoutManager != null) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Example: with 10 items, last visible position 8 and threshold 2, 10 <= 8 + 2
                    // holds, so onLoadMore runs once and isLoading blocks repeats.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                } else {
                    // The cast throws unless the RecyclerView uses a LinearLayoutManager or a
                    // subclass of it.
                    linearLayoutManager = (LinearLayoutManager) ProductsAdapter.this.mRecyclerView.getLayoutManager();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Product rows use the layout id given to the constructor, and the loading row uses a
        // fixed layout.
        if (viewType == VIEW_TYPE_ITEM) {
            inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(layoutID, parent, false);

            return new MyHolder(view);

        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);

            return new LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The holder type decides the binding: product rows get the item, listener and adapter
        // position, and loading rows only start their indeterminate spinner.
        if (holder instanceof MyHolder) {
            final PTProductObject item = productsList.get(position);

            ((MyHolder) holder).bindList(item, listener, position);

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return productsList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void getResponse(int taskId, Object response) {
        // The progress bar is closed before the response is parsed, so it also closes when parsing
        // fails.
        if (taskId == DELETE_PRODUCT) {

            // close progress activity_progress bar
            ((MyApp) activity).closePB();

            try {

                // get JSON response
                JSONObject respond = new JSONObject(response.toString());
                // getString throws JSONException if "result" is missing. The catch below only
                // prints it, so the listener is then not called.
                String result = respond.getString("result");

                if (result.equals("1")) {
                    // Removes the entry by the position captured when the row was bound, then
                    // rebinds every row.
                    productsList.remove(lastPosition);
                    notifyDataSetChanged();
                    // Code -1 with an empty string reports a successful delete. Code -2 carries
                    // the server's message.
                    listener.onItemClick(lastItem, -1, "");
                } else {
                    listener.onItemClick(lastItem, -2, respond.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (taskId == HIDE_PRODUCT) {

            // close progress activity_progress bar
            ((MyApp) activity).closePB();

            // Flips the local visible flag without reading the response, so the row takes the
            // state that was requested.
            productsList.get(lastPosition).setVisible(!productsList.get(lastPosition).isVisible());

            // After the flip, lastLayout is hidden when the product is visible, and the stored
            // menu item's title is set to the next action offered.
            if (productsList.get(lastPosition).isVisible()) {
                lastLayout.setVisibility(View.GONE);
                lastMenuItem.setTitle(activity.getResources().getString(R.string.set_invisible));
            } else {
                lastLayout.setVisibility(View.VISIBLE);
                lastMenuItem.setTitle(activity.getResources().getString(R.string.set_visible));
            }

            // Rebinding every row makes bindList reset the badges from the model.
            notifyDataSetChanged();
        }

        if (taskId == SET_FEATURED) {

            // close progress activity_progress bar
            ((MyApp) activity).closePB();

            // Flips the local featured flag without reading the response, as in the hide branch.
            productsList.get(lastPosition).setFeatured(!productsList.get(lastPosition).isFeatured());

            if (productsList.get(lastPosition).isFeatured()) {
                lastLayout.setVisibility(View.GONE);
                lastMenuItem.setTitle(activity.getResources().getString(R.string.remove_from_featured));
            } else {
                lastLayout.setVisibility(View.VISIBLE);
                lastMenuItem.setTitle(activity.getResources().getString(R.string.add_to_featured));
            }

            notifyDataSetChanged();
        }
    }

    // Keeps the passed list itself, so later changes the caller makes to it show up at the next
    // rebind.
    public void updateList(ArrayList<PTProductObject> list) {
        productsList = list;
        notifyDataSetChanged();
    }

    // deleteCode is the row position with selection "edit" for the edit button, -1 after a delete
    // succeeds, and -2 with the server message after it fails.
    public interface OnItemClickListener {
        void onItemClick(PTProductObject item, int deleteCode, String selection);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    // Holds the views of one product row. bindList runs on every bind, so listeners and
    // visibilities are set again each time a recycled view is reused.
    class MyHolder extends RecyclerView.ViewHolder {

        TextView productName;
        TextView productPrice;
        TextView productDiscountPrice;
        TextView connectedToCategory;
        ImageView prodImage;
        ImageView ic_pencil;
        ImageView textViewOptions;
        ImageView invisibleIcon;
        ImageView ic_connect;
        LinearLayout invisibleLayout;
        RelativeLayout featuredWrapper;
        LinearLayout btnEditProduct;
        LinearLayout btnConnectCategory;

        public int pos;

        MyHolder(View itemView) {
            super(itemView);

            this.productName = (TextView) itemView.findViewById(R.id.productName);
            this.productPrice = (TextView) itemView.findViewById(R.id.productPrice);
            this.connectedToCategory = (TextView) itemView.findViewById(R.id.connectedToCategory);
            this.productDiscountPrice = (TextView) itemView.findViewById(R.id.productDiscountPrice);
            this.prodImage = (ImageView) itemView.findViewById(R.id.prodImage);
            this.textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
            this.invisibleIcon = (ImageView) itemView.findViewById(R.id.invisibleIcon);
            this.ic_connect = (ImageView) itemView.findViewById(R.id.ic_connect);
            this.ic_pencil = (ImageView) itemView.findViewById(R.id.ic_pencil);
            this.btnEditProduct = (LinearLayout) itemView.findViewById(R.id.btnEditProduct);
            this.btnConnectCategory = (LinearLayout) itemView.findViewById(R.id.btnConnectCategory);
            this.invisibleLayout = (LinearLayout) itemView.findViewById(R.id.invisibleLayout);
            this.featuredWrapper = (RelativeLayout) itemView.findViewById(R.id.featuredWrapper);

        }

        /**
         * The listeners close over this item and position, so each rebind replaces the listeners
         * from the view's previous item.
         */
        void bindList(final PTProductObject item, final OnItemClickListener listener, final int position) {

            btnEditProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, position, "edit");
                }
            });

            // Opens the category fragment with the same bundle the popup's connect entry builds.
            btnConnectCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle msg = new Bundle();
                    msg.putString("title", activity.getResources().getString(R.string.connect_category));
                    msg.putSerializable("product_data", item);
                    ((MyApp) activity).openFragment("ProductCategoryFragment", true, msg);
                }
            });

            productName.setText(item.getProductName());
            productPrice.setText(String.format("%s%s",
                    item.getCurrency_symbol(), item.getPrice()));

            String category;
            // The count is compared as a string: "1" picks the singular label and any other value,
            // such as "3", picks the other label. A null count throws a NullPointerException.
            if (item.getCategoriesCount().equals("1")) {
                category = activity.getResources().getString(R.string.category).toLowerCase();
            } else {
                category = activity.getResources().getString(R.string.menu_label_141).toLowerCase();
            }

            // Example: a count of "3" gives the "in" string, then "3", then the lower-cased label,
            // separated by spaces.
            connectedToCategory.setText(String.format("%s %s %s", activity.getResources().getString(R.string.in),
                    item.getCategoriesCount(), category));

            if (item.isHasDiscount()) {
                productDiscountPrice.setText(String.format("%s%s",
                        item.getCurrency_symbol(), item.getOriginalPrice()));
                // OR-ing into the existing paint flags adds the strike-through and keeps any other
                // flags.
                productDiscountPrice.setPaintFlags(productDiscountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                productDiscountPrice.setVisibility(View.VISIBLE);
            } else {
                // The strike-through flag stays set on a recycled view, but GONE hides it until a
                // discounted item shows the view again.
                productDiscountPrice.setVisibility(View.GONE);
            }

            try {
                // A null URL throws here, and the catch below only logs it, leaving the previous
                // image in a recycled view.
                if (!item.getProductImageUrl().isEmpty()) {
                    prodImage.setTag(item.getProductImageUrl());

                    imageLoader.DisplayLiveImage(item.getProductImageUrl(),
                            activity, prodImage, 150, 100);
                } else {
                    prodImage.setImageResource(R.drawable.gallery_placeholder);
                }

            } catch (Exception e) {
                // Logs only when the exception has a message.
                if (e.getMessage() != null) Log.e("error", e.getMessage());
            }

            appHelpers.changePngColor(invisibleIcon, ContextCompat.getColor(activity, R.color.adminPink));

            // The hidden badge shows only for products that are not visible, and the featured
            // wrapper only for featured ones.
            if (item.isVisible()) {
                invisibleLayout.setVisibility(View.GONE);
            } else {
                invisibleLayout.setVisibility(View.VISIBLE);
            }

            if (item.isFeatured()) {
                featuredWrapper.setVisibility(View.VISIBLE);
            } else {
                featuredWrapper.setVisibility(View.GONE);
            }

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A new popup is built on every tap, so its titles follow the item's state at
                    // that moment.
                    final PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.product_actions);

                    // Entries 1 and 2 of the inflated menu get titles naming the action each will
                    // perform.
                    if (item.isVisible()) {
                        popup.getMenu().getItem(1).setTitle(activity.getResources().getString(R.string.set_invisible));
                    } else {
                        popup.getMenu().getItem(1).setTitle(activity.getResources().getString(R.string.set_visible));
                    }

                    if (item.isFeatured()) {
                        popup.getMenu().getItem(2).setTitle(activity.getResources().getString(R.string.remove_from_featured));
                    } else {
                        popup.getMenu().getItem(2).setTitle(activity.getResources().getString(R.string.add_to_featured));
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item1) {

                            // create shop controller
                            final shopManager manager = new shopManager(activity, ProductsAdapter.this);

                            switch (item1.getItemId()) {
                                case R.id.menuVisible:
                                    // These fields must be set before the request starts, because
                                    // getResponse uses them to find the row.
                                    lastItem = item;
                                    lastPosition = position;
                                    lastLayout = invisibleLayout;
                                    lastMenuItem = popup.getMenu().getItem(0);
                                    // show activity_progress bar
                                    ((MyApp) activity).showPB("");
                                    // Sends the requested new state: "0" when the product is
                                    // visible now and "1" when it is hidden.
                                    manager.hideProduct(item.getRecordId(), item.isVisible() ? "0" : "1");
                                    break;
                                case R.id.menuFeatured:
                                    lastItem = item;
                                    lastPosition = position;
                                    lastLayout = featuredWrapper;
                                    lastMenuItem = popup.getMenu().getItem(1);
                                    // show activity_progress bar
                                    ((MyApp) activity).showPB("");
                                    // Only the record id is sent, so the new featured state is not
                                    // passed with the request.
                                    manager.setUnsetFeatured(item.getRecordId());
                                    break;
                                case R.id.menuConnect:
                                    Bundle msg = new Bundle();
                                    msg.putString("title", activity.getResources().getString(R.string.connect_category));
                                    msg.putSerializable("product_data", item);
                                    ((MyApp) activity).openFragment("ProductCategoryFragment", true, msg);
                                    break;
                                case R.id.menuDelete:
                                    // The row fields and the request are set only when the user
                                    // confirms. Declining closes the dialog and changes nothing.
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_product))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_product))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    lastItem = item;
                                                    lastPosition = position;

                                                    // show activity_progress bar
                                                    ((MyApp) activity).showPB("");
                                                    new shopManager(activity, ProductsAdapter.this).deleteProduct(item.getRecordId());
                                                }
                                            })
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                            }
                            return false;
                        }
                    });

                    // Shows the popup's menu through MenuPopupHelper so icons are forced visible.
                    // The cast requires the support PopupMenu's menu to be a MenuBuilder.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });

            appHelpers.changePngColor(ic_pencil, ContextCompat.getColor(activity, R.color.adminBlueDark));
            appHelpers.changePngColor(ic_connect, ContextCompat.getColor(activity, R.color.adminBlueDark));

        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        /**
         * Binding only sets the bar to indeterminate.
         */
        LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }
}
