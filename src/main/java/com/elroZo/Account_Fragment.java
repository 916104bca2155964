/*
 * Builds the account screen: it shows the stored user name and picture, tints the edit-profile
 * control with the market's accent colour, and loads three feature icons from assets. Taps on the
 * profile, settings, notifications and favorites controls open MarketSimple. Each launch carries a
 * bundle naming the inner fragment and its title. When a launched screen returns result code 11,
 * the name and picture are re-read from the session and redrawn. mainLayout is set in onCreateView
 * and used by fillImage and onActivityResult, so neither may run before the view is created.
 */
package com.elroZo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

public class Account_Fragment extends MarketFragmentExtend implements View.OnClickListener  {


    private static final String ASSET_FEATURES_PATH = "graphics/features/";


    public Account_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_account_frame, container, false);

        // Falls back to the localized string when the stored "usr_name" session value is empty;
        // the session is read twice, once for the test and once for the value.
        String currentUserName = appHelpers.getSession("usr_name", getContext()).isEmpty() ? getResources().getString(R.string.menu_label_233) : appHelpers.getSession("usr_name", getContext());

        ((TextView) mainLayout.findViewById(R.id.textLabel)).setText(currentUserName);

        LinearLayout pencilLayoutTheme = (LinearLayout) mainLayout.findViewById(R.id.pencilColor);

        // The pencilColor view may be absent from the layout. When present, its background must be
        // a GradientDrawable and the host activity must be a MarketActivityExtend whose accent
        // colour string Color.parseColor accepts, or the casts or the parse throw.
        if (pencilLayoutTheme != null) {
            GradientDrawable gradientTextBackground = (GradientDrawable) pencilLayoutTheme.getBackground();
            gradientTextBackground.setColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        }

        fillImage();

        ImageView favoritesButton = ((ImageView) mainLayout.findViewById(R.id.favoritesIcon));
        ImageView pushButton      = ((ImageView) mainLayout.findViewById(R.id.pushIcon));
        ImageView settingsButton  = ((ImageView) mainLayout.findViewById(R.id.settingsicon));

        Picasso.with(getContext()).load(String.format("file:///android_asset/%s", String.format("%sic_favorites.png", ASSET_FEATURES_PATH))).resize(50, 50).into(favoritesButton);
        Picasso.with(getContext()).load(String.format("file:///android_asset/%s", String.format("%sic_bell.png", ASSET_FEATURES_PATH))).resize(50, 50).into(pushButton);
        Picasso.with(getContext()).load(String.format("file:///android_asset/%s", String.format("%sic_settings.png", ASSET_FEATURES_PATH))).resize(50, 50).into(settingsButton);

        // One listener serves all four controls; onClick tells them apart by view id.
        mainLayout.findViewById(R.id.pencilColor).setOnClickListener(this);
        mainLayout.findViewById(R.id.btnFavorites).setOnClickListener(this);
        mainLayout.findViewById(R.id.btnNotifications).setOnClickListener(this);
        mainLayout.findViewById(R.id.btnSettings).setOnClickListener(this);


        return mainLayout;
    }



    /**
     * Loads the session picture URL into imgBox at 200x200; with an empty value the load is
     * skipped and imgBox keeps what it already shows.
     */
    private void fillImage(){
        if(!appHelpers.getSession("usr_image", getActivity()).isEmpty()){
            ImageView imgBox = ((ImageView)  mainLayout.findViewById(R.id.imgBox));
            Picasso.with(getContext()).load(appHelpers.getSession("usr_image", getActivity())).resize(200,200).into(imgBox);
        }
    }

    /**
     * Passes the host's market data plus the fragment name and title for MarketSimple to show; the
     * three open methods below build the same bundle and differ only in those two strings.
     */
    private void openProfileSettings() {

        Bundle data = new Bundle();

        data.putSerializable("market_data", ((MarketActivityExtend)getActivity()).marketData);
        data.putString("fragment", "Profile_Fragment");
        data.putString("label", getString(R.string.editprofile));

        Intent intent = new Intent(getContext(), MarketSimple.class);
        intent.putExtras(data);
        // Every launch from this screen uses the same request code 11.
        startActivityForResult(intent, 11);
    }

    private void openSettings() {

        Bundle data = new Bundle();

        data.putSerializable("market_data", ((MarketActivityExtend)getActivity()).marketData);
        data.putString("fragment", "Settings_Fragment");
        data.putString("label", getString(R.string.menu_label_5));

        Intent intent = new Intent(getContext(), MarketSimple.class);
        intent.putExtras(data);
        startActivityForResult(intent, 11);
    }

    private void openNotifications() {

        Bundle data = new Bundle();

        data.putSerializable("market_data", ((MarketActivityExtend)getActivity()).marketData);
        data.putString("fragment", "Notifications_Fragment");
        data.putString("label", getString(R.string.menu_label_274));


        Intent intent = new Intent(getContext(), MarketSimple.class);
        intent.putExtras(data);
        startActivityForResult(intent, 11);
    }

    private void openFavorites() {

        Bundle data = new Bundle();

        data.putSerializable("market_data", ((MarketActivityExtend)getActivity()).marketData);
        data.putString("fragment", "Favorites_Fragment");
        data.putString("label", getString(R.string.favoriteapps));

        Intent intent = new Intent(getContext(), MarketSimple.class);
        intent.putExtras(data);
        startActivityForResult(intent, 11);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one branch runs per click.
        if (v.getId() == R.id.pencilColor) {
            openProfileSettings();
        }

        if (v.getId() == R.id.btnSettings) {
            openSettings();
        }

        // Notifications and favorites open only when online, otherwise the no-connection notice is
        // shown; profile and settings open without that check.
        if (v.getId() == R.id.btnNotifications) {
            if(appHelpers.isOnline(getActivity())){
                openNotifications();
            }else{
                showNoInternet(false);
            }
        }

        if (v.getId() == R.id.btnFavorites) {
            if(appHelpers.isOnline(getActivity())){
                openFavorites();
            }else{
                showNoInternet(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checks the result code, not the request code, so any launched screen that finishes with
        // 11 triggers the refresh of name and picture.
        if(resultCode == 11){
            ((TextView) mainLayout.findViewById(R.id.textLabel)).setText(appHelpers.getSession("usr_name", getContext()));
            fillImage();
        }

    }
}
