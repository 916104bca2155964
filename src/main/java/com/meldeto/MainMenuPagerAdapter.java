/*
 * Builds the pages of a horizontal pager from a list of PTBizLevelData items. Each page is a
 * themed card whose layout and content depend on the item's external type, or on its element id
 * when the type is unmatched. instantiateItem inflates a layout and records a wishlist module id
 * in the shared internalModId field. It then fills the views using theme colours from
 * BizInfo.BizProperty, loads images through Picasso when online or through myImageLoader
 * otherwise, and wires the "more", card and heart-button clicks. Callers set the public structure
 * field before pages are created, because it is read on every instantiation to choose layout
 * variants and styling.
 */
package com.meldeto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.global.TalnonorApplication;
import com.models.wishListManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.CustomOutlineProvider;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class MainMenuPagerAdapter extends PagerAdapter {

    /**
     * Layout variant selector read by instantiateItem; 114, 115 and 116 are tested, and any other
     * value, including the default 0, takes the else paths. It is public and not set by either
     * constructor, so callers assign it after construction and before the pager creates pages.
     */
    public int structure = 0;
    /**
     * Backing list for getCount and instantiateItem; updateList replaces the reference rather than
     * copying items.
     */
    private ArrayList<PTBizLevelData> itemsList;
    private final OnItemClickListener listener;
    /**
     * Assigned on every instantiateItem call from the application context rather than cached at
     * construction.
     */
    LayoutInflater inflater;
    public myImageLoader imageLoader;
    Activity activity;
    private int layout;
    /**
     * Wishlist module id for the page being built; overwritten by each instantiateItem call in the
     * first switch, then copied to a final local before any click listener captures it.
     */
    private int internalModId = 0;
    /**
     * Used for taps on the coupon main layout and on the "more" view; receives the bound item and
     * its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(final PTBizLevelData item, int pos);}

    /**
     * The layout id is used for "product" pages when structure is 115 and for every type that
     * reaches the default branch of the inflate switch.
     */
    public MainMenuPagerAdapter(Activity act, ArrayList<PTBizLevelData> items, int layout, final OnItemClickListener listener) {
        this.itemsList = items;
        this.listener = listener;
        this.activity = act;
        this.layout = layout;
        this.imageLoader = new myImageLoader(TalnonorApplication.getAppContext());
    }

    /**
     * Leaves layout unset, so it keeps the int default of 0; the other fields match the
     * four-argument constructor.
     */
    public MainMenuPagerAdapter(Activity act, ArrayList<PTBizLevelData> items, final OnItemClickListener listener) {
        this.itemsList = items;
        this.listener = listener;
        this.activity = act;
        this.imageLoader = new myImageLoader(TalnonorApplication.getAppContext());
    }

    /**
     * Reads the current list on every call, so a list swapped in by updateList is picked up the
     * next time the pager asks.
     */
    @Override
    public int getCount() {
        return itemsList.size();
    }

    /**
     * instantiateItem returns the inflated view itself as the page key, so an identity comparison
     * is enough.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * Picks a layout and module id from the item type, binds the type-specific content, attaches
     * the shared click and wishlist handlers, then adds the view to the container. Unlike the
     * second switch, the first one has a default branch that always inflates, so itemView is
     * always assigned before use. The views are looked up by id across every layout, so the ones a
     * layout lacks come back null, and only some of them are null-checked.
     */
    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        inflater = (LayoutInflater) TalnonorApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Throws IndexOutOfBoundsException if position is not below itemsList.size().
        final PTBizLevelData item = itemsList.get(position);

        // Changes the item itself, so on this and any later call the item reads as
        // "product_light". It then falls into the default inflate branch and skips the "product"
        // binding case, so its content is bound by the element-id switch.
        if (structure == 116 && item.getExternal_type().equals("product")) {
            item.setExternal_type("product_light");
        }

        View itemView;

        // Strings are matched exactly. A null external type would throw NullPointerException here,
        // and an unknown type falls to the default.
        switch (item.getExternal_type()) {
            case "service":

                // The service layout depends on structure: 115 gets its own layout, and every
                // other value, not only 116, gets the 116 layout.
                if (structure == 115) {
                    itemView = inflater.inflate(R.layout.main_layout_115_service, container, false);
                } else {
                    itemView = inflater.inflate(R.layout.main_layout_116_service, container, false);
                }

                // Service and class pages share module id 17, so wishlist entries from both types
                // are keyed under the same id.
                internalModId = 17;

                break;

            case "coupon":
                itemView = inflater.inflate(R.layout.main_layout_111_coupon, container, false);
                internalModId = 26;
                break;

            case "class":
                itemView = inflater.inflate(R.layout.main_layout_111_class, container, false);
                internalModId = 17;
                break;

            case "pointshop":
                itemView = inflater.inflate(R.layout.main_layout_111_points, container, false);
                internalModId = 18;
                break;

            case "product":

                // With structure 115 a product uses the caller's layout; otherwise it uses the
                // fixed product layout.
                if (structure == 115) {
                    itemView = inflater.inflate(layout, container, false);
                } else {
                    itemView = inflater.inflate(R.layout.main_layout_111_product, container, false);
                }

                internalModId = 9;
                break;

            default:
                // Any other type, including "product_light", inflates the constructor layout. A
                // "product_light" item keeps the product module id, other types use 0.
                itemView = inflater.inflate(layout, container, false);
                internalModId = item.getExternal_type().equals("product_light") ? 9 : 0;
                break;

        }


        // Tags the page with its adapter position so code holding only the view can recover which
        // item it shows.
        itemView.setTag(position);

        // Every lookup runs whatever layout was inflated. Ids missing from that layout give null,
        // so each case below only uses the views its own layouts provide.
        ImageView image = itemView.findViewById(R.id.dealImage);
        ImageView heartButton = itemView.findViewById(R.id.heartButton);
        TextView title = itemView.findViewById(R.id.dealTitle);
        TextView description = itemView.findViewById(R.id.dealDescription);
        TextView oldPrice = itemView.findViewById(R.id.dealOldPrice);
        TextView saleTV = itemView.findViewById(R.id.saleTextView);
        TextView price = itemView.findViewById(R.id.dealPrice);
        TextView more = itemView.findViewById(R.id.more);
        CardView cardView = itemView.findViewById(R.id.card_view);
        TextView day = itemView.findViewById(R.id.day);
        TextView monthYear = itemView.findViewById(R.id.month_year);
        TextView startTimeLabel = itemView.findViewById(R.id.startTimeLabel);
        TextView endTimeLabel = itemView.findViewById(R.id.endTimeLabel);
        TextView ldDescription = itemView.findViewById(R.id.dealDescriptionLabel);
        TextView placeLeftLabel = itemView.findViewById(R.id.placeLeftLabel);
        LinearLayout employeImgBorder = itemView.findViewById(R.id.employeBorder);
        TextView placeLeft = itemView.findViewById(R.id.placeLeft);
        LinearLayout lineSeparator = itemView.findViewById(R.id.lineSeparator);

        // The card background uses theme colour 4. Color.parseColor throws
        // IllegalArgumentException if the theme string is not a valid colour.
        if (cardView != null) {
            cardView.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        }


        // Switches on the type again after the possible rename above, so a "product_light" item
        // lands in the default branch.
        switch (item.getExternal_type()) {
            case "coupon":

                // Builds the icon URL from the session base URL and the item icon under bizImages,
                // with a cup_-prefixed name as returnImageURL's second argument.
                String mainIconUrl = appHelpers.returnImageURL(
                        String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), item.getLd_icon()),
                        String.format("cup_%s", item.getLd_icon())
                );

                // fileName keeps only the part after the last slash. For example,
                // ".../bizImages/a.png" gives "cup_<theme name>_a.png". With no slash, lastIndexOf
                // returns -1, so the substring starts at 0 and the whole URL is kept.
                final int endIndex = mainIconUrl.length();
                final String fileName = String.format("cup_%s_%s", BizInfo.BizProperty.themeObject.getBiz_theme_name_origin(), mainIconUrl.substring(mainIconUrl.lastIndexOf('/') + 1, endIndex));

                // If the named file is already in the business's image folder, it is decoded at
                // 300x188 on the calling thread. Any exception while decoding is swallowed, which
                // leaves the image view unchanged.
                if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
                    try {
                        image.setImageBitmap(imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),  300 , 188));
                    } catch (Exception exception) {
                    }
                } else {
                    // Download the icon in the background and apply the coupon mask on the UI thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Runs on the background thread started here, so this fetch, either
                            // from the URL or from the folder at 300x188, does not block the UI
                            // thread.
                            final Bitmap originBitmap = imageLoader.getBitmapUrlOrFile(
                                    appHelpers.returnImageURL(
                                            String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), item.getLd_icon()),
                                            item.getLd_icon()
                                    ),String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                                            300, 188
                                    );

                            // View changes must happen on the UI thread, so the masked bitmap is
                            // applied through runOnUiThread. The same fileName checked by the
                            // cache test above is passed to appHelpers.draw together with the
                            // coupon mask drawable.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    image.setImageBitmap(
                                            appHelpers.draw(originBitmap, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.coupon_mask_full, activity)
                                    );
                                }
                            });
                        }
                    }).start();
                }

                // For coupons, ld_desc is the sale badge text, while description shows ld_int2
                // followed by a fixed label.
                title.setText(item.getLd_header());
                title.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                String saleDesc = String.format("%s", item.getLd_desc());
                saleTV.setText(saleDesc);
                saleTV.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                saleTV.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                // The sale badge hides when the description formats to an empty string.
                if (String.format("%s", item.getLd_desc()).equals("")) {
                    saleTV.setVisibility(View.GONE);
                } else {
                    saleTV.setVisibility(View.VISIBLE);
                }

                price.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
                price.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                // Price is compared as a string, so only exactly "0" shows the fixed label; "0.0"
                // would be shown as "0.0" followed by the currency.
                if (item.getLd_price().equals("0")) {
                    price.setText(activity.getResources().getString(R.string.menu_label_270));
                } else {
                    price.setText(String.format("%s %s", item.getLd_price(), BizInfo.BizProperty.get_ess_currency()));
                }

                description.setText(String.format("%s  %s ", item.getLd_int2(), activity.getResources().getString(R.string.menu_label_116)));
                description.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                // On coupons the whole main layout opens the item. This view is looked up without
                // a null check, so coupon layouts must contain mainLayout.
                RelativeLayout mainLayout = itemView.findViewById(R.id.mainLayout);
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(item, position);
                    }
                });

                break;

            case "pointshop":

                // Point-shop pages put the raw point amount in the oldPrice view and a fixed
                // "points" label in the price view.
                String imageUrl = item.getLd_icon();

                // When online, Picasso loads the URL directly. Otherwise myImageLoader is asked
                // for the image with the business folder and a 150x100 size.
                if (appHelpers.isOnline(activity)) {
                    //noinspection deprecation
                    Picasso.with(activity).load(imageUrl).into(image);
                } else {
                    imageLoader.DisplayImage(imageUrl, activity, image, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 150, 100, false);
                }

                title.setText(item.getLd_header());
                title.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                description.setText(item.getLd_desc());
                description.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                more.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                oldPrice.setText(item.getLd_price());
                oldPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                price.setText(activity.getResources().getString(R.string.points));
                price.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                break;

            case "product":

                // The product case is reached only when structure is not 116, because with 116 the
                // type was renamed to "product_light" above.
                String imageUrl2 = item.getLd_icon();

                if (appHelpers.isOnline(activity)) {
                    Picasso.with(activity).load(imageUrl2).into(image);
                } else {
                    imageLoader.DisplayImage(imageUrl2, activity, image, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 150, 100, false);
                }

                title.setText(item.getLd_header());
                title.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                description.setText(item.getLd_desc());
                description.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                more.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                // Locale.ENGLISH forces a dot as the decimal separator, so a price of "12.5"
                // prints as the currency symbol followed by "12.50". A non-numeric price throws
                // NumberFormatException.
                price.setText(String.format(Locale.ENGLISH, "%s%.2f", BizInfo.BizProperty.get_ess_currency_symbol(), Float.parseFloat(item.getLd_price())));

                // The prices are compared as raw strings, so "10" and "10.00" count as different
                // and take the sale branch.
                if (item.getLd_price().equals(item.getLd_old_price())) {
                    oldPrice.setVisibility(View.GONE);
                    if (saleTV != null) {
                        saleTV.setVisibility(View.GONE);
                    }
                    price.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                } else {
                    // saleTV is null-checked because not every product layout passed in may
                    // contain the sale text view.
                    if (saleTV != null) {
                        saleTV.setVisibility(View.VISIBLE);
                        saleTV.setTextColor(Color.WHITE);
                        saleTV.setBackgroundColor(Color.RED);
                        saleTV.setText(TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_394));
                    }
                    price.setTextColor(Color.RED);
                    oldPrice.setVisibility(View.VISIBLE);
                    oldPrice.setText(String.format(Locale.ENGLISH, "%s%.2f", BizInfo.BizProperty.get_ess_currency_symbol(), Float.parseFloat(item.getLd_old_price())));
                    oldPrice.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Structure 115 fades the description colour and tints the left and right marker
                // images, which the 115 product layout is expected to contain.
                if (structure == 115) {
                    description.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    appHelpers.changePngColor((ImageView) itemView.findViewById(R.id.markerLeft), Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    appHelpers.changePngColor((ImageView) itemView.findViewById(R.id.markerRight), Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                }

                break;

            case "class":

                // Splitting with a limit of 2 cuts only at the first slash. For example,
                // "05/11/2024" becomes "05" and "11/2024", which fill the day and month-year
                // views. A date string without a slash leaves a single element, and parsedDate[1]
                // then throws.
                String[] parsedDate = appHelpers.getEuroDateFromTimestamp(item.getLd_int1()).split("/", 2);

                day.setText(parsedDate[0]);
                monthYear.setText(parsedDate[1]);

                // transColor with the "1A" argument gives the tinted background of colour 2 for
                // the date boxes, while the text keeps the full colour.
                day.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "1A"));
                monthYear.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "1A"));
                day.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                monthYear.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                startTimeLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                endTimeLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                ldDescription.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                placeLeftLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                // ld_int1 and ld_int2 are the start and end timestamps. They are shown through the
                // oldPrice and price views, which the class layout uses as time fields.
                final String timeStampStart = appHelpers.getTimeFromTimestamp(item.getLd_int1());
                final String timeStampEnd = appHelpers.getTimeFromTimestamp(item.getLd_int2());

                oldPrice.setText(timeStampStart);
                oldPrice.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                price.setText(timeStampEnd);

                price.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                String imageUrl3 = item.getLd_icon();

                // An empty icon URL skips loading and leaves the layout's default image.
                if (!imageUrl3.equals("")) {

                    if (appHelpers.isOnline(activity)) {
                        Picasso.with(activity).load(imageUrl3).into(image);
                    } else {
                        imageLoader.DisplayImage(imageUrl3, activity, image, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 150, 100, false);
                    }
                }

                employeImgBorder.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);

                title.setText(item.getLd_header());
                title.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                String getLdDesc = item.getLd_desc();
                description.setText(getLdDesc);
                description.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                // ld_int3 is the number of places left. For example, 8 shows "8" plus a label, 3
                // shows label 451 with "#number#" replaced by 3, and 0 or below also hides "more"
                // and shows the full label.
                final int ldInt3 = item.getLd_int3();
                String placeAvailable = String.format("%s %s", ldInt3, activity.getResources().getString(R.string.menu_label_450));
                placeLeft.setText(placeAvailable);
                placeLeft.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                if (ldInt3 <= 5) {
                    placeAvailable = activity.getResources().getString(R.string.menu_label_451).replace("#number#", String.valueOf(ldInt3));
                    placeLeft.setText(placeAvailable);
                }
                // This check runs after the "5 or fewer" check, so for 0 or negative values its
                // text overwrites the one set just before.
                if (ldInt3 <= 0) {
                    more.setVisibility(View.GONE);
                    placeLeft.setText(activity.getResources().getString(R.string.menu_label_454));
                }

                more.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                more.setText(activity.getResources().getString(R.string.menu_label_152));

                break;

            case "service":

                // These views exist only in the service layouts, so they are looked up here rather
                // than with the shared views above.
                TextView dealEmployeeName = itemView.findViewById(R.id.dealEmployeeName);
                TextView dealDuration = itemView.findViewById(R.id.dealDuration);

                ImageView imageMan = itemView.findViewById(R.id.dealEmployeeImage);

                String minMax;

                // The main image comes from sub-image key "1". A JSONException, such as a missing
                // key, is printed and the image is left unset.
                try {
                    if (appHelpers.isOnline(activity)) {
                        Picasso.with(activity).load(item.getLd_sub_images().getString("1")).into(image);
                    } else {
                        imageLoader.DisplayImage(item.getLd_sub_images().getString("1"), activity, image, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 150, 100, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Duration is stored as "days:hours:minutes"
                final String[] dhm = item.getLd_big_info1().split(":");

                // The duration is read from dhm. For example, "1:2:30" gives "1 <day> 2 <hour> 30
                // <minute>", and "0:1:0" gives only "1 <hour> ". Each part set to "0" is dropped.
                // Fewer than three colon-separated parts make the index reads below throw
                // ArrayIndexOutOfBoundsException.
                String days = "";
                String hours = "";
                String min = "";

                if (dhm[0].equals("0")) {
                    days = "";
                } else {
                    days += String.format("%s %s ", dhm[0], activity.getResources().getString(R.string.menu_label_381));
                }
                if (dhm[1].equals("0")) {
                    hours = "";
                } else {
                    hours += String.format("%s %s ", dhm[1], activity.getResources().getString(R.string.menu_label_446));
                }
                if (dhm[2].equals("0")) {
                    min = "";
                } else {
                    min += String.format("%s %s", dhm[2], activity.getResources().getString(R.string.menu_label_447));
                }

                // The parts are joined with no separator, because each non-empty days or hours
                // part already ends in a space.
                minMax = String.format("%s%s%s", days, hours, min);

                title.setText(item.getLd_header());
                // In service pages, ld_desc fills the employee-name view and ld_big_info fills the
                // description.
                dealEmployeeName.setText(item.getLd_desc());
                description.setText(item.getLd_big_info());

                title.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                dealEmployeeName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                ldDescription.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                dealDuration.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                price.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                String imageUrl4 = item.getLd_icon();
                if (!imageUrl4.equals("")) {
                    if (appHelpers.isOnline(activity)) {
                        Picasso.with(activity).load(imageUrl4).into(imageMan);
                    } else {
                        imageLoader.DisplayImage(imageUrl4, activity, imageMan, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, false);
                    }
                }

                employeImgBorder.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);

                // A price of exactly "0" shows only the duration in the price view. Otherwise the
                // price is shown and the duration goes to the separate dealDuration view, which is
                // made visible.
                if (item.getLd_price().equals("0")) {
                    price.setText(minMax);
                } else {
                    price.setText(String.format(Locale.ENGLISH, "%s%.2f", BizInfo.BizProperty.get_ess_currency_symbol(), Float.parseFloat(item.getLd_price())));
                    dealDuration.setText(String.format(" / %s", minMax));
                    dealDuration.setVisibility(View.VISIBLE);
                }

                // Outline and elevation calls need API 21 (Lollipop) or later, so on older devices
                // the card keeps its layout defaults.
                if (structure != 115) {
                    description.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CustomOutlineProvider vp = new CustomOutlineProvider(2, 0.9f, -30, 0, -30);
                        cardView.setOutlineProvider(vp);
                        cardView.setClipToOutline(false);
                        cardView.setElevation(appHelpers.convertDpToPx(10));
                    }
                } else {
                    description.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // With structure 115, only a selected item gets the clipped outline and
                        // the 20dp elevation; unselected cards are left unchanged.
                        if (item.isSelected()) {
                            CustomOutlineProvider vp = new CustomOutlineProvider(2, 0.9f, 0, 20, 0);
                            cardView.setOutlineProvider(vp);
                            cardView.setClipToOutline(true);
                            cardView.setElevation(appHelpers.convertDpToPx(20));
                        }
                    }
                    appHelpers.changePngColor((ImageView) itemView.findViewById(R.id.markerLeft), Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    appHelpers.changePngColor((ImageView) itemView.findViewById(R.id.markerRight), Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                }

                break;

            default:

                // Types with no case of their own, including "product_light", are bound by element
                // id. Ids other than 23 and 46 get no content binding beyond the card colour and
                // the shared handlers below.
                switch (item.getLd_element_id()) {

                    // Element 23 binds image, title, description and a formatted price. The price
                    // goes through Float.parseFloat like products, so a non-numeric price throws
                    // here too.
                    case 23:

                        if (appHelpers.isOnline(activity)) {
                            Picasso.with(activity).load(item.getLd_icon()).into(image);
                        } else {
                            imageLoader.DisplayImage(item.getLd_icon(), activity, image, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 150, 100, false);
                        }
                        title.setText(item.getLd_header());
                        description.setText(item.getLd_desc());
                        title.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        description.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        price.setText(String.format(Locale.ENGLISH, "%s%.2f", BizInfo.BizProperty.get_ess_currency_symbol(), Float.parseFloat(item.getLd_price())));
                        price.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                        // Only structure 116 adds the outline and 10dp elevation to element 23
                        // cards. The title colour set here repeats the colour already applied a
                        // few lines above.
                        if (structure == 116) {
                            title.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                CustomOutlineProvider vp = new CustomOutlineProvider(2, 0.9f, -30, 0, -30);
                                cardView.setOutlineProvider(vp);
                                cardView.setClipToOutline(false);
                                cardView.setElevation(appHelpers.convertDpToPx(10));
                            }
                        }

                        break;

                    // Element 46 binds only the image from sub-image key "1" and the title. With
                    // structure 114 it gets the full-colour title and raised card; otherwise the
                    // title is faded.
                    case 46:

                        try {
                            if (appHelpers.isOnline(activity)) {
                                Picasso.with(activity).load(item.getLd_sub_images().getString("1")).into(image);
                            } else {
                                imageLoader.DisplayImage(item.getLd_sub_images().getString("1"), activity, image, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 150, 100, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        title.setText(item.getLd_header());
                        if (structure == 114) {
                            title.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                CustomOutlineProvider vp = new CustomOutlineProvider(2, 0.9f, -30, 0, -30);
                                cardView.setOutlineProvider(vp);
                                cardView.setClipToOutline(false);
                                cardView.setElevation(appHelpers.convertDpToPx(10));
                            }
                        } else {
                            title.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        }

                        // lineSeparator is null-checked because only some element-46 layouts
                        // contain it.
                        if (lineSeparator != null) {
                            lineSeparator.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        }
                        break;
                }
                break;
        }

        // The "more" view is optional across layouts; when present it opens the item for every
        // type.
        if (more != null) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, position);
                }
            });
        }

        // The heart button is wired only when the inflated layout has one.
        if (heartButton != null) {
            // Copies the shared field into a final local, so each page's click listener keeps the
            // module id from its own instantiation even after later pages overwrite internalModId.
            final int itemModId = internalModId;

            // The faded colour marks an item not in the wishlist, and theme colour 3 marks one
            // that is. The membership check at bind time sets the starting tint.
            int disabledColor = appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "33");
            int colorButton = wishListManager.isInWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), itemModId, item.getExternal_id()) ?
                    Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()) : disabledColor;

            final ImageView heartButtonTarget = heartButton;
            appHelpers.changePngColor(heartButtonTarget, colorButton); // Adjust color here

            // Each tap checks the current membership again rather than trusting the tint, then
            // removes or adds the entry and recolours the heart to match. Adding also stores the
            // item's level number.
            heartButtonTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (wishListManager.isInWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), itemModId, item.getExternal_id())) {
                        wishListManager.deleteWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), itemModId, item.getExternal_id());
                        appHelpers.changePngColor(heartButtonTarget, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2(), "33"));
                    } else {
                        wishListManager.setWishList(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), itemModId, item.getExternal_id(), item.getLd_level_no());
                        appHelpers.changePngColor(heartButtonTarget, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    }
                }
            });
        }

        // The pager expects instantiateItem to add the page to the container itself; the returned
        // view is also the key that isViewFromObject compares against.
        container.addView(itemView);

        return itemView;
    }

    /**
     * Casts to RelativeLayout, so every layout inflated in instantiateItem must have a
     * RelativeLayout root, or removal throws ClassCastException.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    /**
     * Defers to PagerAdapter, whose default width is the full page (1f) for every position.
     */
    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    /**
     * notifyDataSetChanged makes the pager read getCount again. Pages already created are kept or
     * dropped according to getItemPosition, which this class does not override.
     */
    public void updateList(ArrayList<PTBizLevelData> newList) {
        itemsList = newList;
        notifyDataSetChanged();
    }
}
