/*
 * Shows a list of employees in a RecyclerView, each row with a name, a position text, a photo or
 * default avatar, and a switch marking whether the employee is connected to the service.
 * onBindViewHolder hands each PTEmployee and the caller's two listeners to the holder's bindList,
 * which fills the row views and wires its handlers. The switch writes the user's choice back into
 * the PTEmployee objects of the list passed to the constructor, so the caller reads the result
 * from that same list. Row taps and long presses are forwarded to the caller's listeners with the
 * row's employee.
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

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTEmployee;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

@SuppressLint({ "ParserError", "ParserError" })
public class ServiceEmployeeAdapter extends RecyclerView.Adapter<ServiceEmployeeAdapter.MyHolder> {
  // The constructor replaces this empty list with the caller's list itself, so changes made
  // through the switches are visible to the caller; getItemCount and the switch click handler both
  // read it.
  public ArrayList<PTEmployee> employeesList = new ArrayList<>();
  private Activity activity;
  private int layoutID;
  // Created once per adapter from the activity and reused for every row's photo.
  public myImageLoader imageLoader;
  private final OnItemClickListener listener;
  private final OnItemLongClickListener longListener;

  public interface OnItemLongClickListener {
    void onItemLongClick(PTEmployee item);
  }

  public interface OnItemClickListener {
    void onItemClick(PTEmployee item);
  }

  public boolean isScrolling;

  // id is the layout resource inflated for each row; it must contain the views MyHolder looks up
  // by id, with isActive being a SwitchCompat.
  public ServiceEmployeeAdapter(Activity act, ArrayList<PTEmployee> employees, int id, OnItemClickListener listener, OnItemLongClickListener longListener) {
    activity = act;
    employeesList = employees;
    layoutID = id;
    this.listener = listener;
    this.longListener = longListener;
    imageLoader = new myImageLoader(activity);
  }

  @Override
  public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // This is our RowView
    View productItem = LayoutInflater.from(activity).inflate(layoutID,parent,false);
    return new MyHolder(productItem);
  }

  @Override
  public void onBindViewHolder(MyHolder holder, int position) {

    // The position is also stored on the switch as its tag, for the switch's click handler.
    holder.bindList(employeesList.get(position), listener, longListener, position);


  }

  @Override
  public int getItemCount() {
    return employeesList.size();
  }

  public boolean activitySwitchFlag = false;

  class MyHolder extends RecyclerView.ViewHolder {
    TextView txtName;
    TextView txtSubText;
    ImageView imgButton;
    SwitchCompat isActive;

    public int pos;


    /**
     * Looks up the row's views once, so binding a recycled holder only sets values.
     */
    MyHolder(View itemView) {

      super(itemView);

      txtName = (TextView) itemView.findViewById(R.id.txtName);
      txtSubText = (TextView) itemView.findViewById(R.id.txtEmail);
      imgButton = (ImageView) itemView.findViewById(R.id.imgButton);
      isActive = (SwitchCompat) itemView.findViewById(R.id.isActive);
    }

    void bindList(final PTEmployee item, final OnItemClickListener listener, final OnItemLongClickListener longListener, int position)
    {
      // Names are trimmed and then backslash-escaped quotes are turned back into plain ones: the
      // regex matches a literal backslash followed by a quote, so a stored it\'s shows as it's;
      // double quotes are handled the same way.
      String name = item.getName();
      name = name.trim();
      name = name.replaceAll("\\\\'", "'");
      name = name.replaceAll("\\\\\"", "\"");

      txtName.setText(name);

      // The position text gets the same trimming and unescaping as the name.
      String subText = item.getPosition();
      subText = subText.trim();
      subText = subText.replaceAll("\\\\'", "'");
      subText = subText.replaceAll("\\\\\"", "\"");
      txtSubText.setText(subText);

      String employeePic = item.getEmployeePic();

      // A non-empty picture name is resolved under /bizImages/ against the base address from the
      // session and loaded at 100 by 100, cached in a folder per business id; an empty name shows
      // the bundled avatar, which also replaces any photo left in a recycled row.
      if(!employeePic.isEmpty()) {
        String bizImagePrivateURL = appHelpers.returnImageURL(String.format("%s%s", appHelpers.getSession("talnonorUrl",activity), "/bizImages/" + employeePic), employeePic);
        // set image source

        imageLoader.DisplayImage(bizImagePrivateURL, activity, imgButton, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);

      }
      else
      {
        imgButton.setImageResource(R.drawable.avatar);
      }



      // Clearing the old listener first stops the setChecked calls below from running the previous
      // bind's handler against the previous employee.
      isActive.setOnCheckedChangeListener(null);
      if(item.isConnectedToService())
      {
        isActive.setChecked(true);


        // Connected rows tint thumb and track with the manager color from the session, the thumb
        // lightened by the helper with 0.1; MULTIPLY combines the filter color with the drawable's
        // own pixels. The session value must be a string Color.parseColor accepts, or it throws.
        isActive.getThumbDrawable().setColorFilter(appHelpers.lightenColor(Color.parseColor(appHelpers.getSession("appManagerColor")), 0.1f),  PorterDuff.Mode.MULTIPLY );

        isActive.getTrackDrawable().setColorFilter(Color.parseColor(appHelpers.getSession("appManagerColor")), PorterDuff.Mode.MULTIPLY);
      }
      else {
        // Disconnected rows use two fixed colors; the change listener below applies the same pair,
        // so both places must be edited together.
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
          item.setConnectedToService(isChecked);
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


      // The tag carries the adapter position so the click handler can find the employee in
      // employeesList; it is reset on each bind because holders are reused for other positions.
      isActive.setTag(position);
      isActive.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // By the time onClick runs the switch has already toggled, so isChecked is the new
          // state; it is written both to the list entry at the tagged position and to the bound
          // item.
          int pos = (Integer) view.getTag();

          PTEmployee employee = employeesList.get(pos);
          SwitchCompat isActive = (SwitchCompat)view;

          employee.setConnectedToService(isActive.isChecked());
          item.setConnectedToService(isActive.isChecked());
        }
      });


      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          listener.onItemClick(item);
        }
      });




      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          // Returning false leaves the long press unconsumed, so Android may also deliver a normal
          // click when the finger lifts, calling onItemClick after onItemLongClick.
          longListener.onItemLongClick(item);
          return false;
        }
      });

    }
  }
}
