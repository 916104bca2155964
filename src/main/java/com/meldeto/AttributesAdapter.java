/*
 * Lists product attributes in a RecyclerView, one numbered row per attribute, with its value names
 * joined by commas. Each row has an options icon whose popup menu offers edit and delete; choosing
 * edit, or tapping the row, reports "editAttribute" to the caller's listener. Delete asks for
 * confirmation, records the item and position in adapter fields, and sends the delete through
 * shopManager with this adapter as the callback. When getResponse arrives for the delete request,
 * the recorded position is removed from the list, the adapter refreshes, and the listener is told
 * "deleted".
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeDex.MyApp;
import com.biz.dataManagement.AttributeObject;
import com.biz.dataManagement.ValueObject;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressLint({"ParserError", "ParserError"})
public class AttributesAdapter extends RecyclerView.Adapter<AttributesAdapter.MyHolder>  implements shopManager.OnTaskComplete
{
    LayoutInflater inflater;
    private ArrayList<AttributeObject> attributesList = new ArrayList<>();
    public boolean activitySwitchFlag = false;
    private Activity activity;
    private int layoutID;
    public boolean isScrolling;
    private final OnItemClickListener listener;
    // lastItem and lastPosition are the state shared between the menu handler and getResponse.
    // They hold a single pending delete, so choosing delete again before the first response
    // replaces them, and choosing Edit also overwrites lastItem.
    private AttributeObject lastItem;
    private int lastPosition;
    // The request id that getResponse acts on; responses with any other id are ignored.
    private static final int DELETE_ATTRIBUTE = 6;

    public AttributesAdapter(Activity objact, ArrayList<AttributeObject> list, int layout, OnItemClickListener listener)
    {
        this.activity = objact;
        this.attributesList = list;
        this.layoutID = layout;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(layoutID, parent, false);
        MyHolder mainHolder = new MyHolder(v);

        return mainHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position)
    {
        holder.bindList(attributesList.get(position),listener,position);
    }

    @Override
    public int getItemCount()
    {
        return attributesList.size();
    }

    // Called by shopManager when a request completes. The activity is cast to MyApp to close its
    // progress indicator, so the adapter relies on being created with such an activity.
    @Override
    public void getResponse(int request_id, Object response)
    {
        if (request_id == DELETE_ATTRIBUTE)
        {
            ((MyApp) this.activity).closePB();

            // Removes by the recorded index, not by the item, so the list is expected not to have
            // shifted since the delete was chosen; the listener then receives position 0 rather
            // than the removed index.
            attributesList.remove(lastPosition);

            // notifyDataSetChanged rebinds every row, which also refreshes the row numbering and
            // the positions captured by the click handlers.
            notifyDataSetChanged();

            listener.onItemClick(lastItem,0,"deleted");
        }
    }

    class MyHolder extends RecyclerView.ViewHolder
    {
        TextView attrIndex;
        TextView attributeName;
        TextView values;
        ImageView textViewOptions;
        View mainItemView;

        public int pos;
        
        MyHolder(View itemView)
        {
            super(itemView);
            
            attrIndex = (TextView) itemView.findViewById(R.id.attrIndex);
            attributeName = (TextView) itemView.findViewById(R.id.attributeName);
            values = (TextView) itemView.findViewById(R.id.values);
            mainItemView = itemView;
            textViewOptions = (ImageView) itemView.findViewById(R.id.textViewOptions);
        }

        void bindList(final AttributeObject item, final OnItemClickListener listener, final int position)
        {
            // Shows a one-based index, so position 0 displays as "1.".
            attrIndex.setText(String.format("%s.", position+1));

            attributeName.setText(String.format("%s:", appHelpers.stripSlashes(item.getName())));

            values.setText("");
            List<String> labels = new LinkedList<>();

            for (ValueObject v : item.getValues()){
                labels.add(v.getValName());
            }
            // Joined with a bare comma and no space, so values Red and Blue show as "Red,Blue"; an
            // attribute with no values shows an empty string.
            values.setText(StringUtils.join(labels, ","));

            appHelpers.changePngColor(textViewOptions, ContextCompat.getColor(activity, R.color.adminBlueDark));
            textViewOptions.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The PopupMenu only builds the menu from the resource and holds the item
                    // listener. The menu is displayed through MenuPopupHelper below so that item
                    // icons can be forced visible.
                    PopupMenu popup = new PopupMenu(activity, textViewOptions, Gravity.END);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.attributes_actions, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            switch (menuItem.getItemId())
                            {
                                case R.id.menuDelete:
                                    {
                                        // The item and position are recorded before the dialog
                                        // opens, because getResponse reads them when the delete
                                        // completes.
                                        lastItem = item;
                                        lastPosition = position;

                                        new AlertDialog.Builder(activity)
                                                .setTitle(activity.getResources().getString(R.string.delete_attribute))
                                                .setMessage(activity.getResources().getString(R.string.confirm_delete_attribute))
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int whichButton)
                                                    {
                                                        // The adapter itself is the shopManager callback, so
                                                        // the result comes back through getResponse.
                                                        shopManager mShop = new shopManager(activity, AttributesAdapter.this);
                                                        mShop.deleteAttribute(item.getId());
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.no, null).show();

                                        break;
                                    }
                                case R.id.menuEdit:
                                {
                                    lastItem = item;

                                    listener.onItemClick(lastItem,position,"editAttribute");
                                    break;
                                }
                            }

                            // Returns false for every item, including the ones handled above.
                            return false;
                        }
                    });

                    MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) popup.getMenu(), textViewOptions);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();
                }
            });

            // Tapping anywhere on the row acts like the Edit menu entry.
            mainItemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onItemClick(item,position,"editAttribute");
                }
            });
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(AttributeObject item, int position, String action);
    }
}
