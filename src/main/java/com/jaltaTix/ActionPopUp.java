/*
 * Runs an in-app checkout page: it shows the cart summary, shipping form and billing form, checks
 * them, and pays in cash or through a remote payment gateway by card or PayPal. onCreate may first
 * probe the accepted payment methods on a worker thread; startPurchase then builds the page, and
 * fillProductsCart and recalculateOrder keep the totals in the shared OrderObject.OrdertData. The
 * buy button starts a worker chain (postToZooz, ZoozPostExecute, zoozmakesake) that reports only
 * through mainHandler messages. Those messages then run finishPurchase or finishPayPal, followed
 * by setPurchaseCustomer and finishClaim, in that order.
 */
package com.jaltaTix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldeto.AppointmentAdapter;
import com.meldeto.spinnerAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTOrderObject;
import com.models.customerManager;
import com.talnonor.R;
import com.elnerio.api.external.control.ControllerConfiguration;
import com.elnerio.api.external.requests.AbstractPaymentMethod;
import com.elnerio.api.external.requests.AddPaymentMethod;
import com.elnerio.api.internal.exceptions.ZoozException;
import com.elnerio.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.elnerio.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.elnerio.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.elnerio.common.client.ecomm.beans.server.response.ZoozServerResponse;
import com.elnerio.common.client.ecomm.utils.UniqueTransactionId;

import devTools.CCUtils;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * An activity built on extendLayouts. The inherited apiError and spiFields carry error text and
 * request parameters between the worker threads and mainHandler.
 */
public class ActionPopUp extends extendLayouts {
    /**
     * Message codes for mainHandler. The handler also acts on the bare codes 0 (show apiError), 2
     * (shipping options ready) and 7, so any new code must avoid those values.
     */
    private static final int MADE_ORDER = 1;
    /**
     * Result codes returned to the caller. CLOSE is used when leaving an ordinary order,
     * CLOSE_CLOSE when leaving a meeting order unpaid, and CLOSE_CLOSE2 after a meeting order
     * completes.
     */
    private static final int GIFT_SECCES_PURCHAS_CLOSE = 4;
    private static final int GIFT_SECCES_PURCHAS_CLOSE_CLOSE = 5;
    private static final int GIFT_SECCES_PURCHAS_CLOSE_CLOSE2 = 6;
    private static final int PAY_SUCCES_PURCHAS = 8;
    private static final int APP_PYAMENT_VIEW = 9;
    private static final int PAYPAL_READY = 10;
    private static final int RELOAD_VIEW_PAGE = 11;
    private static final int VALIDATE_PAYPAL_PRPS = 12;
    private static final int ZOOZ_ERROR = 13;
    /**
     * Payment radio buttons. The tile handlers keep exactly one of them checked, and
     * checkBillingForm, the buy button and recalculateOrder read them to pick their rules and
     * labels.
     */
    RadioButton ccRB;
    RadioButton ppRB;
    RadioButton cashRB;
    Spinner spinnerState;
    Spinner spinnerCountry;
    myImageLoader imageLoader;
    String address = "";
    String functionLabel = "";
    /**
     * Launch mode taken from the "Layout" extra; onCreate acts only on "purchase" and "customers".
     */
    String pLayout = "";
    /**
     * Taken from the "express" extra. Express mode hides the summary and opens the payment section
     * directly.
     */
    boolean express = false;
    /**
     * Decided in onCreate. startPurchase counts it toward payCount when choosing which payment
     * tiles to show.
     */
    private boolean accept_cash;
    /**
     * Result of the last customer lookup. Its row count decides whether the buy button updates the
     * customer or adds a new one.
     */
    Cursor customerRow;
    String customerID;
    /**
     * All worker threads report through this handler, so that view work stays on the main thread.
     */
    private final mainHandler handler = new mainHandler(this);
    ArrayList<HashMap<String, Object>> responseLevel = new ArrayList<>();
    AppointmentAdapter adapter = null;
    /**
     * Previous text of the expiry field. Its watcher uses it to notice that a slash was deleted.
     */
    String mLastInput = "";
    /**
     * Gateway identifiers from the business settings. programId and programKey are sent as headers
     * on every gateway request.
     */
    private String merchant_id;
    private String programId;
    private String programKey;
    /**
     * Replaced in onCreate from resources. zoozRequest appends its path with no separator, so the
     * value must end with "/".
     */
    private String zoozServer = "https://app.elnerio.com/";
    /**
     * Token from the openPayment reply. The sale, authorize and commit calls and the PayPal return
     * address all refer to the payment by this token.
     */
    private String paymentToken;
    /**
     * Card token obtained by ZoozPostExecute. It is used by the card sale and sent with the
     * purchase record.
     */
    private String paymentMethodToken;
    /**
     * Copied from the CVV field on submit for every non-cash method.
     */
    private String cvv;
    /**
     * PayPal approval page returned by the authorize call; finishPayPal loads it.
     */
    private String payPalUrl;
    /**
     * Shipping options exactly as the server returned them. Entry i belongs to the radio button
     * whose id is i.
     */
    JSONArray shippingOptions = new JSONArray();
    String pushHTML;
    String pushMessage;
    /**
     * Order items as JSON. fillItems rebuilds it before each use.
     */
    private JSONArray items;
    /**
     * Server order id returned by set_customer_purchase. finishClaim stores it as the local
     * order's server id.
     */
    String newOrderId = "";
    /**
     * Carries an exception from ZoozPostExecute's background step to its onPostExecute.
     */
    private static ZoozException zoozException;
    /**
     * Device IP found by zoozmakesake; it is empty text when the lookup fails.
     */
    private String ip;
    public LayoutInflater myInflater;
    TextView countryShippingLabel;
    TextView stateShippingLabel;
    TextView totalToPayLabel;
    /**
     * Error text that finishPayPal2 shows when the PayPal commit fails.
     */
    String payPalError = "";
    /**
     * Last gateway response. setPurchaseCustomer later reads its capture, authorization and
     * reconciliation values from it.
     */
    JSONObject jsMain;
    /**
     * Outcome of the PayPal commit, read by finishPayPal2.
     */
    boolean payPalCommited = false;
    /**
     * Set after a cart change so that the next fillProductsCart refetches shipping options.
     */
    boolean needRefreshShipingTypes = false;
    /**
     * Id of the shipping option to check again after the options are refetched.
     */
    String selectedShippingType = "";
    /**
     * Partner API base address, replaced in onCreate from resources. zoozGetMerchant adds a "/"
     * before its path.
     */
    private String ZOOZ_URL_PAPI = "https://api.elnerio.com";
    /**
     * Partner name and password, sent as request headers by zoozGetMerchant.
     */
    private String ZOOZ_USR_PAPI = "YOUR_PARTNER_NAME";
    private String ZOOZ_PAS_PAPI = "YOUR_PARTNER_PASSWORD";
    dbUtils db;
    /**
     * Accepted gateway methods. Both start false, and only zoozGetMerchant ever sets them to true.
     */
    private boolean havePayPal;
    private boolean haveCreditCard;
    /**
     * Becomes true in fillProductsCart once any cart item needs shipping.
     */
    private boolean haveshipping = false;
    /**
     * True when the order contains an item of type "3". Meeting orders skip shipping and use their
     * own close codes.
     */
    boolean isMeeting = false;
    /**
     * The existing order being paid, or null for a cart purchase. When it is set, cash is not
     * offered, email and phone are hidden, and tbl_cart is left alone.
     */
    PTOrderObject orderData;
    String themeName;
    ScrollView main_scroll;
    String themeNameOrigin;
    /**
     * Container of the product rows. finishPurchase walks its children to lock them after payment.
     */
    LinearLayout productsLayout;

    /**
     * Reads the launch extras, applies the window flags and then branches on "Layout". "purchase"
     * shows the billing page and either probes the gateway for accepted methods first or calls
     * startPurchase directly. "customers" shows the same layout and hands it to
     * openValidationForm(false). Header text, theme background and gradient are applied afterwards
     * in both modes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoozServer = getString(R.string.payment_server);
        ZOOZ_URL_PAPI = getString(R.string.payment_api);
        // The launching intent must carry extras, and "Layout" must be present because it is
        // compared with equals below. The other strings become null when their keys are missing.
        Bundle b = getIntent().getExtras();
        address = b.getString("Address");
        functionLabel = b.getString("Label");
        pLayout = b.getString("Layout");
        customerID = b.getString("cust_id");
        pushHTML = b.getString("html");
        pushMessage = b.getString("push_message");
        // express becomes true only for the exact string "1"; any other value or a missing key
        // leaves it false.
        if (b.getString("express") != null) {
            express = b.getString("express").equals("1");
        }
        // A missing value leaves orderData null, and a value of another type throws inside the try
        // and also leaves it null. Every later branch treats null as an ordinary cart purchase
        // rather than payment of an existing order.
        try {
            orderData = (PTOrderObject) b.getSerializable("orderData");
        } catch (Exception e) {
            //do nothing
        }
        this.imageLoader = new myImageLoader(this);
        themeNameOrigin = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();
        themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
        layoutID = "0";
        biz_id = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so the
        // scrolling form stays reachable. The decor flags let content draw behind the status bar,
        // which is tinted translucent black on API 21 and later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#99000000"));
        }
        if (pLayout.equals("purchase")) {
            setContentView(R.layout.billing_page);
            // Cash is offered only for cart purchases. Paying an existing order never shows the
            // cash option, whatever the business setting.
            accept_cash = BizInfo.BizProperty.isAccept_cash() && orderData == null;
            main_scroll = findViewById(R.id.main_scroll);
            // Returning false keeps normal scrolling. The call turns interception back on after
            // the variation text views in fillProductsCart switched it off while being touched.
            main_scroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    main_scroll.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });


            // With a merchant id configured, the accepted methods are probed on a worker thread,
            // and RELOAD_VIEW_PAGE then runs startPurchase on the main thread. That message is
            // sent even after a failed probe, in which case havePayPal and haveCreditCard keep
            // their default false. Without a merchant id, both flags are forced false and the page
            // is built at once.
            if (!BizInfo.BizProperty.get_owner_zooz_merchant_id().isEmpty()) {
                this.merchant_id = BizInfo.BizProperty.get_owner_zooz_merchant_id();
                this.programId = BizInfo.BizProperty.get_biz_zooz_unique_id();
                this.programKey = BizInfo.BizProperty.get_biz_zooz_app_key();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            zoozGetMerchant();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(RELOAD_VIEW_PAGE);
                    }
                }).start();
            } else {
                havePayPal = false;
                haveCreditCard = false;
                startPurchase();
            }

        } else if (pLayout.equals("customers")) {
            setContentView(R.layout.billing_page);
            openValidationForm(false);
        }

        changeThemeMain();

        TextView headerclose = findViewById(R.id.textAboutUsHeader);
        headerclose.setText(functionLabel);
        RelativeLayout containerLayout = findViewById(R.id.container_main);
        // The background image path is built from the session's theme base URL and
        // themeNameOrigin, while the cache folder uses themeName. The two names can differ.
        String url = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin);
        themeiml.DisplayImage(url, this, containerLayout, String.format("theme/%s", themeName), 320, 568);

        // The shade fades from half-transparent black at the top to fully transparent, with square
        // corners. It is skipped when the layout has no such view.
        View gradientShade = findViewById(R.id.gradientShade);
        if (gradientShade != null) {
            GradientDrawable gdd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x80000000, 0x00000000});
            gdd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, gdd);
        }
    }

    /**
     * Builds and wires the whole purchase page. It fills OrderObject.OrdertData, prefills the
     * customer fields, installs the accordion, field and button listeners, and lists the products.
     * Finally it picks the default payment method from havePayPal, haveCreditCard and accept_cash.
     * It runs on the main thread after the method probe has settled those flags, and ends by
     * closing the progress indicator.
     */
    public void startPurchase() {
        db = new dbUtils(this);

        // orderData, when present, becomes the order being paid; otherwise the order is rebuilt
        // from the local cart. Every later read of OrderObject.OrdertData depends on this call.
        if (orderData != null) {
            OrderObject.fillOrder(this, orderData);
        } else {
            OrderObject.fillOrder(this);
        }

        // Closing before payment reports GIFT_SECCES_PURCHAS_CLOSE_CLOSE for meeting orders and
        // GIFT_SECCES_PURCHAS_CLOSE otherwise. isMeeting is read at click time, after
        // fillProductsCart has set it.
        ImageView imgButtonClose = findViewById(R.id.imgButtonClose);
        imgButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMeeting) {
                    setResult(GIFT_SECCES_PURCHAS_CLOSE_CLOSE, null);
                } else {
                    setResult(GIFT_SECCES_PURCHAS_CLOSE, null);
                }
                ActionPopUp.this.finish();
            }
        });
        ArrayList<HashMap<String, String>> itemList = OrderObject.OrdertData.products();
        // An empty order shows the nothing-here message and returns before any other listener is
        // wired, so only the close button works on that page.
        if (itemList.size() == 0) {
            TextView nothingHere = findViewById(R.id.nothing_here);
            nothingHere.setText(getResources().getString(R.string.menu_label_267));
            nothingHere.setVisibility(View.VISIBLE);
            closePB();
            return;
        }
        final RelativeLayout summeryCollaps = findViewById(R.id.summeryCollaps);
        final LinearLayout shippingCollapse = findViewById(R.id.shippingCollapse);
        final LinearLayout finishCollapse = findViewById(R.id.finishCollapse);
        final LinearLayout checkout_button_layout = findViewById(R.id.checkout_button_layout);
        final RelativeLayout payment_type_button_layout = findViewById(R.id.payment_type_button_layout);
        final LinearLayout shippingLayout = findViewById(R.id.shippingLayout);
        final RelativeLayout paymentLayout = findViewById(R.id.paymentLayout);
        final RelativeLayout billingHeaderLayout = findViewById(R.id.billingHeaderLayout);
        final View totalSaparator = findViewById(R.id.totalSaparator);
        totalSaparator.setVisibility(View.VISIBLE);
        checkout_button_layout.setVisibility(View.VISIBLE);
        final TextView checkoutBtn = findViewById(R.id.checkoutBtn);
        checkoutBtn.setText(getResources().getString(R.string.menu_label_314));
        checkoutBtn.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable checkoutBrush = (GradientDrawable) checkoutBtn.getBackground();
        checkoutBrush.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        checkoutBrush.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        final TextView backShoppingBtn = findViewById(R.id.backShoppingBtn);
        backShoppingBtn.setText(getResources().getString(R.string.menu_label_383));
        final ImageView arrow_summery_img = findViewById(R.id.arrow_summery_img);
        String urlarrow = String.format("%s/templates/%s/accordeon_arrow.svg", appHelpers.getSession("themeUrl", this), themeName);
        themeiml.DisplaySVG(urlarrow, "accordeon_arrow.svg", arrow_summery_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
        final LinearLayout arrow_summery = findViewById(R.id.arrow_summery);
        // Each accordion header toggles its section and swaps the arrow icon: the plain accordion
        // arrow when collapsed, arrow_up when expanded. The shipping header below follows the same
        // pattern.
        arrow_summery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (summeryCollaps.getVisibility() == View.VISIBLE) {
                    appHelpers.collapse(summeryCollaps);
                    String urlarrow = String.format("%s/templates/%s/accordeon_arrow.svg", appHelpers.getSession("themeUrl", ActionPopUp.this), themeName);
                    themeiml.DisplaySVG(urlarrow, "accordeon_arrow.svg", arrow_summery_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
                } else {
                    appHelpers.expand(summeryCollaps);
                    String urlarrow = String.format("%s/templates/%s/arrow_up.svg", appHelpers.getSession("themeUrl", ActionPopUp.this), themeName);
                    themeiml.DisplaySVG(urlarrow, "arrow_up.svg", arrow_summery_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
                }
            }
        });
        final ImageView arrow_shipping_img = findViewById(R.id.arrow_shipping_img);
        final LinearLayout arrow_shipping = findViewById(R.id.arrow_shipping);
        arrow_shipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shippingCollapse.getVisibility() == View.VISIBLE) {
                    appHelpers.collapse(shippingCollapse);
                    String urlarrow = String.format("%s/templates/%s/accordeon_arrow.svg", appHelpers.getSession("themeUrl", ActionPopUp.this), themeName);
                    themeiml.DisplaySVG(urlarrow, "accordeon_arrow.svg", arrow_shipping_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
                } else {
                    appHelpers.expand(shippingCollapse);
                    String urlarrow = String.format("%s/templates/%s/arrow_up.svg", appHelpers.getSession("themeUrl", ActionPopUp.this), themeName);
                    themeiml.DisplaySVG(urlarrow, "arrow_up.svg", arrow_shipping_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
                }
            }
        });

        // The back-to-shopping button reports the same close codes as the close icon.
        backShoppingBtn.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                if (isMeeting) {
                    setResult(GIFT_SECCES_PURCHAS_CLOSE_CLOSE, null);
                } else {
                    setResult(GIFT_SECCES_PURCHAS_CLOSE, null);
                }
                ActionPopUp.this.finish();

            }
        });

        // Express mode skips the summary and header and jumps straight to the payment section,
        // with the checkout button hidden. The comments field is hidden as well, so the saved
        // order's comments stay empty.
        if (express) {
            checkout_button_layout.setVisibility(View.GONE);
            findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.finishCollapse).setVisibility(View.VISIBLE);
            findViewById(R.id.summeryLayout).setVisibility(View.GONE);
            findViewById(R.id.billingHeaderLayout).setVisibility(View.GONE);
            paymentLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.commentsLayout).setVisibility(View.GONE);
            billingHeaderLayout.requestFocus();
        }

        // The payment button uses the theme's header color for its text and color5 for fill and
        // border. defaultButton restores exactly these after an error.
        final TextView paymentButton = findViewById(R.id.payment_button);
        paymentButton.setText(getResources().getString(R.string.menu_label_248).toUpperCase());
        paymentButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable paymentBtnBrush = (GradientDrawable) paymentButton.getBackground();
        paymentBtnBrush.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        paymentBtnBrush.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

        // Moves from the shipping step to the payment step. Shipping fields are checked unless the
        // order is a meeting. On success the shipping section collapses, its arrow resets and the
        // payment section expands. On failure the button itself turns orange with an error
        // caption, and stays that way until defaultButton restores it on the next edit.
        final OnClickListener payment = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = true;
                if (!isMeeting) {
                    valid = checkBillingFormShipping();
                }
                if (valid) {
                    payment_type_button_layout.setVisibility(View.GONE);
                    findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
                    appHelpers.collapse(shippingCollapse);
                    String urlarrow = String.format("%s/templates/%s/accordeon_arrow.svg", appHelpers.getSession("themeUrl", ActionPopUp.this), themeName);
                    themeiml.DisplaySVG(urlarrow, "accordeon_arrow.svg", arrow_shipping_img, String.format("theme/%s", themeName), getResources().getString(R.string.cartBlack), 16, 16);
                    arrow_shipping.setVisibility(View.VISIBLE);
                    paymentLayout.setVisibility(View.VISIBLE);
                    appHelpers.expand(finishCollapse);
                    billingHeaderLayout.requestFocus();
                } else {
                    GradientDrawable paymentBtnBrush = (GradientDrawable) v.getBackground();
                    paymentBtnBrush.setColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceOrange));
                    TextView btn_ok_buy = (TextView) v;
                    btn_ok_buy.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.white));
                    btn_ok_buy.setText(getResources().getString(R.string.menu_label_253));
                }
            }
        };
        paymentButton.setOnClickListener(payment);

        final TextView terms = findViewById(R.id.terms);

        final LinearLayout secondBlockLayout = findViewById(R.id.secondBlockLayout);
        final LinearLayout payTypeLayout = findViewById(R.id.payTypeLayout);
        totalToPayLabel = findViewById(R.id.totalToPayLabel);
        final TextView labelPowered = findViewById(R.id.labelPowered);
        final TextView zoozLinkView = findViewById(R.id.zoozLink);
        final TextView termsLabel = findViewById(R.id.termsLabel);
        final CheckBox termsCheckBox = findViewById(R.id.termsCheckBox);
        final RelativeLayout ccppLayout = findViewById(R.id.ccLayout);
        final RelativeLayout haveCCLayout = findViewById(R.id.haveCCLayout);
        final Button cardID = findViewById(R.id.cbUseSavedCC);
        final TextView cardNumberCaption = findViewById(R.id.useSavedCC);

        TextView paymentCaption = findViewById(R.id.paymentMethodValue);
        paymentCaption.setText(getResources().getString(R.string.menu_label_264));
        cardID.setText(getResources().getString(R.string.menu_label_265));
        // The saved-card caption shows the order's stored last four digits next to the card label.
        cardNumberCaption.setText(String.format("%s %s", getResources().getString(R.string.menu_label_246), OrderObject.OrdertData.paymentMethodLast4Digits()));
        // Any change to the terms box clears earlier error styling: the buy button is restored and
        // the terms label returns to gray after checkBillingForm may have turned it orange.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                defaultButton();
                termsLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
            }
        });

        // Choosing to enter a card shows the card form and hides the saved-card row.
        cardID.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ccppLayout.setVisibility(View.VISIBLE);
                haveCCLayout.setVisibility(View.GONE);
            }
        });


        final LinearLayout ccButton = findViewById(R.id.ccButton);
        final LinearLayout paypalButton = findViewById(R.id.paypalButton);
        final LinearLayout cashButton = findViewById(R.id.cashButton);
        ccRB = findViewById(R.id.ccRB);
        ppRB = findViewById(R.id.ppRB);
        cashRB = findViewById(R.id.cashRB);
        if (Build.VERSION.SDK_INT >= 21) {

            ccRB.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
            ppRB.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
            cashRB.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
        }
        // Each payment tile stores the method string that later code branches on: "CreditCard",
        // "PayPal" or "Cash". Only the card tile shows the card-details block, and the three radio
        // buttons are set by hand so exactly one stays checked.
        ccButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                secondBlockLayout.setVisibility(View.VISIBLE);
                OrderObject.OrdertData.paymentMethodType("CreditCard");
                // The pay label is four space-joined parts: a lead-in, the amount with its
                // currency, a connector and the method name. With Total "14.85" and Currency
                // "USD", the second part reads "14.85 USD". recalculateOrder rebuilds the same
                // label whenever the total changes.
                totalToPayLabel.setText(String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), getResources().getString(R.string.menu_label_271), getResources().getString(R.string.menu_label_246)));
                ccRB.setChecked(true);
                ppRB.setChecked(false);
                cashRB.setChecked(false);
            }
        });
        paypalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                secondBlockLayout.setVisibility(View.GONE);
                OrderObject.OrdertData.paymentMethodType("PayPal");
                totalToPayLabel.setText(String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), getResources().getString(R.string.menu_label_271), "PayPal"));
                ccRB.setChecked(false);
                ppRB.setChecked(true);
                cashRB.setChecked(false);
            }
        });
        cashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                secondBlockLayout.setVisibility(View.GONE);
                OrderObject.OrdertData.paymentMethodType("Cash");
                totalToPayLabel.setText(String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), getResources().getString(R.string.menu_label_271), getResources().getString(R.string.cash_on_delivery)));
                ccRB.setChecked(false);
                ppRB.setChecked(false);
                cashRB.setChecked(true);
            }
        });


        final TextView emailLabel = findViewById(R.id.emailLabel);
        final EditText emailEdit = findViewById(R.id.emailEdit);
        final TextView phoneLabel = findViewById(R.id.phoneLabel);
        final EditText phoneEdit = findViewById(R.id.phoneEdit);
        final EditText commentsEdit = findViewById(R.id.commentsEdit);


        TextView ccLabel = this.findViewById(R.id.ccLabel);
        final TextView creditLabel = findViewById(R.id.creditLabel);
        final EditText creditEdit = findViewById(R.id.creditEdit);
        final TextView nameLabel = findViewById(R.id.nameLabel);
        final EditText nameEdit = findViewById(R.id.nameEdit);
        final TextView dateLabel = findViewById(R.id.dateLabel);
        final EditText dateEdit = findViewById(R.id.dateEdit);
        final TextView cvvLabel = findViewById(R.id.cvvLabel);
        final EditText cvvEdit = findViewById(R.id.cvvEdit);
        final EditText nameShippingEdit = findViewById(R.id.nameShippingEdit);
        final TextView nameShippingLabel = findViewById(R.id.nameShippingLabel);
        final EditText address1ShippingEdit = findViewById(R.id.address1ShippingEdit);
        final TextView address1ShippingLabel = findViewById(R.id.address1ShippingLabel);

        final EditText address2ShippingEdit = findViewById(R.id.address2ShippingEdit);

        final EditText cityShippingEdit = findViewById(R.id.cityShippingEdit);
        final TextView cityShippingLabel = findViewById(R.id.cityShippingLabel);
        final EditText zipShippingEdit = findViewById(R.id.zipShippingEdit);
        final TextView zipShippingLabel = findViewById(R.id.zipShippingLabel);
        stateShippingLabel = findViewById(R.id.stateShippingLabel);
        countryShippingLabel = findViewById(R.id.countryShippingLabel);
        final EditText phoneShippingEdit = findViewById(R.id.phoneShippingEdit);
        final TextView phoneShippingLabel = findViewById(R.id.phoneShippingLabel);

        final TextView shippingTypeLabel = findViewById(R.id.shippingTypeLabel);
        final TextView shippingTopLabel = findViewById(R.id.shippingTopLabel);
        final TextView shippingTopLabel2 = findViewById(R.id.shippingTopLabel2);
        shippingTypeLabel.setText(getResources().getString(R.string.menu_label_382));
        shippingTopLabel.setText(getResources().getString(R.string.menu_label_364));
        shippingTopLabel2.setText(getResources().getString(R.string.menu_label_364));

        spinnerCountry = findViewById(R.id.spinnerCountry);
        spinnerState = findViewById(R.id.spinnerState);
        // Without a cust_id extra, the device id is the customer key, both for this lookup and
        // when the customer is saved on purchase.
        if (customerID == null) {
            customerID = userData.deviceID;
        }
        // Prefills the billing and shipping fields from the stored customer row. Only non-empty
        // columns are copied, and each copied field shows its floating label.
        customerRow = customerManager.getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID);
        if (customerRow.getCount() > 0) {
            if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_first_name")))) {
                nameEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_first_name")));
                nameLabel.setVisibility(View.VISIBLE);
            }
            if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_email")))) {
                emailEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_email")));
                emailLabel.setVisibility(View.VISIBLE);
            }
            if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_phone1")))) {
                phoneEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_phone1")));
                phoneLabel.setVisibility(View.VISIBLE);
            }
            if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_name")))) {
                nameShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_name")));
                nameShippingLabel.setVisibility(View.VISIBLE);
            }
            if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_address1")))) {
                address1ShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_address1")));
                address1ShippingLabel.setVisibility(View.VISIBLE);
            }
            if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_address2")))) {
                address2ShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_address2")));
            }
            if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_city")))) {
                cityShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_city")));
                cityShippingLabel.setVisibility(View.VISIBLE);
            }
            if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_zip")))) {
                zipShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_zip")));
                zipShippingLabel.setVisibility(View.VISIBLE);
            }
            // Stored state and country ids are parsed as integers, with 0 for empty columns. For
            // example, cust_ship_country "5" preselects country id 5. fillCountry also installs
            // the country listener, so it runs in both branches.
            fillCountry(!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_state"))) ? Integer.parseInt(customerRow.getString(customerRow.getColumnIndex("cust_ship_state"))) : 0, !appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_country"))) ? Integer.parseInt(customerRow.getString(customerRow.getColumnIndex("cust_ship_country"))) : 0, spinnerCountry);

            if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_phone")))) {
                phoneShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_ship_phone")));
                phoneShippingLabel.setVisibility(View.VISIBLE);
            }
        } else {
            fillCountry(0, 0, spinnerCountry);
        }

        // Moves from the cart summary to the next step. Unverified customers are sent to
        // registration and the page stays as it is. Otherwise the customer row is read again,
        // since registration may have changed it, before the summary collapses.
        checkoutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())) {
                    askToRegister();
                    return;
                }
                customerRow = customerManager.getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID);
                if (customerRow.getCount() > 0) {
                    if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_first_name")))) {
                        nameEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_first_name")));
                        nameLabel.setVisibility(View.VISIBLE);
                    }
                    if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_email")))) {
                        emailEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_email")));
                        emailLabel.setVisibility(View.VISIBLE);
                    }
                    if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_phone1")))) {
                        phoneEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_phone1")));
                        phoneLabel.setVisibility(View.VISIBLE);
                    }
                    // The main phone and first name are copied into the shipping fields only when
                    // the stored shipping values are empty, so saved shipping data wins.
                    if (appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_phone"))) && !appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_phone1")))) {
                        phoneShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_phone1")));
                        phoneShippingLabel.setVisibility(View.VISIBLE);
                    }
                    if (appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_ship_name"))) && !appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_first_name")))) {
                        nameShippingEdit.setText(customerRow.getString(customerRow.getColumnIndex("cust_first_name")));
                        nameShippingLabel.setVisibility(View.VISIBLE);
                    }
                }
                checkout_button_layout.setVisibility(View.GONE);
                arrow_summery.setVisibility(View.VISIBLE);
                appHelpers.collapse(summeryCollaps);
                // haveshipping, set by fillProductsCart, decides the route: orders with shippable
                // items show the shipping step first, and others go straight to payment.
                if (haveshipping) {
                    shippingLayout.setVisibility(View.VISIBLE);
                    payment_type_button_layout.setVisibility(View.VISIBLE);
                    appHelpers.expand(shippingCollapse);
                } else {
                    findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
                    paymentLayout.setVisibility(View.VISIBLE);
                    appHelpers.expand(finishCollapse);

                    billingHeaderLayout.requestFocus();
                }
            }
        });

        // Every text field below follows one pattern. It gets label text, a hint and a placeholder
        // tint. A watcher restores the buttons via defaultButton and hides the floating label
        // while the field is empty. A focus listener darkens the label while the field has focus.
        String nameShippingLabelText = getResources().getString(R.string.menu_label_247);
        nameShippingLabel.setText(nameShippingLabelText);
        String nameShippingHintText = getResources().getString(R.string.menu_label_247);
        nameShippingEdit.setHint(nameShippingHintText);
        nameShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        nameShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        nameShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                if (nameShippingEdit.getText().toString().equals("")) {
                    nameShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    nameShippingLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        nameShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    nameShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                } else {
                    nameShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });
        //end name Shipping
        String address1ShippingLabelText = getResources().getString(R.string.menu_label_86);
        address1ShippingLabel.setText(address1ShippingLabelText);
        String address1ShippingHintText = getResources().getString(R.string.menu_label_310);
        address1ShippingEdit.setHint(address1ShippingHintText);
        address1ShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        address1ShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                if (address1ShippingEdit.getText().toString().equals("")) {
                    address1ShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    address1ShippingLabel.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        address1ShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });
        //end address 1 Shipping

        //start address2 Shipping
        String address2ShippingHintText = getResources().getString(R.string.menu_label_311);
        address2ShippingEdit.setHint(address2ShippingHintText);
        address2ShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        address2ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        address2ShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                // Both address lines share address1ShippingLabel. It stays visible while either
                // line has text, and address2's focus listener also recolors it.
                if (address1ShippingEdit.getText().toString().equals("") && address2ShippingEdit.getText().toString().equals("")) {
                    address1ShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    address1ShippingLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        address2ShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    address2ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    address1ShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });
        //end address2 Shipping

        //strat city Shipping

        String cityShippingLabeltxt = getResources().getString(R.string.menu_label_87);
        cityShippingLabel.setText(cityShippingLabeltxt);
        String cityShippingHintText = getResources().getString(R.string.menu_label_87);
        cityShippingEdit.setHint(cityShippingHintText);
        cityShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        cityShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                if (cityShippingEdit.getText().toString().equals("")) {
                    cityShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    cityShippingLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        cityShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    cityShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    cityShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });
        //end city Shipping

        // start zip Shipping

        String zipShippingLabelText = getResources().getString(R.string.menu_label_88);
        zipShippingLabel.setText(zipShippingLabelText);
        String zipShippingHintText = getResources().getString(R.string.menu_label_88);
        zipShippingEdit.setHint(zipShippingHintText);
        zipShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        zipShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        zipShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                if (zipShippingEdit.getText().toString().equals("")) {
                    zipShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    zipShippingLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        zipShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    zipShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    zipShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    zipShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });
        //end zip Shipping

        //strat state Shipping

        stateShippingLabel.setText(getResources().getString(R.string.menu_label_13));
        // The spinners only get their tint here; their contents and listeners come from
        // fillCountry and fillState.
        spinnerState.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        //end state Shipping

        //start country Shipping
        countryShippingLabel.setText(getResources().getString(R.string.menu_label_12));
        spinnerCountry.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        //end country Shipping

        //start phone Shipping
        String phoneShippingText = getResources().getString(R.string.menu_label_245);
        phoneShippingLabel.setText(phoneShippingText);
        String phoneShippingHint = getResources().getString(R.string.menu_label_245);
        phoneShippingEdit.setHint(phoneShippingHint);
        phoneShippingEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        phoneShippingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                if (phoneShippingEdit.getText().toString().equals("")) {
                    phoneShippingLabel.setVisibility(View.INVISIBLE);
                } else {
                    phoneShippingLabel.setVisibility(View.VISIBLE);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        phoneShippingEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    phoneShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    phoneShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });
        //end phone Shipping

        TextView txtSummary = findViewById(R.id.txtSummary);
        // Summary is step 1 and shipping step 2. fillProductsCart numbers billing 2 or 3,
        // depending on whether a shipping step exists, and relabels step 2 for meetings.
        txtSummary.setText(String.format("1. %s", getResources().getString(R.string.menu_label_305)));

        TextView txtShipping = findViewById(R.id.txtShipping);
        txtShipping.setText(String.format("2. %s", getResources().getString(R.string.menu_label_308)));
        // Must run before the checkout and payment listeners are used, because it sets
        // haveshipping, isMeeting, productsLayout and the order totals that they read.
        fillProductsCart();

        ccLabel.setText(getResources().getString(R.string.menu_label_246));
        labelPowered.setText(getResources().getString(R.string.menu_label_252));
        termsLabel.setText(getResources().getString(R.string.menu_label_256));
        terms.setText(getResources().getString(R.string.menu_label_257));

        String emailLabelText = getResources().getString(R.string.menu_label_37);
        emailLabel.setText(emailLabelText);
        String emailHint = getResources().getString(R.string.menu_label_37);
        emailEdit.setHint(emailHint);
        emailEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                if (emailEdit.getText().toString().equals("")) {
                    emailLabel.setVisibility(View.INVISIBLE);
                } else {
                    emailLabel.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emailEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    emailLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    emailLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });

        //Phone

        String phoneLabelText = getResources().getString(R.string.menu_label_245);
        phoneLabel.setText(phoneLabelText);
        String phoneHint = getResources().getString(R.string.menu_label_245);
        phoneEdit.setHint(phoneHint);
        phoneEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                if (phoneEdit.getText().toString().equals("")) {
                    phoneLabel.setVisibility(View.INVISIBLE);
                } else {
                    phoneLabel.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    phoneLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    phoneLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });

        commentsEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

        String creditLabelText = getResources().getString(R.string.menu_label_246);
        creditLabel.setText(creditLabelText);
        String creditHint = getResources().getString(R.string.menu_label_246);
        creditEdit.setHint(creditHint);
        creditEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        creditEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                if (creditEdit.getText().toString().equals("")) {
                    creditLabel.setVisibility(View.INVISIBLE);
                } else {
                    creditLabel.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        creditEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    creditEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    creditLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    creditLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });

        //name

        String nameLabelText = getResources().getString(R.string.menu_label_247);
        nameLabel.setText(nameLabelText);
        String nameHint = getResources().getString(R.string.menu_label_247);
        nameEdit.setHint(nameHint);
        nameEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                if (nameEdit.getText().toString().equals("")) {
                    nameLabel.setVisibility(View.INVISIBLE);
                } else {
                    nameLabel.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    nameLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    nameLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });

        //date

        String dateLabelText = getResources().getString(R.string.menu_label_249);
        dateLabel.setText(dateLabelText);
        dateEdit.setHint("MM/YY");
        dateEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        // setText and delete below edit this same field, so this watcher runs again inside itself.
        // The inner call runs first and updates mLastInput, and the outer call then overwrites it
        // with the final text.
        dateEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                defaultButton();
                if (dateEdit.getText().toString().equals("")) {
                    dateLabel.setVisibility(View.INVISIBLE);
                } else {
                    dateLabel.setVisibility(View.VISIBLE);
                }
                // auto-format the expiry as MM/YY and reject past dates
                String working = s.toString();
                // A two-character entry that did not follow a slash is a fresh month. Values up to
                // 12 get a slash appended ("12" becomes "12/"); larger ones lose their last digit
                // ("13" becomes "1").
                if (s.length() == 2 && !mLastInput.endsWith("/")) {
                    int month = Integer.parseInt(working);
                    if (month <= 12) {
                        dateEdit.setText(String.format("%s/", dateEdit.getText().toString()));
                        dateEdit.setSelection(dateEdit.getText().toString().length());
                    } else {
                        s.delete(s.length() - 1, s.length());
                    }
                } else if (s.length() == 2 && mLastInput.endsWith("/")) {
                    // Two characters right after a text ending in "/" means the slash was erased,
                    // so the digit before it goes too: deleting from "12/" leaves "1".
                    dateEdit.setText(dateEdit.getText().delete(s.length() - 1, s.length()).toString());
                    dateEdit.setSelection(dateEdit.getText().toString().length());
                } else if (s.length() == 1) {
                    // A single digit above 1 cannot start a two-digit month, so it is padded and
                    // closed at once: "4" becomes "04/". A "0" or "1" waits for the second digit.
                    if (Integer.parseInt(working) > 1) {
                        dateEdit.setText("0" + dateEdit.getText().toString() + "/");
                    }
                    dateEdit.setSelection(dateEdit.getText().toString().length());
                } else if (s.length() == 5) {
                    // Strict parsing rejects impossible months. The current month is formatted and
                    // parsed back, so the comparison is against its first day and the current
                    // month stays valid. An earlier month loses its last digit so it cannot be
                    // completed.
                    SimpleDateFormat df = new SimpleDateFormat("MM/yy", Locale.getDefault());
                    df.setLenient(false);
                    try {
                        Date date = df.parse(working);
                        if (date.before(df.parse(df.format(new Date())))) {

                            dateEdit.setText(dateEdit.getText().delete(s.length() - 1, s.length()).toString());
                            dateEdit.setSelection(dateEdit.getText().toString().length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Keeps the final text so the next call can tell a deleted slash from a typed
                // month.
                mLastInput = dateEdit.getText().toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dateEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    dateLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    dateLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });

        String cvvLabelText = getResources().getString(R.string.cvv);
        cvvLabel.setText(cvvLabelText);
        cvvEdit.setHint(getResources().getString(R.string.cvv));
        cvvEdit.setHintTextColor(ContextCompat.getColor(this, R.color.purchacePlaceHolder));
        cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
        cvvEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable a) {
                defaultButton();
                if (cvvEdit.getText().toString().equals("")) {
                    cvvLabel.setVisibility(View.INVISIBLE);
                } else {
                    cvvLabel.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
        cvvEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
                    cvvLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));

                } else {
                    cvvLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
                }
            }
        });

        // The provider link opens in the external browser.
        zoozLinkView.setClickable(true);
        zoozLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        zoozLinkView.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        zoozLinkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://elnerio.com"));
                startActivity(browserIntent);
            }
        });

        terms.setClickable(true);
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms page URL carries the business id and the express flag as "1" or "0".
                // It loads in a JavaScript-enabled, uncached, zoomable WebView inside a dialog.
                String url = String.format("%s/MobileShopTerms.php?bizid=%s&express=%s", appHelpers.getSession("talnonorUrl", ActionPopUp.this), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), express ? "1" : "0");
                final View dialogview = getLayoutInflater().inflate(R.layout.mobile_terms, (ViewGroup) findViewById(R.id.container_main), false);
                final AlertDialog alert_d = new AlertDialog.Builder(ActionPopUp.this).setPositiveButton(getResources().getString(R.string.menu_label_9), null).create();
                alert_d.setView(dialogview, 0, 0, 0, 0);
                alert_d.getWindow().setSoftInputMode(16);
                alert_d.show();
                alert_d.getWindow().clearFlags(131080);
                alert_d.getWindow().setSoftInputMode(4);
                WebView wv = dialogview.findViewById(R.id.aboutTalnoNorWV);
                wv.setHorizontalScrollBarEnabled(false);
                wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                wv.setScrollbarFadingEnabled(false);
                WebSettings webSettings = wv.getSettings();
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setAppCacheEnabled(false);
                webSettings.setJavaScriptEnabled(true);
                wv.loadUrl(url);
                wv.setInitialScale(50);
                // The button is fetched after show(), since the dialog's buttons exist only once
                // it has been shown; clicking it just dismisses the dialog.
                Button ok = alert_d.getButton(DialogInterface.BUTTON_POSITIVE);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert_d.dismiss();
                    }
                });

            }
        });
        // Styled like the payment button but with the buy caption. checkBillingForm replaces this
        // styling with orange on failure.
        final TextView btn_ok_buy = findViewById(R.id.btn_ok_buy);
        btn_ok_buy.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable orderBtnBrush = (GradientDrawable) btn_ok_buy.getBackground();
        orderBtnBrush.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

        orderBtnBrush.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        btn_ok_buy.setText(getResources().getString(R.string.menu_label_239).toUpperCase());
        // Submits the order in a fixed order of steps. It hides the keyboard, requires a
        // connection, runs checkBillingForm, copies the form into OrderObject.OrdertData and shows
        // the progress dialog. All network and database work then happens on a worker thread.
        // Every outcome comes back through mainHandler, which closes the progress dialog first.
        btn_ok_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // When offline, the submit stops here with a message and changes nothing.
                boolean isOnline = appHelpers.isOnline(ActionPopUp.this);
                if (!isOnline) {
                    appHelpers.mess(ActionPopUp.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    return;
                }
                // A failed check leaves the order untouched; checkBillingForm has already marked
                // the fields.
                if (!checkBillingForm()) {
                    return;
                }

                // The CVV is kept for every non-cash method, PayPal included, where the field may
                // be empty. zoozmakesake and setPurchaseCustomer read it later.
                if (!cashRB.isChecked()) {
                    cvv = cvvEdit.getText().toString();
                }
                // Form values are copied into the shared order before the worker starts, so later
                // steps read them from OrderObject.OrdertData rather than from the views.
                OrderObject.OrdertData.CustPhone(phoneEdit.getText().toString());
                OrderObject.OrdertData.CustEmail(emailEdit.getText().toString());
                OrderObject.OrdertData.CustName(nameEdit.getText().toString());
                OrderObject.OrdertData.ShipName(nameShippingEdit.getText().toString());
                OrderObject.OrdertData.ShipAddress1(address1ShippingEdit.getText().toString());
                OrderObject.OrdertData.ShipAddress2(address2ShippingEdit.getText().toString());
                OrderObject.OrdertData.ShipZip(zipShippingEdit.getText().toString());
                OrderObject.OrdertData.ShipCity(cityShippingEdit.getText().toString());
                // Spinner tags hold the selected row ids. When a spinner has no selected view yet,
                // the order keeps its earlier country or state.
                if (spinnerCountry.getSelectedView() != null) {
                    OrderObject.OrdertData.ShipCountry(spinnerCountry.getSelectedView().getTag().toString());
                }
                if (spinnerState.getSelectedView() != null) {
                    OrderObject.OrdertData.ShipState(spinnerState.getSelectedView().getTag().toString());
                }
                OrderObject.OrdertData.ShipPhone(phoneShippingEdit.getText().toString());
                OrderObject.OrdertData.setComments(commentsEdit.getText().toString());

                pd = ProgressDialog.show(ActionPopUp.this, "", getResources().getString(R.string.menu_label_258), true, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //saving customer if not have
                            if (customerID == null) {
                                customerID = userData.deviceID;
                            }

                            // customerRow reflects the last lookup: an existing row is updated
                            // from the order, otherwise a new customer is added.
                            if (customerRow.getCount() > 0) {
                                customerManager.updateCustomerFromOrder(customerID);
                            } else {
                                customerManager.addCustomerFromOrder(customerID);
                            }
                            //customer saved

                            if (cashRB.isChecked()) {
                                // Cash needs no gateway. items is built for setPurchaseCustomer,
                                // and the success screen is shown directly.
                                fillItems();
                                handler.sendEmptyMessage(PAY_SUCCES_PURCHAS);
                            } else {
                                // Card and PayPal orders go through postToZooz, with the expiry
                                // text (MM/YY) and card number taken straight from the fields.
                                postToZooz(OrderObject.OrdertData.Total(), OrderObject.OrdertData.CustName(), OrderObject.OrdertData.CustEmail(), OrderObject.OrdertData.CustPhone(), dateEdit.getText().toString(), creditEdit.getText().toString(), OrderObject.OrdertData.Currency());
                            }
                        } catch (Exception a) {
                            // Any failure, including those thrown by postToZooz, is reported as a
                            // generic communication error through message 0.
                            a.printStackTrace();
                            apiError = getResources().getString(R.string.comunication_error);
                            handler.sendEmptyMessage(0);

                        }
                    }
                }).start();

            }
        });
        // The default method is card when the gateway accepts cards, else PayPal, else cash. The
        // label is built the same way as in the tile handlers.
        if (haveCreditCard) {
            totalToPayLabel.setText(String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), getResources().getString(R.string.menu_label_271), getResources().getString(R.string.menu_label_246)));
            ccRB.setChecked(true);
        } else if (havePayPal) {
            totalToPayLabel.setText(String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), getResources().getString(R.string.menu_label_271), "PayPal"));
            ppRB.setChecked(true);
        } else {
            totalToPayLabel.setText(String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), getResources().getString(R.string.menu_label_271), getResources().getString(R.string.cash_on_delivery)));
            cashRB.setChecked(true);
        }


        // payCount counts the available methods. With exactly one, the chooser is hidden and that
        // method is forced, so only one of the three ifs can apply. With none or several, each
        // unavailable tile is hidden and the method type follows the radio checked above. For
        // example, PayPal plus cash hides the card tile and card block and keeps PayPal checked.
        int payCount = 0;
        if (havePayPal) payCount++;
        if (haveCreditCard) payCount++;
        if (accept_cash) payCount++;

        if (payCount == 1) {
            payTypeLayout.setVisibility(View.GONE);
            if (havePayPal) {
                secondBlockLayout.setVisibility(View.GONE);
                OrderObject.OrdertData.paymentMethodType("PayPal");
                ccppLayout.setVisibility(View.VISIBLE);
                haveCCLayout.setVisibility(View.GONE);
                ccRB.setChecked(false);
                cashRB.setChecked(false);
                ppRB.setChecked(true);
            }
            if (haveCreditCard) {
                secondBlockLayout.setVisibility(View.VISIBLE);
                OrderObject.OrdertData.paymentMethodType("CreditCard");
            }
            if (accept_cash) {
                secondBlockLayout.setVisibility(View.GONE);
                OrderObject.OrdertData.paymentMethodType("Cash");
                ccppLayout.setVisibility(View.VISIBLE);
                haveCCLayout.setVisibility(View.GONE);
                ccRB.setChecked(false);
                ppRB.setChecked(false);
                cashRB.setChecked(true);
            }
        } else {
            if (!havePayPal) {
                paypalButton.setVisibility(View.GONE);
            } else {
                if (ppRB.isChecked()) {
                    OrderObject.OrdertData.paymentMethodType("PayPal");
                }
            }
            if (!haveCreditCard) {
                ccButton.setVisibility(View.GONE);
                secondBlockLayout.setVisibility(View.GONE);
                haveCCLayout.setVisibility(View.GONE);
            } else {
                if (ccRB.isChecked()) {
                    OrderObject.OrdertData.paymentMethodType("CreditCard");
                }
            }
            if (!accept_cash) {
                cashButton.setVisibility(View.GONE);
            } else {
                if (cashRB.isChecked()) {
                    OrderObject.OrdertData.paymentMethodType("Cash");
                }
            }
        }
        // Paying an existing order hides the back button and the email and phone fields;
        // checkBillingForm skips the email checks in the same case.
        if (orderData != null) {
            findViewById(R.id.backShoppingBtnWrapper).setVisibility(View.GONE);
            findViewById(R.id.emailWrapper).setVisibility(View.GONE);
            findViewById(R.id.phoneWrapper).setVisibility(View.GONE);
        }
        closePB();
    }


    /**
     * Rebuilds the product rows and totals from OrderObject.OrdertData.products(). The subtotal is
     * the sum of quantity times price, tax is subtotal / 100 × the business rate, and the total is
     * their sum; each is stored back as a two-decimal string in English format. Example: 2 × 5.00
     * and 1 × 3.50 give 13.50, and at rate 10 the tax is 1.35 and the total 14.85. Runs at start
     * and after each delete or quantity change.
     */
    private void fillProductsCart() {
        db = new dbUtils(this);
        productsLayout = findViewById(R.id.productsLayout);
        deleteAllElements(productsLayout);
        TextView subTotalLabel = findViewById(R.id.subTotalLabel);
        TextView subTotalLabel2 = findViewById(R.id.subTotalLabel2);
        TextView subTotalValue = findViewById(R.id.subTotalValue);
        TextView subTotalValue2 = findViewById(R.id.subTotalValue2);
        TextView taxLabel = findViewById(R.id.taxLabel);
        TextView taxLabel2 = findViewById(R.id.taxLabel2);
        TextView taxValue = findViewById(R.id.taxValue);
        TextView taxValue2 = findViewById(R.id.taxValue2);
        TextView totalLabel = findViewById(R.id.totalLabel);
        TextView totalLabel2 = findViewById(R.id.totalLabel2);
        TextView totalValue = findViewById(R.id.totalValue);
        TextView totalValue2 = findViewById(R.id.totalValue2);
        final TextView taxShippingStatus = findViewById(R.id.taxShippingStatus);
        taxShippingStatus.setText(String.format("(%s)", getResources().getString(R.string.menu_label_384)));
        ArrayList<HashMap<String, String>> itemList = OrderObject.OrdertData.products();
        Float subTotalNumber = 0.0F;
        // If the last item was removed, the activity closes with the usual close result instead of
        // showing an empty page.
        if (itemList.size() == 0) {

            if (isMeeting) {
                setResult(GIFT_SECCES_PURCHAS_CLOSE_CLOSE, null);
            } else {
                setResult(GIFT_SECCES_PURCHAS_CLOSE, null);
            }

            ActionPopUp.this.finish();

        } else {
            for (int i = 0; i < itemList.size(); i++) {
                HashMap<String, String> product = itemList.get(i);

                final View view;

                // Paying an existing order uses a read-only row that shows unit price and quantity
                // as text. Cart purchases use the editable row with the quantity spinner.
                if (orderData != null) {
                    view = getLayoutInflater().inflate(R.layout.layout_shop_request, (ViewGroup) findViewById(R.id.container_main), false);

                    TextView numberQuntity = view.findViewById(R.id.numberQuntity);
                    TextView txtPrice = view.findViewById(R.id.txtPrice);
                    TextView totalTxtPrice = view.findViewById(R.id.totalTxtPrice);
                    txtPrice.setText(String.format("%s:", getResources().getString(R.string.menu_label_306)));
                    totalTxtPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(product.get("price")), product.get("currency")));
                    numberQuntity.setText(product.get("quantity"));

                } else {
                    view = getLayoutInflater().inflate(R.layout.layout_shop_product, (ViewGroup) findViewById(R.id.container_main), false);
                }


                // Each row is tagged with its item type.
                view.setTag(product.get("item_type"));
                final ImageView productImage = view.findViewById(R.id.productsImage);
                // Images given as full http URLs load directly. Any other value is handed to the
                // loader together with the business image folder.
                if (product.get("productImage").startsWith("http")) {
                    productImage.setTag(product.get("productImage"));
                    imageLoader.DisplayLiveFullImage(product.get("productImage"), this, productImage);
                } else {
                    imageLoader.DisplayImage(product.get("productImage"), this, productImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 43, 27, true);
                }

                TextView productName = view.findViewById(R.id.txtProductName);

                productName.setText(appHelpers.stripSlashes(product.get("header")));

                TextView variationValues = view.findViewById(R.id.txtVariations);
                // Variation values arrive comma-separated, and each ", " becomes a line break so
                // every value gets its own line: "Red, XL" shows as two lines.
                variationValues.setText(appHelpers.stripSlashes(product.get("variationValues")).replaceAll(", ", System.getProperty("line.separator")));
                variationValues.setMovementMethod(new ScrollingMovementMethod());
                variationValues.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // let the variations text scroll inside the outer scroll view
                        main_scroll.requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });

                TextView txtQuantity = view.findViewById(R.id.txtQuantity);

                txtQuantity.setText(String.format("%s:", getResources().getString(R.string.menu_label_307)));

                TextView txtSubTotal = view.findViewById(R.id.txtSubTotal);
                txtSubTotal.setText(String.format("%s:", getResources().getString(R.string.menu_label_315)));
                TextView totalUnitPrice = view.findViewById(R.id.totalUnitPrice);
                // The row total is quantity times unit price; "3" × "2.50" shows "7.50" plus the
                // currency. The same product is added to the running subtotal.
                totalUnitPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(product.get("quantity")) * Float.parseFloat(product.get("price")), product.get("currency")));
                subTotalNumber = subTotalNumber + Float.parseFloat(product.get("quantity")) * Float.parseFloat(product.get("price"));
                // haveshipping is only ever set to true here, so one item with toShip "1" makes
                // the whole order need shipping.
                if (product.get("toShip").equals("1")) {
                    haveshipping = true;
                }
                // Billing is step 3 when a shipping step exists and step 2 otherwise.
                TextView billingText = findViewById(R.id.txtBilling);
                if (haveshipping) {
                    billingText.setText(String.format("3. %s", getResources().getString(R.string.menu_label_309)));
                } else {
                    billingText.setText(String.format("2. %s", getResources().getString(R.string.menu_label_309)));
                }

                // The sale badge shows only when old_price is non-empty, non-zero and different
                // from price; an empty old_price counts as 0. Old 20 with price 15 shows it; old
                // 15 with price 15 hides it.
                final TextView saleTextView = view.findViewById(R.id.saleTextView);
                saleTextView.setVisibility(View.VISIBLE);
                saleTextView.setTextColor(Color.WHITE);
                saleTextView.setBackgroundColor(Color.RED);
                saleTextView.setText(getResources().getString(R.string.menu_label_394));

                float oldPrice;
                if (product.get("old_price").isEmpty()) {
                    oldPrice = 0f;
                } else {
                    oldPrice = Float.parseFloat(product.get("old_price"));
                }

                if (((Float.parseFloat(product.get("price")) != oldPrice) && oldPrice != 0f)) {
                    saleTextView.setVisibility(View.VISIBLE);
                } else {
                    saleTextView.setVisibility(View.GONE);
                }
                TextView btnDelete = view.findViewById(R.id.btnDelete);
                btnDelete.setText(getResources().getString(R.string.menu_label_385));
                btnDelete.setTag(product.get("id"));
                // Deleting removes the cart row by id, rebuilds the order from the cart and
                // redraws the list. needRefreshShipingTypes makes that redraw fetch the shipping
                // options again, since the items changed.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderObject.clearCart(v.getTag().toString());
                        OrderObject.fillOrder(ActionPopUp.this);
                        needRefreshShipingTypes = true;
                        fillProductsCart();
                    }
                });

                // Positions 0 to 19 stand for quantities 1 to 20, so a quantity of "3" selects
                // position 2.
                String[] spinnerQntitity = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
                Spinner spinner = view.findViewById(R.id.spinnerQuntity);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_numbers, spinnerQntitity);
                spinner.setAdapter(adapter);


                spinner.setSelection(Integer.parseInt(product.get("quantity")) - 1);
                spinner.setTag(product.get("id"));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // the first callback comes from the initial selection
                    int check = 0;

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long rowid) {
                        // check counts the callbacks, and only the second and later ones count as
                        // user changes.
                        check++;
                        if (check > 1) {
                            String cart_id = adapterView.getTag().toString();
                            // The new quantity is position + 1. It is written for the cart row
                            // whose id is the spinner's tag, and then the order and the list are
                            // rebuilt with a shipping refresh.
                            db.dbExecuteSQL(String.format("update tbl_cart set cart_quantity=%s where cart_id=%s", i + 1, cart_id));
                            OrderObject.fillOrder(ActionPopUp.this);
                            needRefreshShipingTypes = true;
                            fillProductsCart();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // Item type "3" marks a meeting. Its quantity is hidden, step 2 is relabeled and
                // the back button gets another caption. Setting isMeeting then skips shipping
                // checks and shipping lookups and changes the close result codes.
                if (product.get("item_type").equals("3")) {
                    view.findViewById(R.id.quantityLayout).setVisibility(View.GONE);
                    findViewById(R.id.taxShippingStatus).setVisibility(View.GONE);
                    TextView txtShipping = findViewById(R.id.txtShipping);
                    txtShipping.setText(String.format("2. %s", getResources().getString(R.string.menu_label_86)));
                    TextView backShoppingBtn = findViewById(R.id.backShoppingBtn);
                    backShoppingBtn.setText(getResources().getString(R.string.menu_label_60));
                    isMeeting = true;
                }
                productsLayout.addView(view);
            }
            subTotalLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_241)));
            subTotalLabel2.setText(String.format("%s:", getResources().getString(R.string.menu_label_241)));
            // The subtotal appears in both the summary and the totals block, and is stored as the
            // order's SubTotal string, e.g. "13.50".
            subTotalValue.setText(String.format(Locale.ENGLISH, "%.2f %s", subTotalNumber, OrderObject.OrdertData.Currency()));
            subTotalValue2.setText(String.format(Locale.ENGLISH, "%.2f %s", subTotalNumber, OrderObject.OrdertData.Currency()));
            OrderObject.OrdertData.SubTotal(String.format(Locale.ENGLISH, "%.2f", subTotalNumber));
            taxLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_242)));
            taxLabel2.setText(String.format("%s:", getResources().getString(R.string.menu_label_242)));
            // Tax treats the business rate as a percentage of the subtotal, so 13.50 at "10" gives
            // 1.35. A rate that is not a number makes parseFloat throw here.
            taxValue.setText(String.format(Locale.ENGLISH, "+ %.2f %s", subTotalNumber / 100F * Float.parseFloat(BizInfo.BizProperty.get_ess_tax()), OrderObject.OrdertData.Currency()));
            taxValue2.setText(String.format(Locale.ENGLISH, "+ %.2f %s", subTotalNumber / 100F * Float.parseFloat(BizInfo.BizProperty.get_ess_tax()), OrderObject.OrdertData.Currency()));
            OrderObject.OrdertData.vat(String.format(Locale.ENGLISH, "%.2f", subTotalNumber / 100F * Float.parseFloat(BizInfo.BizProperty.get_ess_tax())));
            totalLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_243)));
            totalLabel2.setText(String.format("%s:", getResources().getString(R.string.menu_label_243)));
            // The total re-parses the stored two-decimal strings, so it is the sum of the rounded
            // subtotal and the rounded tax, still without shipping. recalculateOrder adds shipping
            // later.
            totalValue.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat()), OrderObject.OrdertData.Currency()));
            totalValue2.setText(String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat()), OrderObject.OrdertData.Currency()));
            OrderObject.OrdertData.Total(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat())));
            // After a cart change, the checked shipping option is remembered by id before the
            // options are fetched again, so fillShipmentForm can check it again if the server
            // still offers it.
            if (needRefreshShipingTypes) {


                RadioGroup radioGroupBox = findViewById(R.id.radioGroupBox);
                if (radioGroupBox.getChildCount() > 0) {
                    // With nothing checked the id is -1, findViewById returns null and
                    // indexOfChild gives -1. shippingOptions.get then throws JSONException, and
                    // the earlier selectedShippingType is kept.
                    RadioButton selectedShipType = findViewById(radioGroupBox.getCheckedRadioButtonId());
                    int checkedIndex = radioGroupBox.indexOfChild(selectedShipType);
                    try {
                        selectedShippingType = ((JSONObject) shippingOptions.get(checkedIndex)).getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // items must be rebuilt before fillShippingTypes serializes it.
                fillItems();
                fillShippingTypes();
            }
        }
        // Existing orders hide the tax and shipping note.
        if (orderData != null) {
            taxShippingStatus.setVisibility(View.GONE);
        }
    }

/**
 * Switches the page to its confirmation state after a successful payment. It shows the thank-you
 * texts, hides every form section, locks the product rows and marks the session as paid. It runs
 * on the main thread from mainHandler and needs productsLayout from fillProductsCart. It ends by
 * calling setPurchaseCustomer, which reports the purchase to the server and, on success, leads to
 * finishClaim.
 */
public void finishPurchase() {


    final LinearLayout okLayout = findViewById(R.id.okLayout);
    okLayout.setVisibility(View.VISIBLE);
    final RelativeLayout summeryCollaps = findViewById(R.id.summeryCollaps);
    appHelpers.expand(summeryCollaps);
    LinearLayout finishButtonLayout = findViewById(R.id.finishButtonLayout);
    finishButtonLayout.setVisibility(View.VISIBLE);
    TextView itsWorsBlack = findViewById(R.id.itsworsblack);
    TextView itsWorsGreen = findViewById(R.id.itsworsgreen);
    TextView congratulation1 = findViewById(R.id.congratulation1);
    TextView congratulation2 = findViewById(R.id.congratulation2);
    itsWorsBlack.setText(getResources().getString(R.string.menu_label_259));
    itsWorsGreen.setText(getResources().getString(R.string.menu_label_260));
    congratulation1.setText(getResources().getString(R.string.menu_label_261));
    congratulation2.setText(getResources().getString(R.string.menu_label_262));
    appHelpers.setSession("requestPayd", "1", this);
    findViewById(R.id.close_billing_ok).setVisibility(View.GONE);
    ((LinearLayout) findViewById(R.id.firstBlockLayout)).setVisibility(View.GONE);
    ((LinearLayout) findViewById(R.id.ccppLayout)).setVisibility(View.GONE);
    ((LinearLayout) findViewById(R.id.buttonLayout)).setVisibility(View.GONE);
    ((LinearLayout) findViewById(R.id.commentsLayout)).setVisibility(View.GONE);
    ((LinearLayout) findViewById(R.id.termsLayout)).setVisibility(View.GONE);
    ((LinearLayout) findViewById(R.id.shippingLayout)).setVisibility(View.GONE);
    ((RelativeLayout) findViewById(R.id.billingHeaderLayout)).setVisibility(View.GONE);
    ((ImageView) findViewById(R.id.close_congratulation)).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            // After a completed meeting order, closing reports GIFT_SECCES_PURCHAS_CLOSE_CLOSE2;
            // other orders report GIFT_SECCES_PURCHAS_CLOSE.
            if (isMeeting) {
                setResult(GIFT_SECCES_PURCHAS_CLOSE_CLOSE2, null);
            } else {
                setResult(GIFT_SECCES_PURCHAS_CLOSE, null);
            }
            finish();
        }
    });
    findViewById(R.id.subTotalLayout2).setVisibility(View.GONE);
    findViewById(R.id.arrow_summery).setVisibility(View.GONE);
    // Once paid, rows can no longer change quantity or be deleted.
    for (int i = 0; i < productsLayout.getChildCount(); i++) {
        (productsLayout.getChildAt(i)).findViewById(R.id.spinnerQuntity).setEnabled(false);
        (productsLayout.getChildAt(i)).findViewById(R.id.btnDelete).setVisibility(View.GONE);
    }
    // The local cart is emptied only for cart purchases; paying an existing order leaves tbl_cart
    // alone.
    if (orderData == null) {
        db.dbExecuteSQL("delete from tbl_cart");
    }
    setPurchaseCustomer();
}

/**
 * Shows the PayPal approval page from payPalUrl in the in-page WebView, in place of the form. It
 * watches every page start for the verify_sale.php return address that zoozmakesake sent as
 * redirectUrl. A status of "-1" ends with a cancel dialog whose OK closes the activity. Any other
 * status commits the payment on a worker thread and reports through VALIDATE_PAYPAL_PRPS.
 */
public void finishPayPal() {
    final WebView InnerWV = findViewById(R.id.browser);
    InnerWV.setVisibility(View.VISIBLE);
    main_scroll.setVisibility(View.GONE);
    InnerWV.setHorizontalScrollBarEnabled(false);
    InnerWV.setVerticalScrollBarEnabled(true);
    InnerWV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    InnerWV.setScrollbarFadingEnabled(false);
    WebSettings webSettings = InnerWV.getSettings();
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setUseWideViewPort(false);
    webSettings.setSupportZoom(false);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setAppCacheEnabled(false);
    InnerWV.loadUrl(payPalUrl);
    InnerWV.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url.contains("verify_sale.php")) {
                Uri uri = Uri.parse(url);
                String status = uri.getQueryParameter("status");
                // status is compared as text, and only "-1" counts as cancelled. The form is
                // brought back before the dialog appears.
                if (status.equals("-1")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ActionPopUp.this);
                    alert.setTitle(getResources().getString(R.string.menu_label_272));
                    alert.setCancelable(false);
                    alert.setMessage(getResources().getString(R.string.menu_label_273));
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();

                        }
                    });
                    InnerWV.setVisibility(View.GONE);
                    main_scroll.setVisibility(View.VISIBLE);
                    alert.create().show();
                } else {
                    // The commit is network I/O, so it runs off the main thread. Each commit gets
                    // a fresh unique transaction id. Its response replaces jsMain, whose
                    // reconciliationId setPurchaseCustomer later sends as the payment method
                    // token.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String uniqueTransactionID;
                            JSONObject jsonObj = new JSONObject();
                            uniqueTransactionID = UniqueTransactionId.generateId();
                            try {
                                jsonObj.put("command", "commitPayment");
                                jsonObj.put("paymentToken", paymentToken);
                                jsonObj.put("uniqueTransactionID", uniqueTransactionID);
                                String jsonStr = jsonObj.toString();
                                StringBuilder res = zoozRequest(jsonStr);
                                jsMain = new JSONObject(String.valueOf(res));
                                // Success is responseStatus "0". Any other status stores the
                                // server's errorDescription, and any exception stores the generic
                                // communication error, so finishPayPal2 always has a message to
                                // show.
                                payPalCommited = jsMain.get("responseStatus").toString().equals("0");
                                if (!jsMain.get("responseStatus").toString().equals("0")) {
                                    JSONObject jsResponseObject = (JSONObject) jsMain.get("responseObject");
                                    payPalError = jsResponseObject.get("errorDescription").toString();
                                }
                                handler.sendEmptyMessage(VALIDATE_PAYPAL_PRPS);
                            } catch (Exception a) {
                                a.printStackTrace();
                                payPalCommited = false;
                                payPalError = getResources().getString(R.string.comunication_error);
                                handler.sendEmptyMessage(VALIDATE_PAYPAL_PRPS);
                            }
                        }
                    }).start();
                }
            }
        }
    });
}

/**
 * Runs on the main thread after the commit and always brings the form back. It then either records
 * PayPal as the paid type and moves to finishPurchase, or shows payPalError and leaves the order
 * unpaid.
 */
public void finishPayPal2() {
    final WebView InnerWV = findViewById(R.id.browser);
    InnerWV.setVisibility(View.GONE);
    main_scroll.setVisibility(View.VISIBLE);

    if (payPalCommited) {
        appHelpers.setSession("requestPaydType", "PayPal", this);
        finishPurchase();
    } else {
        appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), payPalError, "error", false);
    }
}

/**
 * Writes the finished purchase into local tables once the server has accepted it, reached through
 * APP_PYAMENT_VIEW. Coupons (item type "1") go into tbl_coupons. For cart purchases, an order row
 * is added to tbl_orders and open cart rows of this business are linked to it. The result code is
 * set, but the activity closes only when finish is true, which mainHandler never passes.
 */
private void finishClaim(boolean finish) {
    db = new dbUtils(this);
    ArrayList<HashMap<String, String>> itemList = OrderObject.OrdertData.products();
    for (int i = 0; i < itemList.size(); i++) {
        HashMap<String, String> product = itemList.get(i);
        // Only items of type "1" are stored as coupons; other types are skipped here.
        if (product.get("item_type").equals("1")) {
            // The claimed count is the product's cuponClaimed plus one, so "4" is stored as 5. A
            // value that is not a number throws here.
            int cou_laimed = Integer.parseInt(product.get("cuponClaimed")) + 1;
            // Text values are escaped with dbEscapeString and quoted. Price, tax and item id are
            // inserted unquoted, so they must be numeric strings.
            String sql = String.format("INSERT INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,cou_long,cou_lati,cou_call,cou_sms,cou_email,cou_bizShortName,price,vat,item_id,redeem_code ) VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')", appHelpers.dbEscapeString(product.get("recordId")), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), appHelpers.dbEscapeString(product.get("cuponType")), cou_laimed, appHelpers.dbEscapeString(product.get("header")), appHelpers.dbEscapeString(product.get("productImage")), appHelpers.dbEscapeString(product.get("productDescription")), appHelpers.dbEscapeString(product.get("timeLeft")), appHelpers.dbEscapeString(product.get("hours")), appHelpers.dbEscapeString(product.get("disclaimer")), appHelpers.dbEscapeString(product.get("full_description")), appHelpers.dbEscapeString(product.get("terms")), appHelpers.dbEscapeString(product.get("enddate")), BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon(), "", "0", "0", appHelpers.dbEscapeString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_office_tele()), appHelpers.dbEscapeString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_mobile_tele()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_email(), appHelpers.dbEscapeString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()), appHelpers.dbEscapeString(product.get("price")), BizInfo.BizProperty.get_ess_tax(), product.get("item_id"), product.get("redeemCode"));
            db.dbExecuteSQL(sql);
        }
    }
    if (orderData == null) {
        // Order and status dates come from datetime('now'), ord_status is "1", and newOrderId from
        // setPurchaseCustomer becomes ord_server_id. It is inserted unquoted, so it must be
        // numeric.
        String sql = String.format("INSERT INTO tbl_orders (ord_biz_id,ord_server_id,ord_date,ord_sub_total,ord_vat,ord_total,ord_status,ord_status_date,ord_paymentMethodType,ord_paymentMethodLast4Digits,ord_paymentStatus,ord_sip_name,ord_sip_country,ord_sip_state,ord_sip_city,ord_sip_address1,ord_sip_address2,ord_sip_zip,ord_sip_phone,ord_comments,ord_SippingPrice,ord_ShippingTypeID,ord_ShippingTypeName,ord_ShippingTypeDays) VALUES ( %s,%s,%s,'%s','%s','%s','%s',%s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), newOrderId, "datetime('now')", appHelpers.dbEscapeString(OrderObject.OrdertData.SubTotal()), appHelpers.dbEscapeString(OrderObject.OrdertData.vat()), appHelpers.dbEscapeString(OrderObject.OrdertData.Total()), "1", "datetime('now')", appHelpers.dbEscapeString(OrderObject.OrdertData.paymentMethodType()), appHelpers.dbEscapeString(OrderObject.OrdertData.paymentMethodLast4Digits()), appHelpers.dbEscapeString(OrderObject.OrdertData.paymentStatus()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()), appHelpers.dbEscapeString(OrderObject.OrdertData.getComments()), appHelpers.dbEscapeString(String.valueOf(OrderObject.OrdertData.getSippingPrice())), appHelpers.dbEscapeString(OrderObject.OrdertData.getShippingTypeID()), appHelpers.dbEscapeString(OrderObject.OrdertData.getShippingTypeName()), appHelpers.dbEscapeString(OrderObject.OrdertData.getShippingTypeDays()));
        db.dbExecuteSQL(sql);
        // The new local id is taken as the largest ord_id. Cart rows of this business that still
        // hold cart_order_id 0 are pointed at it.
        String order_id = db.dbGetString("select max(ord_id) from tbl_orders");
        db.dbExecuteSQL(String.format("update tbl_cart set cart_order_id=%s where cart_biz_id=%s and cart_order_id=0", order_id, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
    }
    // Meeting orders report GIFT_SECCES_PURCHAS_CLOSE_CLOSE2; other orders report result 2.
    if (isMeeting) {
        setResult(GIFT_SECCES_PURCHAS_CLOSE_CLOSE2, null);
    } else {
        setResult(2, null);
    }
    if (finish) {
        ActionPopUp.this.finish();
    }
}

/**
 * Stores the last four digits and the payment type in tbl_settings. Then, on a worker thread, it
 * sends the whole purchase with appApi.set_customer_purchase: amounts, shipping, customer data,
 * items and gateway references. The reply becomes newOrderId. Success posts APP_PYAMENT_VIEW,
 * which runs finishClaim, and an IOException posts message 0 with the communication error. items
 * must already be filled by fillItems, which both payment paths do.
 */
private void setPurchaseCustomer() {
    db = new dbUtils(this);
    // The customer key is reset to the device id here, whatever cust_id the activity was launched
    // with.
    customerID = userData.deviceID;

    String sql = String.format("update tbl_settings set USR_CC='%s',USR_PAYMENT_TYPE='%s'", OrderObject.OrdertData.paymentMethodLast4Digits(), OrderObject.OrdertData.paymentMethodType());
    db.dbExecuteSQL(sql);
    new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                spiFields = new HashMap<>();
                try {
                    spiFields.put("reconciliationId", "");
                    spiFields.put("amount", OrderObject.OrdertData.Total());
                    spiFields.put("subTotal", OrderObject.OrdertData.SubTotal());
                    spiFields.put("tax", OrderObject.OrdertData.vat());
                    spiFields.put("shipCountry", OrderObject.OrdertData.ShipCountry());
                    spiFields.put("shipState", OrderObject.OrdertData.ShipState());
                    spiFields.put("shipCity", OrderObject.OrdertData.ShipCity());
                    spiFields.put("shipLine1", OrderObject.OrdertData.ShipAddress1());

                    spiFields.put("shipLine2", OrderObject.OrdertData.ShipAddress2());

                    spiFields.put("shipZip", OrderObject.OrdertData.ShipZip());
                    spiFields.put("shipName", OrderObject.OrdertData.ShipName());
                    spiFields.put("shipPhone", OrderObject.OrdertData.ShipPhone());
                    spiFields.put("comments", String.valueOf(OrderObject.OrdertData.getComments()));
                    spiFields.put("currency", OrderObject.OrdertData.Currency());
                    spiFields.put("paymentMethodType", OrderObject.OrdertData.paymentMethodType());
                    spiFields.put("paymentMethodLastDigits", OrderObject.OrdertData.paymentMethodLast4Digits());
                    spiFields.put("cvvNumber", cvv);
                    spiFields.put("ipAddress", ip);
                    spiFields.put("phone", OrderObject.OrdertData.CustPhone());
                    spiFields.put("email", OrderObject.OrdertData.CustEmail());
                    spiFields.put("name", OrderObject.OrdertData.CustName());
                    spiFields.put("items", items.toString());
                    spiFields.put("shipMethodId", OrderObject.OrdertData.getShippingTypeID());
                    spiFields.put("shipMethodPrice", String.valueOf(OrderObject.OrdertData.getSippingPrice()));
                    // Gateway references exist only for non-cash payments and come from jsMain,
                    // the last gateway response. The capture code and authorization code are each
                    // sent as empty text when absent. PayPal orders send the response's
                    // reconciliationId as the payment method token, and card orders send
                    // paymentMethodToken from ZoozPostExecute.
                    if (!OrderObject.OrdertData.paymentMethodType().equals("Cash")) {
                        spiFields.put("captureCode", ((JSONObject) jsMain.get("responseObject")).has("captureCode") ? ((JSONObject) jsMain.get("responseObject")).get("captureCode").toString() : "");
                        spiFields.put("processorReferenceId", ((JSONObject) jsMain.get("responseObject")).has("authorizationCode") ? ((JSONObject) jsMain.get("responseObject")).get("authorizationCode").toString() : "");
                        if (OrderObject.OrdertData.paymentMethodType().equals("PayPal")) {
                            spiFields.put("paymentMethodToken", ((JSONObject) jsMain.get("responseObject")).has("reconciliationId") ? ((JSONObject) jsMain.get("responseObject")).get("reconciliationId").toString() : "");
                        } else {
                            spiFields.put("paymentMethodToken", paymentMethodToken);
                        }
                    }
                    // orderId carries the server id of the existing order being paid, or empty
                    // text for a new cart order.
                    if (orderData != null) {
                        spiFields.put("orderId", orderData.getOrderServerID());
                    } else {
                        spiFields.put("orderId", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String currentCountry;
                // The country code comes from the first configured locale on API 24 and later, and
                // from the older locale field before that. postToZooz uses the same rule.
                if (Build.VERSION.SDK_INT >= 24) {
                    currentCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    currentCountry = getResources().getConfiguration().locale.getCountry();
                }
                newOrderId = appApi.set_customer_purchase(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, currentCountry, spiFields, ActionPopUp.this);
                apiError = "ok";


            } catch (IOException i) {
                apiError = getResources().getString(R.string.comunication_error);
            }
            // apiError doubles as the status here: "ok" after a successful call, otherwise the
            // error text that message 0 shows.
            if (apiError.equals("ok")) {
                ActionPopUp.this.handler.sendEmptyMessage(APP_PYAMENT_VIEW);
            } else {
                ActionPopUp.this.handler.sendEmptyMessage(0);
            }
        }
    }).start();
}

private void deleteAllElements(LinearLayout layout) {
    layout.removeAllViews();
}

/**
 * Checks the billing section and marks each failing field. First every label and underline is
 * reset to neutral. Then each rule that fails paints its field orange and adds a reason to its
 * label. The method returns false when any rule fails, and in that case also turns the buy button
 * orange with an error caption until defaultButton resets it.
 */
private boolean checkBillingForm() {
    TextView emailLabel = findViewById(R.id.emailLabel);
    EditText emailEdit = findViewById(R.id.emailEdit);
    TextView phoneLabel = findViewById(R.id.phoneLabel);
    EditText phoneEdit = findViewById(R.id.phoneEdit);
    TextView commentsLabel = findViewById(R.id.commentsLabel);
    EditText commentsEdit = findViewById(R.id.commentsEdit);
    TextView creditLabel = findViewById(R.id.creditLabel);
    EditText creditEdit = findViewById(R.id.creditEdit);
    TextView nameLabel = findViewById(R.id.nameLabel);
    EditText nameEdit = findViewById(R.id.nameEdit);
    TextView dateLabel = findViewById(R.id.dateLabel);
    EditText dateEdit = findViewById(R.id.dateEdit);
    TextView cvvLabel = findViewById(R.id.cvvLabel);
    EditText cvvEdit = findViewById(R.id.cvvEdit);
    TextView termsLabel = findViewById(R.id.termsLabel);
    final CheckBox termsCheckBox = findViewById(R.id.termsCheckBox);
    boolean valid = true;
    emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
    emailLabel.setText(getResources().getString(R.string.menu_label_37));

    phoneLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    phoneEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
    phoneLabel.setText(getResources().getString(R.string.menu_label_245));

    creditLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
    creditLabel.setText(getResources().getString(R.string.menu_label_246));

    nameLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
    nameLabel.setText(getResources().getString(R.string.menu_label_247));

    dateLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

    cvvLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

    termsLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));

    // The shipping result is assigned before any other check, so it cannot erase a later failure.
    // It applies only to non-meeting orders with shippable items.
    if (!isMeeting && haveshipping) {
        valid = checkBillingFormShipping();
    }

    // The terms box must be ticked for every payment method.
    if (!termsCheckBox.isChecked()) {
        termsLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
        valid = false;
    }


    // Email is required and format-checked only for cart purchases. An empty field fails with the
    // required message and a non-empty malformed one with the format message, never both.
    if (orderData == null) {
        if (emailEdit.getText().toString().equals("")) {
            emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            emailLabel.setVisibility(View.VISIBLE);
            emailLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_37), getResources().getString(R.string.menu_label_107)));
            valid = false;
        }

        if (!appHelpers.checkEmail(emailEdit.getText().toString()) && !emailEdit.getText().toString().equals("")) {
            emailLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            emailEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            emailLabel.setVisibility(View.VISIBLE);
            emailLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_37), getResources().getString(R.string.menu_label_244)));
            valid = false;
        }
    }

    // The billing name needs at least 4 characters, so "Ann" fails and "Anne" passes.
    if (nameEdit.getText().toString().length() < 4) {
        nameLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
        nameEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
        nameLabel.setVisibility(View.VISIBLE);
        nameLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_247), getResources().getString(R.string.menu_label_107)));
        valid = false;

    }

    // Card fields are checked only when the card radio is selected. The number needs at least 4
    // characters and must pass CCUtils.validCC, the expiry must be the full 5-character MM/YY, and
    // the CVV needs at least 3 characters.
    if (ccRB.isChecked()) {

        if (creditEdit.getText().toString().length() < 4 || !CCUtils.validCC(creditEdit.getText().toString())) {
            creditLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            creditEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            creditLabel.setVisibility(View.VISIBLE);
            creditLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_246), getResources().getString(R.string.menu_label_255)));
            valid = false;
        }

        if (dateEdit.getText().toString().length() < 5) {
            dateLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            dateEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            dateLabel.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (cvvEdit.getText().toString().length() < 3) {
            cvvLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
            cvvEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
            cvvLabel.setVisibility(View.VISIBLE);
            valid = false;
        }
    }

    if (!valid) {
        TextView btn_ok_buy = findViewById(R.id.btn_ok_buy);
        btn_ok_buy.setText(getResources().getString(R.string.menu_label_253));
        btn_ok_buy.setTextColor(ContextCompat.getColor(this, R.color.white));
        GradientDrawable orderBtnBrush = (GradientDrawable) btn_ok_buy.getBackground();
        orderBtnBrush.setColor(ContextCompat.getColor(this, R.color.purchaceOrange));
        orderBtnBrush.setStroke(1, ContextCompat.getColor(this, R.color.purchaceOrange));
    }
    return valid;
}

/**
 * Checks the shipping fields with the same reset-then-mark approach as checkBillingForm and
 * returns false when any rule fails. It also fills an empty shipping name from the billing name,
 * so calling it changes the form. It reads the selected views of both spinners, which must
 * therefore be filled and laid out first.
 */
private boolean checkBillingFormShipping() {
    final EditText address1ShippingEdit = findViewById(R.id.address1ShippingEdit);
    final TextView address1ShippingLabel = findViewById(R.id.address1ShippingLabel);
    final EditText cityShippingEdit = findViewById(R.id.cityShippingEdit);
    final TextView cityShippingLabel = findViewById(R.id.cityShippingLabel);
    final TextView stateShippingLabel = findViewById(R.id.stateShippingLabel);
    final TextView countryShippingLabel = findViewById(R.id.countryShippingLabel);
    final EditText phoneShippingEdit = findViewById(R.id.phoneShippingEdit);
    TextView phoneShippingLabel = findViewById(R.id.phoneShippingLabel);
    EditText nameShippingEdit = findViewById(R.id.nameShippingEdit);
    EditText nameEdit = findViewById(R.id.nameEdit);
    boolean valid = true;
    address1ShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
    address1ShippingLabel.setText(getResources().getString(R.string.menu_label_86));
    cityShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
    cityShippingLabel.setText(getResources().getString(R.string.menu_label_87));
    stateShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    stateShippingLabel.setText(getResources().getString(R.string.menu_label_13));
    countryShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    countryShippingLabel.setText(getResources().getString(R.string.menu_label_12));
    phoneShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceLabelGray));
    phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);
    phoneShippingLabel.setText(getResources().getString(R.string.menu_label_245));

    if (nameShippingEdit.getText().toString().equals("")) {
        nameShippingEdit.setText(nameEdit.getText().toString());
    }

    // The shipping phone is optional; only a non-empty value that fails appHelpers.checkPhone is
    // an error.
    if (!appHelpers.checkPhone(phoneShippingEdit.getText().toString())
            && !phoneShippingEdit.getText().toString().equals("")) {
        phoneShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
        phoneShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
        phoneShippingLabel.setVisibility(View.VISIBLE);
        phoneShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_245), getResources().getString(R.string.menu_label_254)));
        valid = false;
    }
    if (address1ShippingEdit.getText().toString().length() < 4) {
        address1ShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
        address1ShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
        address1ShippingLabel.setVisibility(View.VISIBLE);
        address1ShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_86), getResources().getString(R.string.menu_label_107)));
        valid = false;
    }

    if (cityShippingEdit.getText().toString().trim().length() < 2) {
        cityShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
        cityShippingEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
        cityShippingLabel.setVisibility(View.VISIBLE);
        cityShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_87), getResources().getString(R.string.menu_label_107)));
        valid = false;
    }

    // Spinner tags hold row ids. Country "1" also needs a state other than "0", and country "0",
    // the blank first row, always fails.
    if (spinnerCountry.getSelectedView().getTag().toString().equals("1") && spinnerState.getSelectedView().getTag().toString().equals("0")) {
        stateShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
        spinnerState.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
        stateShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_13), getResources().getString(R.string.menu_label_107)));
        valid = false;
    }
    if (spinnerCountry.getSelectedView().getTag().toString().equals("0")) {
        countryShippingLabel.setTextColor(ContextCompat.getColor(this, R.color.purchaceOrange));
        spinnerCountry.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.purchaceOrange), PorterDuff.Mode.SRC_IN);
        countryShippingLabel.setText(String.format("%s - %s", getResources().getString(R.string.menu_label_12), getResources().getString(R.string.menu_label_107)));
        valid = false;
    }

    return valid;
}

/**
 * Restores the buy button, and the payment button when present, to their normal captions and theme
 * colors. Every field watcher calls it, so error styling from a failed check disappears as soon as
 * the user edits anything.
 */
private void defaultButton() {


    TextView btn_ok_buy = findViewById(R.id.btn_ok_buy);
    btn_ok_buy.setText(getResources().getString(R.string.menu_label_239).toUpperCase());
    btn_ok_buy.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
    GradientDrawable orderBtnBrush = (GradientDrawable) btn_ok_buy.getBackground();
    orderBtnBrush.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
    orderBtnBrush.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

    TextView btnPayment = findViewById(R.id.payment_button);
    if (btnPayment != null) {
        btnPayment.setText(getResources().getString(R.string.menu_label_248).toUpperCase());
        btnPayment.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable paymentBtnBrush = (GradientDrawable) btnPayment.getBackground();
        paymentBtnBrush.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        paymentBtnBrush.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
    }
}

/**
 * Opens a gateway payment on the worker thread started by the buy button. It gets the customer
 * number from appApi, builds the item list, sends an openPayment request with invoice, user and
 * customer details, and keeps the returned paymentToken. Card orders then register the card
 * through ZoozPostExecute, while other methods go straight to zoozmakesake. A failed status posts
 * the server's errorDescription as ZOOZ_ERROR, and thrown exceptions pass to the caller.
 */
private void postToZooz(String Total, String cardHolderName, String cardHolderEmail, String cardHolderPhone, String cardExpDate, String creditCardNumber, String currency) throws Exception {
    String currentCountry;
    if (Build.VERSION.SDK_INT >= 24) {
        currentCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
    } else {
        currentCountry = getResources().getConfiguration().locale.getCountry();
    }
    // spiFields is replaced with the customer details that appApi.get_customer_number needs.
    spiFields = new HashMap<>();
    spiFields.put("cust_first_name", cardHolderName);
    spiFields.put("cust_email", cardHolderEmail);
    spiFields.put("cust_phone1", cardHolderPhone);
    spiFields.put("country", currentCountry);
    String customer_number = appApi.get_customer_number(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID, spiFields, ActionPopUp.this);
    // items is rebuilt here so that the invoice and the later purchase record both match the
    // current order.
    fillItems();
    JSONObject invoice = new JSONObject();
    invoice.put("number", "");
    invoice.put("additionalDetails", "");
    invoice.put("items", items);
    JSONObject shippingDetails = new JSONObject();
    shippingDetails.put("amount", OrderObject.OrdertData.getSippingPrice());
    shippingDetails.put("method", OrderObject.OrdertData.getShippingTypeName());
    invoice.put("shippingDetails", shippingDetails);
    JSONObject user = new JSONObject();
    user.put("firstName", cardHolderName);
    // additionalDetails is the customer number minus 10000, so "10042" becomes "42". A customer
    // number that is not a number throws and ends the attempt.
    user.put("additionalDetails", String.valueOf(Integer.parseInt(customer_number) - 10000));
    JSONObject paymentDetails = new JSONObject();
    paymentDetails.put("amount", Total);
    paymentDetails.put("currencyCode", currency);
    paymentDetails.put("invoice", invoice);
    paymentDetails.put("user", user);
    JSONObject customerDetails = new JSONObject();
    customerDetails.put("customerLoginID", customer_number);
    // Backslash-escaped quotes in the business short name are unescaped, so Shop\'s becomes
    // Shop's.
    customerDetails.put("customerLoginName", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
    JSONObject jsonObj = new JSONObject();
    jsonObj.put("command", "openPayment");
    jsonObj.put("paymentDetails", paymentDetails);
    jsonObj.put("customerDetails", customerDetails);
    StringBuilder res = zoozRequest(jsonObj.toString());
    // This local jsMain hides the field of the same name, so the openPayment response is not kept.
    // The field is set later by zoozmakesake or by the PayPal commit.
    JSONObject jsMain = new JSONObject(String.valueOf(res));
    // responseStatus "0" means success; any other status carries an errorDescription in
    // responseObject.
    if (jsMain.get("responseStatus").toString().equals("0")) {
        JSONObject jsResponseObject = (JSONObject) jsMain.get("responseObject");
        paymentToken = jsResponseObject.get("paymentToken").toString();
        if (OrderObject.OrdertData.paymentMethodType().equals("CreditCard")) {
            Context context = ActionPopUp.this.getApplicationContext();
            ControllerConfiguration config = new ControllerConfiguration(zoozServer, programId, paymentToken, context);
            // The expiry text is split on "/", so "07/27" gives month "07" and year "27". Without
            // a slash, the second index is out of range.
            String[] creditCardExpDate = cardExpDate.split("/");
            ClientPaymentMethodDetails clientPaymentMethodDetails = new ClientPaymentMethodDetails(cardHolderName, creditCardExpDate[0], creditCardExpDate[1], cvv, creditCardNumber);
            clientPaymentMethodDetails.setUserIdNumber(customer_number);
            AbstractPaymentMethod addPaymentMethod = new AddPaymentMethod(paymentToken, cardHolderEmail, null, clientPaymentMethodDetails, true, config);
            // The card is added asynchronously; the payment continues from ZoozPostExecute, not
            // from this method.
            ActionPopUp.ZoozPostExecute zoozPostExecute = new ZoozPostExecute();
            zoozPostExecute.execute(addPaymentMethod);

        } else {
            // PayPal skips card registration and goes straight to the authorize call.
            zoozmakesake();
        }
    } else {
        JSONObject jsResponseObject = (JSONObject) jsMain.get("responseObject");
        apiError = jsResponseObject.get("errorDescription").toString();
        handler.sendEmptyMessage(ZOOZ_ERROR);
    }
}

/**
 * Rebuilds items from the current order products, one JSON object per product with name, quantity,
 * unit price and identifiers; totalPrice also carries the unit price. It must run after any cart
 * change and before items is serialized by fillShippingTypes, by postToZooz's invoice or by
 * setPurchaseCustomer.
 */
private void fillItems() {
    items = new JSONArray();
    ArrayList<HashMap<String, String>> itemList = OrderObject.OrdertData.products();
    for (int i = 0; i < itemList.size(); i++) {
        HashMap<String, String> product = itemList.get(i);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", product.get("header"));
            jsonObj.put("quantity", product.get("quantity"));
            jsonObj.put("totalPrice", product.get("price"));
            jsonObj.put("price", product.get("price"));
            jsonObj.put("item_id", product.get("item_id"));
            jsonObj.put("redeemCode", product.get("redeemCode"));
            jsonObj.put("item_type", product.get("item_type"));
            jsonObj.put("recordId", product.get("recordId"));
            jsonObj.put("productSKU", product.get("productSKU"));
            jsonObj.put("variationValues", product.get("variationValues"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        items.put(jsonObj);
    }
}

/**
 * Fetches shipping options for the selected country on a worker thread, sending tax, country id
 * and items to appApi.get_shipping. The reply replaces shippingOptions, and message 2 makes
 * fillShipmentForm redraw them. Meetings never ask. With no selected country view nothing is sent,
 * and an exception is only logged, leaving the old options in place and posting no message.
 */
private void fillShippingTypes() {
    if (isMeeting) {
        return;
    }
    new Thread(new Runnable() {
        @Override
        public void run() {
            if (spinnerCountry.getSelectedView() != null) {
                spiFields = new HashMap<>();
                spiFields.put("tax", OrderObject.OrdertData.vat());
                spiFields.put("shipCountry", spinnerCountry.getSelectedView().getTag().toString());
                spiFields.put("items", items.toString());
                try {
                    shippingOptions = new JSONArray(appApi.get_shipping(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, spiFields, ActionPopUp.this));
                    ActionPopUp.this.handler.sendEmptyMessage(2);
                } catch (Exception h) {
                    h.printStackTrace();
                }
            }
        }
    }).start();
}

/**
 * Redraws the shipping choices from shippingOptions on the main thread. Each radio button's id is
 * its index, which the listener uses to look up the option and copy its price, id, time and name
 * into the order before recalculateOrder. With no options, shipping is set to zero and its
 * sections are hidden.
 */
private void fillShipmentForm() {
    RadioGroup radioGroupBox = findViewById(R.id.radioGroupBox);
    radioGroupBox.removeAllViews();
    // The listener is attached before the buttons are added, so adding a button that is already
    // checked applies that option's price at once. If the first option is checked and a later one
    // matches selectedShippingType, the later one replaces it. For options A, B and C with B
    // remembered, B's price ends up in the total.
    radioGroupBox.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            try {
                JSONObject shippingOption = (JSONObject) shippingOptions.get(checkedId);
                OrderObject.OrdertData.setSippingPrice(Float.parseFloat(shippingOption.getString("price")));
                OrderObject.OrdertData.setShippingTypeID(shippingOption.getString("id"));
                OrderObject.OrdertData.setShippingTypeDays(shippingOption.getString("time"));
                OrderObject.OrdertData.setShippingTypeName(shippingOption.getString("name"));
                recalculateOrder();
            } catch (Exception f) {
            }
        }
    });
    if (shippingOptions.length() > 0) {
        findViewById(R.id.shippingTopLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.shippingTopLayout2).setVisibility(View.VISIBLE);
        findViewById(R.id.shippingTypeLayout).setVisibility(View.VISIBLE);
        for (int i = 0; i < shippingOptions.length(); i++) {
            try {
                JSONObject shippingOption = (JSONObject) shippingOptions.get(i);
                RadioButton radioButton = new RadioButton(this);
                // Each label reads "name: price currency (time" followed by the days caption and
                // ")", using the values exactly as the server sent them.
                String text = String.format("%s: %s %s (%s %s)", shippingOption.getString("name"), shippingOption.getString("price"), OrderObject.OrdertData.Currency(), shippingOption.getString("time"), getResources().getString(R.string.menu_label_381));
                radioButton.setText(text);
                radioButton.setTextColor(Color.parseColor(getResources().getString(R.string.cartBlack)));
                if (Build.VERSION.SDK_INT >= 21) {
                    radioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(getResources().getString(R.string.cartBlack))));
                }
                radioButton.setId(i);
                if (i == 0 || selectedShippingType.equals(shippingOption.getString("id"))) {
                    radioButton.setChecked(true);
                }
                radioGroupBox.addView(radioButton);
            } catch (Exception f) {
            }
        }
    } else {
        OrderObject.OrdertData.setSippingPrice(0f);
        OrderObject.OrdertData.setShippingTypeID("");
        OrderObject.OrdertData.setShippingTypeDays("");
        OrderObject.OrdertData.setShippingTypeName("");
        findViewById(R.id.shippingTypeLayout).setVisibility(View.GONE);
        findViewById(R.id.shippingTopLayout).setVisibility(View.GONE);
        findViewById(R.id.shippingTopLayout2).setVisibility(View.GONE);
        recalculateOrder();
    }
}

/**
 * Recomputes the grand total as subtotal plus tax plus shipping, e.g. 13.50 + 1.35 + 4.00 = 18.85.
 * It writes the result to both total views, to OrderObject.OrdertData.Total and to the pay label.
 * The locals named subTotalValue point at the total views. The radio re-check at the end only
 * keeps the current method selected, falling back to cash when neither card nor PayPal is checked.
 */
private void recalculateOrder() {
    TextView subTotalValue = findViewById(R.id.totalValue);
    TextView subTotalValue2 = findViewById(R.id.totalValue2);
    TextView shippingTopValue = findViewById(R.id.shippingTopValue);
    TextView shippingTopValue2 = findViewById(R.id.shippingTopValue2);
    String subTotal = String.format(Locale.ENGLISH, "%.2f %s", Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat()) + OrderObject.OrdertData.getSippingPrice(), OrderObject.OrdertData.Currency());
    String subTotalNumber = String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(OrderObject.OrdertData.SubTotal()) + Float.parseFloat(OrderObject.OrdertData.vat()) + OrderObject.OrdertData.getSippingPrice());
    subTotalValue.setText(subTotal);
    subTotalValue2.setText(subTotal);
    String shippingTypeValue = String.format(Locale.ENGLISH, "+ %.2f %s", OrderObject.OrdertData.getSippingPrice(), OrderObject.OrdertData.Currency());
    shippingTopValue.setText(shippingTypeValue);
    shippingTopValue2.setText(shippingTypeValue);
    // Total is stored without the currency, e.g. "18.85", for the gateway request and the purchase
    // record.
    OrderObject.OrdertData.Total(subTotalNumber);
    if (ccRB.isChecked()) {
        totalToPayLabel.setText(String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), getResources().getString(R.string.menu_label_271), getResources().getString(R.string.menu_label_246)));
        ccRB.setChecked(true);
    } else if (ppRB.isChecked()) {
        totalToPayLabel.setText(String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), getResources().getString(R.string.menu_label_271), "PayPal"));
        ppRB.setChecked(true);
    } else {
        totalToPayLabel.setText(String.format("%s %s %s %s", getResources().getString(R.string.menu_label_250), String.format("%s %s", OrderObject.OrdertData.Total(), OrderObject.OrdertData.Currency()), getResources().getString(R.string.menu_label_271), getResources().getString(R.string.cash_on_delivery)));
        cashRB.setChecked(true);
    }
}

/**
 * Posts a JSON command to the gateway's mobile API and returns the whole response body with its
 * line breaks removed. programId and programKey go in the headers on every call. An error status
 * makes getInputStream throw, and the callers turn that into an error message.
 */
private StringBuilder zoozRequest(String str) throws Exception {
    URL obj = new URL(String.format("%smobile/ZooZPaymentAPI", zoozServer));
    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
    //add request header
    con.setRequestMethod("POST");
    con.setRequestProperty("User-Agent", "Mozilla/5.0");
    con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
    con.setRequestProperty("programId", programId);
    con.setRequestProperty("programKey", programKey);
    con.setRequestProperty("ZooZResponseType", "JSon");
    con.setRequestProperty("Content-Type", "application/json");
    // Send post request
    con.setDoOutput(true);
    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
    wr.write(str);
    wr.flush();
    wr.close();
    // Lines are joined with no separator, which leaves a JSON body intact.
    BufferedReader inn = new BufferedReader(new InputStreamReader(con.getInputStream()));
    String inputLine;
    StringBuilder res = new StringBuilder();
    while ((inputLine = inn.readLine()) != null) {
        res.append(inputLine);
    }
    inn.close();
    return res;
}

/**
 * Completes a gateway payment after openPayment, always on a worker thread. Cards are charged in
 * one "sale" call with the stored paymentMethodToken, the CVV and the device IP. PayPal is only
 * authorized, with a return address to verify_sale.php that carries the business id and
 * paymentToken. The response is kept in jsMain. Success posts PAY_SUCCES_PURCHAS for cards or
 * PAYPAL_READY with payPalUrl, a failed status posts ZOOZ_ERROR, and an exception posts message 0.
 */
private void zoozmakesake() {
    // look up the public IP of the device
    try {
        URL whatismyip = new URL(getString(R.string.ip_check_url));
        BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
        // Only the first line of the reply is used as the IP. On any failure ip becomes empty text
        // and the payment still goes ahead.
        ip = in.readLine();
    } catch (Exception e) {
        ip = "";
        e.printStackTrace();
    }
    JSONObject jsonAuthObj = new JSONObject();
    try {
        // Only the exact value "CreditCard" selects the sale request; any other method type builds
        // the PayPal authorize request. The same test is repeated for each part of the body.
        if (OrderObject.OrdertData.paymentMethodType().equals("CreditCard")) {
            jsonAuthObj.put("cvvNumber", cvv);
            jsonAuthObj.put("redirectUrl", "");
            jsonAuthObj.put("authorize3DSecure", false);
        } else {
            // The return address is the page that finishPayPal watches for, and
            // allowPayPalCreditCardPayment is sent as true.
            jsonAuthObj.put("redirectUrl", String.format("%s/checkout/verify_sale.php?bizid=%s&pytoken=%s", appHelpers.getSession("talnonorUrl", this), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), paymentToken));
            jsonAuthObj.put("allowPayPalCreditCardPayment", true);
        }
        JSONObject jsonPayment = new JSONObject();
        if (OrderObject.OrdertData.paymentMethodType().equals("CreditCard")) {
            jsonPayment.put("paymentMethodToken", paymentMethodToken);
            jsonPayment.put("paymentMethodType", OrderObject.OrdertData.paymentMethodType());
            jsonPayment.put("paymentMethodDetails", jsonAuthObj);
        } else {
            jsonPayment.put("paymentMethodType", OrderObject.OrdertData.paymentMethodType());
            jsonPayment.put("paymentMethodDetails", jsonAuthObj);
        }
        JSONObject jsonAuth = new JSONObject();
        if (OrderObject.OrdertData.paymentMethodType().equals("CreditCard")) {
            jsonAuth.put("command", "sale");
            jsonAuth.put("paymentToken", paymentToken);
            jsonAuth.put("ipAddress", ip);
            jsonAuth.put("paymentMethod", jsonPayment);
        } else {
            jsonAuth.put("command", "authorizePayment");
            jsonAuth.put("paymentToken", paymentToken);
            jsonAuth.put("paymentMethod", jsonPayment);
        }
        String jsonStr = jsonAuth.toString();
        StringBuilder res = zoozRequest(jsonStr);
        jsMain = new JSONObject(String.valueOf(res));
        if (jsMain.get("responseStatus").toString().equals("0")) {
            if (OrderObject.OrdertData.paymentMethodType().equals("CreditCard")) {
                appHelpers.setSession("requestPaydType", "Credit Card", ActionPopUp.this);
                handler.sendEmptyMessage(PAY_SUCCES_PURCHAS);
            } else {
                JSONObject jsResponseObject = (JSONObject) jsMain.get("responseObject");
                payPalUrl = jsResponseObject.get("redirectUrl").toString();
                handler.sendEmptyMessage(PAYPAL_READY);
            }
        } else {

            JSONObject jsResponseObject = (JSONObject) jsMain.get("responseObject");
            apiError = jsResponseObject.get("errorDescription").toString();
            handler.sendEmptyMessage(ZOOZ_ERROR);
        }
    } catch (Exception e) {
        // The exception's own message becomes the error text shown by message 0.
        apiError = e.getMessage();
        handler.sendEmptyMessage(0);
        e.printStackTrace();
    }
}

/**
 * Reads the merchant record from the partner API. It sets havePayPal and haveCreditCard from the
 * payment methods of the program whose programId matches and whose status is "Published". The
 * flags are only ever set to true here, so a missing program or method leaves them false. It runs
 * on the worker thread from onCreate before startPurchase reads the flags. Exceptions reach that
 * thread, which logs them and builds the page anyway.
 */
private void zoozGetMerchant() throws Exception {
    URL obj = new URL(String.format("%s/partners/merchants/%s", ZOOZ_URL_PAPI, merchant_id));
    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
    //add request header
    con.setRequestMethod("GET");
    con.setRequestProperty("Partner-Name", ZOOZ_USR_PAPI);
    con.setRequestProperty("Partner-Password", ZOOZ_PAS_PAPI);
    con.setRequestProperty("ZooZResponseType", "JSon");
    con.setRequestProperty("Content-Type", "application/json");
    // No request body is sent. Reading the input stream performs the GET, and an error status
    // throws.
    BufferedReader inn = new BufferedReader(new InputStreamReader(con.getInputStream()));
    String inputLine;
    StringBuilder res = new StringBuilder();
    while ((inputLine = inn.readLine()) != null) {
        res.append(inputLine);
    }
    inn.close();
    JSONObject json = new JSONObject(String.valueOf(res));
    JSONArray programs = json.getJSONArray("programs");
    for (int i = 0; i < programs.length(); i++) {
        JSONObject jsonObject = programs.getJSONObject(i);
        if (jsonObject.getString("programId").equals(programId) && jsonObject.getString("status").equals("Published")) {
            JSONArray processors = jsonObject.getJSONArray("processors");
            for (int j = 0; j < processors.length(); j++) {
                JSONObject jsonObject2 = processors.getJSONObject(j);
                JSONArray acceptablePaymentMethods = jsonObject2.getJSONArray("acceptablePaymentMethods");
                for (int k = 0; k < acceptablePaymentMethods.length(); k++) {
                    // Display names must match exactly. "Pay Pal" turns on PayPal, and "Visa",
                    // "MasterCard" or "American express" turn on cards.
                    if (((JSONObject) acceptablePaymentMethods.get(k)).getString("displayName").equals("Pay Pal")) {
                        havePayPal = true;
                    }
                    if (((JSONObject) acceptablePaymentMethods.get(k)).getString("displayName").equals("Visa") || ((JSONObject) acceptablePaymentMethods.get(k)).getString("displayName").equals("MasterCard") || ((JSONObject) acceptablePaymentMethods.get(k)).getString("displayName").equals("American express")) {
                        haveCreditCard = true;
                    }

                }
            }
        }
    }
}

/**
 * Fills the country spinner from the local Country table and selects country_id through
 * appHelpers.cbPosition. The query puts a blank entry with id 0, produced only if a country with
 * id 1 exists, ahead of all countries ordered by name. The listener treats each row view's tag as
 * the country id and refills the state spinner on every change.
 */
private void fillCountry(int state_id, int country_id, Spinner spinnerCountry) {
    db = new dbUtils(this);
    String query = "SELECT 0 AS _id,'' AS _value FROM Country where country_id = 1  union SELECT country_id AS _id,country_name AS _value FROM Country order by country_name";
    Cursor CountrySipnner = db.dbGetRows(query);
    ArrayList listItems = new ArrayList();

    if (CountrySipnner != null) {
        if (CountrySipnner.moveToFirst()) {
            do {
                HashMap map = new HashMap();
                map.put("_id", CountrySipnner.getString(0));
                map.put("_value", CountrySipnner.getString(1));
                listItems.add(map);
            } while (CountrySipnner.moveToNext());
        }
    }
    // Each cursor row becomes a map with _id and _value, and the adapter displays _value.
    spinnerCountry.setAdapter(new spinnerAdapter(this, listItems, R.layout.custom_spinner_item_text, new String[]{"_value"}, new int[]{R.id.text1}, true));
    spinnerCountry.setSelection(appHelpers.cbPosition(CountrySipnner, String.valueOf(country_id)));
    // Touching the spinner closes the keyboard before the list opens; returning false keeps the
    // normal touch handling.
    spinnerCountry.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            appHelpers.closeKeyboard(getSystemService("input_method"), v.getWindowToken());
            return false;
        }
    });
    // This also fires for the first selection, so a prefilled country already starts a shipping
    // lookup. Id "0" means no country, and the tax and shipping note returns for non-meeting
    // orders. Any other id rebuilds items and fetches shipping options again. The state spinner is
    // then refilled, always preselecting the state_id given to fillCountry.
    spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowid) {
            final Spinner spinnerState = findViewById(R.id.spinnerState);
            String country_id = view.getTag().toString();
            defaultButton();
            if (country_id.equals("0")) {

                if (!isMeeting) {
                    findViewById(R.id.taxShippingStatus).setVisibility(View.VISIBLE);
                }

                final TextView countryShippingLabel = findViewById(R.id.countryShippingLabel);
                countryShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));

            } else {

                findViewById(R.id.taxShippingStatus).setVisibility(View.GONE);
                fillItems();
                fillShippingTypes();
                final TextView countryShippingLabel = findViewById(R.id.countryShippingLabel);
                countryShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                final Spinner spinnerCountry = findViewById(R.id.spinnerCountry);
                spinnerCountry.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

            }
            fillState(state_id, country_id, spinnerState);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    });
}

/**
 * Fills the state spinner the same way as fillCountry. For any country other than "1" it holds
 * only the blank id-0 entry and is disabled, which satisfies checkBillingFormShipping's state rule
 * for those countries. Its listener only recolors the label and tint; the chosen id is read from
 * the selected view's tag when the order is submitted.
 */
private void fillState(int state_id, String selected_coutry, Spinner spinnerState) {
    db = new dbUtils(this);
    String query = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1  union SELECT state_id AS _id,state_name AS _value FROM state order by state_name";
    if (!selected_coutry.equals("1")) {
        // states are only listed for country 1
        query = "SELECT 0 AS _id,'' AS _value FROM state where state_id = 1";
        spinnerState.setEnabled(false);
    } else {
        spinnerState.setEnabled(true);
    }
    // The state is preselected by state_id through appHelpers.cbPosition, so a state missing from
    // the list falls back to whatever position that helper returns.
    Cursor StateSipnner = db.dbGetRows(query);
    ArrayList listItems = new ArrayList();

    if (StateSipnner != null) {
        if (StateSipnner.moveToFirst()) {
            do {
                HashMap map = new HashMap();
                map.put("_id", StateSipnner.getString(0));
                map.put("_value", StateSipnner.getString(1));
                listItems.add(map);
            } while (StateSipnner.moveToNext());
        }
    }
    spinnerState.setAdapter(new spinnerAdapter(this, listItems, R.layout.custom_spinner_item_text, new String[]{"_value"}, new int[]{R.id.text1}, true));
    spinnerState.setSelection(appHelpers.cbPosition(StateSipnner, String.valueOf(state_id)));
    spinnerState.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            appHelpers.closeKeyboard(getSystemService("input_method"), v.getWindowToken());
            return false;
        }
    });

    spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowid) {
            String state_id = view.getTag().toString();
            defaultButton();
            if (state_id.equals("0")) {
                final TextView stateShippingLabel = findViewById(R.id.stateShippingLabel);
                stateShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceLabelGray));
            } else {
                final TextView stateShippingLabel = findViewById(R.id.stateShippingLabel);
                stateShippingLabel.setTextColor(ContextCompat.getColor(ActionPopUp.this, R.color.purchaceGrayDark));
                final Spinner spinnerState = findViewById(R.id.spinnerState);
                spinnerState.getBackground().setColorFilter(ContextCompat.getColor(ActionPopUp.this, R.color.purchacePlaceHolder), PorterDuff.Mode.SRC_IN);

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    });


}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back reports the same close codes as the close button, GIFT_SECCES_PURCHAS_CLOSE_CLOSE for
     * meetings and GIFT_SECCES_PURCHAS_CLOSE otherwise. It clears the inherited setMenuButtons
     * flag before the activity ends.
     */
    @Override
    public void onBackPressed() {
        if (isMeeting) {
            setResult(GIFT_SECCES_PURCHAS_CLOSE_CLOSE, null);
        } else {
            setResult(GIFT_SECCES_PURCHAS_CLOSE, null);
        }
        setMenuButtons = false;
        super.onBackPressed();
    }

    /**
     * Carries results from worker threads to the main thread. It holds the activity weakly, so a
     * message that arrives after the activity is gone is dropped. Every message first closes the
     * progress indicator. The codes are tested one by one, and each maps to a single step of the
     * flow.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<ActionPopUp> myClassWeakReference;

        public mainHandler(ActionPopUp classInstance) {
            myClassWeakReference = new WeakReference<>(classInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            ActionPopUp myClass = myClassWeakReference.get();
            if (myClass != null) {
                myClass.closePB();
                // Code 0 shows apiError as an error, 1 and 7 finish with results 1 and 3, and 2
                // redraws the shipping options.
                if (msg.what == 0) {
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }
                if (msg.what == MADE_ORDER) {
                    myClass.setResult(1, null);
                    myClass.finish();
                }
                if (msg.what == 2) { //ship type ready
                    myClass.fillShipmentForm();
                }
                if (msg.what == 7) {
                    myClass.setResult(3, null);
                    myClass.finish();
                }
                // The remaining codes move the payment forward: the success screen, finishClaim
                // without closing, the PayPal page, building the page after the probe, the PayPal
                // commit result and gateway errors.
                if (msg.what == PAY_SUCCES_PURCHAS) myClass.finishPurchase();
                if (msg.what == APP_PYAMENT_VIEW)
                    myClass.finishClaim(false);
                if (msg.what == PAYPAL_READY) myClass.finishPayPal();
                if (msg.what == RELOAD_VIEW_PAGE) myClass.startPurchase();

                if (msg.what == VALIDATE_PAYPAL_PRPS) myClass.finishPayPal2();

                if (msg.what == ZOOZ_ERROR) {
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error", false);
                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * Registers the card with the gateway in the background. A ZoozException is carried from
     * doInBackground to onPostExecute through the static zoozException, which is cleared at the
     * start of every run. On success the card's token, type and last four digits go into the
     * order, and zoozmakesake charges it on a new thread, since onPostExecute runs on the main
     * thread. A server error posts its description as ZOOZ_ERROR.
     */
    private class ZoozPostExecute extends AsyncTask<AbstractPaymentMethod, Void, ZoozServerResponse<? extends ZoozResponseObject>> {
        @Override
        protected ZoozServerResponse<? extends ZoozResponseObject> doInBackground(AbstractPaymentMethod... paymentMethod) {
            AbstractPaymentMethod addPaymentMethod = paymentMethod[0];
            ZoozServerResponse zoozServerResponse = null;
            zoozException = null;
            try {
                zoozServerResponse = addPaymentMethod.postToZooz();
            } catch (ZoozException ex) {
                zoozException = ex;
            }

            return zoozServerResponse;
        }

        @Override
        protected void onPostExecute(final ZoozServerResponse<? extends ZoozResponseObject> zoozServerResponse) {
            // When an exception was caught the response is null, so this check must come first.
            if (zoozException != null) { // Exception occured on communication level
                apiError = zoozException.getErrorDescription();
                handler.sendEmptyMessage(0);
            } else { // Response from Zooz Server is available
                // A status of 0 is success, and the response object is then read as an
                // AddPaymentMethodResponse.
                if (zoozServerResponse.getResponseStatus() == 0) {  // Server Success

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AddPaymentMethodResponse addPaymentResponse = (AddPaymentMethodResponse) zoozServerResponse.getResponseObject();
                            paymentMethodToken = addPaymentResponse.getPaymentMethodToken();
                            // The gateway's payment method type replaces the order's stored type,
                            // and zoozmakesake branches on this stored value.
                            OrderObject.OrdertData.paymentMethodType(addPaymentResponse.getPaymentMethodType());
                            OrderObject.OrdertData.paymentMethodLast4Digits(addPaymentResponse.getLastFourDigits());
                            zoozmakesake();
                        }
                    }).start();
                } else {// Server Error

                    apiError = zoozServerResponse.getResponseObject().getErrorDescription();
                    handler.sendEmptyMessage(ZOOZ_ERROR);
                }

            }
        }
    }
}
