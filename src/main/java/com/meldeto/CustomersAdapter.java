/*
 * Shows a list of customers in a RecyclerView, one row per PTCustomer, in one of two layouts
 * chosen by modeid. The "customers" mode shows name, email and last-seen text. Any other mode
 * shows name with an unread count, the last message time or date, and the last message text.
 * onBindViewHolder hands each customer to MyHolder.bindList, which also sets the group switch,
 * loads the avatar, and wires click, long-click and options-menu handlers. Those handlers write
 * back into the same PTCustomer objects held in levelsList, so the caller's list sees the changes.
 */
package com.meldeto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCustomer;
import com.models.adminManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

/**
 * The adapter keeps the caller's list, not a copy, so the caller must call a notify method after
 * changing it.
 */
@SuppressLint({"ParserError", "ParserError"})
public class CustomersAdapter extends RecyclerView.Adapter<CustomersAdapter.MyHolder> {

    // data variable
    private ArrayList<PTCustomer> levelsList = new ArrayList<>();
    private Activity activity;
    private int layoutID;
    public myImageLoader imageLoader;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    // Called on every row click; the handlers call it without a null check, so it must be
    // non-null.
    private final OnItemClickListener listener;
    // Called on every row long press, also without a null check, so it must be non-null.
    private final OnItemLongClickListener longListener;
    // "customers" selects the directory layout and every other value the message layout; "chat"
    // also clears the unread count on click. equals is called on it, so it must not be null.
    private String modeid;

    public CustomersAdapter(Activity activity, ArrayList<PTCustomer> customers, int _layoutID, String modeid,OnItemClickListener click, OnItemLongClickListener longclick) {
        this.activity = activity;
        this.levelsList = customers;
        this.layoutID = _layoutID;
        this.modeid = modeid;
        this.listener = click;
        this.longListener = longclick;
        // One loader is shared by all rows of this adapter and serves each avatar request made in
        // bindList.
        this.imageLoader = new myImageLoader(this.activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row layout params from the parent.
        View v = inflater.inflate(this.layoutID, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(final CustomersAdapter.MyHolder holder, final int position) {
        // Rows are bound by list index, so position must stay within levelsList while the adapter
        // is shown.
        PTCustomer objectInfo = this.levelsList.get(position);
        holder.bindList(objectInfo, this.listener, this.longListener,position);
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    /**
     *  Holder
     */
    class MyHolder extends RecyclerView.ViewHolder {
        public RelativeLayout frameButton;
        TextView txtName;
        TextView txtLastSeen;
        ImageView textViewOptions;
        TextView txtTime;
        ImageView icon;
        public int pos;
        TextView txtEmail;
        LinearLayout contentWrapper;
        SwitchCompat isActive;


        /**
         * findViewById returns null for any id missing from the inflated layout, which leaves that
         * field null.
         */
        MyHolder(View itemView) {
            super(itemView);

            frameButton = itemView.findViewById(R.id.frameButton);
            txtName = itemView.findViewById(R.id.txtName);
            txtEmail = itemView.findViewById(R.id.txtEmail);
            txtLastSeen = itemView.findViewById(R.id.txtLastSeen);
            textViewOptions  = itemView.findViewById(R.id.textViewOptions);
            txtTime = itemView.findViewById(R.id.txtTime);
            icon = itemView.findViewById(R.id.imgButton);
            contentWrapper = itemView.findViewById(R.id.contentWrapper);
            isActive = itemView.findViewById(R.id.isActive);

        }

        /**
         *  Binds the customer to the row views
         * @param item the customer to show
         */
        void bindList(final PTCustomer item, final OnItemClickListener listener, final OnItemLongClickListener longListener, int position) {


            // First name
            if (modeid.equals("customers")) {

                if (txtName != null) {

                    // The regexes turn a backslash-escaped quote back into a plain quote, e.g.
                    // O\'Neil becomes O'Neil, and likewise for double quotes.
                    String txt = item.getCust_first_name().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
                    txtName.setText(txt);

                }

                if (txtEmail != null) {

                    if (!appHelpers.isNullOrEmpty(item.getCust_email())) {

                        String txt = item.getCust_email().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
                        // The email is prefixed with the localized "email" label; an empty email
                        // clears the text so a recycled row shows nothing stale.
                        txtEmail.setText(String.format("%s %s",activity.getResources().getString(R.string.forms_email),txt));

                    } else {

                        txtEmail.setText("");

                    }
                }

                // Last seen
                if (txtLastSeen != null) {

                    if (!appHelpers.isNullOrEmpty(item.getCust_last_seen())) {

                        txtLastSeen.setText(String.format("%s %s",activity.getResources().getString(R.string.last_seen),item.getCust_last_seen().trim()));

                    } else {

                        txtLastSeen.setText("");

                    }
                }

            } else {

                // New message
                if (txtName != null) {

                    String newMsg = "";
                    // The count is compared as trimmed text: "0" means no unread messages. Any
                    // other value, e.g. "3", turns "Anna" into "Anna (3)" shown in bold.
                    String once = item.getNew_messages().trim();

                    if (!once.equals("0")) {

                        newMsg = String.format(" (%s)",once);
                        Typeface tf = null;
                        // A null typeface with a style keeps the default family and only applies
                        // the style. Both branches set a style because a recycled row may still be
                        // bold.
                        txtName.setTypeface(tf, Typeface.BOLD);

                    } else {

                        txtName.setTypeface(null, Typeface.NORMAL);

                    }

                    String txt = item.getCust_first_name().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
                    txtName.setText(String.format("%s%s",txt,newMsg));

                }

                // Last Message
                if (txtLastSeen != null) {

                    if (!appHelpers.isNullOrEmpty(item.getLast_message_date())) {

                        String theDate = item.getLast_message_date().trim();

                        // Parses the SQL-style date string; a message from today shows only its
                        // time, while an older one shows its date.
                        if (DateUtils.isToday(appHelpers.getDateFromStringSQL(theDate).getTime())) {

                            txtLastSeen.setText(String.format("%s",appHelpers.getFormatedTimeSQL(theDate)));

                        } else {

                            txtLastSeen.setText(String.format("%s",appHelpers.getFormatedDateSQL(theDate)));

                        }

                    } else if (!appHelpers.isNullOrEmpty(item.getCust_last_seen())) {

                        // Without a last message, falls back to the last-seen text used in
                        // customers mode.
                        txtLastSeen.setText(String.format("%s %s",activity.getResources().getString(R.string.last_seen),item.getCust_last_seen().trim()));

                    } else {

                        txtLastSeen.setText("");

                    }
                }

                // Message
                if (txtEmail != null) {

                    if (!appHelpers.isNullOrEmpty(item.getLast_message_text())) {

                        // The last message text is unescaped the same way as the name.
                        String theMsg = item.getLast_message_text().trim().replaceAll("\\\\'","'").replaceAll("\\\\\"","\"");
                        txtEmail.setText(theMsg);

                    } else if (!appHelpers.isNullOrEmpty(item.getCust_email())) {

                        txtEmail.setText(String.format("%s %s",activity.getResources().getString(R.string.forms_email),item.getCust_email()));

                    } else {

                        txtEmail.setText("");

                    }
                }
            }


            if (isActive != null) {

                isActive.setOnCheckedChangeListener(null);
                if (item.isGroup_connected()) {

                    isActive.setChecked(true);
                    // When connected, the thumb gets the session's "appManagerColor" lightened by
                    // 0.1 and the track gets the color unchanged. MULTIPLY tints the existing
                    // drawables.
                    isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.1f), PorterDuff.Mode.MULTIPLY);
                    isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);

                } else {

                    isActive.setChecked(false);
                    // When not connected, fixed greys replace the tint that a recycled row may
                    // still carry from a connected customer.
                    isActive.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
                    isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);

                }

                // The previous row's listener is cleared and this one is set after setChecked
                // above, so the programmatic check during binding fires none. It also keeps the
                // item's flag when the thumb is dragged.
                isActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes the new state into the captured item and repaints the switch to
                        // match, using the same colors as binding.
                        item.setGroup_connected(isChecked);

                        if (isChecked) {
                            isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.1f), PorterDuff.Mode.MULTIPLY);
                            isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);


                        } else {

                            isActive.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"), PorterDuff.Mode.MULTIPLY);
                            isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);

                        }

                    }
                });

                // The tag holds the position at bind time, so the click handler reads back the
                // entry bound here as long as the list is not reordered without a rebind.
                isActive.setTag(position);
                isActive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // item position
                        int pos = (Integer)v.getTag();
                        // get the object
                        PTCustomer data = levelsList.get(pos);
                        SwitchCompat s = (SwitchCompat)v;
                        // change value
                        data.setGroup_connected(s.isChecked());
                        // Sets the flag on both the list entry at the tagged index and the
                        // captured item; these are the same object when the list is unchanged
                        // since binding.
                        item.setGroup_connected(s.isChecked());

                    }
                });

            }


            // Image
            if (icon != null) {

                // Any exception while building the URL or starting the load is only logged, and
                // the icon is left as it was.
                try {

                    String cfURL = appHelpers.getSession("talnonorUrl",activity);
                    // Builds the URL as base/cust_pic/<biz id>/<picture>; the loader caches under
                    // customers/<biz id>, scales to 30x30 and uses the avatar drawable as
                    // placeholder.
                    String realURL = String.format("%s/cust_pic/%s/%s",cfURL,item.getBiz_id(),item.getCust_pic().trim());
                    String fullPath = appHelpers.returnImageURL(realURL,item.getCust_pic().trim());
                    imageLoader.DisplayImage(fullPath, CustomersAdapter.this.activity, icon,String.format("customers/%s",item.getBiz_id()),30,30,R.drawable.avatar);

                } catch (Exception e) {

                    e.printStackTrace();

                }
            }

            // Click listener
            if (contentWrapper != null) {

                // When the layout has a content wrapper, only that area is clickable. In chat
                // mode, a click also zeroes the unread count and rebinds every row, so the bold
                // name and "(n)" disappear.
                contentWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item);

                        if (modeid.equals("chat")) {

                            item.setNew_messages("0");
                            notifyDataSetChanged();
                        }

                    }
                });

            } else {

                // Without a wrapper, the whole row view handles the click.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trigger click
                        listener.onItemClick(item);
                    }
                });

            }

            // Long click listener
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Trigger long click
                    longListener.onItemLongClick(item);
                    // Returning false leaves the long press unhandled, so the view may still
                    // deliver a normal click when the finger lifts.
                    return false;
                }
            });

            // Option view
            if (textViewOptions != null) {

                textViewOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The menu is anchored to the options icon and aligned to its end edge.
                        PopupMenu popup = new PopupMenu(activity, textViewOptions,Gravity.END);
                        popup.inflate(R.menu.customer_actions);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {

                                switch (menuItem.getItemId()) {

                                    case R.id.menuCall:

                                        // Call the customer phone number
                                        if (!appHelpers.isNullOrEmpty(item.getCust_phone1())) {

                                            // The app only checks CALL_PHONE here and never
                                            // requests it; without the grant, the user just sees a
                                            // snackbar.
                                            int PERMISSION_PHONE = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
                                            if(PERMISSION_PHONE == PackageManager.PERMISSION_GRANTED){

                                                Intent intent = new Intent(Intent.ACTION_CALL);
                                                String callTo = String.format("tel:%s",item.getCust_phone1());
                                                intent.setData(Uri.parse(callTo));
                                                activity.startActivity(intent);

                                            }  else  {

                                                appHelpers.showSnackBar(v, activity.getResources().getString(R.string.no_permission));

                                            }

                                        } else  {

                                            appHelpers.showSnackBar(v, activity.getResources().getString(R.string.missing_phone_number));

                                        }

                                        break;
                                    case R.id.menuChat:

                                        // Create object info
                                        Bundle infoB = new Bundle();
                                        // The whole customer is serialized into the bundle under
                                        // "customer_data" for the chat screen.
                                        infoB.putSerializable("customer_data",  item);

                                        // Open chat fragment
                                        ((MyApp)activity).openFragment("ChatFragment",true,infoB);

                                        break;
                                }

                                // Returns false for both handled items as well as unknown ones.
                                return false;

                            }
                        });

                        MenuItem jChat;
                        jChat = popup.getMenu().findItem(R.id.menuChat);
                        // When hideByPermission reports true for "chat", the chat entry is hidden
                        // before the menu is shown.
                        boolean b = adminManager.hideByPermission("chat");
                        if (b) {
                            jChat.setVisible(false);
                        }

                        // MenuPopupHelper displays the PopupMenu's own menu so icons can be forced
                        // visible. Item clicks still go through the menu's callback to the
                        // listener set above.
                        MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                        menuHelper.setForceShowIcon(true);
                        menuHelper.setGravity(Gravity.END);
                        menuHelper.show();
                    }
                });

            }

        }

    }

    // Receives the customer of the clicked row.
    public interface OnItemClickListener {
        void onItemClick(PTCustomer item);
    }
    // Receives the customer of the long-pressed row.
    public interface OnItemLongClickListener {
        void onItemLongClick(PTCustomer item);
    }

}
