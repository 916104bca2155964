/*
 * Lets a user claim a points-shop item. It shows a confirmation dialog, checks the cost against
 * the points balance cached in the session, and on confirmation sends a claim request through
 * apiClass with call id 604. The response comes back through getJSON, which reads the cost and
 * balance that purchaseDialog stored in fields, so each instance handles one purchase at a time.
 * On success the cached balance is lowered and the optional listener is told. The activity passed
 * in is cast to extendLayouts, so it must be one.
 */
package com.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PointsShopObject;
import com.jaltaTix.extendLayouts;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

public class pointsShopManager implements apiClass.OnJsonComplete {

    /**
     * Called only after a successful claim, with the call id 604 and the raw response string.
     */
    public interface OnActionComplete {
        void actionComplete(int resultId, Object result);
    }

    /**
     * These fields are set by purchaseDialog and read later in the asynchronous getJSON callback.
     */
    private Activity mActivity;
    private int usedPoints;
    private int balancePoints;
    private OnActionComplete mListener;

    /**
     * Convenience form with no completion listener.
     */
    public void purchaseDialog(Activity activity, final PointsShopObject element){
        purchaseDialog(activity,element,null);}

    public void purchaseDialog(Activity activity, final PointsShopObject element, OnActionComplete listener){
        mActivity=activity;
        mListener=listener;
        usedPoints=element.getPoints();
        // The balance is stored as a session string. A non-numeric value makes parseInt throw
        // here.
        balancePoints = Integer.parseInt(appHelpers.getSession("points_balance"));
        // Strictly greater: the balance must exceed the cost. With a balance of 100 and a cost of
        // 100 the difference is 0, so the not-enough-points message is shown.
        if(balancePoints-usedPoints>0){
            LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View insertPopup = inflater.inflate(R.layout.points_shop_get_alert, null, false);
            ((TextView)insertPopup.findViewById(R.id.itemText)).setText(element.getText());
            // An empty description hides its whole wrapper instead of showing a blank area.
            if(element.getDescription().isEmpty()){insertPopup.findViewById(R.id.descriptionWrapper).setVisibility(View.GONE);}else{
                ((TextView)insertPopup.findViewById(R.id.descriptionText)).setText(element.getDescription());
            }
            ((TextView)insertPopup.findViewById(R.id.costText)).setText(String.format("%s %s",element.getPoints(),mActivity.getResources().getString(R.string.points)));

            // Both buttons start with null listeners. The positive button's click handler is
            // attached below, after show(), when getButton can return it.
            final AlertDialog d =new AlertDialog.Builder(mActivity)
            .setPositiveButton(mActivity.getResources().getString(R.string.menu_label_40), null)
            .setNegativeButton(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_60), null)
            .create();
            d.setView(insertPopup,0,0,0,0);
            d.show();

            Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                if(appHelpers.isOnline(mActivity)){
                    // A new progress dialog is shown only when the activity already holds a
                    // non-null pd that is not showing.
                    if(((extendLayouts)mActivity).pd!=null && !((extendLayouts)mActivity).pd.isShowing()){
                        ((extendLayouts)mActivity).pd = ProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.menu_label_26), true, false);
                    }
                    // Call id 604 routes the response to the branch in getJSON. The request names
                    // the current business id and the item id.
                    new apiClass(604, pointsShopManager.this, mActivity).execute(
                            String.format("%s/api/user_api.php?action=claimFromPointsShop&bizid=%s&id=%s",
                                    appHelpers.getSession("talnonorUrl",mActivity),
                                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                                    element.getId()),
                                                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()
                    );
                }else{
                    // Offline: no request is sent and a no-internet message is shown.
                    appHelpers.mess(mActivity, (ViewGroup)mActivity.findViewById(R.id.custom_toast_layout_id),mActivity.getResources().
                            getString(R.string.no_internet),"error");
                }
                // The dialog closes after the click whether or not a request was sent.
                d.dismiss();
                }
            });
        }else{
            appHelpers.mess(mActivity,(ViewGroup)mActivity.findViewById(R.id.custom_toast_layout_id),mActivity.getString(R.string.not_enough_points),"error",false);
        }
    }

    @Override
    public void getJSON(int call, String jsonString) {
        ((extendLayouts)mActivity).closePB();
        if(call==604){
            try {
                JSONObject mainObject = new JSONObject(jsonString);
                // Only a code of "1" counts as success. Any other code shows a generic failure
                // message and leaves the balance unchanged.
                if(mainObject.getString("code").equals("1")){
                    // Example: a balance of 250 minus a cost of 100 stores "150" back in the
                    // session.
                    balancePoints=balancePoints-usedPoints;
                    appHelpers.setSession("points_balance",String.valueOf(balancePoints));
                    // The listener runs before the success message, and only if one was given.
                    if(mListener!=null){
                        mListener.actionComplete(call,jsonString);
                    }
                    appHelpers.mess(mActivity, (ViewGroup)mActivity.findViewById(R.id.custom_toast_layout_id),mActivity.getString(R.string.benefit_yours),"error",false);
                }else{
                    appHelpers.mess(mActivity, (ViewGroup)mActivity.findViewById(R.id.custom_toast_layout_id),mActivity.getString(R.string.something_went_wrong),"error",false);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    }
}
