/*
 * Shows an admin list of services in a RecyclerView, with each row giving the name, the
 * description and an active icon, and dimming the row when the service is inactive. Tapping a
 * row's content reports it to the listener. The options menu opens the employee-connect or edit
 * fragment through MyApp.openFragment with the service in a Bundle, or deletes the service through
 * calendarManager after confirmation. Tapping the active icon asks calendarManager to switch the
 * service on or off. Before a delete or toggle, the row's item, position, icon and layout are
 * saved in the last* fields, and sendResponse uses them to update the list or the row.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTService;
import com.models.adminManager;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminServiceAdapter extends RecyclerView.Adapter<AdminServiceAdapter.MyHolder> implements calendarManager.OnResponse {
    private Activity activity;
    // Replaced by the caller's list reference in the constructor, so a delete in sendResponse also
    // removes the service from the caller's list.
    private ArrayList<PTService> servicesList = new ArrayList<>();
    private int layoutID;
    private final OnItemClickListener listener;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    // Set just before a delete or toggle request and read in sendResponse; a later request
    // overwrites them.
    private PTService lastItem;
    private int lastPosition;
    private ImageView lastIcActive;
    private LinearLayout lastLayout;
    // sendResponse treats code 11 as an activation result and 12 as a delete result, and ignores
    // any other code.
    private static final int ACTIVATE_SERVICE = 11;
    private static final int DELETE_SERVICE = 12;

    // pos is the row index with an empty action on a row tap, -1 after a successful delete, and -2
    // with the server's message when a delete or toggle is refused.
    public interface OnItemClickListener {
        void onItemClick(PTService item, int pos, String action);
    }

    public AdminServiceAdapter(Activity act, ArrayList<PTService> list, int id, OnItemClickListener listener) {
        this.activity = act;
        this.servicesList = list;
        this.layoutID = id;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(activity).inflate(layoutID, parent, false);
        return new MyHolder(rootView);
    }

    @Override
    public void onBindViewHolder(MyHolder contactObjectHolder, int position) {
        contactObjectHolder.bindList(servicesList.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        TextView txtName, txtPosition;
        ImageView textViewOptions, ic_active, imgButton;
        public int pos;
        LinearLayout contentLayout;


        MyHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtPosition = view.findViewById(R.id.txtPosition);
            textViewOptions = view.findViewById(R.id.textViewOptions);
            ic_active = view.findViewById(R.id.ic_active);
            imgButton = view.findViewById(R.id.imgButton);
            contentLayout = view.findViewById(R.id.contentLayout);
        }

        void bindList(PTService item, OnItemClickListener listener, int position) {

            // Both branches set the icon, its tint and the alpha, so a recycled view never keeps
            // another service's look. Inactive rows are drawn at 30% opacity.
            if (item.isBmt_active()) {
                ic_active.setImageResource(R.drawable.ic_active);
                appHelpers.changePngColor(ic_active, ContextCompat.getColor(activity, R.color.adminBlueDark));
                contentLayout.setAlpha(1f);
            } else {
                ic_active.setImageResource(R.drawable.ic_no_active);
                appHelpers.changePngColor(ic_active, ContextCompat.getColor(activity, R.color.adminFormBorder));
                contentLayout.setAlpha(0.3f);
            }

            // The regexes remove a backslash that escapes a quote, e.g. It\'s becomes It's, and
            // \"x\" becomes "x".
            String name = item.getBmt_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            txtName.setText(name);

            // The description is cleaned the same way, reusing the name variable.
            name = item.getBmt_desc().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            txtPosition.setText(name);

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, position, "");
                }
            });

            // The extra button is hidden on every bind.
            imgButton.setVisibility(View.GONE);

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Built anew on each tap; the click listener and the permission check are both
                    // applied before the menu is shown.
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    //Menu Inflate
                    popup.inflate(R.menu.service_actions);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item2) {
                            switch (item2.getItemId()) {
                                case R.id.menuConnect:
                                    // Connect and Edit pass the same service object under
                                    // "service_data", each with its own screen title.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.connect_employee));
                                    bundle.putSerializable("service_data", item);
                                    ((MyApp) activity).openFragment("ServiceEmployeeFragment", true, bundle);
                                    break;
                                case R.id.menuEdit:
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("title", activity.getResources().getString(R.string.edit_service));
                                    bundle2.putSerializable("service_data", item);
                                    ((MyApp) activity).openFragment("EditServiceFragment", true, bundle2);
                                    break;
                                case R.id.menuDelete:
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_service))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_service))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                // The row is saved and the request sent only on
                                                // confirmation; choosing "no" changes nothing.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    lastItem = item;
                                                    lastPosition = position;
                                                    ((MyApp) activity).showPB("");
                                                    calendarManager sm = new calendarManager(activity, AdminServiceAdapter.this);
                                                    sm.deleteService(item.getBmt_id());
                                                }
                                            }).setNegativeButton(android.R.string.no, null).show();
                                    break;
                            }
                            return false;
                        }
                    });

                    MenuItem connectEmployee = popup.getMenu().findItem(R.id.menuConnect);
                    // The connect option is removed when hideByPermission("employees") returns
                    // true; edit and delete always stay.
                    if (adminManager.hideByPermission("employees")) {
                        connectEmployee.setVisible(false);
                    }

                    // Shown through MenuPopupHelper on the PopupMenu's MenuBuilder so that the
                    // menu icons are displayed.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });

            ic_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon and layout views are saved so sendResponse can restyle them in
                    // place. The item's flag stays unchanged until the server confirms.
                    lastItem = item;
                    lastPosition = position;
                    lastIcActive = ic_active;
                    lastLayout = contentLayout;
                    ((MyApp) activity).showPB("");
                    calendarManager sm = new calendarManager(activity, AdminServiceAdapter.this);
                    // Asks for "off" when the service is active and "on" when it is inactive.
                    sm.setServiceActive(item.getBmt_id(), item.isBmt_active() ? "off" : "on");
                }
            });
        }
    }

    @Override
    public void sendResponse(int requestCode, Object resultObject) {
        // The progress indicator closes before parsing, so a JSON error only prints a stack trace
        // and the row stays as it was.
        if (requestCode == DELETE_SERVICE) {
            ((MyApp) activity).closePB();
            try {
                JSONObject jsonObject = new JSONObject(resultObject.toString());
                String responseCode = jsonObject.getString("code");
                // Code "1" removes the saved position and redraws all rows. Any other code reports
                // the server's message with pos -2.
                if (responseCode.equals("1")) {
                    servicesList.remove(lastPosition);
                    notifyDataSetChanged();
                    listener.onItemClick(lastItem, -1, "");
                } else {
                    listener.onItemClick(lastItem, -2, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == ACTIVATE_SERVICE) {
            ((MyApp) activity).closePB();
            try {
                JSONObject jsonObject = new JSONObject(resultObject.toString());
                String responseCode = jsonObject.getString("code");

                // On success the saved views get the opposite styling, using the same icons, tints
                // and alpha as bindList, and the item's flag is flipped to match. The row is
                // restyled directly without notifying the adapter.
                if (responseCode.equals("1")) {
                    if (lastItem.isBmt_active()) {
                        lastIcActive.setImageResource(R.drawable.ic_no_active);
                        appHelpers.changePngColor(lastIcActive, ContextCompat.getColor(activity, R.color.adminFormBorder));
                        lastLayout.setAlpha(0.3f);
                        lastItem.setBmt_active(false);
                    } else {
                        lastIcActive.setImageResource(R.drawable.ic_active);
                        appHelpers.changePngColor(lastIcActive, ContextCompat.getColor(activity, R.color.adminBlueDark));
                        lastLayout.setAlpha(1f);
                        lastItem.setBmt_active(true);

                    }
                } else {
                    // On refusal the row keeps its current styling and the listener receives the
                    // server's message.
                    listener.onItemClick(lastItem, -2, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
