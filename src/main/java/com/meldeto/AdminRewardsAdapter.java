/*
 * Shows an admin list of loyalty reward cards in a RecyclerView, drawing each row's text, image
 * and expired or hidden overlay from a PTLoyaltyObject. Each row's options menu starts a
 * visibility toggle, or a delete after confirmation, through rewardManager, with this adapter
 * registered as the callback. Before each request the row's item, position, overlay view and menu
 * item are saved in the last* fields. getResponse reads those fields when the result arrives, so a
 * later request overwrites what an earlier one saved. Row taps and delete outcomes reach the
 * caller through OnItemClickListener, with the position argument carrying status codes.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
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
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTLoyaltyObject;
import com.models.rewardManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminRewardsAdapter extends RecyclerView.Adapter<AdminRewardsAdapter.MyHolder> implements rewardManager.OnTaskComplete {
    private Activity activity;
    // The constructor replaces this with the caller's list reference, so a row removed in
    // getResponse is also removed from the caller's list.
    private ArrayList<PTLoyaltyObject> rewardsList = new ArrayList<>();
    private int layoutID;
    private final OnItemClickListener listener;
    LayoutInflater inflater;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    // Describe the row of the most recent request; the menu handlers set them just before sending
    // and getResponse reads them back.
    private PTLoyaltyObject lastItem;
    private int lastPosition;
    private MenuItem lastMenuItem;
    private View lastLayout;
    private myImageLoader imageLoader;
    // getResponse treats request code 2 as a visibility toggle result and 3 as a delete result,
    // and ignores any other code.
    private static final int HIDE_REWARD = 2;
    private static final int DELETE_REWARD = 3;

    // pos is the row index with action "edit" when a row is tapped, -1 after a successful delete,
    // and -2 with the server's message as action when a delete is refused.
    public interface OnItemClickListener {
        void onItemClick(PTLoyaltyObject item, int pos, String action);
    }

    public AdminRewardsAdapter(Activity act, ArrayList<PTLoyaltyObject> list, int id, OnItemClickListener listener) {
        this.activity = act;
        this.rewardsList = list;
        this.layoutID = id;
        this.listener = listener;
        // One image loader is built per adapter and shared by every row it binds.
        imageLoader = new myImageLoader(activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(layoutID, parent, false);
        return new MyHolder(rootView);
    }

    @Override
    public void onBindViewHolder(MyHolder contactObjectHolder, int position) {
        // The bind-time position is captured by the row's click handlers and later saved as
        // lastPosition.
        contactObjectHolder.bindList(rewardsList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return rewardsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        TextView loyaltyDescription, loyaltyType, loyaltyExpired, overlayText;
        ImageView loyaltyImage, textViewOptions, invisibleIcon, expiredIcon, ic_pencil, presentImage;
        View masterView;
        public int pos;
        LinearLayout invisibleLayout;

        MyHolder(View view) {
            super(view);
            masterView = view;
            loyaltyDescription = view.findViewById(R.id.couponDescription);
            loyaltyType = view.findViewById(R.id.couponType);
            loyaltyExpired = view.findViewById(R.id.couponExpired);
            overlayText = view.findViewById(R.id.overlayText);
            loyaltyImage = view.findViewById(R.id.couponImage);
            textViewOptions = view.findViewById(R.id.textViewOptions);
            invisibleIcon = view.findViewById(R.id.invisibleIcon);
            expiredIcon = view.findViewById(R.id.expiredIcon);
            presentImage = view.findViewById(R.id.presentImage);
            ic_pencil = view.findViewById(R.id.ic_pencil);
            invisibleLayout = view.findViewById(R.id.invisibleLayout);
        }

        /**
         * Sets every view from the item and attaches fresh click handlers, so a recycled view
         * keeps nothing from the item it showed before.
         */
        void bindList(PTLoyaltyObject item, OnItemClickListener listener, int position) {
            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, "edit");
                }
            });
            loyaltyDescription.setText(item.getHeader());
            // Hidden here and shown again only for "gift", so a recycled view that last showed a
            // gift card does not keep the present image.
            presentImage.setVisibility(View.GONE);

            // With stamp number 10 and reward number 1, "plus" gives "10 + 1" and "discount" gives
            // "10 + 1%". "gift" gives "10 +". Any other type leaves the label text unchanged.
            switch (item.getProgram_type()) {
                case "plus":
                    loyaltyType.setText(String.format("%s + %s", item.getStamp_number(), item.getReward_number()));
                    break;
                case "discount":
                    loyaltyType.setText(String.format("%s + %s%%", item.getStamp_number(), item.getReward_number()));
                    break;
                case "gift":
                    loyaltyType.setText(String.format("%s +", item.getStamp_number()));
                    presentImage.setVisibility(View.VISIBLE);
                    break;
            }

            // An empty valid_to means no end date and shows the "unlimited" string. Otherwise a
            // date D is sent to the formatter as "D 00:00:00".
            String validTo = activity.getResources().getString(R.string.unlimited);
            if (!item.getValid_to().isEmpty()) {
                validTo = appHelpers.getFormatedDateSQL(String.format("%s 00:00:00", item.getValid_to()));
            }
            loyaltyExpired.setText(String.format("%s %s", activity.getResources().getString(R.string.expiration), validTo));
            loyaltyExpired.setTextColor(ContextCompat.getColor(activity, R.color.adminBlack));

            // An exception while loading the image is only logged, and the rest of the row still
            // binds.
            try {
                if (!item.getImage().isEmpty()) {
                    loyaltyImage.setTag(item.getImage());
                    imageLoader.DisplayLiveImage(item.getImage(), activity, loyaltyImage, 150, 100);
                } else {
                    loyaltyImage.setImageResource(R.drawable.gallery_placeholder);
                }
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }

            appHelpers.changePngColor(invisibleIcon, ContextCompat.getColor(activity, R.color.adminPink));
            appHelpers.changePngColor(expiredIcon, ContextCompat.getColor(activity, R.color.adminPink));

            // Expired takes priority over hidden: an expired card shows the overlay with the
            // expired icon even if it is also hidden. A visible card that has not expired shows no
            // overlay.
            if (item.isExpired()) {
                invisibleLayout.setVisibility(View.VISIBLE);
                expiredIcon.setVisibility(View.VISIBLE);
                invisibleIcon.setVisibility(View.GONE);
                overlayText.setText(activity.getResources().getString(R.string.menu_label_122));
            } else {
                if (item.isVisible()) {
                    invisibleLayout.setVisibility(View.GONE);
                } else {
                    expiredIcon.setVisibility(View.GONE);
                    invisibleIcon.setVisibility(View.VISIBLE);
                    overlayText.setText(activity.getResources().getString(R.string.invisible));
                    invisibleLayout.setVisibility(View.VISIBLE);
                }
            }


            // The popup is built anew on every tap, so its titles always reflect the item's
            // current visibility.
            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    //Menu Inflate
                    popup.inflate(R.menu.reward_actions);

                    // Item 0 is retitled to the opposite of the current state: a visible card
                    // offers "set invisible" and a hidden one offers "set visible".
                    if (item.isVisible()) {
                        popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_invisible));
                    } else {
                        popup.getMenu().getItem(0).setTitle(activity.getResources().getString(R.string.set_visible));
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item2) {
                            // A new rewardManager is created per menu click, with this adapter
                            // passed as the callback for its result.
                            rewardManager rm = new rewardManager(activity, AdminRewardsAdapter.this);
                            switch (item2.getItemId()) {
                                case R.id.menuVisible:
                                    // The overlay view and menu item are saved so that getResponse
                                    // can restyle this row directly when the result comes back.
                                    lastItem = item;
                                    lastPosition = position;
                                    lastLayout = invisibleLayout;
                                    lastMenuItem = popup.getMenu().getItem(0);
                                    ((MyApp) activity).showPB("");
                                    // Sends "0" for a card that is currently visible and "1" for a
                                    // hidden one.
                                    rm.hideLoyaltyCard(item.getCard_id(), item.isVisible() ? "0" : "1");
                                    break;
                                case R.id.menuDelete:
                                    // A card with active customers cannot be deleted; an error
                                    // message is shown instead and no dialog opens.
                                    if (item.getActive_customers() > 0) {
                                        appHelpers.mess(activity, (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.cant_delete_reward), "error", false);
                                        break;
                                    }
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_reward_card))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_reward))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                // State is saved only after confirmation, so
                                                // choosing "no" leaves the last* fields and the list
                                                // untouched.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    lastItem = item;
                                                    lastPosition = position;
                                                    ((MyApp) activity).showPB("");
                                                    rewardManager rm = new rewardManager(activity, AdminRewardsAdapter.this);
                                                    rm.deleteReward(item.getCard_id());
                                                }
                                            }).setNegativeButton(android.R.string.no, null).show();
                                    break;
                            }
                            return false;
                        }
                    });

                    // The menu is shown through MenuPopupHelper on the PopupMenu's MenuBuilder,
                    // with icons forced visible and anchored to the end of the options icon.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });

            // The pencil icon is tinted on every bind.
            appHelpers.changePngColor(ic_pencil, ContextCompat.getColor(activity, R.color.adminBlueDark));
        }
    }

    @Override
    public void getResponse(int requestCode, Object resultObject) {
        // The progress indicator is closed before parsing, so a JSON error only prints a stack
        // trace and the list stays unchanged.
        if (requestCode == DELETE_REWARD) {
            ((MyApp) activity).closePB();
            try {
                JSONObject jsonObject = new JSONObject(resultObject.toString());
                String responseCode = jsonObject.getString("code");
                // Response code "1" removes the saved position from the list and redraws every
                // row. Any other code passes the server's message to the listener with pos -2.
                if (responseCode.equals("1")) {
                    rewardsList.remove(lastPosition);
                    notifyDataSetChanged();
                    listener.onItemClick(lastItem, -1, "");
                } else {
                    listener.onItemClick(lastItem, -2, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == HIDE_REWARD) {
            ((MyApp) activity).closePB();
            // The saved row's visibility flag is flipped locally. The saved overlay and menu title
            // are then set to match, e.g. a card that was visible gets its overlay shown and the
            // title "set visible".
            rewardsList.get(lastPosition).setVisible(!rewardsList.get(lastPosition).isVisible());
            if (rewardsList.get(lastPosition).isVisible()) {
                lastLayout.setVisibility(View.GONE);
                lastMenuItem.setTitle(activity.getResources().getString(R.string.set_invisible));
            } else {
                lastLayout.setVisibility(View.VISIBLE);
                lastMenuItem.setTitle(activity.getResources().getString(R.string.set_visible));
            }
            notifyDataSetChanged();
        }

    }
}
