/*
 * Shows a chat between a customer and the business and polls for new messages while the page is
 * visible. fillInfo resolves the customer id, fetches messages in the background through a
 * chatManager that answers via getResponse with tab 1, and starts timerRunnable. fillList rebuilds
 * the adapter from stored messages and scrolls to the bottom. Every five seconds mainHandler
 * compares the latest stored chat id with chatManager.lastChatId and refills the list when it
 * changed. btn_send_chat appends the typed message locally and sends it in the background.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;

import com.meldeto.ChatAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MessagesData;
import com.models.chatManager;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

public class Chat_Fragment extends extendBaseFragment implements chatManager.OnTaskComplete {

    /**
     * The scroll container belongs to the host activity, not to mainLayout, so scrolling to the
     * bottom moves the whole page.
     */
    NestedScrollView nestedScrollView;
    ListView list;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it.
     * Background threads post to it so that the UI work in handleMessage runs on that thread.
     */
    private final mainHandler handler = new mainHandler(this);

    // Stuff for adapter data
    ArrayList<HashMap<String, Object>> responseChats = new ArrayList<>();

    /**
     * Stays null until the first fillList, which is why btn_send_chat checks it before adding a
     * local message.
     */
    ArrayList<MessagesData> chatAdapterData = null;
    ChatAdapter chatAdapter = null;

    /**
     * timerRunnable reposts itself every 5000 ms until onPause removes it.
     */
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick runs the online check on a new thread and sends message 2 only when it
            // passes. The repost below happens either way, so ticks continue while offline.
            new Thread(new Runnable() {
                @Override
                @SuppressLint("FloatMath")
                public void run() {
                    try {
                        if (appHelpers.isOnline(activity)) {
                            handler.sendEmptyMessage(2);
                        }

                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();

            timerHandler.postDelayed(this, 5000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater myInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(myInflater, container, savedInstanceState);
        mainLayout = myInflater.inflate(R.layout.frame_chat, container, false);

        activity = (Activity) mainLayout.getContext();
        this.myInflater=myInflater;
        db = new dbUtils(activity);

        nestedScrollView=(NestedScrollView)getActivity().findViewById(R.id.mainLayout);

        if (checkOnline() != 0) {
            fillBundele();
            fillInfo();
        }else {
            ((extendLayouts) getActivity()).globalGoBack(true);
        }
        return mainLayout;
    }

    private void fillInfo() {
        setMainLabel(biz_mod_mod_name);

        list = (ListView) mainLayout.findViewById(R.id.listBtnList);
        // A null cust_id falls back to the device id, and the id used is stored in the session
        // under chat_cust_id.
        if(cust_id==null){
            cust_id= userData.deviceID;
        }
        appHelpers.setSession("chat_cust_id", cust_id, activity);
        // Sets a shared static limit of 20, which fillList compares against
        // chatManager.totalChatMessages.
        chatManager.limitChatMessages=20;

        new Thread(new Runnable() {
            @Override
            @SuppressLint("FloatMath")
            public void run() {
                if(!appHelpers.isOnline(activity)){
                    apiError = getResources().getString(R.string.menu_label_230);
                    handler.sendEmptyMessage(0);
                }else{
                    // Tab 1 with this fragment as listener, so the result reaches getResponse(1,
                    // ...), which builds the list. The message argument is empty here;
                    // btn_send_chat passes the typed text.
                    chatManager chtManager= new chatManager(1, Chat_Fragment.this);
                    chtManager.getChatMessagesFromServer(
                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                            cust_id,
                            "");
                    try {
                        // Polling starts only after the first fetch has been requested, and a zero
                        // delay runs the first tick at once.
                        timerHandler.postDelayed(timerRunnable, 0);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }

        }).start();
    }

    private void fillList(){
        // The messages stored for this business and customer are re-read each time, and a new
        // adapter replaces the old one.
        chatAdapterData = chatManager.get_chat_messages(
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                cust_id);
        MessagesData messageData= new MessagesData();
        messageData.setMessageID(-99);
        messageData.setMessageText("");
        messageData.setMessageDir("0");
        messageData.setMessageTimeStamp("");
        messageData.setNewMessage(false);
        messageData.setMessageCustID(cust_id);
        // The id -99 entry goes first only when more messages exist than the limit. For example,
        // 35 total against a limit of 20 adds it, while 20 or fewer adds none.
        if(chatManager.totalChatMessages>chatManager.limitChatMessages) {
            chatAdapterData.add(0, messageData);
        }
        chatAdapter = new ChatAdapter(activity,chatAdapterData,BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        list.setAdapter(chatAdapter);

        // Scroll to bottom
        ViewTreeObserver vto = list.getViewTreeObserver();

        // Waits until the list has items, then scrolls to the bottom once and removes itself.
        // Returning true lets each frame draw, and while the list is empty the listener stays
        // registered.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(list.getCount()>0) {
                    nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                    list.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        ((extendLayouts) getActivity()).closePB();
    }

    /**
     * Reads the host's text box and does nothing for empty input. Otherwise the box is cleared
     * before the online check.
     */
    public void btn_send_chat() {
        EditText aET = (EditText)getActivity().findViewById(R.id.textBox);
        final String themessage = aET.getText().toString();
        if (appHelpers.isNullOrEmpty(themessage)) {
            return;
        }
        aET.setText("");

        if (!appHelpers.isOnline(activity)) {
            appHelpers.mess(activity,((ViewGroup)activity.findViewById(R.id.custom_toast_layout_id)), getResources().getString(R.string.no_internet),"error");
            return;
        }else{
            // The timestamp is formatted in UTC as yyyy-MM-dd HH:mm:ss, whatever the device zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcDate = String.format("%s",sdf.format(new Date()));
            // The direction is "1" when the business reports the user as admin and "0" otherwise.
            String messageDir="0";
            if(BizInfo.BizProperty.get_is_admin()) {
                messageDir="1";
            }

            // Save in array and display in chat list box
            MessagesData messageData= new MessagesData();
            String custPic = customerManager.getCustPic(
                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                    userData.deviceID);
            // The local copy gets id 0 and is shown at once, before the server call starts.
            messageData.setMessageID(0);
            messageData.setMessageText(themessage);
            messageData.setMessageDir(messageDir);
            messageData.setMessageTimeStamp(utcDate);
            messageData.setNewMessage(false);
            messageData.setMessageCustID(cust_id);
            messageData.setMessageCustPic(custPic);

            if (chatAdapterData != null) {
                chatAdapterData.add(messageData);
                chatAdapter.notifyDataSetChanged();
            }
            nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);

            // Send message to server
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(!appHelpers.isOnline(activity)){
                            appHelpers.mess(activity,((ViewGroup)activity.findViewById(R.id.custom_toast_layout_id)), getResources().getString(R.string.no_internet),"error");
                        }else{
                            chatManager chtManager= new chatManager();
                            chtManager.getChatMessagesFromServer(
                                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                                    cust_id,
                                    themessage);
                        }
                    } catch (Exception e) {
                        // Any exception during the send sets apiError and sends message 0, which
                        // shows the error and leaves the chat page.
                        apiError = getResources().getString(R.string.comunication_error);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // The bottom bar is restored here only for layout "1", matching onResume, and the message
        // input row is hidden.
        if(((extendLayouts) getActivity()).layoutID.equals("1")) {
            showBottomBar();
        }
        getActivity().findViewById(R.id.messagetype).setVisibility(View.GONE);
        // Removes every pending post of timerRunnable, which stops polling while the page is not
        // visible.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onResume(){
        super.onResume();
        showNested(false);
        if(((extendLayouts) getActivity()).layoutID.equals("1")) {
            hideBottomBar();
        }
        getActivity().findViewById(R.id.messagetype).setVisibility(View.VISIBLE);
        // Polling restarts on every resume, and the input row and hidden bottom bar are set up
        // again.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    @Override
    public void getResponse(int tab, Object result) {
        // Only tab 1, the first fetch from fillInfo, rebuilds the list; other tabs are ignored.
        if (tab==1){
            fillList();
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a closed
     * fragment alive. Messages that arrive after the fragment is gone are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Chat_Fragment> myClassWeakReference;

        public mainHandler(Chat_Fragment reference) {
            myClassWeakReference = new WeakReference<Chat_Fragment>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            Chat_Fragment reference = myClassWeakReference.get();
            if (reference != null) {
                // Message 0 shows apiError as an error toast, closes the progress indicator and
                // leaves the page.
                if(msg.what==0) {
                    appHelpers.mess(
                            reference.activity,
                            ((ViewGroup) reference.activity.findViewById(R.id.custom_toast_layout_id)),
                            reference.apiError,
                            "error");
                    ((extendLayouts) reference.getActivity()).closePB();
                    ((extendLayouts) reference.getActivity()).globalGoBack(true);
                }

                if (msg.what==2) {
                    // Message 2 rebuilds the list only when the latest stored id differs from the
                    // static chatManager.lastChatId. It then saves that id, so later ticks do
                    // nothing until another message arrives.
                    String lastMessageId=chatManager.getLastChatId(
                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                            reference.cust_id,false);

                    if (!lastMessageId.equals(chatManager.lastChatId)) {
                        reference.fillList();
                        chatManager.lastChatId=lastMessageId;

                    }
                }

                super.handleMessage(msg);
            }
        }
    }
}
