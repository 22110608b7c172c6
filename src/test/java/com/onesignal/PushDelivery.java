package com.onesignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for push delivery, which doesn't exist here: builds, with OneSignal's own code, the
 * notification it would make of a payload and hands it to the handlers the app registered.
 */
public class PushDelivery {

    private static JSONObject payload(JSONObject additionalData) throws JSONException {
        // "custom" holds JSON as a string, not a nested object.
        return new JSONObject().put("alert", "Ecosegundos")
                .put("custom", new JSONObject().put("i", "test-notification").put("a", additionalData).toString());
    }

    public static void receive(JSONObject additionalData) throws JSONException {
        OneSignal.handleNotificationReceived(new JSONArray().put(payload(additionalData)), true, false);
    }

    /** A tap on the notification, or on its button actionId when that is not null. */
    public static void open(JSONObject additionalData, String actionId) throws JSONException {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = NotificationBundleProcessor.OSNotificationPayloadFrom(payload(additionalData));
        result.action = new OSNotificationAction();
        result.action.actionID = actionId;
        // A null actionId is a plain tap (Opened); any other value is a button (ActionTaken).
        result.action.type = actionId == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken;
        // Calls the app's opened handler directly, so the app must have registered one first.
        OneSignal.mInitBuilder.mNotificationOpenedHandler.notificationOpened(result);
    }
}
