/*
 * Lists employees in an admin RecyclerView, drawing each row's active state, name, position and
 * picture, and lets the admin edit, connect services to, delete, or activate or deactivate an
 * employee. Row taps and error or success outcomes reach the screen through OnItemClickListener.
 * Delete and toggle requests go through calendarManager with this adapter as the OnResponse, and
 * sendResponse handles each reply by its type code. Before each request the click handler stores
 * the affected item, its position and, for toggles, its row views in the last* fields.
 * sendResponse reads those fields, so they always describe the most recently tapped row.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTEmployee;
import com.models.adminManager;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ParserError", "ParserError"})
public class AdminEmployeeAdapter extends RecyclerView.Adapter<AdminEmployeeAdapter.MyHolder> implements calendarManager.OnResponse
{
    // Type code that sendResponse treats as the reply to a delete request.
    private static final int DELETE_EMPLOYEE = 7;
    // Type code that sendResponse treats as the reply to an active or inactive toggle request.
    private static final int ACTIVATE_EMPLOYEE = 9;
    // Icon of the row whose active toggle was last tapped; sendResponse repaints it once the
    // server confirms.
    private  ImageView lastIcActive;
    private LinearLayout lastLayout;
    // Set by both the delete confirmation and the active toggle, so only one pending request's row
    // is remembered at a time.
    private PTEmployee lastItem;
    // Position captured when the row was bound; sendResponse uses it as an index into
    // employeesList when removing.
    private int lastPosition;
    // The constructor replaces this with the caller's list itself, so removals made here also
    // change the caller's list.
    private ArrayList<PTEmployee> employeesList = new ArrayList<>();
    private Activity activity;
    private  final OnItemClickListener listener;
    private int layoutID;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    private myImageLoader imageLoader;

    // Receives the list index for a plain row tap, -1 after a successful delete, and -2 together
    // with the server's message when a request fails.
    public interface OnItemClickListener
    {
        void onItemClick(PTEmployee item, int position, String msg);
    }

    public AdminEmployeeAdapter(Activity activity, ArrayList<PTEmployee> arrayList, int layoutID, OnItemClickListener listener)
    {
        this.activity = activity;
        employeesList = arrayList;
        this.layoutID = layoutID;
        this.listener = listener;

        imageLoader = new myImageLoader(this.activity);
    }
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflate the right Layout according to the ID
        View view = LayoutInflater.from(activity)
                .inflate(layoutID, parent, false);
        // The row layout comes from layoutID, so the same adapter can drive lists with different
        // row designs.
        return new MyHolder(view);
    }
    @Override
    public void onBindViewHolder(MyHolder holder, int position)
    {
        holder.bindList(employeesList.get(position), listener, position);
    }
    @Override
    public int getItemCount()
    {
        return employeesList.size();
    }
    // Both branches close the progress bar that the click handlers opened. If the JSON cannot be
    // parsed, or a key is missing, the exception is only printed and the listener is not called.
    public void sendResponse(int type, Object response)
    {
        if(type == DELETE_EMPLOYEE)
        {
            // Close the ProgressBar
            ((MyApp)activity).closePB();
            // Remove employee
            try
            {
                JSONObject jsonres = new JSONObject(response.toString());
                // For example, the reply {"result":"1"} removes the row, while any other result
                // reports the reply's "message" with position -2.
                if(jsonres.getString("result").equals("1"))
                {
                    // Remove employee from list
                    employeesList.remove(lastPosition);
                    // reload employees list
                    notifyDataSetChanged();
                    // success
                    listener.onItemClick(lastItem, -1, "");
                }
                else
                {
                    // error
                    listener.onItemClick(lastItem, -2, jsonres.getString("message"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if(type == ACTIVATE_EMPLOYEE)
        {
            // Close the ProgressBar
            ((MyApp)activity).closePB();
            // Toggle employee active state
            try
            {
                JSONObject jsonres = new JSONObject(response.toString());
                // Toggle replies report success under "code", not "result" as delete replies do.
                if(jsonres.getString("code").equals("1"))
                {
                    // The flag still holds the state from before the request, so an active
                    // employee is shown as inactive here, and the reverse.
                    if(lastItem.isActive())
                    {
                        lastIcActive.setImageResource(R.drawable.ic_no_active);
                        appHelpers.changePngColor(lastIcActive, ContextCompat.getColor(activity, R.color.adminFormBorder));
                        // Dims the row to the same 0.3 alpha that bindList uses for inactive
                        // employees, so the row looks the same after a later rebind.
                        lastLayout.setAlpha(0.3f);
                        // The model flag is flipped only after the server confirms, and bindList
                        // draws from this flag on the next bind.
                        lastItem.setActive(false);
                    }
                    else
                    {
                        lastIcActive.setImageResource(R.drawable.ic_active);
                        appHelpers.changePngColor(lastIcActive, ContextCompat.getColor(activity, R.color.adminBlueDark));
                        lastLayout.setAlpha(1.0f);
                        lastItem.setActive(true);
                    }
                }
                else
                {
                    // error
                    listener.onItemClick(lastItem, -2, jsonres.getString("message"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    // ViewHolder which represents each employee item in the list
    class MyHolder extends RecyclerView.ViewHolder
    {
        TextView txtName, txtPosition;
        ImageView imgButton, textViewOptions, ic_active;
        LinearLayout contentLayout;
        public int pos;
        /**
         * Looks each view up once per holder, so bindList can reuse the views for every row it
         * binds.
         */
        MyHolder(View itemView)
        {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtPosition = itemView.findViewById(R.id.txtPosition);
            imgButton = itemView.findViewById(R.id.imgButton);
            textViewOptions = itemView.findViewById(R.id.textViewOptions);
            ic_active = itemView.findViewById(R.id.ic_active);
            contentLayout = itemView.findViewById(R.id.contentLayout);
        }
        /**
         * Every handler created here captures item and position as finals, so each one acts on the
         * data the row had at this bind.
         */
        void bindList(final PTEmployee item, final OnItemClickListener listener, final int position)
        {
            // Set employee enable
            if(item.isActive())
            {
                // Active rows get the blue icon at full opacity; sendResponse uses the same
                // resources, so a toggle and a rebind draw the same result.
                ic_active.setImageResource(R.drawable.ic_active);
                appHelpers.changePngColor(ic_active, ContextCompat.getColor(activity, R.color.adminBlueDark));
                contentLayout.setAlpha(1.0f);
            }
            else
            {
                ic_active.setImageResource(R.drawable.ic_no_active);
                appHelpers.changePngColor(ic_active, ContextCompat.getColor(activity, R.color.adminFormBorder));
                contentLayout.setAlpha(0.3f);
            }

            // Removes backslash escapes from the trimmed text; for example, O\'Neil becomes O'Neil
            // and \"Sam\" becomes "Sam".
            String name = item.getName().trim()
                    .replaceAll("\\\\'", "'")
                    .replaceAll("\\\\\"", "\"");
            txtName.setText(name);

            String employeePosition = item.getPosition().trim()
                    .replaceAll("\\\\'", "'")
                    .replaceAll("\\\\\"", "\"");
            txtPosition.setText(employeePosition);

            // On Item Click
            contentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    listener.onItemClick(item, position, "");
                }
            });

            // Image Loading
            String imageName = item.getEmployeePic();
            // An empty picture name falls back to the bundled avatar instead of requesting an
            // image.
            if(!imageName.isEmpty())
            {
                // The URL joins the session's "talnonorUrl" value, "/bizImages/" and the file
                // name. The loader gets a "bizImages/<biz id>" folder and a size of 100 by 100.
                imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), imageName), imageName)
                                        , activity, imgButton, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
            }
            else
            {
                imgButton.setImageResource(R.drawable.avatar);
            }

            // Menu
            textViewOptions.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A new popup is built on each tap, so the permission check below runs each
                    // time the menu opens.
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.employee_actions);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            int id = menuItem.getItemId();
                            switch(id)
                            {
                                case R.id.menuEdit:
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", activity.getResources().getString(R.string.edit_employee));
                                    // The edit fragment receives the whole employee object under
                                    // "employee_data".
                                    bundle.putSerializable("employee_data", item);
                                    // Open new fragment
                                    ((MyApp)activity).openFragment("EditEmployeeFragment", true, bundle);
                                    break;
                                case R.id.menuConnect:
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("title", activity.getResources().getString(R.string.connect_services));
                                    bundle2.putSerializable("employee_data", item);
                                    // Open new fragment
                                    ((MyApp)activity).openFragment("EmployeeServiceFragment", true, bundle2);
                                    break;
                                // A delete is sent only when the user confirms with the yes
                                // button; the no button just closes the dialog.
                                case R.id.menuDelete:
                                    new AlertDialog.Builder(activity)
                                            .setTitle(activity.getResources().getString(R.string.delete_employee))
                                            .setMessage(activity.getResources().getString(R.string.confirm_delete_employee))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(android.R.string.yes
                                                    , new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int whichButton)
                                                        {
                                                            // Set last item and position
                                                            lastItem = item;
                                                            // Stored before the request so that sendResponse
                                                            // knows which row to remove and which item to
                                                            // report.
                                                            lastPosition = position;
                                                            // Delete employee
                                                            // Loading
                                                            ((MyApp)activity).showPB("");
                                                            // Passing the adapter as the callback routes the
                                                            // server reply to sendResponse.
                                                            new calendarManager(activity, AdminEmployeeAdapter.this)
                                                                    .deleteEmployee(item.getEmployeeId());
                                                        }})
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;
                            }
                            return false;
                        }
                    });

                    Menu popupMenu = popup.getMenu();
                    MenuItem connectMenu = popupMenu.findItem(R.id.menuConnect);
                    // When hideByPermission reports true for "services", the connect option is
                    // hidden for this admin.
                    if(adminManager.hideByPermission("services"))
                    {
                        connectMenu.setVisible(false);
                    }


                    // The menu is shown through MenuPopupHelper instead of popup.show() so that
                    // setForceShowIcon can display the item icons.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder)popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });

            // Active employee
            ic_active.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Set last item and position
                    lastItem = item;
                    lastPosition = position;
                    lastIcActive = ic_active;
                    // Keeping the row's views lets sendResponse repaint just this row without a
                    // full rebind.
                    lastLayout = contentLayout;
                    // Change employee to active or inactive
                    // Loading
                    ((MyApp)activity).showPB("");
                    // Sends the opposite of the current state; for example, an active employee is
                    // sent "0" to deactivate it, and an inactive one is sent "1".
                    new calendarManager(activity, AdminEmployeeAdapter.this)
                            .setEmployeeActive(item.getEmployeeId(), item.isActive() ? "0" : "1");
                }
            });
        }
    }
}
