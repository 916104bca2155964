/*
 * Gives the SDK tests one backend store and reads the analytics records it keeps by position.
 * mark() takes the row count, records() reads only the rows after it, and await() loops the looper
 * through settle() until a matching row shows up. freshProcess() belongs at the start of each
 * test. start() comes after it when a test needs an initialised SDK.
 */
package com.valravik.android;

import android.app.Application;

import com.google.gson.JsonObject;
import com.jaltaTix.CustomerAppRule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import backend.Store;

/**
 * Shared setup of the SDK tests (analytics, payment, recording): the backend stand-in, the analytics records it
 * keeps (table pyze_records: class, data) and waiting for the looper and the SDKs' background work.
 */
public final class SdkKit {

    private SdkKit() {
    }

    public static Store store() {
        return CustomerAppRule.backend();
    }

    /** The number of analytics records kept so far: a mark for records(since, cls). */
    public static int mark() {
        // The mark is a row position, so it stays valid only while rows of pyze_records are
        // appended and none are removed.
        return store().rows("pyze_records", row -> true).size();
    }

    /** The data of the analytics records of a class ("i", "e" ...) kept since a mark. */
    public static List<JsonObject> records(int since, String cls) {
        List<JsonObject> all = store().rows("pyze_records", row -> true), out = new ArrayList<>();
        for (int i = since; i < all.size(); i++) {
            // Each row keeps its class and its data object apart; only the data is returned, in
            // row order.
            if (all.get(i).get("class").getAsString().equals(cls)) out.add(all.get(i).getAsJsonObject("data"));
        }
        return out;
    }

    /** The records of a class since a mark whose field (in the record or its properties/attributes) has the value. */
    public static List<JsonObject> records(int since, String cls, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject data : records(since, cls)) {
            // text gives "" for a missing field, so an absent field never matches a non-empty
            // value; a null value throws here.
            if (value.equals(text(data, field))) out.add(data);
        }
        return out;
    }

    /** A field of a record, looked up in the record, then its properties, then its attributes ("" when absent). */
    public static String text(JsonObject data, String field) {
        // The record itself is searched first, so a field there hides one of the same name in
        // properties or attributes; a properties or attributes member that is not an object makes
        // Gson's cast throw.
        for (JsonObject o : new JsonObject[]{data, data.getAsJsonObject("properties"), data.getAsJsonObject("attributes")}) {
            if (o != null && o.has(field) && !o.get(field).isJsonNull()) return o.get(field).getAsString();
        }
        return "";
    }

    /** Waits until a record of the class with the field's value is kept since the mark, and gives it. */
    public static JsonObject await(int since, String cls, String field, String value) {
        // The match is looked up again after the wait, so running out of rounds shows up as the
        // AssertionError below, listing every record of the class.
        settle(40, () -> !records(since, cls, field, value).isEmpty());
        List<JsonObject> found = records(since, cls, field, value);
        if (found.isEmpty()) throw new AssertionError("no '" + cls + "' record with " + field + "=" + value + " in " + records(since, cls));
        // Rows are in order, so the last match is the newest.
        return found.get(found.size() - 1);
    }

    /**
     * Starts each test as a new process would: the SDKs keep their state in statics (upload tasks counted as
     * running, a sync in progress, initialised, the lifecycle tracker of the previous Application), which Robolectric
     * carries from one test's Application to the next (with their cached preferences) while the tasks that would clear them died with its looper.
     */
    public static void freshProcess() {
        PyzeManager.sIsPyzeInitialized = false;
        // Registering null drops the push listener a previous test registered.
        com.valravik.android.push.PushManager.registerForPushNotification(null);
        setStatic(PyzeManager.class, "pyzePreferences", null);
        setStatic(com.valravik.android.inapp.PyzeInAppMessagesManager.class, "sMessageList", new ArrayList<>());
        setStatic(com.valravik.android.service.client.SerialTaskExecutor.class, "taskRunningCount", 0);
        setStatic(com.valravik.android.db.PyzeStorageEntity.class, "sIsSyncInProgress", false);
        setStatic(com.uxcam.lifecycle.ActivityLifecycleTracker.class, "instance", null);
    }

    private static void setStatic(Class<?> cls, String field, Object value) {
        try {
            java.lang.reflect.Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            // A null target sets the static field. A value of the wrong type throws
            // IllegalArgumentException, which the catch does not take. A misspelled name is
            // wrapped in IllegalStateException.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Initialises analytics as the admin screens do (Pyze.initialize(getApplication())) and waits until the install is kept. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // The mark comes before initialize so the install record this call produces is counted.
        int since = mark();
        Pyze.initialize(app);
        await(since, "i", "event", "Application Installed");
        // The install record alone is not enough: the initialised flag must also be set and an s
        // record with newState l kept.
        settle(40, () -> PyzeManager.sIsPyzeInitialized && !records(since, "s", "newState", "l").isEmpty());
        return app;
    }

    public static void settle(int rounds, BooleanSupplier done) {
        // rounds caps the wait; done ends it early.
        CustomerAppRule.settle(rounds, done);
    }
}
