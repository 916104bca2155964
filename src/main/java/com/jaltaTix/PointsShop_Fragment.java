/*
 * Shows a points-shop catalogue in a vertical list and lets a verified customer start a purchase
 * when their points balance covers the item. onCreateView either requests the catalogue from the
 * server (request code 603) or redraws the cached returnData. getJSON parses the reply into
 * returnData and calls fillData, which binds the adapter or shows an empty-state message. onResume
 * inflates a sticky header into crumbs, and fillInfo reads the session's points balance into
 * balancePoints, which each item click compares against that item's price; onPause clears the
 * crumbs again. A completed purchase (action 604) refreshes only the balance label.
 */
package com.jaltaTix;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldeto.PointsShopAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PointsShopObject;
import com.jess.ui.TwoWayGridView;
import com.models.customerManager;
import com.models.pointsShopManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PointsShop_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete, pointsShopManager.OnActionComplete {
	TwoWayGridView featuredVP, dealsVP;
    ListView list;
    /**
     * Kept on the fragment rather than the view, so when the view is recreated onCreateView can
     * redraw from it instead of fetching again.
     */
    ArrayList<PointsShopObject> returnData = new ArrayList<>();
    PointsShopAdapter adapter;
    String original_biz_mod_mod_name = "";
    /**
     * balancePoints is read from the session in fillInfo on each resume; usedPoints holds the
     * price of the most recently clicked item.
     */
    int balancePoints, usedPoints;

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		db = new dbUtils(activity);
		imageLoader = new myImageLoader(activity);
        fillBundele();

		Bundle args = getArguments();
		// The fragment must be created with an arguments bundle; if getArguments returns null,
		// this call throws a NullPointerException.
		original_biz_mod_mod_name = args.getString("biz_mod_mod_name");
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.frame_shop_products, container, false);
		mainLayout = root;
		myInflater = inflater;
		setMainLabel(original_biz_mod_mod_name);
		showNested(false);
        // An empty list triggers a fetch, so a server reply with zero items also leads to a new
        // request on every view creation.
        if(returnData.size() == 0)
            getPointsShop();
		else
			fillData();
		return root;
	}

	public void getPointsShop() {
        if (appHelpers.isOnline(getContext())) {
            // The host's dialog is replaced only when it already exists and is not showing; when
            // pd is null, no progress dialog is shown for this request.
            if (((extendLayouts) getActivity()).pd != null && !((extendLayouts) getActivity()).pd.isShowing()) {
                ((extendLayouts) getActivity()).pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.menu_label_26), true, false);
            }
            String url = appHelpers.getSession("talnonorUrl", getContext());
            // 603 is the request code that getJSON checks to route this reply.
            apiClass ap = new apiClass(603, PointsShop_Fragment.this, getContext());
            ap.execute(String.format("%s/api/user_api.php?action=getPointsShop&bizid=%s", url, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
		} else
			appHelpers.mess(getActivity(), ((ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id)), getResources().getString(R.string.no_internet), "error");
	}

	public void fillData() {
        TextView nothing = ((TextView) mainLayout.findViewById(R.id.nothing_here));
        RecyclerView gridview = ((RecyclerView) mainLayout.findViewById(R.id.gridview));
        nothing.setVisibility(View.GONE);
        gridview.setVisibility(View.VISIBLE);

		if (returnData != null && returnData.size() > 0) {
            adapter = new PointsShopAdapter(getActivity(), returnData, R.layout.layout_points_shop, new PointsShopAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PointsShopObject item) {
                    usedPoints = item.getPoints();
                    if(!customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())) {
                        ((extendLayouts) getActivity()).askToRegister();
                    } else {
                        // The balance must stay strictly positive after the purchase. For example,
                        // a balance of 100 and an item of 100 give 0, so the not-enough-points
                        // message is shown; a balance of 150 opens purchaseDialog.
                        if(balancePoints - usedPoints > 0)
                            new pointsShopManager().purchaseDialog(getActivity(), item, PointsShop_Fragment.this);
                        else
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.not_enough_points), "error", false);
                    }
                }
            }, new PointsShopAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(PointsShopObject item) {

                }
            });
            gridview.setLayoutManager(new LinearLayoutManager(getContext()));
            gridview.setAdapter(adapter);
		} else {
			nothing.setText(getResources().getString(R.string.menu_label_267));
			nothing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
			nothing.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
		}
		((extendLayouts) getActivity()).closePB();
	}

    private void fillInfo() {
        // stiky is inflated in onResume immediately before this runs, so fillInfo must not be
        // called before a resume.
        LinearLayout sub_menu = (LinearLayout) stiky.findViewById(R.id.subMenu);
        sub_menu.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4(), "CC"));

        TextView categoriesLabel = (TextView) stiky.findViewById(R.id.textLabel);
        setPointsBalanceLabel();
        categoriesLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // parseInt throws NumberFormatException if the session value is missing or is not a whole
        // number.
        balancePoints = Integer.parseInt(appHelpers.getSession("points_balance"));
    }

    private void setPointsBalanceLabel() {
        TextView categoriesLabel = (TextView) stiky.findViewById(R.id.textLabel);
        // Shows the raw session string, so the label reflects whatever is stored at call time,
        // independent of balancePoints.
        String balance = String.format("%s %s", getResources().getString(R.string.points_balance), appHelpers.getSession("points_balance"));
        categoriesLabel.setText(balance);
    }

	@Override
	public void onPause() {
		super.onPause();
        // Pairs with onResume, which adds a new header on each resume.
        clearCrumbs();
	}

    @Override
	public void onResume() {
		super.onResume();
        stiky = myInflater.inflate(R.layout.layout_stiky_points, null);
        crumbs.addView(stiky);
        fillInfo();
	}

    @Override
    public void getJSON(int requestCode, String response) {
        JSONArray JArray = null;
        ((extendLayouts) getActivity()).closePB();
        if (requestCode == 603) {
            try {
                // If parsing fails, JArray stays null and is still handed to
                // getPointsShopFromJson.
                JArray = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            returnData = BizInfo.getPointsShopFromJson(JArray);
            fillData();
        }
    }

    @Override
    public void actionComplete(int requestCode, Object data) {
        // 604 is the code pointsShopManager reports for a finished purchase; only the label is
        // refreshed, and balancePoints keeps its value until the next resume.
        if(requestCode == 604) {
            setPointsBalanceLabel();
        }
    }
}
