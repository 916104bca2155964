/*
 * Lists the subcategories of a CategoryObject from the fragment arguments under a parallax header,
 * which shows the category's asset image, a dark gradient and its name. Tapping a subcategory
 * opens MarketSimple with Search_Fragment for it when the device is online, and otherwise shows
 * the no-internet notice.
 */
package com.elroZo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.appHelpers;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

public class SubCategory_Fragment extends MarketFragmentExtend implements ParallaxRecyclerAdapter.OnItemClickListener {

    ArrayList<CategoryObject> categoryArray;
    CategoryObject catObject;
    private boolean isNormalAdapter = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.market_sub_category_frame, container, false);
        // The arguments must hold a CategoryObject under "subCategory_data"; its subcategories
        // become the list rows.
        catObject = (CategoryObject) getArguments().getSerializable("subCategory_data");
        categoryArray = catObject.getSubCategories();
        RecyclerView subCatList = (RecyclerView) mainLayout.findViewById(R.id.subCatList);

        createAdapter(subCatList);

        return mainLayout;
    }


    private void createAdapter(RecyclerView gridView) {

        // This fragment is passed as the click listener, so row taps arrive in onItemClick.
        ParallaxRecyclerAdapter adapter = new ParallaxRecyclerAdapter(categoryArray, R.layout.market_sub_category_layout, this);

        gridView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Inflated against the list for its layout parameters but not attached; setParallaxHeader
        // hands it to the adapter.
        View header = getActivity().getLayoutInflater().inflate(R.layout.market_sub_category_header, gridView, false);

        ImageView titleImageView = (ImageView) header.findViewById(R.id.imageView);
        String pictureUrl = String.format("file:///android_asset/graphics/category/%s.jpg", catObject.getId());
        Picasso.with(TalnonorApplication.getAppContext()).load(pictureUrl).into(titleImageView);

        View gradiantMarketWrapper = header.findViewById(R.id.gradiantMarketWrapper);
        // The gradient wrapper may be absent from the header layout, so it is styled only when
        // found.
        if (gradiantMarketWrapper != null) {
            // Fades from transparent at the top to black at alpha 0xe6 (about 90 %) at the bottom,
            // darkening the image behind the name.
            GradientDrawable gradiantDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, 0xe6000000});
            gradiantDrawable.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradiantMarketWrapper, gradiantDrawable);
        }

        TextView catName = (TextView) header.findViewById(R.id.catName);
        catName.setText(catObject.getName());

        adapter.setParallaxHeader(header, gridView);
        // The adapter takes the accent data from the host activity, which must be a
        // MarketActivityExtend.
        adapter.marketData = ((MarketActivityExtend) getActivity()).marketData;

        gridView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(CategoryObject selectedElement) {
        // Search needs a connection, so the search screen opens only when online.
        if (appHelpers.isOnline(getActivity())) {

            Bundle args = new Bundle();
            // The next activity receives the app and market data plus the chosen subcategory and
            // its name as the label.
            args.putSerializable("app_data", ((MarketActivityExtend) getActivity()).appData);
            args.putSerializable("market_data", ((MarketActivityExtend) getActivity()).marketData);
            args.putString("fragment", "Search_Fragment");
            args.putSerializable("subCategory", selectedElement);
            args.putString("label", selectedElement.getName());
            Intent myIntent = new Intent(getContext(), MarketSimple.class);
            myIntent.putExtras(args);
            // Started with request code 0.
            startActivityForResult(myIntent, 0);
        } else {
            showNoInternet(false);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
