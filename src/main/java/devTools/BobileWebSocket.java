/*
 * Keeps at most one client in a static field. openSocket first closes any earlier client, then
 * builds the address and starts connecting; closeSocket closes the client and forgets it. Both
 * methods are synchronized on the class, so a close cannot run in the middle of an open. Each text
 * frame is parsed as JSON and handed to the listener from the latest open; text that is not JSON
 * is only logged.
 */
package devTools;

import android.content.Context;
import android.util.Log;

import com.biz.dataManagement.BizInfo;
import com.global.TalnonorApplication;
import com.talnonor.R;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

import user.userData;

/**
 * The customer app's live channel to the backend: one web socket at a time, at the address of the
 * websocket_url setting, with the business id and the usual request parameters (device, customer)
 * in its query so the backend knows whom it serves. Each JSON message it receives (a "scratch"
 * card or "point" prize) goes to the listener, on the socket's own thread.
 */
public class BobileWebSocket {

    public interface OnMessage {
        void onMessageWebSocket(JSONObject json);
    }

    private static final String TAG = "BobileWebSocket";
    private static WebSocketClient client;

    public static synchronized void openSocket(final OnMessage listener) {
        closeSocket();
        Context context = TalnonorApplication.getAppContext();
        // Before the general business info is loaded, bizId is null: the query then carries an
        // empty bizid, while getQueryString still receives null.
        String bizId = BizInfo.BizProperty.bizGeneralInfoData != null ? BizInfo.BizProperty.bizGeneralInfoData.getBiz_id() : null;
        URI uri;
        try {
            // A malformed address from the setting or the query makes the URI constructor throw;
            // the method then returns with no client, because the earlier one is already closed.
            uri = new URI(String.format("%s?bizid=%s&%s", context.getString(R.string.websocket_url),
                    bizId != null ? bizId : "", userData.getQueryString(bizId, context)));
        } catch (Exception e) {
            Log.e(TAG, "no socket address", e);
            return;
        }

        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Log.i(TAG, "opened");
            }

            @Override
            public void onMessage(String message) {
                try {
                    listener.onMessageWebSocket(new JSONObject(message));
                } catch (JSONException e) {
                    Log.e(TAG, "not a JSON message: " + message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i(TAG, "closed " + code + " " + reason);
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "socket error", ex);
            }
        };
        // connect returns at once and the handshake runs on the client's own thread, so a failure
        // shows up only in onError or onClose.
        client.connect();
    }

    public static synchronized void closeSocket() {
        if (client != null) {
            client.close();
            // Clearing the field makes a second closeSocket, or an openSocket with no prior
            // socket, a no-op.
            client = null;
        }
    }
}
