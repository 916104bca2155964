/*
 * Lists CustomerGroup entries by name and description, and gives each row an overflow popup for
 * editing, deleting or connecting customers. A tap on a row's content area sends the group and its
 * position to the listener. Deleting takes two steps: the confirm button saves the group and
 * position in lastItem and lastPosition and starts groupsManager.deleteGroup with this adapter as
 * callback. getResponse then removes that row and calls the listener with position -1. The hosting
 * activity must be a MyApp, because closing the progress indicator and opening fragments both cast
 * to it.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.biz.dataManagement.CustomerGroup;
import com.models.adminManager;
import com.models.groupsManager;
import com.talnonor.R;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class GroupAdapter extends RecyclerView.Adapter< GroupAdapter.MyHolder > implements groupsManager.OnTaskComplete {

    // Compared with requestTag in getResponse to pick out the completion of a delete request.
    private final static int DELETE_GROUP = 2;
    // This empty list is replaced by the constructor, which keeps the caller's list by reference.
    private ArrayList< CustomerGroup > groupsList = new ArrayList< CustomerGroup >();
    private Activity activity;
    private int layoutID;
    public boolean isScrolling;
    public boolean activitySwitchFlag = false;
    private final OnItemClickListener listener;
    // lastItem and lastPosition hold one pending delete at a time; confirming a second delete
    // before the first response arrives overwrites them.
    private CustomerGroup lastItem;
    private int lastPosition;

    public interface OnItemClickListener {
        void onItemClick( CustomerGroup item, int pos );
    }

    public GroupAdapter( Activity a, ArrayList< CustomerGroup > d, int id, OnItemClickListener list ) {
        this.activity = a;
        this.groupsList = d;
        this.layoutID = id;
        this.listener = list;
    }

    // Responses with any other tag are ignored, and the progress indicator is closed before the
    // list changes.
    @Override
    public void getResponse( int requestTag, Object object ) {
        if ( requestTag == DELETE_GROUP ) {
            ((MyApp)activity).closePB();

            // remove(int) deletes by index, using the position captured when that row was bound.
            groupsList.remove( this.lastPosition );
            // A full refresh rebinds every row, so the positions captured by click handlers match
            // the shortened list again.
            notifyDataSetChanged();

            // Position -1 tells the listener that this callback reports a deletion and not a row
            // tap.
            this.listener.onItemClick( this.lastItem, -1 );
        }
    }

    public GroupAdapter.MyHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from( activity ).inflate(layoutID, parent, false);

        return new GroupAdapter.MyHolder( view );
    }

    @Override
    public void onBindViewHolder( GroupAdapter.MyHolder holder, int position ) {
        // The position is passed in so the click and delete handlers can capture it for this row.
        holder.bindList( groupsList.get(position),  listener, position );
    }

    @Override
    public int getItemCount() {
        return groupsList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        TextView groupName, groupDescription;
        ImageView textViewOptions;
        LinearLayout contentWrapper;
        public int pos;

        MyHolder( View itemView ) {
            super(itemView);
            groupName = itemView.findViewById(R.id.groupName);
            groupDescription = itemView.findViewById(R.id.groupDescription);
            textViewOptions = itemView.findViewById(R.id.textViewOptions);
            contentWrapper = itemView.findViewById(R.id.contentWrapper);
        }

        void bindList( final CustomerGroup item, final OnItemClickListener listener, final int position  ) {

            // Unescapes backslash-quotes, e.g. a stored name Joe\'s becomes Joe's; the description
            // below is treated the same way.
            String nameText = item.getName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            groupName.setText( nameText );

            String descriptionText = item.getDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            groupDescription.setText( descriptionText );

            // Only the content area reacts to taps, so pressing the options icon does not also
            // open the group.
            contentWrapper.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    listener.onItemClick( item, position );
                }
            });

            textViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The PopupMenu only supplies the inflated menu; MenuPopupHelper below is what
                    // actually displays it.
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    popup.inflate(R.menu.groups_actions);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {

                                case R.id.menuEdit:
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putString("title", activity.getResources().getString( R.string.edit_group ));
                                    // The group goes into the bundle through Serializable, so
                                    // CustomerGroup must be serializable.
                                    dataBundle.putSerializable("group_data", item);

                                    ((MyApp)activity).openFragment("EditGroupFragment", true, dataBundle);

                                    break;

                                case R.id.menuDelete:
                                    // The number of connected customers decides whether the
                                    // confirmation message carries an extra warning.
                                    int count = new groupsManager().conectedCustomers( item.getCustomers() );

                                    String confirmMsg = activity.getResources().getString( R.string.confirm_delete_group );
                                    if ( count > 0 )
                                        confirmMsg = String.format("%s\n\n%s", confirmMsg, activity.getResources().getString( R.string.contains_customers ));

                                    new AlertDialog.Builder( activity )
                                            .setTitle( activity.getResources().getString(R.string.delete_group) )
                                            .setMessage( confirmMsg )
                                            .setIcon( android.R.drawable.ic_dialog_alert )
                                            .setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {

                                                public void onClick( DialogInterface dialog, int whichButton ) {
                                                    // The item and position are saved only when the user
                                                    // confirms, just before the request starts, so
                                                    // getResponse knows which row to drop.
                                                    lastItem = item;
                                                    lastPosition = position;

                                                    groupsManager groupManager = new groupsManager(activity, GroupAdapter.this );
                                                    groupManager.deleteGroup( item.getId() );
                                                }})
                                            .setNegativeButton( android.R.string.no, null).show();

                                    break;

                                case R.id.menuConnect:
                                    Bundle dataBundle2 = new Bundle();
                                    dataBundle2.putString("title", activity.getResources().getString( R.string.connect_customers ));
                                    dataBundle2.putSerializable("group_data", item);

                                    ((MyApp)activity).openFragment("CustomersGroupFragment", true, dataBundle2);
                                    break;
                            }

                            return false;
                        }
                    });

                    MenuItem connectMenuItem = popup.getMenu().findItem(R.id.menuConnect);
                    // The connect option is hidden before the menu is shown whenever
                    // hideByPermission reports the "users" permission as hidden.
                    if ( adminManager.hideByPermission( "users" ) )
                        connectMenuItem.setVisible( false );

                    // Casting to MenuBuilder lets the helper force the icons to show, which popup
                    // menus otherwise leave hidden; it is anchored to the options icon at the end
                    // edge.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity( Gravity.END );
                    menuHelper.show();
                }
            });
        }
    }
}
