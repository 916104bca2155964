// Stand-in for the analytics SDK's IPyzePushListener (missing from the tree copy): the app's own handler of push messages.
package com.valravik.android.push;

import com.valravik.android.push.dto.PyzePushMessage;

public interface IPyzePushListener {

    void onPushNotificationReceived(PyzePushMessage pyzePushMessage);
}
