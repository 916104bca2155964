/*
 * Shows one customer's chat thread to the admin and lets the admin send messages to that customer.
 * When the view is created it asks the server for the thread (GET_CHAT) and starts a 5-second
 * polling loop. On each tick a background thread checks connectivity and posts message 1 to
 * mainHandler. On the main thread, mainHandler compares chatManager's stored last chat id with
 * lastChatID and rebuilds the list through fillChat when they differ. A sent message is appended
 * locally first, then posted with GET_CHAT_LOCAL, and getJSON writes any returned chat_data into
 * chatManager.
 */
package com.lormeDex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldeto.ChatAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MessagesData;
import com.biz.dataManagement.PTCustomer;
import com.models.chatManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

public class ChatFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete{

    /**
     * Reaches the fragment only through a weak reference, and drops messages once the fragment is
     * collected or has no activity.
     */
    private final mainHandler handler = new mainHandler(this);

    PTCustomer customer;
    ListView list;
    /**
     * Id of the newest message the list was last built for; mainHandler and getJSON both read and
     * update it, and "0" holds only until onCreateView reads chatManager.
     */
    String lastChatID = "0";
    ArrayList<MessagesData> chatAdapterData = null;
    ChatAdapter chatAdapter = null;

    /**
     * Posts on the main thread; the runnable reschedules itself every 5000 ms, so the loop keeps
     * running until onPause removes the pending callback.
     */
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // The connectivity check runs off the main thread, and only its result (message 1) is
            // handed back through handler.
            Thread thread = new Thread(new Runnable() {
                @SuppressLint("FloatMath")
                public void run() {
                    try {
                        if (appHelpers.isOnline(getContext())){
                            // Nothing is fetched here; the handler only re-reads chatManager, so
                            // the list changes only after a server response has updated that
                            // store.
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

            timerHandler.postDelayed(this, 5000);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.admin_preview_chat_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // The arguments must carry a PTCustomer under "customer_data", because every other method
        // dereferences customer.
        customer = (PTCustomer)getArguments().getSerializable("customer_data");

        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).hideOptionMenu();
        setIconAndLabel();

        setSpaceHeight();

        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        list = (ListView)view.findViewById(R.id.listBtnList);
        // An empty message asks only for new messages; getJSON builds the list when the reply
        // arrives.
        getChat("", GET_CHAT);

        lastChatID = chatManager.getLastChatId(((MyApp)getActivity()).appData.getAppId(), customer.getCust_id());

        // A delay of 0 runs the first poll on the next main-loop pass.
        timerHandler.postDelayed(timerRunnable, 0);

        // The session holds the open customer's id while this screen is active; onPause resets it
        // to "".
        appHelpers.setSession("chat_cust_id", customer.getCust_id(), getContext());

        // These write into shared static theme and business objects, so the admin colours and app
        // id also apply to anything else that reads BizInfo afterwards.
        BizInfo.BizProperty.themeObject.setBiz_theme_color1("#ffffff");
        BizInfo.BizProperty.themeObject.setBiz_theme_color2("#302f2f");
        BizInfo.BizProperty.themeObject.setBiz_theme_color3(appHelpers.getSession("appManagerColor"));
        BizInfo.BizProperty.themeObject.setBiz_theme_color4("#ececec");

        BizInfo.BizProperty.bizGeneralInfoData.setBiz_icon(((MyApp)getActivity()).appData.getIconImageName());
        BizInfo.BizProperty.bizGeneralInfoData.setBiz_id(((MyApp)getActivity()).appData.getAppId());

        view.findViewById(R.id.bt_send).setOnClickListener(this);
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.bt_send), ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        // The text box background must be a LayerDrawable with a GradientDrawable layer
        // R.id.itemBorder, otherwise these casts throw.
        LayerDrawable lay = (LayerDrawable) ((EditText)view.findViewById(R.id.textBox)).getBackground();
        GradientDrawable shape = (GradientDrawable) lay.findDrawableByLayerId(R.id.itemBorder);
        shape.setStroke(4, Color.parseColor(appHelpers.getSession("appManagerColor"))); // set stroke width and stroke color

        return view;
    }

    /**
     * Refreshes lastChatID, then, if online, posts bizid, custid, lastid, the encoded message and
     * direction "1"; the reply comes back to getJSON with the same Tag. When offline it only shows
     * a toast, and when building the request fails it only closes the progress bar.
     */
    private void getChat(String message, int Tag){

        lastChatID = chatManager.getLastChatId(((MyApp)getActivity()).appData.getAppId(), customer.getCust_id());

        if (appHelpers.isOnline(getContext())){
            ((MyApp) getActivity()).showPB("");
            try {
                apiClass api = new apiClass(Tag, ChatFragment.this, getContext());
                String url = String.format("%s/api/get_chat.php?1=1", appHelpers.getSession("talnonorUrl", getContext()));

                JSONObject jsonData = new JSONObject();
                jsonData.put("bizid", ((MyApp)getActivity()).appData.getAppId());
                jsonData.put("custid", customer.getCust_id());
                jsonData.put("lastid", lastChatID);
                // A null message becomes ""; otherwise UTF-8 form encoding applies, e.g. "hi
                // there" is sent as "hi+there".
                jsonData.put("message", URLEncoder.encode(message==null?"":message, "utf-8"));
                jsonData.put("direction", "1");
                String postJsonString = userData.getPostStringJson(jsonData, true);
                api.execute(url, null, postJsonString);
            } catch (Exception e) {
                ((MyApp)getActivity()).closePB();
            }
        }else{
            appHelpers.mess(getActivity(), (ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Rebuilds the adapter from scratch with chatManager's stored messages for this app and
     * customer, so each call replaces the whole list.
     */
    private void fillChat(){

        chatAdapterData = chatManager.get_chat_messages(((MyApp)getActivity()).appData.getAppId(), customer.getCust_id());

        MessagesData loadMore = chatManager.getLoadMoreMessage(customer.getCust_id());
        // The load-more row goes first only when more messages exist than are loaded, e.g. total
        // 60 with limit 50 adds it, total 50 does not.
        if (chatManager.totalChatMessages > chatManager.limitChatMessages)
            chatAdapterData.add(0, loadMore);

        chatAdapter = new ChatAdapter(getActivity(), chatAdapterData, ((MyApp)getActivity()).appData.getAppId());
        list.setAdapter(chatAdapter);

        // Jumps to the last row before the first draw that has items, then unregisters; while the
        // list is still empty it stays registered and returns true so drawing continues.
        list.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (list.getCount() > 0) {
                            list.setSelection(chatAdapter.getCount() - 1);
                            list.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The shade is hidden only when the first attached child's top sits exactly at 0.
                if (view.getChildCount() > 0){
                    if(view.getChildAt(0).getTop() == 0)
                        hideShade();
                    else
                        displayShade();
                }
            }
        });
    }

    /**
     * Puts the customer's first name and avatar into the activity toolbar and shows them.
     */
    public void setIconAndLabel(){
        myImageLoader imageLoader = new myImageLoader(getActivity());
        ((MyApp)getActivity()).toolbarLabel.setText(customer.getCust_first_name());

        // Builds the avatar URL as <talnonorUrl>/cust_pic/<biz_id>/<trimmed cust_pic>. The image is
        // loaded at 30x30, with R.drawable.avatar as the fallback.
        String bizPic = String.format("%s/cust_pic/%s/%s", appHelpers.getSession("talnonorUrl", getContext()), customer.getBiz_id(), customer.getCust_pic().trim());
        String imageURL = appHelpers.returnImageURL(bizPic, customer.getCust_pic().trim());
        ((MyApp) getActivity()).smallIcon.setTag(imageURL);
        try{
            // A loader exception is only printed, and the label is still displayed below.
            imageLoader.DisplayImage(imageURL, getActivity(), ((MyApp) getActivity()).smallIcon, String.format("customers/%s", customer.getBiz_id()), 30, 30, R.drawable.avatar);
        }catch (Exception e){
            e.printStackTrace();
        }
        ((MyApp) getActivity()).displayIconAndLabel(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling loop while paused; onResume restarts it.
        timerHandler.removeCallbacks(timerRunnable);
        appHelpers.setSession("chat_cust_id", "", getContext());
    }

    @Override
    public void onResume() {

        super.onResume();
        // Restarts polling at once so a resumed screen catches up without waiting 5 seconds.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    @Override
    public void onDetach (){
        super.onDetach();

        // The activity's "chat" label is restored only when the customer was not opened from the
        // chat screen.
        if (!customer.isFrom_chat())
            ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.chat));

        ((MyApp)getActivity()).showOptionMenu();
        ((MyApp) getActivity()).setIconAndLabel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.bt_send){
            appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());

            final EditText editbox = (EditText)view.findViewById(R.id.textBox);

            String text = editbox.getText().toString();
            if (appHelpers.isNullOrEmpty(text))
                return;


            editbox.setText("");
            MessagesData newMessage = chatManager.generateNewMessage(text, customer.getCust_id(), "1", ((MyApp)getActivity()).appData.getIconImageName());
            // If the list was never built, for example because the first GET_CHAT reply has not
            // arrived, fillChat builds it from stored messages so chatAdapterData is not null.
            if (chatAdapter == null)
                fillChat();
            chatAdapterData.add(newMessage);
            chatAdapter.notifyDataSetChanged();
            list.setSelection(chatAdapter.getCount() - 1);

            // GET_CHAT_LOCAL replies only update chatManager and lastChatID, leaving the locally
            // appended message on screen.
            getChat(text, GET_CHAT_LOCAL);
        }
    }

    @Override
    public void getJSON(int tag, String result) {
        ((MyApp) getActivity()).closePB();

        if (tag == SERVER_ERROR)
            appHelpers.mess(getActivity(), (ViewGroup)view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");

        if (tag == GET_CHAT){
            // An empty GET_CHAT reply falls back to the messages chatManager already holds.
            if (result.equals("")){
                //server error, display chat from local saved in chatmanaer class
                fillChat();
            }else{
                try {
                    JSONObject mainObject = new JSONObject(result);
                    JSONArray rowsArray = mainObject.getJSONArray("rows");
                    JSONObject rowsObj = (JSONObject)rowsArray.get(0);
                    JSONArray chatArray = rowsObj.getJSONArray("chat_data");
                    chatManager.setChatMessages(((MyApp)getActivity()).appData.getAppId(), chatArray);
                    lastChatID = chatManager.getLastChatId(((MyApp)getActivity()).appData.getAppId(), customer.getCust_id());
                    fillChat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (tag == GET_CHAT_LOCAL){
            if (!result.equals("")){

                try {
                    JSONObject mainObject = new JSONObject(result);
                    JSONArray rowsArray = mainObject.getJSONArray("rows");
                    JSONObject rowsObj = (JSONObject)rowsArray.get(0);
                    JSONArray chatArray = rowsObj.getJSONArray("chat_data");
                    chatManager.setChatMessages(((MyApp)getActivity()).appData.getAppId(), chatArray);
                    // Because lastChatID now equals chatManager's id, the next poll finds no
                    // difference and does not rebuild over the sent message.
                    lastChatID = chatManager.getLastChatId(((MyApp)getActivity()).appData.getAppId(), customer.getCust_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class mainHandler extends Handler {
        private final WeakReference<ChatFragment> myClassWeakReference;

        public mainHandler(ChatFragment reference) {
            myClassWeakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatFragment myClass = myClassWeakReference.get();
            // A collected or detached fragment makes the message a no-op, including the call to
            // super.
            if (myClass != null && myClass.getActivity() != null) {
                if (msg.what == 1){
                    String lastID = chatManager.getLastChatId(((MyApp)myClass.getActivity()).appData.getAppId(), myClass.customer.getCust_id());
                    if (!lastID.equals(myClass.lastChatID)) {
                        // fillChat runs before lastChatID is updated, so a failure inside it
                        // leaves the ids different and the next poll retries.
                        myClass.fillChat();
                        myClass.lastChatID = lastID;
                    }
                }
                super.handleMessage(msg);
            }
        }
    }

}
