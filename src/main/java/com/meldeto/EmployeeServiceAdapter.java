/*
 * Shows a list of services as rows, each with the service name, its description and a switch that
 * marks whether the service is connected to the employee. onCreateViewHolder inflates the row
 * layout given to the constructor. onBindViewHolder hands each PTService, both listeners and the
 * row position to MyHolder.bindList, which fills the texts, paints the switch and attaches the
 * handlers. Toggling the switch writes the new state straight into the PTService held in
 * servicesList, and that list is shared with the caller. Row taps and long presses pass the bound
 * item to the two listeners.
 */
package com.meldeto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTService;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

@SuppressLint({ "ParserError", "ParserError" })
public class EmployeeServiceAdapter extends RecyclerView.Adapter<EmployeeServiceAdapter.MyHolder> {
  // The constructor replaces this empty list. Both getItemCount and onBindViewHolder read this
  // field, so assigning a new list changes what the next layout pass shows.
  public ArrayList<PTService> servicesList = new ArrayList<>();
  private Activity activity;
  private int layoutID;
  // Both listeners are called with the row's PTService and are not null-checked, so they must be
  // non-null once rows can be tapped or long-pressed.
  private final OnItemClickListener listener;
  private final OnItemLongClickListener longListener;

  // Receives the service of a long-pressed row; the row handler returns false after calling it.
  public interface OnItemLongClickListener {
    void onItemLongClick(PTService item);
  }

  public interface OnItemClickListener {
    void onItemClick(PTService item);
  }

  public boolean isScrolling;

  // The list passed in is kept by reference, not copied, so the switch handlers write straight
  // into the caller's PTService objects, which the fragment then saves.
  public EmployeeServiceAdapter(Activity act, ArrayList<PTService> services, int id, OnItemClickListener listener, OnItemLongClickListener longListener) {
    activity = act;
    servicesList = services;
    layoutID = id;
    this.listener = listener;
    this.longListener = longListener;
  }

  // The row is inflated with the parent but attachToRoot false, so it gets the RecyclerView's
  // layout params while the RecyclerView attaches it itself.
  @Override
  public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // This is our RowView
    View productItem = LayoutInflater.from(activity).inflate(layoutID,parent,false);
    return new MyHolder(productItem);
  }

  @Override
  public void onBindViewHolder(MyHolder holder, int position) {

    // The position is passed along only so bindList can store it as the switch's tag for the click
    // handler.
    holder.bindList(servicesList.get(position), listener, longListener, position);


  }

  @Override
  public int getItemCount() {
    // The row count always equals the size of the shared list, so the caller must notify the
    // adapter after changing that list.
    return servicesList.size();
  }

  public boolean activitySwitchFlag = false;

  // The row's views are looked up once when the holder is created, so each bind only sets their
  // content and listeners.
  class MyHolder extends RecyclerView.ViewHolder {
    TextView txtName;
    TextView txtSubText;
    ImageView imgButton;
    SwitchCompat isActive;

    public int pos;


    MyHolder(View itemView) {

      super(itemView);

      txtName = (TextView) itemView.findViewById(R.id.txtName);
      // The description goes into the view with id txtEmail, which is the row's second text line.
      txtSubText = (TextView) itemView.findViewById(R.id.txtEmail);
      imgButton = (ImageView) itemView.findViewById(R.id.imgButton);
      isActive = (SwitchCompat) itemView.findViewById(R.id.isActive);
    }

    /**
     * Binds one row. The service name must be non-null, because trim() is called on it.
     */
    void bindList(final PTService item, final OnItemClickListener listener, final OnItemLongClickListener longListener, int position)
    {
      String name = item.getBmt_name();
      name = name.trim();
      // These two replacements turn backslash-escaped quotes back into plain quotes; for example a
      // stored value of O\'Neil is shown as O'Neil.
      name = name.replaceAll("\\\\'", "'");
      name = name.replaceAll("\\\\\"", "\"");

      txtName.setText(name);

      // Unlike the name, a null description becomes an empty string, so a service without one
      // shows an empty second line.
      String subText = item.getBmt_desc() != null ? item.getBmt_desc() : "";
      subText = subText.trim();
      subText = subText.replaceAll("\\\\'", "'");
      subText = subText.replaceAll("\\\\\"", "\"");
      txtSubText.setText(subText);

      // Services have no picture.
      imgButton.setVisibility(View.GONE);

      // Both the checked state and the thumb and track tints are set on every bind, because
      // recycled rows carry over the tint of whatever they showed before.
      isActive.setOnCheckedChangeListener(null);
      if(item.isConnected_to_employee())
      {
        isActive.setChecked(true);


        // The thumb is a 10 percent lighter shade of the session color "appManagerColor", and the
        // track uses that color unchanged. Color.parseColor throws if the stored value is not a
        // valid color string.
        isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.1f),  PorterDuff.Mode.MULTIPLY );

        isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);
      }
      else {
        isActive.setChecked(false);
        isActive.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"),  PorterDuff.Mode.MULTIPLY );

        isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
      }


      // The previous bind's listener is cleared above and this one is attached after setChecked,
      // so binding fires none. It repaints the switch and sets the item's flag when the user
      // taps or drags it.
      isActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          item.setConnected_to_employee(isChecked);
          // The repaint repeats the two bind branches, so a toggled row looks the same as a row
          // freshly bound in that state.
          if(isChecked) {
            isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.1f),  PorterDuff.Mode.MULTIPLY );

            isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);
          }
          else{
            isActive.getThumbDrawable().setColorFilter(Color.parseColor("#f1f1f1"),  PorterDuff.Mode.MULTIPLY );

            isActive.getTrackDrawable().setColorFilter(Color.parseColor("#b9b8b8"), PorterDuff.Mode.MULTIPLY);
          }
        }
      });


      // The adapter position is stored as the switch's tag, so the click handler can find the
      // service even though the holder is reused for other rows.
      isActive.setTag(position);
      isActive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // This reads the position stored on the last bind; the cast needs setTag(position) to
          // have run for this holder.
          int pos = (Integer) view.getTag();

          PTService service = servicesList.get(pos);
          SwitchCompat isActive = (SwitchCompat)view;

          // A switch toggles before its click listener runs, so isChecked already gives the new
          // state; this sets the same flag that the checked-change listener sets.
          service.setConnected_to_employee(isActive.isChecked());
        }
      });


      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // The item is captured when the row is bound, and every rebind replaces this handler, so
          // a recycled row reports its current service.
          listener.onItemClick(item);
        }
      });




      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          longListener.onItemLongClick(item);
          // Returning false leaves the long press unconsumed, so a normal click can still follow
          // it.
          return false;
        }
      });

    }
  }
}
