/*
 * Lets the admin choose one of four app layouts. Tapping a tile highlights it at once and then
 * sends the choice to the admin API through apiClass. getJSON handles the reply: it stores the new
 * layout id in the activity's appData when the server returns result "1", and shows an error toast
 * for SERVER_ERROR. setSelectedLayout draws the highlight both when the screen opens, from
 * appData's current layout, and after a tap.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.ScrollViewListener;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class SwitchLayoutFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, apiClass.OnJsonComplete {

    TextView txtCouponNumber;
    TextView txtPushNumber;
    TextView txtInstallNumber;
    BizGridAdapter adapter;

    static int SINGLE_APP_RESULT = 3;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_layout_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.switch_layout_line));
        ((MyApp) getActivity()).hideOptionMenu();
        setSpaceHeight();
        // Each layout tile's tag holds its layout id, which onClick passes to changeLayout.
        view.findViewById(R.id.layout1).setOnClickListener(this);
        view.findViewById(R.id.layout2).setOnClickListener(this);
        view.findViewById(R.id.layout3).setOnClickListener(this);
        view.findViewById(R.id.layout4).setOnClickListener(this);
        ScrollViewExt scrollView = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        scrollView.setScrollViewListener(this);
        // Highlights the layout currently stored in appData.
        setSelectedLayout(((MyApp) getActivity()).appData.getAppLayout());
        return this.view;
    }

    /**
     * Resets all four tiles to the plain image, then finds the chosen tile's three views by name
     * and switches it to the highlighted state.
     */
    private void setSelectedLayout(String layout) {
        view.findViewById(R.id.img1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.img1Back).setVisibility(View.GONE);
        view.findViewById(R.id.img1Selected).setVisibility(View.GONE);
        view.findViewById(R.id.img2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.img2Back).setVisibility(View.GONE);
        view.findViewById(R.id.img2Selected).setVisibility(View.GONE);
        view.findViewById(R.id.img3).setVisibility(View.VISIBLE);
        view.findViewById(R.id.img3Back).setVisibility(View.GONE);
        view.findViewById(R.id.img3Selected).setVisibility(View.GONE);
        view.findViewById(R.id.img4).setVisibility(View.VISIBLE);
        view.findViewById(R.id.img4Back).setVisibility(View.GONE);
        view.findViewById(R.id.img4Selected).setVisibility(View.GONE);
        // View ids are looked up by name: layout "2" resolves img2, img2Back and img2Selected.
        int img = getResources().getIdentifier("img" + layout, "id", getContext().getPackageName());
        int imgBack = getResources().getIdentifier("img" + layout + "Back", "id", getContext().getPackageName());
        int imgSelected = getResources().getIdentifier("img" + layout + "Selected", "id", getContext().getPackageName());
        view.findViewById(img).setVisibility(View.GONE);
        view.findViewById(imgBack).setVisibility(View.VISIBLE);
        ImageView imgIcon = (ImageView) view.findViewById(imgSelected);
        imgIcon.setVisibility(View.VISIBLE);
        int color = ContextCompat.getColor(getContext(), R.color.adminBlueDark);
        // Tints the selected tile's icon with adminBlueDark.
        appHelpers.changePngColor(imgIcon, color);
    }


    private void changeLayout(final String layoutID) {
        // The highlight changes before the online check, so it moves even when no request is sent.
        setSelectedLayout(layoutID);
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            apiClass apiCall = new apiClass(SET_LAYOUT, this, getContext());
            // The base URL comes from the stored session value "talnonorUrl"; the layout id is the
            // tapped tile's tag.
            String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&layout_id=%s", appHelpers.getSession("talnonorUrl", getContext()), "setLayout", ((MyApp) getActivity()).appData.getAppId(), layoutID);
            // The reply comes back through getJSON with the SET_LAYOUT task id.
            apiCall.execute(new String[]{url, null});

        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        if (id == R.id.layout1 || id == R.id.layout2 || id == R.id.layout3 ||
                id == R.id.layout4) {

            // The tile's tag, for example "3", is the layout id sent to the server.
            changeLayout(v.getTag().toString());
        }


    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        if (y == 0) {
            hideShade();
        } else {
            displayShade();
        }
    }

    @Override
    public void getJSON(int taskID, String json) {
        // The reply can arrive after the fragment has left its activity; without this return, the
        // casts and resource lookups below would run with no activity.
        if (getActivity() == null) {
            return;
        }
        ((MyApp) getActivity()).closePB();
        if (taskID == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        if (taskID == SET_LAYOUT) {
            try {
                JSONObject data = new JSONObject(json);
                // appData is updated from the server's echoed "layout_id", and only on result "1".
                if (data.getString("result").equals("1")) {
                    ((MyApp) getActivity()).appData.setAppLayout(data.getString("layout_id"));
                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
