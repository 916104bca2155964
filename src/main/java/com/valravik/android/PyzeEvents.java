/*
 * Builds analytics payloads and hands them to PyzePost for saving. Every public helper except the
 * explicit-activation ones ends in postCustomEventWithAttributes. It puts a fixed event name and
 * the caller's attribute map into the common event JSON, saves it, and then appends the name to an
 * "eventflow" string in PyzeManager's preferences. The explicit-activation helpers take a separate
 * path: they copy their map into a properties object on the traits JSON and save it under a
 * different tag. Posting an event empties the caller's map. Helpers that put named keys need a
 * non-null map; helpers that only forward the map accept null.
 */
package com.valravik.android;

import android.text.TextUtils;

import com.valravik.android.constants.Constants;
import com.valravik.android.events.dto.CommonModel;
import com.valravik.android.events.dto.PyzeGeoPoint;
import com.valravik.android.events.dto.TraitsModel;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields and every member is static. All state it touches comes from
 * PyzeManager's context and preferences and from the maps callers pass in.
 */
public class PyzeEvents {
    //public API - to allow capture of custom events
    public static void postCustomEvent( String event) {
        // Passes a null map, so the saved event carries no attributes key at all. A null or blank
        // name still throws IllegalArgumentException in the called method.
        postCustomEventWithAttributes(event, null);
    }

    /**
     * Posts a custom event; if a start time is given, the elapsed seconds since then are attached as an attribute.
     */
    public static void postTimedWithEventName(String event, double startTime, HashMap<String, Object> eventAttributes) {
        // A start time of exactly 0.0 means "untimed". No elapsed value is computed or logged, and
        // the caller's map, possibly null, goes through unchanged.
        if (startTime != 0.0) {
            // Elapsed is the current timer reading minus the caller's start. For example, a
            // reading of 105.5 against a start of 100.0 gives 5.5, which is stored below as the
            // text "5.5".
            double elapsed = PyzeMetrics.getTimerReference() - startTime;
            // A negative difference means the start lies after the current timer reading. In that
            // case no elapsed attribute is attached, but the event is still posted; only the debug
            // message differs.
            if (elapsed >= 0.0) {
                // The map is created only when an elapsed value must be carried. An existing
                // caller map receives the key directly and is emptied by the post.
                if (eventAttributes == null) eventAttributes = new HashMap<>();
                // Concatenating with an empty string turns the double into decimal text. The put
                // overwrites any caller value already stored under elapsedSeconds.
                eventAttributes.put("elapsedSeconds", "" + elapsed);
                Log.d("Posted timed event: " + event + " with elapsed time: " + elapsed);
            } else {
                Log.d("Posted timed event: " + event + " without elapsed time.");
            }
        }
        // Reached on every path, so a missing or negative timing never stops the event itself from
        // being recorded.
        postCustomEventWithAttributes(event, eventAttributes);
    }

    /**
     * The long start time is widened to double. This overload has no map of its own, so the event
     * carries at most the elapsed attribute.
     */
    public static void postTimedWithEventName(String event, long startTime) {
        // Passing null lets the double overload create a map only when there is an elapsed value
        // to attach.
        postTimedWithEventName(event, startTime, null);
    }

    /**
     * Each nested class below fixes the event-name strings for one category. Some methods add
     * named keys to the caller's map before forwarding it, and the forwarded map is empty once the
     * call returns.
     */
    public static class PyzeAdvocacy {
        /**
         * Only forwards the map, so null is accepted and yields an event without attributes; the
         * same holds for the two helpers that follow.
         */
        public static void postRequestForFeedback(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AdvocacyRequestForFeedback", optionalAttributes);
        }
        public static void postFeedbackProvided(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AdvocacyFeedbackProvided", optionalAttributes);
        }
        public static void postRequestRating(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AdvocacyRequestRating", optionalAttributes);
        }
    }
    /**
     * Every method in this class calls put on optionalAttributes before posting. A null map throws
     * NullPointerException before anything is saved, so callers with nothing extra pass an empty
     * HashMap.
     */
    public static class PyzeContent {
        public static void postViewed(String contentName, String contentCategory, String contentId, HashMap<String, Object> optionalAttributes){
            // Named arguments are written into a map that already holds the caller's entries, so
            // they replace any caller entry with the same key. A null argument is stored as a null
            // value and then left out of the JSON, because putting null into a new JSONObject adds
            // nothing.
            optionalAttributes.put("contentCategory", contentCategory);
            optionalAttributes.put("contentId", contentId);
            optionalAttributes.put("contentName", contentName);
            postCustomEventWithAttributes("ContentView", optionalAttributes);
        }
        /**
         * Shares the searchString key with the media and discovery search helpers but posts under
         * its own event name, ContentSearch.
         */
        public static void postSearched(String searchString, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("searchString", searchString);
            postCustomEventWithAttributes("ContentSearch", optionalAttributes);
        }
        /**
         * The int rating is sent as decimal text, so 4 becomes "4". Nothing here limits the value
         * to a range.
         */
        public static void postRatedOn5PointScale(String contentName, String contentCategory, String contentId, int rating, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("contentCategory", contentCategory);
            optionalAttributes.put("contentId", contentId);
            optionalAttributes.put("contentName", contentName);
            optionalAttributes.put("rating", String.valueOf(rating));
            postCustomEventWithAttributes("ContentRated", optionalAttributes);
        }
        /**
         * Thumbs up and thumbs down write the same three keys as the view helper; only the event
         * name tells them apart.
         */
        public static void postRatedThumbsUp(String contentName,String contentCategory, String contentId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("contentCategory", contentCategory);
            optionalAttributes.put("contentId", contentId);
            optionalAttributes.put("contentName", contentName);
            postCustomEventWithAttributes("ContentThumbsUp", optionalAttributes);
        }
        public static void postRatedThumbsDown(String contentName,String contentCategory, String contentId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("contentCategory", contentCategory);
            optionalAttributes.put("contentId", contentId);
            optionalAttributes.put("contentName", contentName);
            postCustomEventWithAttributes("ContentThumbsDown", optionalAttributes);
        }
    }
    public static class PyzeTasks {
        /**
         * Pure forwarder: null is accepted, and the event name is fixed as AddToCalendar.
         */
        public static void postAddToCalendarwithAttributes(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AddToCalendar", optionalAttributes);
        }
    }
    public static class PyzeMessaging {
        /**
         * Writes only uniqueId, which replaces any caller entry of that name; a null map throws on
         * the put.
         */
        public static void postMessageSent(String uniqueId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueId", uniqueId);
            postCustomEventWithAttributes("MessageSent", optionalAttributes);
        }
        /**
         * Posts the same MessageSent event as the method above, distinguished only by the extra
         * type key.
         */
        public static void postMessageSentOfType(Constants.PyzeMessageType type, String uniqueId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueId", uniqueId);
            // The type is sent as its enum ordinal, so the posted number depends on the
            // declaration order of Constants.PyzeMessageType. Reordering or inserting constants
            // changes what existing types send, and a null type throws NullPointerException on
            // ordinal().
            optionalAttributes.put("type", String.valueOf(type.ordinal()));
            postCustomEventWithAttributes("MessageSent", optionalAttributes);
        }
        /**
         * Received, new-conversation and voice-call events all identify the message by the same
         * uniqueId key.
         */
        public static void postMessageReceived(String uniqueId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueId", uniqueId);
            postCustomEventWithAttributes("MessageReceived", optionalAttributes);
        }
        public static void postMessageNewConversation(String uniqueId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueId", uniqueId);
            postCustomEventWithAttributes("MessageNewConversation", optionalAttributes);
        }
        public static void postMessageVoiceCall(String uniqueId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueId", uniqueId);
            postCustomEventWithAttributes("MessageVoiceCall", optionalAttributes);
        }
    }
    /**
     * All six methods are pure forwarders, so each accepts a null map and differs from the others
     * only in the event-name string.
     */
    public static class PyzeBitcoin {
        public static void postSentBitCoins(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("BitcoinSent", optionalAttributes);
        }
        public static void postRequestedBitCoins(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("BitcoinRequested", optionalAttributes);
        }
        public static void postReceivedBitCoins(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("BitcoinReceived", optionalAttributes);
        }
        public static void postViewedTransactions(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("BitcoinViewTransaction", optionalAttributes);
        }
        public static void postImportedPrivateKey(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("BitcoinImportPrivateKey", optionalAttributes);
        }
        public static void postScannedPrivateKey(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("BitcoinScannedPrivateKey", optionalAttributes);
        }
    }
    /**
     * Methods without named parameters only forward the map and accept null. The social-login and
     * login-completed methods put keys first and therefore need a non-null map.
     */
    public static class PyzeAccount {
        public static void postLoginOffered(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AccountLoginOffered", optionalAttributes);
        }
        public static void postRegistrationOffered(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AccountRegistrationOffered", optionalAttributes);
        }
        public static void postLoginStarted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AccountLoginStarted", optionalAttributes);
        }
        public static void postRegistrationStarted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AccountRegistrationStarted", optionalAttributes);
        }

        /**
         * "type" should name the social login provider, e.g. Facebook, Twitter, Amazon, Google.
         */
        public static void postSocialLoginOffered(String type, HashMap<String, Object> optionalAttributes){
            // The provider string is stored unvalidated under the generic type key. Several other
            // categories use that same key for unrelated values.
            optionalAttributes.put("type", type);
            postCustomEventWithAttributes("AccountSocialLoginOffered", optionalAttributes);
        }
        public static void postSocialLoginStarted(String type, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("type", type);
            postCustomEventWithAttributes("AccountSocialLoginStarted", optionalAttributes);
        }
        public static void postSocialLoginCompleted(String type, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("type", type);
            postCustomEventWithAttributes("AccountSocialLoginCompleted", optionalAttributes);
        }
        public static void postRegistrationCompleted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AccountRegistrationCompleted", optionalAttributes);
        }
        public static void postLoginCompleted(boolean success, String errCodeStr, HashMap<String, Object> optionalAttributes){
            // success becomes the text "true" or "false". errCodeStr is written regardless of
            // success, and a null code is left out of the payload.
            optionalAttributes.put("success", Boolean.toString(success));
            optionalAttributes.put("errCodeStr", errCodeStr);
            postCustomEventWithAttributes("AccountLoginCompleted", optionalAttributes);
        }
        public static void postLogoutCompleted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AccountLogoutCompleted", optionalAttributes);
        }
        public static void postPasswordResetRequested(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AccountPasswordResetRequested", optionalAttributes);
        }
        public static void postPasswordResetCompleted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("AccountPasswordResetCompleted", optionalAttributes);
        }
    }
    public static class PyzeMedia {
        /**
         * percent arrives as a String and is passed through unchanged. Whatever form the caller
         * chooses, such as "50" or "0.5", reaches the payload exactly as written.
         */
        public static void postPlayedMedia(String contentName, String type, String contentCategory, String percent, String contentId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("contentCategory", contentCategory);
            optionalAttributes.put("contentId", contentId);
            optionalAttributes.put("contentName", contentName);
            optionalAttributes.put("type", type);
            optionalAttributes.put("percent", percent);
            postCustomEventWithAttributes("MediaPlayed", optionalAttributes);
        }
        /**
         * The same key as the content search helper, but posted as MediaSearched.
         */
        public static void postSearched(String searchString, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("searchString", searchString);

            postCustomEventWithAttributes("MediaSearched", optionalAttributes);
        }
        /**
         * The int rating is converted to decimal text, so 3 becomes "3". No range check is
         * applied.
         */
        public static void postRateOn5PointScale(String contentName, String contentCategory, String contentId, int rating, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("contentCategory", contentCategory);
            optionalAttributes.put("contentId", contentId);
            optionalAttributes.put("contentName", contentName);
            optionalAttributes.put("rating", String.valueOf(rating));

            postCustomEventWithAttributes("MediaRated", optionalAttributes);
        }
        /**
         * Media thumbs up and down mirror the content helpers but use Media event names. Consumers
         * can therefore separate the two categories by event name only.
         */
        public static void postRatedThumbsUp(String contentName, String contentCategory, String contentId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("contentCategory", contentCategory);
            optionalAttributes.put("contentId", contentId);
            optionalAttributes.put("contentName", contentName);
            postCustomEventWithAttributes("MediaThumbsUp", optionalAttributes);
        }
        public static void postRatedThumbsDown(String contentName, String contentCategory, String contentId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("contentCategory", contentCategory);
            optionalAttributes.put("contentId", contentId);
            optionalAttributes.put("contentName", contentName);
            postCustomEventWithAttributes("MediaThumbsDown", optionalAttributes);
        }
    }
    /**
     * Every method except postItemRateOn5Scale only forwards the map and accepts null.
     */
    public static class PyzeCommerceItem {
        public static void postViewedItem(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ItemView", optionalAttributes);
        }
        public static void postScannedItem(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ItemScanned", optionalAttributes);
        }
        public static void postViewedReviews(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ItemViewedReviews", optionalAttributes);
        }
        public static void postViewedDetails(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ItemViewedDetails", optionalAttributes);
        }
        public static void postViewedPrice(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ItemViewedPrice", optionalAttributes);
        }
        public static void postItemShareItem(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ItemShare", optionalAttributes);
        }
        /**
         * Unlike the content and media rating helpers, rating is a String here and is stored
         * without conversion or range check.
         */
        public static void postItemRateOn5Scale(String itemSKU, String rating, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("rating", rating);
            optionalAttributes.put("itemSKU", itemSKU);
            postCustomEventWithAttributes("ItemRate", optionalAttributes);
        }
    }
    public static class PyzeCommercePayment {
        /**
         * The payment, checkout, billing and shipping classes each offer four forwarders for
         * start, completion, abandonment and failure. All accept a null map.
         */
        public static void postPaymentStarted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("PaymentStarted", optionalAttributes);
        }
        /**
         * The method name is postPaymentCompleteed, while the event it posts is PaymentCompleted.
         */
        public static void postPaymentCompleteed(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("PaymentCompleted", optionalAttributes);
        }
        public static void postPaymentAbandoned(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("PaymentAbandoned", optionalAttributes);
        }
        public static void postPaymentFailed(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("PaymentFailed", optionalAttributes);
        }
    }
    public static class PyzeCommerceCheckout {
        public static void postCheckoutStarted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("CheckoutStarted", optionalAttributes);
        }
        public static void postCheckoutCompleted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("CheckoutCompleted", optionalAttributes);
        }
        public static void postCheckoutAbandoned(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("CheckoutAbandoned", optionalAttributes);
        }
        public static void postCheckoutFailed(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("CheckoutFailed", optionalAttributes);
        }
    }
    public static class PyzeCommerceBilling {
        public static void postBillingStarted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("BillingStarted", optionalAttributes);
        }
        public static void postBillingCompleted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("BillingCompleted", optionalAttributes);
        }
        public static void postBillingAbandoned(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("BillingAbandoned", optionalAttributes);
        }
        public static void postBillingFailed(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("BillingFailed", optionalAttributes);
        }
    }
    public static class PyzeCommerceShipping {
        public static void postShippingStarted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ShippingStarted", optionalAttributes);
        }
        public static void postShippingCompleted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ShippingCompleted", optionalAttributes);
        }
        public static void postShippingAbandoned(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ShippingAbandoned", optionalAttributes);
        }
        public static void postShippingFailed(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ShippingFailed", optionalAttributes);
        }
    }

    /**
     * Event names here start with CommerceSupport. That keeps them apart from the PyzeSupport
     * helpers further down, which record similar actions without an order number.
     */
    public static class PyzeCommerceSupport {
        public static void postLiveChatStartedWithTopic(String topic, String orderNumber, HashMap<String, Object> optionalAttributes){
            // topic and orderNumber are both plain Strings; a null for either is left out of the
            // payload instead of being sent as a null value.
            optionalAttributes.put("topic", topic);
            optionalAttributes.put("orderNumber", orderNumber);
            postCustomEventWithAttributes("CommerceSupportLiveChatStarted", optionalAttributes);
        }
        public static void postLiveChatEndedWithTopic(String topic, String orderNumber, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("topic", topic);
            optionalAttributes.put("orderNumber", orderNumber);
            postCustomEventWithAttributes("CommerceSupportLiveChatEnded", optionalAttributes);
        }
        /**
         * itemId is stored under the key itemID with a capital D, matching the cart and wish-list
         * helpers. JSON keys are case sensitive, so a differently cased key would be a separate
         * attribute.
         */
        public static void postTicketCreated(String topic, String itemId, String orderNumber, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("topic", topic);
            optionalAttributes.put("itemID", itemId);
            optionalAttributes.put("orderNumber", orderNumber);
            postCustomEventWithAttributes("CommerceSupportTicketCreated", optionalAttributes);
        }
        public static void postFeedbackReceived(String feedback, String orderNumber, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("feedback", feedback);
            optionalAttributes.put("orderNumber", orderNumber);
            postCustomEventWithAttributes("CommerceSupportFeedbackReceived", optionalAttributes);
        }
        /**
         * Posts under the literal CommerceSSupportQualityOfService, so anything matching this
         * event must use the name exactly as written here.
         */
        public static void postQualityOfServiceRated(String comment, String rating, String orderNumber, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("comment", comment);
            optionalAttributes.put("rating", rating);
            optionalAttributes.put("orderNumber", orderNumber);
            postCustomEventWithAttributes("CommerceSSupportQualityOfService", optionalAttributes);
        }
    }
    /**
     * Every add helper writes cartId, itemCategory and itemID, and most add one more key naming
     * where the item came from. The event name alone also identifies the source.
     */
    public static class PyzeCommerceCart {
        public static void postAddItem(String cartId, String itemCategory, String itemId, HashMap<String, Object> optionalAttributes) {
            optionalAttributes.put("cartId", cartId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            postCustomEventWithAttributes("CartAddedItem", optionalAttributes);
        }
        /**
         * The deal identifier goes under uniqueDealId here, while the discovery helper below
         * stores a deal under uniqueDealID.
         */
        public static void postAddItemFromDeals(String cartId, String itemCategory, String itemId, String uniqueDealId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("cartId", cartId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            optionalAttributes.put("uniqueDealId", uniqueDealId);
            postCustomEventWithAttributes("CartAddItemFromDeals", optionalAttributes);
        }
        public static void postAddItemFromWishList(String cartId, String itemCategory, String itemId, String uniqueWishListId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("cartId", cartId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            optionalAttributes.put("uniqueWishListId", uniqueWishListId);
            postCustomEventWithAttributes("CartAddItemFromWishList", optionalAttributes);
        }
        public static void postAddItemFromCuratedList(String cartId, String itemCategory, String itemId, String uniqueCuratedListId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("cartId", cartId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            // The curated-list key ends in ID, while the deal, wish-list and subscription keys in
            // this class end in Id. Changing the case would change the attribute name.
            optionalAttributes.put("uniqueCuratedListID", uniqueCuratedListId);
            postCustomEventWithAttributes("CartAddItemFromCuratedList", optionalAttributes);
        }
        public static void postAddItemFromRecommendations(String cartId, String itemCategory, String itemId, String uniqueRecommendationId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("cartId", cartId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            optionalAttributes.put("uniqueRecommendationID", uniqueRecommendationId);
            postCustomEventWithAttributes("CartAddItemFromRecommendations", optionalAttributes);
        }
        /**
         * The event name is the shortened CartAddItemFromPrevOrders, and the source key is
         * previousOrderId.
         */
        public static void postAddItemFromPreviousOrders(String cartId, String itemCategory, String itemId, String previousOrderId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("cartId", cartId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            optionalAttributes.put("previousOrderId", previousOrderId);
            postCustomEventWithAttributes("CartAddItemFromPrevOrders", optionalAttributes);
        }
        public static void postAddItemFromSearchResults(String cartId, String itemCategory, String itemId, String searchString, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("cartId", cartId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            optionalAttributes.put("searchString", searchString);
            postCustomEventWithAttributes("CartAddItemFromSearchResults", optionalAttributes);
        }
        /**
         * The event is posted as CartAddItemFromSubs, with the subscription under
         * uniqueSubscriptionId.
         */
        public static void postAddItemFromSubcriptionList(String cartId, String itemCategory, String itemId, String uniqueSubscriptionId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("cartId", cartId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            optionalAttributes.put("uniqueSubscriptionId", uniqueSubscriptionId);
            postCustomEventWithAttributes("CartAddItemFromSubs", optionalAttributes);
        }
        /**
         * Removal uses the same three keys as a plain add, so add and remove events differ only by
         * event name.
         */
        public static void postRemoveItemFromCart(String cartId, String itemCategory, String itemId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("cartId", cartId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            postCustomEventWithAttributes("CartRemoveItem", optionalAttributes);
        }
        /**
         * Viewing a cart records just the cartId; any further detail must come from the caller's
         * map.
         */
        public static void postView(String cartId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("cartId", cartId);
            postCustomEventWithAttributes("CartView", optionalAttributes);
        }
        /**
         * sharedWith and itemID are added alongside cartId; a null for either is dropped from the
         * payload.
         */
        public static void postShare(String cartId, String sharedWith, String itemId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("cartId", cartId);
            optionalAttributes.put("sharedWith", sharedWith);
            optionalAttributes.put("itemID", itemId);
            postCustomEventWithAttributes("CartShare", optionalAttributes);
        }
    }
    public static class PyzeCommerceRevenue {
        /**
         * revenue is an int, so it holds whole numbers only. It is sent as decimal text, so 1999
         * becomes "1999".
         */
        public static void postRevenue(int revenue, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("revenue", String.valueOf(revenue));
            postCustomEventWithAttributes("RevenuePost", optionalAttributes);
        }
        /**
         * Both overloads post RevenuePost. This one adds paymentInstrument, and the three wallet
         * helpers below call it with fixed instrument names.
         */
        public static void postRevenue(int revenue,String paymentInstrument,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("revenue", String.valueOf(revenue));
            optionalAttributes.put("paymentInstrument", paymentInstrument);
            postCustomEventWithAttributes("RevenuePost", optionalAttributes);
        }
        public static void postRevenueUsingApplePay(int revenue, HashMap<String, Object> optionalAttributes){
            // Supplies only the instrument string. The map must still be non-null because the
            // delegate writes revenue and paymentInstrument into it; the next two helpers work the
            // same way.
            postRevenue(revenue,"ApplePay",optionalAttributes);
        }
        public static void postRevenueUsingSamsungPay(int revenue, HashMap<String, Object> optionalAttributes){
            postRevenue(revenue,"SamsungPay",optionalAttributes);
        }
        public static void postRevenueUsingGooglePay(int revenue, HashMap<String, Object> optionalAttributes){
            postRevenue(revenue,"GooglePay",optionalAttributes);
        }
    }
    public static class PyzeCommerceBeacon {
        /**
         * Major and minor arrive as Strings and are stored unchanged under iBeaconUUID,
         * iBeaconMajor and iBeaconMinor, together with the caller's region identifier.
         */
        public static void postEnteredRegion(String iBeaconUuid, String iBeaconMajor, String iBeaconMinor, String uniqueRegionIdentifier, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("iBeaconUUID", iBeaconUuid);
            optionalAttributes.put("iBeaconMajor", iBeaconMajor);
            optionalAttributes.put("iBeaconMinor", iBeaconMinor);
            optionalAttributes.put("uniqueRegionIdentifier", uniqueRegionIdentifier);
            postCustomEventWithAttributes("BeaconEnteredRegion", optionalAttributes);
        }
        /**
         * Exit writes the same four keys as entry, so the two are told apart only by event name.
         */
        public static void postExitedRegion(String iBeaconUuid,String iBeaconMajor,String iBeaconMinor,String uniqueRegionIdentifier,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("iBeaconUUID", iBeaconUuid);
            optionalAttributes.put("iBeaconMajor", iBeaconMajor);
            optionalAttributes.put("iBeaconMinor", iBeaconMinor);
            optionalAttributes.put("uniqueRegionIdentifier", uniqueRegionIdentifier);
            postCustomEventWithAttributes("BeaconExitedRegion", optionalAttributes);
        }
        /**
         * Adds proximity and actionId to the four region keys. Both are free-form Strings with no
         * check on their values.
         */
        public static void postTransactedInRegion(String iBeaconUuid, String iBeaconMajor, String iBeaconMinor, String uniqueRegionIdentifier, String proximity, String actionId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("iBeaconUUID", iBeaconUuid);
            optionalAttributes.put("iBeaconMajor", iBeaconMajor);
            optionalAttributes.put("iBeaconMinor", iBeaconMinor);
            optionalAttributes.put("uniqueRegionIdentifier", uniqueRegionIdentifier);
            optionalAttributes.put("proximity", proximity);
            optionalAttributes.put("actionId", actionId);
            postCustomEventWithAttributes("BeaconTransactedRegion", optionalAttributes);
        }
    }
    public static class PyzeCommerceWishList {
        /**
         * The type is stored under the key wishListtype, spelled exactly so; the identifier uses
         * uniqueWishListId.
         */
        public static void postCreated(String uniqueWishListId, String wishListType, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueWishListId", uniqueWishListId);
            optionalAttributes.put("wishListtype", wishListType);
            postCustomEventWithAttributes("WishListCreated", optionalAttributes);
        }
        /**
         * Browse and share record only the list identifier, while add and remove also record the
         * item's category and itemID.
         */
        public static void postBrowsed(String uniqueWishListId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueWishListId", uniqueWishListId);
            postCustomEventWithAttributes("WishListBrowsed", optionalAttributes);
        }
        public static void postAddedItem(String uniqueWishListId, String itemCategory, String itemId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueWishListId", uniqueWishListId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            postCustomEventWithAttributes("WishListAddedItem", optionalAttributes);
        }
        public static void postRemovedItem(String uniqueWishListId, String itemCategory, String itemId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueWishListId", uniqueWishListId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            postCustomEventWithAttributes("WishListRemovedItem", optionalAttributes);
        }
        public static void postShared(String uniqueWishListId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueWishListId", uniqueWishListId);
            postCustomEventWithAttributes("WishListShared", optionalAttributes);
        }
    }
    public static class PyzeCommerceCuratedList {
        /**
         * Creation records uniqueCuratedListID and curatedListType, the same identifiers the add
         * and remove helpers use.
         */
        public static void postCreated(String uniqueCuratedListId, String curatedListType, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueCuratedListID", uniqueCuratedListId);
            optionalAttributes.put("curatedListType", curatedListType);
            postCustomEventWithAttributes("CuratedListCreated", optionalAttributes);
        }
        /**
         * Browse, share and publish record curatedList and curatedListCreator and carry no
         * uniqueCuratedListID key.
         */
        public static void postBrowsed(String curatedList,String curatedListCreator,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("curatedList", curatedList);
            optionalAttributes.put("curatedListCreator", curatedListCreator);
            postCustomEventWithAttributes("CuratedListBrowsed", optionalAttributes);
        }
        public static void postAddedItem(String uniqueCuratedListId,String itemCategory,String itemId,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueCuratedListID", uniqueCuratedListId);
            optionalAttributes.put("itemCategory", itemCategory);
            optionalAttributes.put("itemID", itemId);
            postCustomEventWithAttributes("CuratedListAddedItem", optionalAttributes);
        }
        /**
         * Removal records curatedListType in the slot where postAddedItem records itemCategory,
         * and still uses itemID for the item.
         */
        public static void postRemovedItem(String uniqueCuratedListId,String curatedListType, String itemId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueCuratedListID", uniqueCuratedListId);
            optionalAttributes.put("curatedListType", curatedListType);
            optionalAttributes.put("itemID", itemId);
            postCustomEventWithAttributes("CuratedListRemovedItem", optionalAttributes);
        }
        public static void postShared(String curatedList, String curatedListCreator, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("curatedList", curatedList);
            optionalAttributes.put("curatedListCreator", curatedListCreator);
            postCustomEventWithAttributes("CuratedListShared", optionalAttributes);
        }
        public static void postPublished(String curatedList, String curatedListCreator, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("curatedList", curatedList);
            optionalAttributes.put("curatedListCreator", curatedListCreator);
            postCustomEventWithAttributes("CuratedListPublished", optionalAttributes);
        }
    }
    public static class PyzeCommerceDiscovery {
        /**
         * index is converted to decimal text, so 3 becomes "3", and stored next to the search
         * string.
         */
        public static void postSearched(String searchString, int index, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("searchString", searchString);
            optionalAttributes.put("index", String.valueOf(index));
            postCustomEventWithAttributes("DiscoverySearch", optionalAttributes);
        }
        public static void postBrowsedCategory(String category, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("category", category);
            postCustomEventWithAttributes("DiscoveryBrowsedCategory", optionalAttributes);
        }
        public static void postBrowsedDeals(String uniqueDealId, HashMap<String, Object> optionalAttributes){
            // Deals and recommendations here use keys ending in ID: uniqueDealID and
            // uniqueRecommendationID.
            optionalAttributes.put("uniqueDealID", uniqueDealId);
            postCustomEventWithAttributes("DiscoveryBrowsedDeals", optionalAttributes);
        }
        public static void postBrowsedRecommendations(String uniqueRecommendationId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueRecommendationID", uniqueRecommendationId);
            postCustomEventWithAttributes("DiscoveryBrowsedRecommendations", optionalAttributes);
        }
        /**
         * rangeStart and rangeEnd are free-form Strings; no ordering between them or format is
         * checked.
         */
        public static void postBrowsedPrevOrders(String rangeStart,String rangeEnd,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("rangeStart", rangeStart);
            optionalAttributes.put("rangeEnd", rangeEnd);
            postCustomEventWithAttributes("DiscoveryBrowsedPrevOrders", optionalAttributes);
        }
    }
    /**
     * All seven methods are pure forwarders; a null map gives an event without attributes.
     */
    public static class PyzeHealthAndFitness {
        public static void postStarted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("HealthAndFitnessStarted", optionalAttributes);
        }
        public static void postEnded(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("HealthAndFitnessEnded", optionalAttributes);
        }
        public static void postAchievementReceived(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("HealthAndFitnessAchievement", optionalAttributes);
        }
        public static void postStepGoalCompleted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("HealthAndFitnessStepGoal", optionalAttributes);
        }
        public static void postGoalCompleted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("HealthAndFitnessGoalCompleted", optionalAttributes);
        }
        public static void postChallengedFriend(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("HealthAndFitnessChallengeFriend", optionalAttributes);
        }
        public static void postChallengeAccepted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("HealthAndFitnessChallengeAccepted", optionalAttributes);
        }
    }
    public static class PyzeSocial {
        /**
         * This helper and the next three write the same three keys (network name, content
         * reference and category) and differ only in event name.
         */
        public static void postSocialContentShareForNetworkName(String socialNetworkName, String contentReference, String category, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("socialNetworkName", socialNetworkName);
            optionalAttributes.put("contentReference", contentReference);
            optionalAttributes.put("category", category);
            postCustomEventWithAttributes("SocialContentShare", optionalAttributes);
        }
        public static void postLiked(String socialNetworkName,String contentReference,String category,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("socialNetworkName", socialNetworkName);
            optionalAttributes.put("contentReference", contentReference);
            optionalAttributes.put("category", category);
            postCustomEventWithAttributes("SocialLike", optionalAttributes);
        }
        public static void postFollowed(String socialNetworkName,String contentReference,String category,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("socialNetworkName", socialNetworkName);
            optionalAttributes.put("contentReference", contentReference);
            optionalAttributes.put("category", category);
            postCustomEventWithAttributes("SocialFollow", optionalAttributes);
        }
        public static void postSubscribed(String socialNetworkName,String contentReference,String category,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("socialNetworkName", socialNetworkName);
            optionalAttributes.put("contentReference", contentReference);
            optionalAttributes.put("category", category);
            postCustomEventWithAttributes("SocialSubscribe", optionalAttributes);
        }
        /**
         * Invites record only the network name, and found-friends records only where the friends
         * came from, under source.
         */
        public static void postInvitedFriend(String socialNetworkName,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("socialNetworkName", socialNetworkName);
            postCustomEventWithAttributes("SocialInviteFriend", optionalAttributes);
        }
        public static void postFoundFriends(String source,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("source", source);
            postCustomEventWithAttributes("SocialFoundFriends", optionalAttributes);
        }
    }
    public static class PyzeInAppPurchaseRevenue {
        /**
         * The screen the request came from is the only fixed key; the event is
         * InAppPurchaseListView.
         */
        public static void postPriceListViewed(String appScreenRequestFromId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("appScreenRequestFromId", appScreenRequestFromId);
            postCustomEventWithAttributes("InAppPurchaseListView", optionalAttributes);
        }
        /**
         * This long overload records the name under itemName, while the short overload below
         * records it under item. Both post InAppPurchaseBuy, so payloads of the same event differ
         * in key set depending on the overload used.
         */
        public static void postBuyItem(String itemName,String currencyISO4217Code,String price,String itemType,String itemSKU,String quantity,String appScreenRequestFromId, boolean success, String successOrErrorCode, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("appScreenRequestFromId", appScreenRequestFromId);
            optionalAttributes.put("itemName", itemName);
            optionalAttributes.put("price", price);
            optionalAttributes.put("currencyISO4217Code", currencyISO4217Code);
            optionalAttributes.put("itemType", itemType);
            optionalAttributes.put("itemSKU", itemSKU);
            optionalAttributes.put("quantity", quantity);
            // The boolean is written as "true" or "false"; successOrErrorCode is stored alongside
            // it whatever the outcome.
            optionalAttributes.put("success", String.valueOf(success));
            optionalAttributes.put("successOrErrorCode", successOrErrorCode);
            postCustomEventWithAttributes("InAppPurchaseBuy", optionalAttributes);
        }
        public static void postBuyItem(String item,String price,String currencyISO4217Code,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("item", item);
            optionalAttributes.put("price", price);
            optionalAttributes.put("currencyISO4217Code", currencyISO4217Code);
            postCustomEventWithAttributes("InAppPurchaseBuy", optionalAttributes);
        }
        /**
         * Fixes the currency code to "USD" and otherwise behaves exactly like the three-argument
         * postBuyItem, including needing a non-null map.
         */
        public static void postBuyItemInUSD(String item,String price,HashMap<String, Object> optionalAttributes){
            postBuyItem(item,price,"USD",optionalAttributes);
        }
    }
    public static class PyzeAd {
        /**
         * ename and reqId are written by all three ad helpers, giving each ad event the same two
         * identifying keys.
         */
        public static void postAdRequested(String ename, String reqId, String adSize, String adtype, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("ename", ename);
            optionalAttributes.put("reqId", reqId);
            optionalAttributes.put("adSize", adSize);
            optionalAttributes.put("adtype", adtype);
            postCustomEventWithAttributes("AdRequested", optionalAttributes);
        }
        /**
         * The posted event name is AdResponse, and success is stored as "true" or "false" text
         * next to the free-form result.
         */
        public static void postAdReceived(String ename,String reqId,String result,boolean success,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("ename", ename);
            optionalAttributes.put("reqId", reqId);
            optionalAttributes.put("result", result);
            optionalAttributes.put("success", Boolean.toString(success));
            postCustomEventWithAttributes("AdResponse", optionalAttributes);
        }
        /**
         * errcode is stored even when success is true, and a null errcode is dropped from the
         * payload.
         */
        public static void postAdClicked(String ename, String reqId, String adcode, boolean success, String errcode, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("ename", ename);
            optionalAttributes.put("reqId", reqId);
            optionalAttributes.put("adcode", adcode);
            optionalAttributes.put("errcode", errcode);
            optionalAttributes.put("success", Boolean.toString(success));
            postCustomEventWithAttributes("AdClicked", optionalAttributes);
        }
    }
    public static class PyzeGaming {
        public static void postLevelStarted(String level, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("level", level);

            postCustomEventWithAttributes("GamingLevelStart", optionalAttributes);
        }
        /**
         * success is a String here, unlike the boolean parameters in the account and ad helpers,
         * so its text is stored as given.
         */
        public static void postLevelEnded(String level, String score, String success, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("level", level);
            optionalAttributes.put("score", score);
            optionalAttributes.put("success", success);

            postCustomEventWithAttributes("GamingLevelEnd", optionalAttributes);
        }
        public static void postPowerUpConsumed(String level,String type,String value,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("level", level);
            optionalAttributes.put("type", type);
            optionalAttributes.put("value", value);

            postCustomEventWithAttributes("GamingPowerUpConsumed", optionalAttributes);
        }
        /**
         * The item type is stored under the key itemTYpe, with that exact capitalisation.
         */
        public static void postInGameItemPurchased(String uniqueItemId,String itemType,String value,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueItemId", uniqueItemId);
            optionalAttributes.put("itemTYpe", itemType);
            optionalAttributes.put("value", value);

            postCustomEventWithAttributes("GamingPurchase", optionalAttributes);
        }
        public static void postAchievementEarned(String uniqueAchievementId,String type,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueAchievementId", uniqueAchievementId);
            optionalAttributes.put("type", type);

            postCustomEventWithAttributes("GamingAchievementEarned", optionalAttributes);
        }
        /**
         * Summary, leaderboard and scorecard views each record level plus one more value. Summary
         * records type; the other two record score.
         */
        public static void postSummaryViewed(String level,String type,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("level", level);
            optionalAttributes.put("type", type);

            postCustomEventWithAttributes("GamingSummaryView", optionalAttributes);
        }
        public static void postLeaderBoardViewed(String level,String score,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("level", level);
            optionalAttributes.put("score", score);

            postCustomEventWithAttributes("GamingLeaderBoard", optionalAttributes);
        }
        public static void postScorecardViewed(String level,String score,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("level", level);
            optionalAttributes.put("score", score);
            postCustomEventWithAttributes("GamingScorecardView", optionalAttributes);
        }
        public static void postHelpViewed(String helpTopicId,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("helpTopicId", helpTopicId);
            postCustomEventWithAttributes("GamingHelpView", optionalAttributes);
        }
        public static void postTutorialViewed(String tutorialId,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("tutorialId", tutorialId);
            postCustomEventWithAttributes("GamingTutorialView", optionalAttributes);
        }
        /**
         * The friend-challenge, accepted and declined helpers only forward the map, so null is
         * accepted.
         */
        public static void postFriendChallenged(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("GamingFriendChallenge", optionalAttributes);
        }
        public static void postChallengeAccepted(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("GamingChallengeAccepted", optionalAttributes);
        }
        public static void postChallengeDeclined(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("GamingChallengeDeclined", optionalAttributes);
        }
        public static void postGameStart(String level,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("level", level);

            postCustomEventWithAttributes("GamingStart", optionalAttributes);
        }
        /**
         * levelsPlayed and levelsWon are Strings, stored unchanged without any comparison between
         * them.
         */
        public static void postGameEnd(String levelsPlayed,String levelsWon, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("levelsPlayed", levelsPlayed);
            optionalAttributes.put("levelsWon", levelsWon);

            postCustomEventWithAttributes("GamingEnd", optionalAttributes);
        }
    }
    public static class PyzeWeatherAndForecast {
        /**
         * weatherType and days are ints sent as decimal text under wtype and nDays, so type 2 for
         * 5 days gives "2" and "5".
         */
        public static void postWeatherRequestedForType(int weatherType,int days,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("wtype", String.valueOf(weatherType));
            optionalAttributes.put("nDays", String.valueOf(days));
            postCustomEventWithAttributes("WeatherReqType", optionalAttributes);
        }

        /**
         * Shares the WeatherReqType event name with the typed request above. The two are told
         * apart only by which keys are present; the longs are sent as decimal text under
         * startInterval and endInterval.
         */
        public static void postWeatherHistoricalRequest(long startInterval, long endInterval, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("startInterval", String.valueOf(startInterval));
            optionalAttributes.put("endInterval", String.valueOf(endInterval));
            postCustomEventWithAttributes("WeatherReqType", optionalAttributes);
        }
        /**
         * location must be non-null. Its latitude and longitude fields are converted with
         * String.valueOf and stored under lat and long.
         */
        public static void postWeatherStationsRequestWithClusterData(String clusterData, PyzeGeoPoint location, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("clusterData", clusterData);
            optionalAttributes.put("lat", String.valueOf(location.mLatitude));
            optionalAttributes.put("long", String.valueOf(location.mLongitude));
            postCustomEventWithAttributes("WeatherStationReqType", optionalAttributes);
        }
        public static void postWeatherMapLayersRequested(String layerName, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("layerName", layerName);
            postCustomEventWithAttributes("WeatherMapLayer", optionalAttributes);
        }
        /**
         * Uses the same lat and long keys as the station request, so both events carry coordinates
         * in one format.
         */
        public static void postWeatherRequestForUVIndexAtPoint(PyzeGeoPoint location, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("lat", String.valueOf(location.mLatitude));
            optionalAttributes.put("long", String.valueOf(location.mLongitude));
            postCustomEventWithAttributes("WeatherUVIndex", optionalAttributes);
        }
        /**
         * The response echoes only wtype; the other response helpers below forward the map
         * unchanged and accept null.
         */
        public static void postWeatherResponseForType(int weatherType,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("wtype", String.valueOf(weatherType));
            postCustomEventWithAttributes("WeatherResponseForType", optionalAttributes);
        }
        public static void postWeatherResponseForHistoricalData(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("WeatherResponseForHistorical", optionalAttributes);
        }
        public static void postWeatherStationResponseData(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("WeatherStationResponse", optionalAttributes);
        }
        public static void postWeatherMapLayersResponse(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("WeatherMapLayersResponse", optionalAttributes);
        }
        public static void postWeatherResponseForUVIndex(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("WeatherResponseForUVIndex", optionalAttributes);
        }
        public static void postForecastRequestForKeywords(String keywords,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("keywords", keywords);
            postCustomEventWithAttributes("ForecastRequest", optionalAttributes);
        }
        public static void postForecastResponseForKeywords(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ForecastResponse", optionalAttributes);
        }
        /**
         * days goes under nDays, the same key the typed weather request uses.
         */
        public static void postForecastFetch(int days,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("nDays", String.valueOf(days));
            postCustomEventWithAttributes("ForecastFetch", optionalAttributes);
        }
        public static void postForecastFetchResponse(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("ForecastFetchResponse", optionalAttributes);
        }
    }

    /**
     * Unlike every other nested class, these methods do not produce a custom event: nothing is
     * appended to eventflow, and the data is saved as traits properties.
     */
    public static class PyzeExplicitActivation {
        public static void post(HashMap<String, Object> optionalTraitsData){
            // The caller's map is only read on this path, so it keeps its entries after the call.
            sendExplicitActivationsViaTraits(optionalTraitsData);
        }
        public static void post(){
            // Sends a traits payload whose properties hold only the explicitActivation flag.
            sendExplicitActivationsViaTraits(null);
        }
    }

    public static class PyzeSMS {
        /**
         * Posts the phone number registered for SMS.
         */
        public static void registerDevice(String phoneNumber, String countryCodeKey, HashMap<String, Object> optionalAttributes) {
            // The event name is also written into the attributes under the key event, so it
            // appears both at the top level and inside attributes. Any caller entry with that key
            // is overwritten.
            optionalAttributes.put("event", "PyzeSMSRegister");
            optionalAttributes.put("phoneNumber", phoneNumber);
            optionalAttributes.put("countryCode", countryCodeKey);
            PyzeEvents.postCustomEventWithAttributes("PyzeSMSRegister", optionalAttributes);
        }

        public static void sendVerification(String phoneNumber, String countryCodeKey, String verifyKey, HashMap<String, Object> optionalAttributes) {
            // Adds the verification code to the same phone and country keys used for registration,
            // under verificationCode.
            optionalAttributes.put("event", "PyzeSMSVerification");
            optionalAttributes.put("phoneNumber", phoneNumber);
            optionalAttributes.put("countryCode", countryCodeKey);
            optionalAttributes.put("verificationCode", verifyKey);
            PyzeEvents.postCustomEventWithAttributes("PyzeSMSVerification", optionalAttributes);
        }

        /**
         * Unsubscribing writes the same three keys as registration, with its own event name in
         * both places.
         */
        public static void unsubscribeDevice(String phoneNumber, String countryCodeKey, HashMap<String, Object> optionalAttributes) {
            optionalAttributes.put("event", "PyzeSMSUnSubscribe");
            optionalAttributes.put("phoneNumber", phoneNumber);
            optionalAttributes.put("countryCode", countryCodeKey);
            PyzeEvents.postCustomEventWithAttributes("PyzeSMSUnSubscribe", optionalAttributes);
        }
    }
    public static class PyzeSupport {
        /**
         * Pure forwarder; the remaining methods in this class put at least one key and need a
         * non-null map.
         */
        public static void postRequestedPhonecallback(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("SupportRequestedPhoneCallback", optionalAttributes);
        }
        public static void postLiveChatStartedWithTopic(String topic,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("topic", topic);
            postCustomEventWithAttributes("SupportLiveChatStarted", optionalAttributes);
        }
        public static void postLiveChatEndedWithTopic(String topic,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("topic", topic);
            // The ended event is named LiveChatEnded, without the Support prefix that its start
            // counterpart carries.
            postCustomEventWithAttributes("LiveChatEnded", optionalAttributes);
        }
        /**
         * Takes itemId before topic, the reverse of the order in the commerce support ticket
         * helper, although both store itemID and topic.
         */
        public static void postTicketCreated(String itemId,String topic,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("itemID", itemId);
            optionalAttributes.put("topic", topic);
            postCustomEventWithAttributes("SupportTicketCreated", optionalAttributes);
        }
        public static void postFeedbackReceived(String feedback,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("feedback", feedback);
            postCustomEventWithAttributes("SupportFeedbackReceived", optionalAttributes);
        }
        public static void postQualityOfServiceRated(String comment,String rating,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("comment", comment);
            optionalAttributes.put("rating", rating);
            postCustomEventWithAttributes("SupportQualityOfService", optionalAttributes);
        }
    }
    public static class PyzeDrone{
        public static void postPreflightCheckCompleted(String overallStaus,String storageStatus,int droneBatteryChargePercent,int deviceBatteryChargePercent,String calibrationStatus,String gpsStatus, HashMap<String, Object> optionalAttributes){
            // The value of the parameter overallStaus is stored under the key overallStatus.
            optionalAttributes.put("overallStatus", overallStaus);
            optionalAttributes.put("storageStatus", storageStatus);
            // Both battery percentages are ints converted to decimal text, so 87 becomes "87"; no
            // range check is applied.
            optionalAttributes.put("droneBatteryChargePercent", String.valueOf(droneBatteryChargePercent));
            optionalAttributes.put("deviceBatteryChargePercent", String.valueOf(deviceBatteryChargePercent));
            optionalAttributes.put("calibrationStatus", calibrationStatus);
            optionalAttributes.put("gpsStatus", gpsStatus);

            postCustomEventWithAttributes("PreFlightCheckCompleted", optionalAttributes);
        }
        /**
         * All six status values are Strings passed through unchanged into keys named after the
         * parameters.
         */
        public static void postInflightCheckCompleted(String overallStatus,String rollStatus,String pitchStatus,String yawStatus,String throttleStatus,String trimmingSettings,HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("overallStatus", overallStatus);
            optionalAttributes.put("rollStatus", rollStatus);
            optionalAttributes.put("pitchStatus", pitchStatus);
            optionalAttributes.put("yawStatus", yawStatus);
            optionalAttributes.put("throttleStatus", throttleStatus);
            optionalAttributes.put("trimmingSettings", trimmingSettings);
            postCustomEventWithAttributes("InFlightCheckCompleted", optionalAttributes);
        }
        public static void postConnected(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("DroneConnected", optionalAttributes);
        }
        /**
         * The disconnect code is a String stored under code; connecting records nothing beyond the
         * caller's map.
         */
        public static void postDisconnected(String code, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("code", code);

            postCustomEventWithAttributes("DroneDisconnected", optionalAttributes);
        }
        public static void postAirborne(String status, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("status", status);
            postCustomEventWithAttributes("DroneAirborne", optionalAttributes);
        }
        public static void postLanded(String status, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("status", status);
            postCustomEventWithAttributes("DroneLanded", optionalAttributes);
        }
        /**
         * The five flight-path helpers each record uniqueFlightPathId and differ only by event
         * name.
         */
        public static void postFlightPathCreated(String uniqueFlightPathId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueFlightPathId", uniqueFlightPathId);
            postCustomEventWithAttributes("FlightPathCreated", optionalAttributes);
        }
        public static void postFlightPathUploaded(String uniqueFlightPathId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueFlightPathId", uniqueFlightPathId);
            postCustomEventWithAttributes("FlightPathUploaded", optionalAttributes);
        }
        public static void postFlightPathEdited(String uniqueFlightPathId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueFlightPathId", uniqueFlightPathId);
            postCustomEventWithAttributes("FlightPathEdited", optionalAttributes);
        }
        public static void postFlightPathDeleted(String uniqueFlightPathId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueFlightPathId", uniqueFlightPathId);
            postCustomEventWithAttributes("FlightPathDeleted", optionalAttributes);
        }
        public static void postFlightPathCompleted(String uniqueFlightPathId, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("uniqueFlightPathId", uniqueFlightPathId);
            postCustomEventWithAttributes("FlightPathCompleted", optionalAttributes);
        }
        public static void postFirstPersonViewEnabled(String status, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("status", status);
            postCustomEventWithAttributes("FirstPersonViewEnabled", optionalAttributes);
        }
        public static void postFirstPersonViewDisabled(String status, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("status", status);
            postCustomEventWithAttributes("FirstPersonViewDisabled", optionalAttributes);
        }
        public static void postStartedAerialVideo(String status, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("status", status);
            postCustomEventWithAttributes("StartedAerialVideo", optionalAttributes);
        }
        /**
         * Posts the same StartedAerialVideo event as the one-argument overload, adding the
         * identifier under the key videoIdentifer.
         */
        public static void postStartedAerialVideo(String status,String videoIdentifier, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("status", status);
            optionalAttributes.put("videoIdentifer", videoIdentifier);
            postCustomEventWithAttributes("StartedAerialVideo", optionalAttributes);
        }
        /**
         * secondsLength is a String and is stored unchanged.
         */
        public static void postStoppedAerialVideo(String status,String secondsLength, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("status", status);
            optionalAttributes.put("secondsLength", secondsLength);
            postCustomEventWithAttributes("StoppedAerialVideo", optionalAttributes);
        }
        public static void postTookAerialPicture(String status, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("status", status);
            postCustomEventWithAttributes("TookAerialPicture", optionalAttributes);
        }
        /**
         * interval is an int sent as text, next to a free-form intervalUnit; 10 with "s" gives
         * "10" and "s".
         */
        public static void postStartedAerialTimelapse(String status,int interval,String intervalUnit, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("status", status);
            optionalAttributes.put("interval", String.valueOf(interval));
            optionalAttributes.put("intervalUnit", intervalUnit);
            postCustomEventWithAttributes("StartedAerialTimelapse", optionalAttributes);
        }
        public static void postStoppedAerialTimelapse(String status, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("status", status);
            postCustomEventWithAttributes("StoppedAerialTimelapse", optionalAttributes);
        }
        public static void postRequestedReturnToBase(HashMap<String, Object> optionalAttributes){
            postCustomEventWithAttributes("RequestedReturnToBase", optionalAttributes);
        }
        /**
         * The four mode helpers share the FlyingMode event and differ only in the mode value. The
         * three presets store fixed names, and the custom helper stores its number as text, so 7
         * becomes "7".
         */
        public static void postSwitchedToHelicopterFlyingMode(HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("mode", "Helicopter");
            postCustomEventWithAttributes("FlyingMode", optionalAttributes);
        }
        public static void postSwitchedToAttitudeFlyingMode(HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("mode", "Attitude");
            postCustomEventWithAttributes("FlyingMode", optionalAttributes);
        }
        public static void postSwitchedToGPSHoldFlyingMode(HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("mode", "GPSHold");
            postCustomEventWithAttributes("FlyingMode", optionalAttributes);
        }
        public static void postSwitchedToCustomFlyingMode(int mode, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("mode", String.valueOf(mode));
            postCustomEventWithAttributes("FlyingMode", optionalAttributes);
        }
        /**
         * Altitude, auto-return seconds and the low-memory threshold are ints converted to decimal
         * text under keys named after the parameters.
         */
        public static void postSetMaxAltitude(int altitudeInMeters, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("altitudeInMeters", String.valueOf(altitudeInMeters));
            postCustomEventWithAttributes("SetMaxAltitude", optionalAttributes);
        }
        public static void postSetAutoReturnInSeconds(int seconds, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("seconds", String.valueOf(seconds));
            postCustomEventWithAttributes("SetAutoReturnInSeconds", optionalAttributes);
        }
        public static void postSetAutoReturnWhenLowMemory(int memoryLeftInKilobytes, HashMap<String, Object> optionalAttributes){
            optionalAttributes.put("memoryLeftInKilobytes", String.valueOf(memoryLeftInKilobytes));
            postCustomEventWithAttributes("AutoReturnLowMemory", optionalAttributes);
        }
        public static void postSetAutoReturnWhenLowBattery(int batteryLevelPercent, HashMap<String, Object> optionalAttributes){
            // The battery threshold is stored under the key batterylevelPercent, with a lowercase
            // l in level.
            optionalAttributes.put("batterylevelPercent", String.valueOf(batteryLevelPercent));
            postCustomEventWithAttributes("AutoReturnLowBattery", optionalAttributes);
        }
    }

    /** Private method **/
    private static void sendExplicitActivationsViaTraits(HashMap<String, Object> optionalTraitsData){
        // Copies the optional map into a properties object, forces explicitActivation to "1",
        // attaches properties to the traits JSON and saves it with PyzePost under the tag "t". The
        // traits model comes from TraitsModel.getInstance with PyzeManager's context.
        TraitsModel model = TraitsModel.getInstance(PyzeManager.getContext());
        JSONObject properties = new JSONObject();
        // Null and empty maps both skip the copy, so properties stays empty until the flag is
        // added.
        if (optionalTraitsData == null || optionalTraitsData.isEmpty()) {
            //do nothing
        } else {
            // This loop never removes entries, so unlike the event path the caller's map is left
            // intact.
            Iterator<Map.Entry<String, Object>> iterator = optionalTraitsData.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                String key = next.getKey();
                Object value = next.getValue();
                // Each entry is put separately, so a value JSONObject rejects, such as a
                // non-finite double, is skipped with a printed stack trace while the other entries
                // are kept.
                try {
                    properties.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            Log.d("sendExplicitActivationsViaTraits: success");
            // Written after the copy, so a caller key named explicitActivation is overwritten with
            // "1".
            properties.put("explicitActivation", "1");
            // JSONObject.put returns the object it was called on, so the saved value is the traits
            // JSON itself with a properties member added. A JSONException in this block skips the
            // save and is only printed.
            PyzePost.save(PyzeManager.getContext(), "t", model.toJson(PyzeManager.getContext()).put("properties", properties), null, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Used for custom events. If you don't need to attach extra atttributes, you can pass an empty hashmap.
     * If you don't need to attach extra attributes, you can pass null.
     */
    public static void postCustomEventWithAttributes(String event,
                                                     HashMap<String, Object> eventAttributes) {
        // Rejects null, empty and whitespace-only names with IllegalArgumentException before
        // anything is built or saved; for example, "  " trims to length 0 and throws.
        if (event == null || event.trim().length() == 0) throw new IllegalArgumentException("event cannot be null or empty");

        // Initialised before the try so that, if building the common JSON throws, an empty object
        // still exists for the save below.
        JSONObject customEvent = new JSONObject();

        try {
            // The common fields come from CommonModel for the type "event", built with
            // PyzeManager's context, and this result replaces the empty object created above.
            customEvent = CommonModel.getInstanceForType(PyzeManager.getContext(), "event").toJson(PyzeManager.getContext());
            // put replaces any existing event key in the common JSON, so the given name is the one
            // saved.
            customEvent.put("event", event);

            // Stays null when no map is passed, and putting null removes the attributes key
            // instead of writing an empty object. An empty map gives an empty attributes object
            // instead.
            JSONObject attributes = null;

            if (eventAttributes != null) {
                attributes = new JSONObject();

                // entries are moved out of the caller's map into the event payload
                for (Iterator<Map.Entry<String, Object>> iterator = eventAttributes.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<String, Object> next = iterator.next();
                    // A value JSONObject rejects, such as NaN, throws here and ends the copy. The
                    // event is still saved with its common fields and name but without attributes.
                    // Entries already copied are gone from the caller's map, while the failing and
                    // later ones remain.
                    attributes.put(next.getKey().toString(), next.getValue());
                    // Removing through the iterator avoids ConcurrentModificationException. As a
                    // result the caller's map is empty afterwards, so reusing it for another event
                    // starts from nothing.
                    iterator.remove();
                }
            }
            // Placed after the loop, so attributes appear in the payload only once every entry has
            // been copied.
            customEvent.put("attributes", attributes);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when building the JSON failed, so whatever was assembled, possibly an empty
        // object, is saved under the tag "e".
        PyzePost.save(PyzeManager.getContext(), "e", customEvent, null, false);

        // Recorded after the save call whether or not attribute building succeeded. Only the
        // validated event name is used.
        saveEventFlow(event);
    }

    /**
     * Appends a marker for the event name to the eventflow preference string. For example, an
     * empty store plus "Login" gives "$$Login~~0", and a later "Buy" makes it
     * "$$Login~~0$$Buy~~0".
     */
    private static void saveEventFlow(String cardName){
        // Without a context there are no preferences to read, so the flow is not recorded and no
        // error is raised.
        if(PyzeManager.getContext() != null){
            String eventFlowString = PyzeManager.getPyzePreferences(PyzeManager.getContext()).getString("eventflow", "");
            String event = "$$" + cardName + "~~0";
            // TextUtils.isEmpty also treats null as empty. Plain concatenation onto a null string
            // would have produced the text "null" in front of the marker.
            if (!TextUtils.isEmpty(eventFlowString)) { eventFlowString += event; }
            else eventFlowString = event;

            // commit writes synchronously on the calling thread and returns whether the write
            // succeeded; that result is not checked here.
            PyzeManager.getPyzePreferences(PyzeManager.getContext()).edit().putString("eventflow", eventFlowString).commit();
        }
    }
}
