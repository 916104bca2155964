/*
 * Builds an admin dashboard screen that links to the app's editing, shop, booking, customer and
 * promotion tools. The screen mode comes in as the "mType" argument and is kept in `type`; the
 * header buttons change it, and the publish button reads it. When the view is created, the layout
 * is inflated into the inherited `view` field, and sections are hidden according to the admin's
 * permissions and owner status. Module sections are labelled from the host activity's module list,
 * and icons are tinted. Taps are routed through one `onClick` that opens other fragments through
 * the host activity, or opens the Composer activity. Scroll events toggle a header shade, and
 * server errors reported through the composer callback show a toast.
 */
package com.lormeDex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.PTBizModData;
import com.global.ScrollViewListener;
import com.models.adminManager;
import com.models.appManager;
import com.models.composerManager;
import com.talnonor.R;

import devTools.appHelpers;

import ui.objects.ScrollViewExt;

/**
 * Registered as the click listener for every dashboard button, as the scroll listener for the
 * stats scroll view, and as the composer task callback. The host activity must be a `MyApp`,
 * because nearly every method casts `getActivity()` to it.
 */
public class EditFragment extends extendAdminFragment implements composerManager.OnTaskComplete, View.OnClickListener, ScrollViewListener {

    private ImageView appIcon;
    private float lastX;
    private boolean statsLoaded;
    private ViewFlipper viewFlipper;
    private ImageView dot0, dot1;
    /**
     * Current screen mode. It is set from the "mType" argument, replaced by "promote", "edit" or
     * "engage" when a header icon is tapped, and compared with "engage" when the publish label is
     * tapped.
     */
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with an arguments Bundle. Without one,
        // `getArguments()` returns null and this line throws; a missing "mType" key leaves `type`
        // null, which makes the publish-label check throw later.
        type = getArguments().getString("mType");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.admin_preview_edit_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // The activity's floating button is made visible only when neither the "userActionsButton"
        // nor the "users" key is hidden. Otherwise its visibility is not touched here, so it keeps
        // whatever state it already had.
        if(!adminManager.hideByPermission("userActionsButton") && !adminManager.hideByPermission("users"))
            getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
        ((MyApp)getActivity()).setInnerFragmetUI(true,false);
        // Uses the mode read in `onCreate`, so `onCreate` must have run first for the header to
        // match the requested mode.
        setInnerHeader(type);
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.statsScroll);
        // Scroll changes of the stats area are delivered to `onScrollChanged` below, which shows
        // or hides the shade.
        statsScroll.setScrollViewListener(this);
        // Applies permission-based visibility before the module labels are set. `setModuleLabel`
        // can additionally hide a module section that permissions left visible.
        fillPermissions();
        //setOnClickListeners
        view.findViewById(R.id.ic_promote).setOnClickListener(this);
        view.findViewById(R.id.ic_edit).setOnClickListener(this);
        view.findViewById(R.id.ic_engage).setOnClickListener(this);
        view.findViewById(R.id.contactInfo).setOnClickListener(this);
        view.findViewById(R.id.editBrand).setOnClickListener(this);
        view.findViewById(R.id.businessAddress).setOnClickListener(this);
        view.findViewById(R.id.workingHours).setOnClickListener(this);
        view.findViewById(R.id.switchLayout).setOnClickListener(this);
        view.findViewById(R.id.switchStyle).setOnClickListener(this);
        view.findViewById(R.id.chat).setOnClickListener(this);
        view.findViewById(R.id.members).setOnClickListener(this);
        view.findViewById(R.id.groups).setOnClickListener(this);
        view.findViewById(R.id.employees).setOnClickListener(this);
        view.findViewById(R.id.publishLabel).setOnClickListener(this);
        //Booking Schedule
        view.findViewById(R.id.services).setOnClickListener(this);
        view.findViewById(R.id.classes).setOnClickListener(this);
        //Shop
        view.findViewById(R.id.products).setOnClickListener(this);
        view.findViewById(R.id.prodCategory).setOnClickListener(this);
        view.findViewById(R.id.coupons).setOnClickListener(this);
        view.findViewById(R.id.rewardCards).setOnClickListener(this);
        view.findViewById(R.id.shopOrders).setOnClickListener(this);
        //Content and edit
        view.findViewById(R.id.editAboutAs).setOnClickListener(this);
        view.findViewById(R.id.editModule2).setOnClickListener(this);
        view.findViewById(R.id.editModule23).setOnClickListener(this);
        view.findViewById(R.id.editModule24).setOnClickListener(this);
        view.findViewById(R.id.editModule25).setOnClickListener(this);
        view.findViewById(R.id.editModule27).setOnClickListener(this);
        view.findViewById(R.id.editModule3).setOnClickListener(this);
        view.findViewById(R.id.editModule4).setOnClickListener(this);
        view.findViewById(R.id.secEditMain).setOnClickListener(this);
        view.findViewById(R.id.secPages).setOnClickListener(this);

        //set Modul labels
        setModuleLabel(view.findViewById(R.id.secAboutAs),(TextView)view.findViewById(R.id.edit_AboutAs),1);
        setModuleLabel(view.findViewById(R.id.secModule2),(TextView)view.findViewById(R.id.edit_Module2),2);
        setModuleLabel(view.findViewById(R.id.secModule23),(TextView)view.findViewById(R.id.edit_Module23),23);
        setModuleLabel(view.findViewById(R.id.secModule24),(TextView)view.findViewById(R.id.edit_Module24),24);
        setModuleLabel(view.findViewById(R.id.secModule25),(TextView)view.findViewById(R.id.edit_Module25),25);
        setModuleLabel(view.findViewById(R.id.secModule27),(TextView)view.findViewById(R.id.edit_Module27),27);
        setModuleLabel(view.findViewById(R.id.secModule3),(TextView)view.findViewById(R.id.edit_Module3),3);
        setModuleLabel(view.findViewById(R.id.secModule4),(TextView)view.findViewById(R.id.edit_Module4),4);

        //set images color
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.imageCoupon),
                ContextCompat.getColor(getActivity(), R.color.admindisabled));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.inviteContactsImg),
                ContextCompat.getColor(getActivity(), R.color.admindisabled));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.inviteFriendsImg),
                ContextCompat.getColor(getActivity(), R.color.admindisabled));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.postToFacebookImg),
                ContextCompat.getColor(getActivity(), R.color.admindisabled));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.imidiatePushImg),
                ContextCompat.getColor(getActivity(), R.color.admindisabled));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.scheduledPushImg),
                ContextCompat.getColor(getActivity(), R.color.admindisabled));

        appHelpers.changePngColor((ImageView)view.findViewById(R.id.imageServices),
                ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.imageEmployee),
                ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.ic_classes),
                ContextCompat.getColor(getActivity(), R.color.adminBlack));

        appHelpers.changePngColor((ImageView)view.findViewById(R.id.ic_product),
                ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.ic_prod_category),
                ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.imageCoupon),
                ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.ic_reward),
                ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.ic_shop_orders),
                ContextCompat.getColor(getActivity(), R.color.adminBlack));

        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon1),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon2),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon3),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon4),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon5),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon6),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon7),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon8),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon9),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon10),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon11),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon12),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon13),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.soon14),
                ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        // The domain label keeps its layout text when the "DisplayDomain" session value is empty.
        // Otherwise it shows that stored value.
        if(!appHelpers.getSession("DisplayDomain",getActivity()).isEmpty()){
            ((TextView)view.findViewById(R.id.messDomain)).setText(appHelpers.getSession("DisplayDomain",getActivity()));
        }
        ((TextView)view.findViewById(R.id.messDomain)).setTextColor(
                Color.parseColor(appHelpers.getSession("appManagerColor")));
        return view;
    }

    /**
     * Looks up module `id` in the host activity's `appData` modules. If found, it writes the
     * module's name into `tv`; if not, it hides the enclosing `section`. For example, an app
     * without module 25 loses its whole module-25 section from the screen.
     */
    private void setModuleLabel(View section,TextView tv,int id){
        PTBizModData pbmd = appManager.getModuleById(((MyApp)getActivity()).appData.getModules(),id);
        if(pbmd!=null){
            tv.setText(pbmd.getBiz_mod_name());
        }else{
            section.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the module's name for module `id`, or "" when the app data has no such module. The
     * result is passed as the "mod_name" argument to the module editors opened in `onClick`.
     */
    private String getModuleName(int id){
        PTBizModData pbmd = appManager.getModuleById(((MyApp)getActivity()).appData.getModules(),id);
        if(pbmd!=null){
            return pbmd.getBiz_mod_name();
        }else{
            return "";
        }
    }


    /**
     * Works through the dashboard one group at a time. `hideOnly` is reset to true for each group
     * and cleared as soon as any `hideByPermission` call in the group returns false. The group's
     * heading, and any extra rows listed in its block, are set to GONE only when every checked
     * section reported hidden. For example, if "inviteContacts" is hidden but "inviteFriends" is
     * not, `hideOnly` ends false and the spread-the-word heading stays.
     */
    private void fillPermissions(){
        boolean hideOnly = true;
        boolean hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secInviteContacts),"inviteContacts");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secInviteFriends),"inviteFriends");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secPostToFacebook),"postToFacebook");
        if(!hideSection)
            hideOnly = false;
        // The spread-the-word heading depends only on the three sharing sections checked above.
        if(hideOnly){
            view.findViewById(R.id.spread_the_word).setVisibility(View.GONE);
        }
        // Appearance group: brand, theme, navigation, main screen and app pages all count towards
        // hiding its heading.
        hideOnly = true;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secEditBrand),"editBrand");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secTheme),"switchTheme");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secNavigation),"navigationBar");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secEditMain),"editMainScreen");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secPages),"editAppPages");
        if(!hideSection)
            hideOnly = false;
        if(hideOnly){
            view.findViewById(R.id.appearanceLabel).setVisibility(View.GONE);
        }

        // The content heading and its three divider lines follow the "editAppPages" key alone.
        // Their return values are not used, so they do not affect any group heading.
        adminManager.hideByPermission(view.findViewById(R.id.contentLabel),"editAppPages");
        adminManager.hideByPermission(view.findViewById(R.id.line1_1),"editAppPages");
        adminManager.hideByPermission(view.findViewById(R.id.line1_2),"editAppPages");
        adminManager.hideByPermission(view.findViewById(R.id.line1_3),"editAppPages");

        // General-information group: contact info, working hours and business address decide
        // whether its heading is hidden.
        hideOnly = true;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secContactInfo),"contactInfo");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secWorkingHours),"workingHours");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secBusinesAddress),"businessAddress");
        if(!hideSection)
            hideOnly = false;
        if(hideOnly){
            view.findViewById(R.id.generalInfoLabel).setVisibility(View.GONE);
        }

        // Booking group. Services and employees are checked individually, and group booking is
        // checked separately below.
        hideOnly = true; boolean hideGrp = true;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secServices),"services");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secEmployees),"employees");
        if(!hideSection)
            hideOnly = false;
        // The group-booking section needs all three of the employees, groupBooking and services
        // keys. If any one of them reports hidden, the section is set to GONE.
        if(adminManager.hideByPermission("employees") || adminManager.hideByPermission("groupBooking") || adminManager.hideByPermission("services")){
            view.findViewById(R.id.secGroopBooking).setVisibility(View.GONE);
            hideGrp = true;
        }
        if(!hideGrp)
            hideOnly = false;
        // The subscription section is governed by owner status, taken as the "isOwner" session
        // value being exactly "1". When this call reports it hidden, the two spacer cells beside
        // it are hidden too.
        hideSection  = adminManager.hideByOwner(view.findViewById(R.id.secSubscription),
                appHelpers.getSession("isOwner",getContext()).equals("1"));
        if(hideSection){
            view.findViewById(R.id.secEmpty4_2).setVisibility(View.GONE);
            view.findViewById(R.id.secEmpty4_3).setVisibility(View.GONE);
        }

        // When both services and employees are hidden, the booking heading, the subscription row
        // and its spacers are removed, whatever the owner check returned.
        if(hideOnly){
            view.findViewById(R.id.bookingLabel).setVisibility(View.GONE);
            view.findViewById(R.id.secSubscription).setVisibility(View.GONE);
            view.findViewById(R.id.secEmpty4_2).setVisibility(View.GONE);
            view.findViewById(R.id.secEmpty4_3).setVisibility(View.GONE);
        }


        hideOnly = true;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secCoupons),"coupons");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secLoyaltyCards),"loyaltyCards");
        if(!hideSection)
            hideOnly = false;
        // Saving cards depend on owner status only, and the return value is ignored. They are
        // forced to GONE below only when both coupons and loyalty cards are hidden.
        adminManager.hideByOwner(view.findViewById(R.id.secSavingCards),
                appHelpers.getSession("isOwner",getContext()).equals("1"));
        if(hideOnly){
            view.findViewById(R.id.retationLabel).setVisibility(View.GONE);
            view.findViewById(R.id.secSavingCards).setVisibility(View.GONE);
        }

        hideOnly = true;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secProducts),"products");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secProductsCategory),"productCategory");
        if(!hideSection)
            hideOnly = false;
        // Payment settings follow their own key but do not count towards `hideOnly`. Products and
        // product categories alone decide whether the shop heading goes.
        adminManager.hideByPermission(view.findViewById(R.id.secPaymentSettings),"paymentSettings");
        if(hideOnly){
            view.findViewById(R.id.shopLabel).setVisibility(View.GONE);
            view.findViewById(R.id.secPaymentSettings).setVisibility(View.GONE);
        }

        hideOnly = true; hideGrp = true;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secUsers),"users");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secGroups),"groups");
        if(!hideSection)
            hideOnly = false;
        // Chat is shown only when both the users and chat keys allow it. Either one being hidden
        // removes the chat section.
        if(adminManager.hideByPermission("users") || adminManager.hideByPermission("chat")){
            view.findViewById(R.id.secChat).setVisibility(View.GONE);
            hideGrp = true;
        }
        if(!hideGrp)
            hideOnly = false;
        if(hideOnly){
            view.findViewById(R.id.vipLabel).setVisibility(View.GONE);
        }

        // The sales heading, booking row and purchase-subscription row are all removed when shop
        // orders are hidden. Booking and purchase subscriptions are still checked individually,
        // but they do not decide the heading.
        hideOnly = true;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secShopOrders),"shopOrders");
        if(!hideSection)
            hideOnly = false;
        adminManager.hideByPermission(view.findViewById(R.id.secBooking),"booking");
        adminManager.hideByOwner(view.findViewById(R.id.secPurchaseSubscriptions),
                appHelpers.getSession("isOwner",getContext()).equals("1"));
        if(hideOnly){
            view.findViewById(R.id.salesLabel).setVisibility(View.GONE);
            view.findViewById(R.id.secBooking).setVisibility(View.GONE);
            view.findViewById(R.id.secPurchaseSubscriptions).setVisibility(View.GONE);
        }

        // Promotion group: five permission keys decide whether the push-notification heading and
        // the owner-only subscription promotion row are removed.
        hideOnly = true;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secImidiatePush),"imidiateCampaigns");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secSheduledPush),"scheduledCampaigns");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secGreetingCards),"greetingCards");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secPromoteCoupon),"promoteCoupon");
        if(!hideSection)
            hideOnly = false;
        hideSection  = adminManager.hideByPermission(view.findViewById(R.id.secPromoteLoyalty),"promoteLoyalty");
        if(!hideSection)
            hideOnly = false;
        adminManager.hideByOwner(view.findViewById(R.id.secPromoteSubscription),
                appHelpers.getSession("isOwner",getContext()).equals("1"));
        if(hideOnly){
            view.findViewById(R.id.pushNotification).setVisibility(View.GONE);
            view.findViewById(R.id.secPromoteSubscription).setVisibility(View.GONE);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The three header icons only switch the header and the stored mode. They do not open
        // another screen.
        if (v.getId() ==  R.id.ic_promote) {
            setInnerHeader("promote");
            type = "promote";
        }

        if (v.getId() ==  R.id.ic_edit) {
            setInnerHeader("edit");
            type = "edit";
        }

        if (v.getId() ==  R.id.ic_engage) {
            setInnerHeader("engage");
            type = "engage";
        }

        // `openFragment` is always given true as its second argument in this method.
        if (v.getId() ==  R.id.contactInfo) {
            ((MyApp)getActivity()).openFragment("ContactInfoFragment", true);
        }

        if (v.getId() ==  R.id.editBrand) {
            ((MyApp)getActivity()).openFragment("BrandFragment", true);
        }

        if (v.getId() ==  R.id.businessAddress) {
            ((MyApp)getActivity()).openFragment("AddressFragment", true);
        }

        if (v.getId() ==  R.id.workingHours) {
            ((MyApp)getActivity()).openFragment("WorkingHoursFragment", true);
        }

        if (v.getId() ==  R.id.switchLayout) {
            ((MyApp)getActivity()).openFragment("SwitchLayoutFragment", true);
        }

        if (v.getId() ==  R.id.switchStyle) {
            ((MyApp)getActivity()).openFragment("SwitchStyleFragment", true);
        }

        // Chat and members both open `CustomersFragment`, and the "module" argument ("chat" or
        // "customers") tells that fragment which list to show.
        if (v.getId() ==  R.id.chat) {
            Bundle bundle = new Bundle();
            bundle.putString("module", "chat");
            ((MyApp)getActivity()).openFragment("CustomersFragment", true, bundle);
        }

        if (v.getId() ==  R.id.members) {
            Bundle bundle = new Bundle();
            bundle.putString("module", "customers");
            ((MyApp)getActivity()).openFragment("CustomersFragment", true, bundle);
        }

        if (v.getId() ==  R.id.groups) {
            ((MyApp)getActivity()).openFragment("GroupsFragment", true);
        }

        if (v.getId() ==  R.id.employees) {
            ((MyApp)getActivity()).openFragment("EmployeesFragment", true);
        }

        if (v.getId() ==  R.id.services) {
            ((MyApp)getActivity()).openFragment("ServiceFragment", true);
        }

        if (v.getId() ==  R.id.classes) {
            ((MyApp)getActivity()).openFragment("ClassesFragment", true);
        }

        // In "engage" mode, the publish label always opens plans. In any other mode, it checks the
        // current plan id. Example: mode "edit" with plan id "0" opens `PlansFragment`, while mode
        // "edit" with plan id "7" opens `SubmissionFragment`.
        if (v.getId() ==  R.id.publishLabel) {
            if (type.equals("engage")) {
                ((MyApp)getActivity()).openFragment("PlansFragment", true);
            } else {
                if (((MyApp)getActivity()).appData.getCurrent_plan_id().equals("0")) {
                    ((MyApp)getActivity()).openFragment("PlansFragment", true);
                } else {
                    ((MyApp)getActivity()).openFragment("SubmissionFragment", true);
                }
            }
        }

        if (v.getId() ==  R.id.products) {
            ((MyApp)getActivity()).openFragment("ProductsFragment", true);
        }
        if (v.getId() ==  R.id.prodCategory) {
            ((MyApp)getActivity()).openFragment("CategoryProductFragment", true);
        }
        if (v.getId() ==  R.id.coupons) {
            ((MyApp)getActivity()).openFragment("CouponsFragment", true);
        }
        if (v.getId() ==  R.id.rewardCards) {
            ((MyApp)getActivity()).openFragment("RewardsFragment", true);
        }
        if (v.getId() ==  R.id.shopOrders) {
            ((MyApp)getActivity()).openFragment("ShopOrdersFragment", true);
        }
        if (v.getId() ==  R.id.secEditMain) {
            ((MyApp)getActivity()).openFragment("MainPageFragment", true);
        }
        if (v.getId() ==  R.id.secPages) {
            ((MyApp)getActivity()).openFragment("AppPagesFragment", true);
        }
        // Module 1 is edited in the separate Composer activity rather than a fragment. It receives
        // the whole serialized `appData` plus module id 1, parent 0 and level 1, and it is started
        // with request code 0.
        if (v.getId() ==  R.id.editAboutAs) {
            Bundle args = new Bundle();
            args.putSerializable("app_data", ((MyApp) getActivity()).appData);
            args.putInt("mod_id", 1);
            args.putInt("parent", 0);
            args.putInt("level", 1);
            args.putString("mod_name", getModuleName(1));

            Intent intent = new Intent(getContext(),Composer.class);
            intent.putExtras(args);

            startActivityForResult(intent, 0);
        }
        // Modules 2, 23, 24, 25, 27, 3 and 4 all open `ListFragment` with the same arguments:
        // their module id, display name, parent 0 and level 1. Only the id and name differ between
        // these branches.
        if (v.getId() ==  R.id.editModule2) {
            Bundle args = new Bundle();
            args.putInt("mod_id", 2);
            args.putString("mod_name", getModuleName(2));
            args.putInt("parent", 0);
            args.putInt("level", 1);
            ((MyApp)getActivity()).openFragment("ListFragment", true, args);
        }
        if (v.getId() ==  R.id.editModule23) {
            Bundle args = new Bundle();
            args.putInt("mod_id", 23);
            args.putString("mod_name", getModuleName(23));
            args.putInt("parent", 0);
            args.putInt("level", 1);
            ((MyApp)getActivity()).openFragment("ListFragment", true, args);
        }
        if (v.getId() ==  R.id.editModule24) {
            Bundle args = new Bundle();
            args.putInt("mod_id", 24);
            args.putString("mod_name", getModuleName(24));
            args.putInt("parent", 0);
            args.putInt("level", 1);
            ((MyApp)getActivity()).openFragment("ListFragment", true, args);
        }
        if (v.getId() ==  R.id.editModule25) {
            Bundle args = new Bundle();
            args.putInt("mod_id", 25);
            args.putString("mod_name", getModuleName(25));
            args.putInt("parent", 0);
            args.putInt("level", 1);
            ((MyApp)getActivity()).openFragment("ListFragment", true, args);
        }
        if (v.getId() ==  R.id.editModule27) {
            Bundle args = new Bundle();
            args.putInt("mod_id", 27);
            args.putString("mod_name", getModuleName(27));
            args.putInt("parent", 0);
            args.putInt("level", 1);
            ((MyApp)getActivity()).openFragment("ListFragment", true, args);
        }
        if (v.getId() ==  R.id.editModule3) {
            Bundle args = new Bundle();
            args.putInt("mod_id", 3);
            args.putString("mod_name", getModuleName(3));
            args.putInt("parent", 0);
            args.putInt("level", 1);
            ((MyApp)getActivity()).openFragment("ListFragment", true, args);
        }
        if (v.getId() ==  R.id.editModule4) {
            Bundle args = new Bundle();
            args.putInt("mod_id", 4);
            args.putString("mod_name", getModuleName(4));
            args.putInt("parent", 0);
            args.putInt("level", 1);
            ((MyApp)getActivity()).openFragment("ListFragment", true, args);
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
        // Logs every scroll event with the new and old x and y offsets.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldX, oldY));
        // The shade is hidden only when the view is scrolled exactly to the top (y == 0), and it
        // is shown for any other offset.
        if (y == 0){
            hideShade();
        } else {
            displayShade();
        }

        // The last child of the scroll view is taken as its content, which requires the scroll
        // view to have at least one child.
        View view2 = scrollView.getChildAt(scrollView.getChildCount() - 1);

        // Distance in pixels between the content's bottom edge and the bottom of the visible
        // window. For example, a bottom of 2000, height of 800 and scroll of 1200 give 0, meaning
        // the view is scrolled to the end.
        int diff = (view2.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
    }

    @Override
    public void getResponse(int userSa, Object o) {
        // Only the `SERVER_ERROR` status is handled, by showing an error toast with the
        // communication-error string. Every other status and the result object are ignored here.
        if (userSa == SERVER_ERROR){
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.comunication_error),"error");
        }
    }
}
