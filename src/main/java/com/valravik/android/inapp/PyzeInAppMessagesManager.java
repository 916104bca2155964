/*
 * Manages in-app messages on the client. The count and metadata calls download unread messages on
 * a background thread, then, back on the main thread, start a second task that merges them into a
 * serialized file cache at the "allmsgs" storage path and passes the merged list to the caller's
 * listener on the main thread. The cache keeps the newest messages first, keeps the read flag of
 * any message already stored, and removes read messages once it holds more than twenty. Every
 * cache load also replaces the static sMessageList, which getMessageWithMid searches, so that
 * method finds messages only after a cache load has completed. Opening an unread message marks it
 * read in the file and reports it to the server.
 */
package com.valravik.android.inapp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valravik.android.PyzeMetrics;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.dto.ReadMessageList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Class to manage In App messages from the client side. Use
 * getInstance method to get an instance of this class.
 */
public class PyzeInAppMessagesManager {
    /**
     * The limit the cache is trimmed toward once it grows past it; only read messages are removed,
     * so the file can stay above it when too few have been read.
     */
    private static final int sCachedMessageCount = 20;
    /**
     * The list from the most recent CacheMessagesTask run; it is reassigned on a background thread
     * and becomes null when there is no cache file and nothing new to store.
     */
    private static List<Message> sMessageList = new ArrayList<>();
    private static PyzeInAppMessagesManager instance;

    private PyzeInAppMessagesManager() {
    }

    /**
     * Creates the single manager on the first call and returns that same object from then on.
     */
    public static PyzeInAppMessagesManager getInstance() {
        if (instance == null) {
            return instance = new PyzeInAppMessagesManager();
        }
        return instance;
    }

    public interface GetMessageCountListener {
        void onUnreadMessageCountDownloaded(int unreadCount);
    }

    /**
     * Fetches the count of unread In App messages.
     */
    public void getUnreadMessageCount(Context context, String pak, String paid, String paid2,
                                      GetMessageCountListener listener) {
        // The count comes from the merged cache, not from the download alone: unread messages
        // already stored still count, and a failed download still reports the cached unread count.
        FetchUnreadCountTask task = new FetchUnreadCountTask(context, pak, paid, paid2, listener);
        task.execute();
    }

    public interface GetMetadataListener {
        void onMetadataReceived(MetadataList metadataList);
    }

    /**
     * Fetches the metadata for all the unread messages.
     */
    public void getUnreadMessageMetadata(Context context, String pak, String paid, String paid2,
                                         GetMetadataListener listener) {
        // Same download and merge as the count call, but the listener receives the metadata of
        // each unread message in the merged cache, in cache order.
        FetchUnreadMetadataTask task = new FetchUnreadMetadataTask(context,
                pak, paid, paid2, listener);
        task.execute();
    }

    /**
     * Fetches Metadata for all In App messages.
     */
    public void getAllMessageMetadata(Context context, String pak, String paid, String paid2,
                                         GetMetadataListener listener) {
        // Uses the same unread-messages download; only the final step differs, and the listener
        // receives the metadata of every cached message, read or unread, in cache order.
        FetchAllMetadataTask task = new FetchAllMetadataTask(context,
                pak, paid, paid2, listener);
        task.execute();
    }

    public void getReadMessageMetadata(Context context, final GetMetadataListener listener) {
        String filePath = PyzeMetrics.getInAppStoragePath(context,
                "allmsgs");
        CacheMessagesTask task = new CacheMessagesTask(filePath, new MessagesLoadedCallback() {
            @Override
            public void onMessagesLoaded(ReadMessageList messages) {
                MetadataList metadataList = new MetadataList();
                if (messages != null) {
                    for (Message message : messages) {
                        if (message.metadata.isRead) {
                            metadataList.add(message.metadata);
                        }
                    }
                }
                listener.onMetadataReceived(metadataList);
            }
        });
        // A null argument makes CacheMessagesTask only load and trim the file, with no network
        // request; the listener gets the read entries, or an empty list when nothing is cached.
        task.execute((ReadMessageList) null);
    }

    public interface GetMessageListener {
        void onMessageDownloaded(Message message);
    }

    /**
     * Fetches a message with a particular message id from the
     * already saved list of In App messages. This should be called
     * after the messages are fetched using either of the
     * getAllMessageMetadata or getUnreadMessageMetadata.
     */
    public void getMessageWithMid(Context context, String messageId, GetMessageListener listener) {
        Message message = null;
        List<Message> messageList = sMessageList;
        // sMessageList can be null after a load that found nothing, so the loop falls back to an
        // empty list and the listener then receives null.
        for (Message m : messageList != null ? messageList : new ArrayList<Message>()) {
            if (TextUtils.equals(m.metadata.mid, messageId)) {
                message = m;
                break;
            }
        }
        // Marking the message read runs as a background task and is not awaited; the listener is
        // called right away, on the caller's thread, with the message found or null.
        if (message != null && !message.metadata.isRead) {
            ReadStatusTask task = new ReadStatusTask(PyzeMetrics.getInAppStoragePath(context,
                    "allmsgs"), messageId);
            task.execute();
        }
        listener.onMessageDownloaded(message);
    }

    /**
     * Sends the POST in the background; no result or error reaches the caller.
     */
    public void makeWebHookRequest(Context context, String url) {
        WebHookTask task = new WebHookTask(context, url);
        task.execute();
    }

    /**
     * Downloads unread messages in doInBackground; onPostExecute runs on the main thread and
     * starts the cache merge, whose callback reports the unread count.
     */
    private class FetchUnreadCountTask extends AsyncTask<Void, Void, Message[]> {

        private Context context;
        private String paid, paid2, pak;
        private GetMessageCountListener listener;

        FetchUnreadCountTask(Context context, String pak, String paid, String paid2, GetMessageCountListener listener) {
            this.context = context;
            this.paid = paid;
            this.paid2 = paid2;
            this.pak = pak;
            this.listener = listener;
        }

        @Override
        protected Message[] doInBackground(Void... params) {
            return fetchMessages(params);
        }

        @Override
        protected void onPostExecute(Message[] messages) {
            deliverUnreadCount(messages);
        }

        protected Message[] fetchMessages(Void... params) {
            PyzeInAppNetworkManager networkManager = new PyzeInAppNetworkManager();
            return networkManager.getAllUnreadMessages(context, pak, paid, paid2);
        }

        protected void deliverUnreadCount(Message[] messages) {
            super.onPostExecute(messages);
            List<Message> messageList = new ArrayList<>();
            if (messages != null) {
                // Arrays.asList gives a fixed-size view of the array. A null download stays an
                // empty list, which the cache task treats as nothing to add.
                messageList = Arrays.asList(messages);
            }
            String filePath = PyzeMetrics.getInAppStoragePath(context,
                    "allmsgs");
            CacheMessagesTask task = new CacheMessagesTask(filePath,
                    new MessagesLoadedCallback() {
                        @Override
                        public void onMessagesLoaded(ReadMessageList messages) {
                            int unreadCount = 0;
                            if (messages != null) {
                                for (Message message : messages) {
                                    if (!message.metadata.isRead) {
                                        unreadCount++;
                                    }
                                }
                            }
                            listener.onUnreadMessageCountDownloaded(unreadCount);
                        }
                    });
            // The file work runs in the second task's background step; its callback runs on the
            // main thread once the merge and trim are done.
            task.execute(new ReadMessageList(messageList));
        }
    }

    /**
     * Same flow as FetchUnreadCountTask, except that the callback passes on unread metadata
     * instead of a count.
     */
    private class FetchUnreadMetadataTask extends AsyncTask<Void, Void, Message[]> {

        private Context context;
        private String paid, paid2, pak;
        private GetMetadataListener listener;

        FetchUnreadMetadataTask(Context context, String pak, String paid, String paid2,
                                GetMetadataListener listener) {
            this.context = context;
            this.paid = paid;
            this.paid2 = paid2;
            this.pak = pak;
            this.listener = listener;
        }

        @Override
        protected Message[] doInBackground(Void... params) {
            return fetchMessages(params);
        }

        @Override
        protected void onPostExecute(Message[] messages) {
            deliverUnreadMetadata(messages);
        }

        protected Message[] fetchMessages(Void... params) {
            PyzeInAppNetworkManager networkManager = new PyzeInAppNetworkManager();
            return networkManager.getAllUnreadMessages(context, pak, paid, paid2);
        }

        protected void deliverUnreadMetadata(Message[] messages) {
            super.onPostExecute(messages);
            List<Message> messageList = new ArrayList<>();
            if (messages != null) {
                messageList = Arrays.asList(messages);
            }
            String filePath = PyzeMetrics.getInAppStoragePath(context,
                    "allmsgs");
            CacheMessagesTask task = new CacheMessagesTask(filePath,
                    new MessagesLoadedCallback() {
                        @Override
                        public void onMessagesLoaded(ReadMessageList messages) {
                            MetadataList metadataList = new MetadataList();
                            if (messages != null) {
                                for (Message message : messages) {
                                    if (!message.metadata.isRead) {
                                        metadataList.add(message.metadata);
                                    }
                                }
                            }
                            listener.onMetadataReceived(metadataList);
                        }
                    });
            task.execute(new ReadMessageList(messageList));
        }
    }

    /**
     * Same flow as the other fetch tasks and calls the same unread-messages request; only the
     * callback differs, passing on every cached message's metadata.
     */
    private class FetchAllMetadataTask extends AsyncTask<Void, Void, Message[]> {

        private Context context;
        private String paid, paid2, pak;
        private GetMetadataListener listener;

        FetchAllMetadataTask(Context context, String pak, String paid, String paid2,
                                GetMetadataListener listener) {
            this.context = context;
            this.paid = paid;
            this.paid2 = paid2;
            this.pak = pak;
            this.listener = listener;
        }

        @Override
        protected Message[] doInBackground(Void... params) {
            return fetchMessages(params);
        }

        @Override
        protected void onPostExecute(Message[] messages) {
            deliverMetadata(messages);
        }

        protected Message[] fetchMessages(Void... params) {
            PyzeInAppNetworkManager networkManager = new PyzeInAppNetworkManager();
            return networkManager.getAllUnreadMessages(context, pak, paid, paid2);
        }

        protected void deliverMetadata(Message[] messages) {
            super.onPostExecute(messages);
            List<Message> messageList = new ArrayList<>();
            if (messages != null) {
                messageList = Arrays.asList(messages);
            }
            String filePath = PyzeMetrics.getInAppStoragePath(context,
                    "allmsgs");
            CacheMessagesTask task = new CacheMessagesTask(filePath,
                    new MessagesLoadedCallback() {
                        @Override
                        public void onMessagesLoaded(ReadMessageList messages) {
                            MetadataList metadataList = new MetadataList();
                            if (messages != null) {
                                for (Message message : messages) {
                                    metadataList.add(message.metadata);
                                }
                            }
                            listener.onMetadataReceived(metadataList);
                        }
                    });
            task.execute(new ReadMessageList(messageList));
        }
    }

    /**
     * Loads the serialized list at filePath, merges in the list given as the first execute
     * argument, enforces the size limit, then publishes the result both to sMessageList and to the
     * callback. A null or empty argument means load and trim only.
     */
    private class CacheMessagesTask extends AsyncTask<ReadMessageList, Void, ReadMessageList> {

        private String filePath;
        private MessagesLoadedCallback listener;

        CacheMessagesTask(String filePath, MessagesLoadedCallback listener) {
            this.filePath = filePath;
            this.listener = listener;
        }

        @Override
        protected ReadMessageList doInBackground(ReadMessageList... params) {
            return cacheMessages(params);
        }

        @Override
        protected void onPostExecute(ReadMessageList messages) {
            deliverResult(messages);
        }

        protected ReadMessageList cacheMessages(ReadMessageList... params) {
            ReadMessageList finalMessages = null;
            File file = new File(filePath);
            try {
                // A missing or empty file leaves finalMessages null; with nothing new to add as
                // well, no file is written and null is published.
                if (file.exists() && file.length() > 0) {
                    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                    finalMessages = new ReadMessageList((ReadMessageList) ois.readObject());
                    ois.close();
                }
                // params[0] is the single execute argument; getReadMessageMetadata passes null
                // here.
                if (params[0] != null && !params[0].isEmpty()) {
                    if (finalMessages == null) {
                        finalMessages = new ReadMessageList(new ArrayList<Message>());
                    }
                    // Newest messages go first. A message whose mid is already cached is skipped,
                    // so the cached copy and its read state are kept.
                    List<Message> newMessages = new ArrayList<>();
                    for (Message m : params[0]) {
                        boolean cached = false;
                        for (Message c : finalMessages) {
                            if (TextUtils.equals(c.metadata.mid, m.metadata.mid)) {
                                cached = true;
                                break;
                            }
                        }
                        if (!cached) {
                            newMessages.add(m);
                        }
                    }
                    // Example: cache [B, A] and download [C, B] give newMessages [C], so the list
                    // becomes [C, B, A], with B's stored read flag kept.
                    finalMessages.addAll(0, newMessages);
                    ObjectOutputStream oos = new ObjectOutputStream(
                            new FileOutputStream(file));
                    // Written once here and, if the list is over the limit, again after trimming
                    // below.
                    oos.writeObject(finalMessages);
                    oos.close();
                }
                if (finalMessages != null && finalMessages.size() > 0) {
                    // Example: 23 entries with read messages at indices 2, 5, 9 and 12: the loop
                    // removes 2, 5 and 9, reaches 20 and stops, so 12 stays. With fewer than three
                    // read entries the loop runs to the end and the list stays above 20.
                    if (finalMessages.size() > sCachedMessageCount) {
                        // Drop read messages until the cache is back within its limit
                        Iterator<Message> messageIterator = finalMessages.iterator();
                        while (messageIterator.hasNext()) {
                            Message message = messageIterator.next();
                            if (message.metadata.isRead) {
                                messageIterator.remove();
                            }
                            if (finalMessages.size() <= sCachedMessageCount) {
                                break;
                            }
                        }
                        ObjectOutputStream oos = new ObjectOutputStream(
                                new FileOutputStream(new File(filePath)));
                        oos.writeObject(finalMessages);
                        oos.close();
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                // On a read, class or write failure the trace is printed and whatever
                // finalMessages holds at that point, possibly null, is still published.
                e.printStackTrace();
            }
            // Set in the background step, which finishes before onPostExecute, so
            // getMessageWithMid sees the new list by the time the callback runs.
            sMessageList = finalMessages;
            return finalMessages;
        }

        protected void deliverResult(ReadMessageList messages) {
            super.onPostExecute(messages);
            // Runs on the main thread; messages may be null when nothing is cached.
            listener.onMessagesLoaded(messages);
        }
    }

    /**
     * Receives the merged cache list, or null, once CacheMessagesTask finishes.
     */
    interface MessagesLoadedCallback {
        void onMessagesLoaded(ReadMessageList messages);
    }

    /**
     * Marks one message read in the cache file in the background and reports it to the server with
     * the action "delivered".
     */
    private class ReadStatusTask extends AsyncTask<Void, Void, Void> {

        private String filePath;
        private String messageId;

        ReadStatusTask(String filePath, String messageId) {
            this.filePath = filePath;
            this.messageId = messageId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return markMessageRead(params);
        }

        protected Void markMessageRead(Void... params) {
            File file = new File(filePath);
            try {
                ReadMessageList messageList = null;
                if (file.exists() && file.length() > 0) {
                    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                    messageList = new ReadMessageList((ReadMessageList) ois.readObject());
                    ois.close();
                }
                if (messageList != null) {
                    for (Message message : messageList) {
                        if (TextUtils.equals(message.metadata.mid, messageId)) {
                            // Removing and re-adding moves the message to the end of the list; the
                            // loop breaks right after, so the changed list is never iterated
                            // further.
                            messageList.remove(message);
                            messageList.add(message);
                            message.metadata.isRead = true;
                            ObjectOutputStream oos = new ObjectOutputStream(
                                    new FileOutputStream(file));
                            oos.writeObject(messageList);
                            oos.close();
                            // Sent only when the mid is found in the file; a missing file or
                            // unknown mid changes nothing and reports nothing.
                            PyzeInAppNetworkManager.sendReadStatusToServer(message.metadata.mid,
                                    message.metadata.cid,
                                    "delivered");
                            break;
                        }
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs executeWebHook off the main thread; it has no completion step.
     */
    private class WebHookTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String url;

        WebHookTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return sendWebHook(params);
        }

        protected Void sendWebHook(Void... params) {
            PyzeInAppNetworkManager.executeWebHook(context, url);
            return null;
        }
    }
}
