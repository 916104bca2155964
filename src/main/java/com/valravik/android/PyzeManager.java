/*
 * Tracks how an app is used and posts the results through PyzePost as payloads of kinds "i", "t"
 * and "s". Almost all state lives in static fields and in the "pyze" SharedPreferences. A host
 * must first call initialize or initializeEvents, which stores the Application, saves the app key
 * and runs the instance initialize; the other static methods reach the context through getContext
 * and depend on that call. Initialization sends install or version traits and last-seen markers,
 * counts launches and launch days, and registers lifecycle, component and network callbacks.
 * logStateTransition times screens between "onResume" and "onPause" and flushes the gathered flows
 * on "b". Usage milestones are stored as boolean preferences, so each milestone trait is added to
 * a payload at most once.
 */
package com.valravik.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valravik.android.collections.DeviceLocation;
import com.valravik.android.constants.Constants;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.events.dto.CommonModel;
import com.valravik.android.events.dto.InstallModel;
import com.valravik.android.events.dto.TraitsModel;
import com.valravik.android.inapp.PyzeInAppMessagesManager;
import com.valravik.android.inapp.common.Utility;
import com.valravik.android.inapp.dto.CustomMessage;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.templates.ui.InAppNotificationTemplateDialogFragment;
import com.valravik.android.log.PyzeActivityLog;
import com.valravik.android.log.PyzeAppBackgroundLog;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;
import com.valravik.android.utils.PlatformDependentUtils;
import com.valravik.android.utils.PyzeNetworkListner;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PyzeManager implements PyzeNetworkListner.PyzeNetworkStatus {

	/**
	 * Holds a token handed over before setup; initialize passes a non-null value to
	 * sendFCMRegisteration and then sets it to null, so the token is sent only once.
	 */
	public static String fcmToken;
	/**
	 * Set to true by logStateTransition on "onPause" and back to false on the next "onResume".
	 */
	public static boolean isAppPausedFlag = false;

	//Helper Vars to deal with changing PAK
	private static String oldPAK = "";
	/**
	 * Set to true by checkForPakChangeAndUpdate when the key saved by an earlier run differs from
	 * the key in use now.
	 */
	private static boolean flagOldPyzeKey = false;
	/**
	 * Set by initializeEvents and initialize. getContext returns null until then, and the public
	 * entry points check for that null.
	 */
	private static Application application;
	private static PyzeActivityLog pyzeActivityLifecycleLogger;
	private static PyzeAppBackgroundLog pyzeBackgroundLogger;
	/**
	 * Resume times in milliseconds, keyed by screen name plus the Context hash code, so two live
	 * instances of one screen are timed separately. The map is reset to null after a pause longer
	 * than a minute and on the "b" state.
	 */
	private static HashMap<String, Double> screens;
	/**
	 * Cached by getPyzePreferences on first use. clearDataForOldPyzeAppKey empties the file's
	 * contents but keeps this instance.
	 */
	private static SharedPreferences pyzePreferences;
	/**
	 * Wall-clock milliseconds of the latest pause and resume. They are zero until the first pause,
	 * which stops the first resume from counting as a return after a long gap.
	 */
	private static double timeAtOnPause, timeAtOnResume;
	/**
	 * Set when the install post in firstLaunch succeeds, or at once on later launches, and cleared
	 * when the app key changes. While it is false, displayNotification queues its request instead
	 * of showing it.
	 */
	public static boolean sIsPyzeInitialized = false;
	/**
	 * The all-zero value means nothing has been loaded yet. It makes sentAllLastSeenYet read the
	 * "alastSeen" preference, and it makes sendLastSeenHelper see every field as changed.
	 */
	private static String aLastSeen = "0-0-0-0-0-0"; // GMT HOUR-DAY-MONTH-YEAR-WEEKNUMBER-QUARTER
	/**
	 * Written by sendLastSeenHelper as year-month-day-hour with no zero padding, so 9 in the
	 * morning appears as a trailing "-9".
	 */
	private static String localHourActive = "0-0-0-0"; // Local Time YEAR-MONTH-DAY-HOUR
	private static DeviceLocation deviceLocation;
	/**
	 * Seconds of screen time summed from onPause events since the last "b" state.
	 * sendActivationTraits adds it to today's total and to the all-time total, then sets it back
	 * to zero.
	 */
	private static double totalAggregateScreenFlowTime = 0;
	/**
	 * Filled by the advertising id callback in sendDeviceTraits and copied into the traits model
	 * before the traits are saved.
	 */
	private static String advertisingId;
	private static int numLaunches=0;
	/**
	 * Together with the next three fields, holds the single in-app request made before setup
	 * finishes. A later early request overwrites an earlier one.
	 */
	private static Activity inAppMessageContext;
	private static InAppNotificationTemplateDialogFragment.OnButtonClickListener inAppMessageListener;
	private static CustomMessage inAppMessageCustomMessage;
	private static Constants.PyzeInAppMessageType inAppMessageType;
	/**
	 * Listener from the latest displayNotification call that got past the initialization check;
	 * onInAppButtonClicked forwards clicks to it.
	 */
	private static InAppNotificationTemplateDialogFragment.OnButtonClickListener sListener;


	public static String copyright() {
		Log.i(Constants.COPYRIGHT_MSG);
		return Constants.COPYRIGHT_MSG;
	}

	public static SharedPreferences getPyzePreferences(Context context) {
		// A null context falls back to the application context. Once the preferences are cached,
		// the context argument no longer affects the result.
		if (context == null) {
			context = getContext();
		}
		if (pyzePreferences == null) {
			// Mode 0 is Context.MODE_PRIVATE, so the "pyze" file is private to this app.
			pyzePreferences = context.getSharedPreferences("pyze", 0);

		}
		return pyzePreferences;
	}

	public static void initializeEvents(Application application) {

		// Stored before the check because shouldInitializePyze reads preferences through
		// getContext.
		PyzeManager.application = application;
		// Initializes whenever sIsPyzeInitialized is still false, using the log level currently
		// set in Log.
		if (shouldInitializePyze()) {
			initialize(application, Log.getCurrentLogLevel());
		}

	}

	public static void initialize(final Application application, String logLevel) {
		// Reads the app key from the manifest and delegates to the three-argument form.
		initialize(application, logLevel,
				PyzeMetrics.getPyzeAppKeyFromManifest(application));
	}

	public static void initialize(final Application application, String logLevel, String pyzeAppKey) {
		PyzeManager.application = application;
		// Captures the key saved by an earlier run before the new one overwrites it, so
		// checkForPakChangeAndUpdate can tell whether the key changed. An empty result counts as
		// having no earlier key.
		oldPAK = PyzeMetrics.getPyzeAppKey(application);
		PyzeMetrics.savePyzeAppKey(application, pyzeAppKey);
		// Logging is configured before the instance initialize runs, so that method's messages
		// follow the requested level.
		enableLogs(logLevel);

		try {
			// A missing INTERNET or ACCESS_NETWORK_STATE permission arrives here as a
			// PyzeException. It is only printed, so the host app keeps running without the later
			// steps.
			new PyzeManager().initialize();
		} catch (PyzeException e) {
			e.printStackTrace();
		}
	}

	private static boolean shouldInitializePyze() {
		String savedKey = getPyzePreferences(getContext()).getString("pyzeAppKey", "");
		String pyzeAppKey = PyzeMetrics.getPyzeAppKey(getContext());
		// The result depends only on sIsPyzeInitialized: it is true while that flag is false.
		if (!sIsPyzeInitialized) {
			return true;
		}
		return false;

	}


	public static void sendFCMRegisteration(final String fcmToken) {

		try {

			TraitsModel traitsModel = TraitsModel.getInstance(getContext());
			JSONObject properties = new JSONObject();
			String fcmTokenJSONObject = null;

			// Runs before the token check and fills properties with any changed hourly, daily,
			// weekly, monthly and quarterly markers. It also advances aLastSeen and its
			// preferences even when the token is empty and nothing is posted.
			sendLastSeenHelper(getContext(), properties);

			if (!TextUtils.isEmpty(fcmToken)) {

				fcmTokenJSONObject = PyzeMetrics.getJSONObject(fcmToken);
				properties.put("registrationToken", fcmTokenJSONObject);

				// Sent as a "t" traits payload whose properties carry the token alongside the
				// activity markers gathered above.
				PyzePost.save(getContext(), "t", traitsModel.toJson(getContext()).put("properties", properties),
						new PyzePost.PyzePyzeServiceResponseListener() {

							@Override
							public void handleResponse(PyzeRestAPIResponse response) {
								if (response == null || response.isFailed()) {

									Log.e("Some problem occured. Please follow the setup instructions.");

								} else {

									// A successful traits post stamps "t-msSince1970". initialize
									// reads that stamp through daysSinceCalled(1, "t", ...) to
									// hold the traits resend back to at most once a day.
									getPyzePreferences(getContext()).edit().putLong("t-msSince1970",
											System.currentTimeMillis()).apply();
									if (response.getStatusCode() > 0) {
										Log.d("gcmRegisteration Saved. status code:" + response.getStatusCode());
									}
								}
							}

						}, false);

			}

		} catch (JSONException e) {

			Log.e("Error while saving device traits", e);
		}
	}

	/**
	 * This function is automatically invoked from initialize() function to capture app key and other meta-data.
	 * @throws PyzeException
	 */

	public void initialize() throws PyzeException {

		// Checked first, so nothing is written or posted when the app has no internet permission.
		if (getContext().getPackageManager().checkPermission(android.Manifest.permission.INTERNET, getContext().getPackageName()) == PackageManager.PERMISSION_DENIED) {
			throw new PyzeException(1001, "Add android.permission.INTERNET permission in your app's manifest file");
		}

		int sdkVersion;

		try {
			// A version that does not parse gives -1, which later skips registration of the
			// lifecycle callbacks.
			sdkVersion = PyzeMetrics.getOSVersionSDK();
		} catch (NumberFormatException e) {
			sdkVersion = -1;
		}

		// The "installed" flag is missing on a fresh install, and also after
		// clearDataForOldPyzeAppKey has emptied the preferences.
		if (!getPyzePreferences(getContext()).getBoolean("installed", false)) {
			// On the first launch sIsPyzeInitialized stays false until the install post succeeds,
			// so displayNotification requests are queued until then.
			firstLaunch(getContext());
			sendDeviceTraits();
			sendIfNotSentYet(getContext());

		} else {
			// Set before the key check, which sets it back to false when the key has changed.
			sIsPyzeInitialized = true;
			checkForPakChangeAndUpdate();
			sendIfNotSentYet(getContext());
			checkVersions(getContext());
			//Logging L (launch).
			logStateFromAspect("l");
			// Traits are sent again when the last successful "t" post was at least a day ago, or
			// when no post was ever recorded.
			if (daysSinceCalled(1, "t", getContext())) {
				sendDeviceTraits();
			}
		}

		PyzeStorageEntity.syncCachedDataWithServer(getContext());

		// Registration needs SDK level 14 or higher, the level where
		// Application.registerActivityLifecycleCallbacks exists.
		if (sdkVersion > 13) {
			pyzeActivityLifecycleLogger = new PyzeActivityLog(getContext());
			application.registerActivityLifecycleCallbacks(pyzeActivityLifecycleLogger);
			pyzeBackgroundLogger = new PyzeAppBackgroundLog();
			application.registerComponentCallbacks(pyzeBackgroundLogger);
		} else {
			Log.d("Unable to register activity callbacks");
		}

		// Both run on every initialize: the launch counter here, and the unique-day check on a
		// background thread.
		sendLaunchActivation(getContext());
		multiDayActivation(getContext());

		//Checking for Network access permission.
		if (getContext().getPackageManager().checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, getContext().getPackageName()) == PackageManager.PERMISSION_DENIED) {
			// This check runs after the launch traits have been sent, so a missing permission
			// stops only the network listener and the pending token send.
			throw new PyzeException(1003, "Add android.permission.ACCESS_NETWORK_STATE permission in your app's manifest file");
		}

		//Listens to the change in network and syncs the data with server when network would be available.
		PyzeNetworkListner.RegisterPyzeNetworkListner(application, this);

		// A token stored in the static field before setup is sent here once and then dropped.
		if (fcmToken != null) {
			sendFCMRegisteration(fcmToken);
			fcmToken = null;
		}

		Log.i("Pyze SDK initialized.");
	}

	private void sendDeviceTraits() {
		// Traits are saved only from inside the callback, after the advertising id is known; when
		// the callback fires depends on PlatformDependentUtils.
		PlatformDependentUtils.getAdvertisingId(getContext(), new PlatformDependentUtils.AdvertisingIdCallback() {
			@Override
			public void onAdvertisingIdReceived(String id) {
				advertisingId = id;
				TraitsModel.getInstance(getContext()).contextModel.device.advertisingId = advertisingId;
				saveDeviceTraits(getContext());
			}
		});
	}

	private void checkForPakChangeAndUpdate() {
		String pyzeAppKey = PyzeMetrics.getPyzeAppKey(getContext());
		// An empty oldPAK, meaning no earlier key, never counts as a change. The current key is
		// trimmed before the comparison; oldPAK is not.
		if (!oldPAK.isEmpty() && !oldPAK.equals(pyzeAppKey.trim())) {
			flagOldPyzeKey = true;
			sIsPyzeInitialized = false;
			// The order matters. Preferences are emptied first, then the key is saved again, then
			// the install and traits are replayed under the new key with the old key attached.
			clearDataForOldPyzeAppKey();
			PyzeMetrics.savePyzeAppKey(getContext(), pyzeAppKey);
			sendDataForNewPyzeAppKey(oldPAK);
		}
	}

	//Call After flagOldPyzeKey has been set to true;
	private void clearDataForOldPyzeAppKey() {
		// Empties every "pyze" preference, including "installed", launch counts, usage totals and
		// milestone flags, so the new key starts out like a fresh install.
		getPyzePreferences(getContext()).edit().clear().apply();
		aLastSeen = "0-0-0-0-0-0";
		localHourActive = "0-0-0-0";
		timeAtOnPause = 0;
		timeAtOnResume = 0;
		totalAggregateScreenFlowTime = 0;
		numLaunches = 0;
	}

	/**
	 * This function checks for app and os version changes and saves them if found.
	 *
	 * @param context
	 */
	public static void checkVersions(Context context) {

		// Collects only the fields that changed: "rv" for the build code, "av" for the version
		// name and "ov" for the OS. traitsModel stays null when nothing changed, and that skips
		// the post.
		JSONObject properties = new JSONObject();

		try {
			TraitsModel traitsModel = null;

			// A default of 0 means no value is stored. firstLaunch stores all three baselines, so
			// the next launch finds no change unless the versions really moved.
			int lastAppVersionCodeInt = getPyzePreferences(context).getInt("appBuildVersionCode", 0);
			int currentAppVersionCodeInt = PyzeMetrics.getAppBuildVersionCode(context);

			// Each stored value is updated right away, not in the response handler, so the next
			// launch compares against the new version whatever the post's outcome.
			if (lastAppVersionCodeInt != currentAppVersionCodeInt) {
				traitsModel = TraitsModel.getInstance(context);
				properties.put("rv", String.valueOf(PyzeMetrics.getAppBuildVersionCode(context)));
				getPyzePreferences(context).edit()
						.putInt("appBuildVersionCode", PyzeMetrics.getAppBuildVersionCode(context)).apply();

				HashMap<String, Object> map = new HashMap<>();
				map.put("oldVersion", String.valueOf(lastAppVersionCodeInt));
				map.put("newVersion", String.valueOf(currentAppVersionCodeInt));
				// A build-code change and an OS change also go out as custom events with the old
				// and new values; a version-name change does not.
				PyzeEvents.postCustomEventWithAttributes("Pyze.AppVersionChanged", map);
			}

			String lastAppRealVersion = getPyzePreferences(context).getString("appBuildVersionName", "");
			String currentAppVersion = PyzeMetrics.getAppBuildVersionName(context);

			if (!lastAppRealVersion.equals(currentAppVersion)) {
				if (traitsModel == null) {
					traitsModel = TraitsModel.getInstance(context);
				}
				properties.put("av", PyzeMetrics.getJSONObject(PyzeMetrics.getAppBuildVersionName(context)));
				getPyzePreferences(context).edit()
						.putString("appBuildVersionName", PyzeMetrics.getAppBuildVersionName(context)).apply();
			}

			int lastOsVersionInt = getPyzePreferences(context).getInt("osVersion", 0);
			int currentOsVersionInt = PyzeMetrics.getOSVersionSDK();
			if (lastOsVersionInt != currentOsVersionInt) {
				if (traitsModel == null) {
					traitsModel = TraitsModel.getInstance(context);
				}

				properties.put("ov", PyzeMetrics.getOSVersion());
				getPyzePreferences(context).edit().putInt("osVersion", PyzeMetrics.getOSVersionSDK()).apply();

				HashMap<String, Object> map = new HashMap<>();
				map.put("oldVersion", String.valueOf(lastOsVersionInt));
				map.put("newVersion", String.valueOf(currentOsVersionInt));
				PyzeEvents.postCustomEventWithAttributes("Pyze.OSVersionChanged", map);

			}

			// A single traits post carries every changed field.
			if (traitsModel != null) {
				PyzePost.save(context, "t", traitsModel.toJson(context).put("properties", properties),
						new PyzePost.PyzePyzeServiceResponseListener() {

							@Override
							public void handleResponse(PyzeRestAPIResponse response) {
								if (response == null || response.isFailed()) {

									Log.e("Some problem occured. Please follow the setup instructions.");

								} else {

									getPyzePreferences(getContext()).edit().putLong("t-msSince1970",
											System.currentTimeMillis()).apply();
									if (response.getStatusCode() > 0) {
										Log.d("Version Saved. status code:" + response.getStatusCode());
									}
								}
							}

						}, false);
			} else {
				Log.d("Version already synced");
			}
		} catch (Exception e) {

			Log.e("Error while saving device traits", e);
		}
	}

	/**
	 * This function is invoked when application is launched first time after installation.
	 *
	 * @param context
	 */
	public static void firstLaunch(Context context) {

		Log.d(" First Launch Called: " + context);

		JSONObject payload = PyzeStorageEntity.getAnyClassRelatedData(context, "i");

		try {
			payload = InstallModel.getInstance(context).toJson(context);
		} catch (JSONException e) {
			Log.e("Error while saving first install", e);
		}

		// The baselines are written before the install post, so checkVersions on the next launch
		// compares against the versions of this install.
		getPyzePreferences(getContext()).edit().putBoolean("installed", true).apply();
		getPyzePreferences(context).edit()
				.putInt("appBuildVersionCode", PyzeMetrics.getAppBuildVersionCode(context)).apply();
		getPyzePreferences(context).edit()
				.putString("appBuildVersionName", PyzeMetrics.getAppBuildVersionName(context)).apply();
		getPyzePreferences(context).edit().putInt("osVersion", PyzeMetrics.getOSVersionSDK()).apply();
		getPyzePreferences(context).edit().putString("pyzeVersion", "11").apply();

		// Posts the "i" payload. On success the SDK counts as initialized, the launch state is
		// logged and any queued in-app request is shown.
		PyzePost.save(context, "i", payload,
				new PyzePost.PyzePyzeServiceResponseListener() {

					@Override
					public void handleResponse(PyzeRestAPIResponse response) {
						if (response == null || response.isFailed()) {

							Log.e("Some problem occured. Please follow the setup instructions.");

						} else {

							if (response.getStatusCode() > 0) {
								Log.d("firstLaunch Saved. status code:" + response.getStatusCode());
							}

							sIsPyzeInitialized = true;

							logStateFromAspect("l");

							// Replays the request held by displayNotification. The four fields are
							// cleared afterwards even if the display throws, so the request is
							// tried only once.
							if (inAppMessageContext != null) {
								try {
									displayNotification(inAppMessageType, inAppMessageCustomMessage, inAppMessageContext, inAppMessageListener);
								} catch (PyzeException e) {
									e.printStackTrace();
								}
								inAppMessageContext = null;
								inAppMessageType = null;
								inAppMessageCustomMessage = null;
								inAppMessageListener = null;
							}

						}
					}

				}, false);
	}

	private static void saveDeviceTraits(final Context context) {
		JSONObject properties = new JSONObject();

		try {


			TraitsModel traitsModel = TraitsModel.getInstance(context);
			JSONObject payload = traitsModel.toJson(context);

			// The stored "fcmToken" preference is added only when it is non-empty after
			// PyzeMetrics.getJSONObject; otherwise the payload carries no properties.
			String fcmToken = PyzeMetrics.getJSONObject(getPyzePreferences(getContext()).getString("fcmToken", ""));

			if (!TextUtils.isEmpty(fcmToken)) {

				properties.put("registrationToken", fcmToken);

				payload.put("properties", properties);
			}
			PyzePost.save(context, "t", payload, new PyzePost.PyzePyzeServiceResponseListener() {

				@Override
				public void handleResponse(PyzeRestAPIResponse response) {

					if (response == null || response.isFailed()) {
						Log.e("Some problem occured. Please follow the setup instructions.");
					} else {

						getPyzePreferences(context).edit()
								.putLong("t-msSince1970", System.currentTimeMillis()).apply();
						if (response.getStatusCode() > 0) {
							Log.d("Traits Saved. status code:" + response.getStatusCode());
						}
					}
				}

			}, false);
		} catch (JSONException e) {

			Log.e("Error while saving device traits", e);
		}
	}


	public static void logStateTransition(String screenName, String newState, Context context) {
		// A screen-type model is filled with device state and posted as an "s" payload on every
		// call, whatever the state.
		CommonModel sCommonModel = CommonModel.getInstanceForType(context, Constants.SCREEN);

		try {

			// States are matched ignoring case. "onResume", "onPause", "b" and "l" each add their
			// own steps before the common fields.
			if ("onResume".equalsIgnoreCase(newState)) {
				timeAtOnResume = System.currentTimeMillis();
				isAppPausedFlag = false;

				// A return after more than 60000 ms away logs an "r" state and drops every pending
				// screen timing. Example: a pause at 1000000 and a resume at 1070000 is a 70000 ms
				// gap, so "r" is logged; a gap of 50000 would not log it.
				if (timeAtOnPause != 0 && (timeAtOnResume - timeAtOnPause) > 60000.0) {
					logStateFromAspect("r");
					screens = null;
				}

				if (screens == null) {
					screens = new HashMap<>();
				}

				// The Context hash keeps two instances with the same screen name apart. onPause
				// must build the same key to find this entry.
				String screenKey = screenName + context.hashCode();
				screens.put(screenKey, timeAtOnResume);
				PyzeStorageEntity.syncCachedDataWithServer(getContext());
			}

			if ("onPause".equalsIgnoreCase(newState)) {
				isAppPausedFlag = true;
				timeAtOnPause = System.currentTimeMillis();
				String screenKey = screenName + context.hashCode();
				// A pause with no matching resume entry adds no time but still removes the key.
				if (screens != null && !screens.isEmpty()) {

					Double screenProp = screens.get(screenKey);

					if (screenProp != null) {

						// Converts milliseconds to seconds: a resume at 5000 and a pause at 17500
						// give 12.5 seconds.
						double durationInSeconds = ((timeAtOnPause - screenProp) / 1000);

						// A duration longer than Constants.TWO_HOURS_IN_SECONDS is replaced by
						// Constants.FIVE_MIN_IN_SECONDS, so a screen left open for hours counts as
						// that fixed value.
						if (durationInSeconds > Constants.TWO_HOURS_IN_SECONDS) {
							durationInSeconds = Constants.FIVE_MIN_IN_SECONDS;
						}

						String secondsStr = PyzeMetrics.concatDigits(durationInSeconds, 1);
						String prevScreenFlow = getPyzePreferences(getContext()).getString("screenFlow", "");
						String separator = Constants.screenSeparator;
						String eqSeparator = Constants.screenAndSecondsSeparator;

						// Appends separator, name, eqSeparator and seconds to the stored flow, so
						// the flow starts with a separator after each flush.
						getPyzePreferences(getContext()).edit()
								.putString("screenFlow",
										prevScreenFlow + separator + screenName + eqSeparator + secondsStr).apply();

						// The same seconds also feed totalAggregateScreenFlowTime, which
						// sendActivationTraits reads on the next "b".
						totalAggregateScreenFlowTime += durationInSeconds;
						Log.d("totalAggregateScreenFlowTime " + totalAggregateScreenFlowTime);
					}
					screens.remove(screenKey);
				}
			}

			// Moves the screen, scene and event flows into this payload. Each preference is
			// cleared with commit, so the empty value is written before the method goes on.
			if ("b".equalsIgnoreCase(newState)) {

				String screenFlow = getPyzePreferences(getContext()).getString("screenFlow", "");

				if (!TextUtils.isEmpty(screenFlow)) {
					sCommonModel.getProperties().put("screenFlow",
							PyzeMetrics.getJSONObject(screenFlow));
					Log.d("ScreenFlow sent to server: " + screenFlow);
					getPyzePreferences(getContext()).edit().putString("screenFlow", "").commit();
				}

				String sceneFlow = getPyzePreferences(getContext()).getString("sceneFlow", "");

				if (!TextUtils.isEmpty(sceneFlow)) {
					sCommonModel.getProperties().put("sceneFlow",
							PyzeMetrics.getJSONObject(sceneFlow));
					Log.d("SceneFlow sent to server: " + sceneFlow);
					getPyzePreferences(getContext()).edit().putString("sceneFlow", "").commit();
				}

				String eventflow = getPyzePreferences(getContext()).getString("eventflow", "");
				if (!TextUtils.isEmpty(eventflow)) {
					sCommonModel.getProperties().put("eventFlow",
							PyzeMetrics.getJSONObject(eventflow));
					getPyzePreferences(getContext()).edit().putString("eventflow", "").commit();
					Log.d("Event flow saved.");
				}
				// Timings still open are dropped, and the activation milestones are checked
				// against the time gathered so far.
				screens = null;
				sendActivationTraits();
			}

			if ("l".equalsIgnoreCase(newState)) {
				// A launch state also records the milliseconds since boot and the uptime.
				sCommonModel.getProperties().put("elapsedRealTime",
						String.valueOf(SystemClock.elapsedRealtime()));
				sCommonModel.getProperties().put("upTime",
						String.valueOf(SystemClock.uptimeMillis()));

			}

			sCommonModel.getProperties().put("newState",
					PyzeMetrics.getJSONObject(newState));
			sCommonModel.getProperties().put("orientation",
					String.valueOf(PyzeMetrics.getOrientation(context)));

			sCommonModel.getProperties().put("brightness",
					PyzeMetrics.getBrightness(context));
			int batteryState = PyzeMetrics.getBatteryState(context);
			sCommonModel.getProperties().put("batteryState", String.valueOf(batteryState));
			float batteryLevel = PyzeMetrics.getBatteryLevel(context);
			sCommonModel.getProperties().put("batteryLevel", PyzeMetrics.concatDigits(batteryLevel, 1));

			//ReachabilityWithTypeName
			if (PyzeServiceReachability.getReachability(context).equals("w")) {

				// The Wi-Fi network name and BSSID are added only when reachability is reported as
				// "w".
				String cssid = PyzeMetrics.getCurrentWiFiSSID(context);
				sCommonModel.getProperties().put("cssid", PyzeMetrics.getJSONObject(cssid));

				String cbssid = PyzeMetrics.getCurrentWiFiBSSID(context);
				sCommonModel.getProperties().put("cbssid", PyzeMetrics.getJSONObject(cbssid));

			}

			// Posted with no response listener, so a state post never writes a success stamp.
			PyzePost.save(context, "s", sCommonModel.toJson(context),
					null, false);

		} catch (JSONException e) {
			Log.e("Error while saving activity states",e);
		}
	}

	public static void sendIfNotSentYet(Context context) {
		// Sends only when neither the current GMT key nor the current local-hour key matches the
		// stored one.
		if (!sentAllLastSeenYet(context)) {
			sendAllLastSeen(context);
		}
	}

	public static Boolean sentAllLastSeenYet(Context context) {

		// After a process start or a key change the in-memory value is all zeros, so it is
		// reloaded from preferences. If it is still zero, nothing was ever sent and the method
		// returns false.
		if (aLastSeen.equals("0-0-0-0-0-0")) {
			aLastSeen = getPyzePreferences(context).getString("alastSeen", "0-0-0-0-0-0");
			Log.d("alastSeenFromPrefs :" + aLastSeen);
		}

		if (aLastSeen.equals("0-0-0-0-0-0")) {
			return false;
		}

		//Local Time based check
		if (localHourActive.equals("0-0-0-0")) {
			localHourActive = getPyzePreferences(context).getString("localHourActive", "0-0-0-0");
			Log.d("Local Hour SeenFromPrefs :" + localHourActive);
		}
		if (localHourActive.equals("0-0-0-0")) {
			return false;
		}

		////////////////////////////////////////////////////////////////////////////////
		//    GMT HOUR-DAY_OF_MONTH-MONTH-YEAR-WEEK NUMBER-QUARTER (SEASON)
		////////////////////////////////////////////////////////////////////////////////

		//Checks if current aLastSeen is identical to the aLastSeen object stored.
		Calendar calendar = Calendar.getInstance(Locale.US);
		// Monday-first weeks with seven minimal days make week 1 the first full Monday-to-Sunday
		// week of the year. sendLastSeenHelper uses the same settings, so both build identical
		// keys.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(7);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		SimpleDateFormat format = new SimpleDateFormat("M", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The month is read as a GMT number so the quarter can be derived below.
		String monthOfYear = format.format(calendar.getTime());    //monthOfYear

		//GMT
		format = new SimpleDateFormat("H-d-M-yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		// Builds H-d-M-yyyy, then the two-digit week, then the quarter ((month - 1) / 3) + 1.
		// Month 5 gives 4 / 3 + 1 = 2, and month 12 gives 3 + 1 = 4.
		String todaysDateWithGMT = format.format(calendar.getTime()) + "-" +
				new DecimalFormat("00").format(calendar.get(Calendar.WEEK_OF_YEAR)) + "-" +
				(((Integer.parseInt(monthOfYear) - 1) / 3) + 1);

		// A match means the markers were already sent during this GMT hour.
		if (todaysDateWithGMT.equals(aLastSeen)) {
			return true;
		} else {
			//Do the same check for Local aLastSeen Object
			Calendar calendar2 = Calendar.getInstance(Locale.US);
			// Uses local time with no zone set; a match on the same local hour also counts as
			// already sent.
			format = new SimpleDateFormat("yyyy-M-d-H", Locale.US);
			String todaysHourWithLocalTime = format.format(calendar2.getTime());

			return (todaysHourWithLocalTime.equals(localHourActive)) ? true : false;
		}
	}

	public static void sendAllLastSeen(final Context context) {

		final JSONObject properties = new JSONObject();

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				try {
					// Runs off the main thread. It fills properties and advances aLastSeen and
					// localHourActive whether or not the later post succeeds.
					sendLastSeenHelper(context, properties);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}


			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				try {
					// Nothing changed since the last markers, so nothing is posted.
					if (properties.length() == 0) {
						return;
					}
					TraitsModel traitsModel = TraitsModel.getInstance(context);
					PyzePost.save(context, "t", traitsModel.toJson(context).put("properties", properties),
							new PyzePost.PyzePyzeServiceResponseListener() {

								@Override
								public void handleResponse(PyzeRestAPIResponse response) {

									if (response == null || response.isFailed()) {


										Log.e("Some problem occurred. Please follow the setup instructions.");

									} else {

										getPyzePreferences(context).edit().putLong("t-msSince1970",
												System.currentTimeMillis()).apply();
										if (response.getStatusCode() > 0) {
											Log.d("aLastSeen Saved. status code:" + response.getStatusCode());
										}
									}
								}

							}, false);

				} catch (JSONException e) {
					Log.e("Error while saving device traits", e);
				}
			}
		}.execute();

	}

	public static Boolean daysSinceCalled(int days, String traitKey, Context context) {

		//Gets last time the trait was sent.
		long lastCalledDays = getPyzePreferences(context).getLong(traitKey + "-msSince1970", 0);

		// Zero or negative days, or a trait that was never stamped, always counts as due. Example
		// with days 1: 23 hours since the stamp is 82800000 ms, below 86400000, so the result is
		// false; 25 hours gives true.
		if ((days <= 0) || (lastCalledDays == 0)) {
			return true;
		} else {
			return (System.currentTimeMillis() - lastCalledDays) < (days * 86400000L) ? false : true;
		}
	}

	private static void appUsageStatWithTodayString(String todayString, JSONObject jsonObject, int noOfDays) throws JSONException {

		// Each window length has its own key set; noOfDays 3 gives
		// "previousConsecutive3DayUsageExceeds5Min" and the three related keys.
		String key5 = String.format("previousConsecutive%dDayUsageExceeds5Min", noOfDays);
		String key10 = String.format("previousConsecutive%dDayUsageExceeds10Min", noOfDays);
		String key15 = String.format("previousConsecutive%dDayUsageExceeds15Min", noOfDays);
		String key30 = String.format("previousConsecutive%dDayUsageExceeds30Min", noOfDays);

		boolean five = getPyzePreferences(getContext()).getBoolean(key5, false);
		boolean ten = getPyzePreferences(getContext()).getBoolean(key10, false);
		boolean fifteen = getPyzePreferences(getContext()).getBoolean(key15, false);
		boolean thirty = getPyzePreferences(getContext()).getBoolean(key30, false);

		// All four milestones for this window are already reached, so there is nothing to check.
		if (five && ten && fifteen && thirty) {
			return;
		}

		// Today's stored usage already includes the pending screen time.
		int totalUsage = getPyzePreferences(getContext()).getInt(todayString, 0);
		getPyzePreferences(getContext()).edit().putInt(todayString, totalUsage).apply();

		// Adds the previous noOfDays - 1 GMT days. A day with zero stored seconds ends the check,
		// because the days must be consecutive. Example with noOfDays 3: today 200, yesterday 150
		// and the day before 100 give 450 seconds, which passes only the 300 mark; if the day
		// before were 0, nothing is added.
		for (int i = 1; i < noOfDays; i++) {
			String dayString = dayStringFromToday(i);
			int usageForDay = getPyzePreferences(getContext()).getInt(dayString, 0);

			if (usageForDay == 0) {
				return;
			} else {
				totalUsage += usageForDay;
			}
		}

		// The thresholds are seconds: 300, 600, 900 and 1800 are 5, 10, 15 and 30 minutes. Each
		// flag is stored, so its trait is added only once.
		if (!five && totalUsage >= 300) {
			jsonObject.put(key5, "1");
			getPyzePreferences(getContext()).edit().putBoolean(key5, true).apply();
		}

		if (!ten && totalUsage >= 600) {
			jsonObject.put(key10, "1");
			getPyzePreferences(getContext()).edit().putBoolean(key10, true).apply();
		}

		if (!fifteen && totalUsage >= 900) {
			jsonObject.put(key15, "1");
			getPyzePreferences(getContext()).edit().putBoolean(key15, true).apply();
		}

		if (!thirty && totalUsage >= 1800) {
			jsonObject.put(key30, "1");
			getPyzePreferences(getContext()).edit().putBoolean(key30, true).apply();
			// Reaching 30 minutes also sets "appExceeds3dayUsage", or the 5-day or 7-day key.
			// sendActivationTraits stops updating daily totals once all three are set.
			String key = String.format("appExceeds%ddayUsage", noOfDays);
			getPyzePreferences(getContext()).edit().putBoolean(key, true).apply();
		}
	}

	private static String dayStringFromToday(int daysBeforeToday) {
		// The date is shifted in the device's default zone but formatted in GMT, which matches the
		// GMT "yyyyMMdd" keys that sendActivationTraits writes.
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		calendar.add(Calendar.DAY_OF_YEAR, -daysBeforeToday);

		return format.format(calendar.getTime());
	}

	public static void enableLogPrinting(Context context) {
		Log.setEnabled(true);
		// The choice is applied at once and also saved under "print_logs".
		getPyzePreferences(context).edit().putBoolean("print_logs", true).apply();
	}

	public static void disableLogPrinting(Context context) {
		Log.setEnabled(false);
		getPyzePreferences(context).edit().putBoolean("print_logs", false).apply();
	}

	public static void logStateFromAspect(String pyzeState) {
		// Logs the same text whatever state is passed in.
		Log.i("State : launch");
		if (getContext() != null) {
			// Passes "NA" as the screen name, so such states never touch the screen timing map.
			logStateTransition("NA", pyzeState, getContext());
		} else {
			Log.e("Pyze Android Agent", "You must call Pyze.initialize() function only in the launcher activity of your application.");
		}
	}

	public static Context getContext() {
		// Always returns the application context, so no Activity is held through it.
		if (application != null) {
			return application.getApplicationContext();
		}
		Log.d("Application context is null");
		Log.e("You must call Pyze.initialize() function only in the launcher activity of your application.");
		return null;
	}

	public static void sendLastSeenHelper(Context context, JSONObject properties) throws JSONException {
		////////////////////////////////////////////////////////////////////////////////
		//    GMT HOUR-DAY_OF_MONTH-MONTH-YEAR-WEEK NUMBER-QUARTER (SEASON)
		////////////////////////////////////////////////////////////////////////////////

		Calendar calendar = Calendar.getInstance(Locale.US);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(7);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		SimpleDateFormat format = new SimpleDateFormat("M", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String monthOfYear = format.format(calendar.getTime());

		//GMT
		format = new SimpleDateFormat("H-d-M-yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		String todaysDateWithGMT = format.format(calendar.getTime());

		// A US-locale formatter gives ASCII digits for the week, so the key does not depend on the
		// device locale.
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		decimalFormat.applyPattern("00");

		String newALastSeen = todaysDateWithGMT + "-" +
				decimalFormat.format(calendar.get(Calendar.WEEK_OF_YEAR)) + "-" +
				(((Integer.parseInt(monthOfYear) - 1) / 3) + 1);
		// Index meaning in both arrays: 0 hour, 1 day, 2 month, 3 year, 4 week, 5 quarter. The
		// all-zero starting value differs in every field, so the first call adds every marker.
		String[] aLastSeenDissemination = aLastSeen.split("-");
		String[] currentaLastSeenDissemination = newALastSeen.split("-");

		//Local Time Zone
		Calendar calendar2 = Calendar.getInstance(Locale.US);
		format = new SimpleDateFormat("yyyy-M-d-H", Locale.US);
		String todaysHourInLocalTime = format.format(calendar2.getTime());

		// The local marker "localHourActivity" is added once for each new local hour and saved at
		// once with commit.
		if (!todaysHourInLocalTime.equals(localHourActive)) {
			properties.put("localHourActivity", todaysHourInLocalTime);
			localHourActive = todaysHourInLocalTime;
			getPyzePreferences(context).edit().putString("localHourActive", todaysHourInLocalTime).commit();
		}

		if (!newALastSeen.equals(aLastSeen)) {
			// hourlyActivity is reordered as year-month-day-hour. Any change in the key, even in
			// the hour alone, adds it.
			properties.put("hourlyActivity", currentaLastSeenDissemination[3] + "-" + currentaLastSeenDissemination[2] + "-"
					+ currentaLastSeenDissemination[1] + "-" + currentaLastSeenDissemination[0]);
		}

		// dailyActivity is year-month-day and is added when the day, month or year changed.
		if (!aLastSeenDissemination[1].equals(currentaLastSeenDissemination[1])
				|| !aLastSeenDissemination[2].equals(currentaLastSeenDissemination[2])
				|| !aLastSeenDissemination[3].equals(currentaLastSeenDissemination[3])) {
			properties.put("dailyActivity",
					currentaLastSeenDissemination[3] + "-" + currentaLastSeenDissemination[2] + "-"
							+ currentaLastSeenDissemination[1]);
		}

		// monthlyActivity is year-month and is added when the year or month changed.
		if (!aLastSeenDissemination[3].equals(currentaLastSeenDissemination[3])
				|| !aLastSeenDissemination[2].equals(currentaLastSeenDissemination[2])) {
			properties.put("monthlyActivity", currentaLastSeenDissemination[3] + "-" + currentaLastSeenDissemination[2]);
		}

		if (!aLastSeenDissemination[3].equals(currentaLastSeenDissemination[3])
				|| !aLastSeenDissemination[4].equals(currentaLastSeenDissemination[4])) {
			// A January date in week 52/53 belongs to the previous year's week
			if (Integer.parseInt(currentaLastSeenDissemination[4]) > 51 && Integer.parseInt(currentaLastSeenDissemination[2]) == 1) {
				currentaLastSeenDissemination[3] = Integer.toString(Integer.parseInt(currentaLastSeenDissemination[3]) - 1);
			}
			properties.put("weeklyActivity", currentaLastSeenDissemination[3] + "-" + currentaLastSeenDissemination[4]);
		}

		// quarterlyActivity is year-quarter, such as year followed by "-2" for April to June, and
		// is added when the year or quarter changed.
		if (!aLastSeenDissemination[3].equals(currentaLastSeenDissemination[3])
				|| !aLastSeenDissemination[5].equals(currentaLastSeenDissemination[5])) {
			properties.put("quarterlyActivity",
					currentaLastSeenDissemination[3] + "-" + currentaLastSeenDissemination[5]);
		}

		// The memory copy and the preference are updated together. commit writes the preference
		// before this method returns.
		aLastSeen = newALastSeen;
		getPyzePreferences(context).edit().putString("alastSeen", newALastSeen).commit();

	}


	public static void sendLaunchActivation(Context context) {

		TraitsModel traitsModel = TraitsModel.getInstance(context);
		JSONObject properties = new JSONObject();

		// The stored count stops changing once it passes 10: values 0 to 10 are incremented and 11
		// is left alone. Example: a stored 2 becomes 3 and adds "session3rd"; a stored 10 becomes
		// 11 and adds nothing.
		int lastNumLaunches = getPyzePreferences(context).getInt("numLaunches", 0);


		Log.d("lastNumLaunches :" + lastNumLaunches);

		if (lastNumLaunches <= 10) {

			lastNumLaunches++;

			if (lastNumLaunches == 3 || lastNumLaunches == 5 || lastNumLaunches == 10) {

				try {

					if (lastNumLaunches == 3) {
						properties.put("session3rd", "1");
						Log.d("Hit 3rd Launch");
					}
					if (lastNumLaunches == 5) {
						properties.put("session5th", "1");
						Log.d("Hit 5th Launch");
					}
					if (lastNumLaunches == 10) {
						properties.put("session10th", "1");
						Log.d("Hit 10th Launch");
					}

				} catch (JSONException e) {
					Log.e("Error while saving device traits", e);
				}
			}

			getPyzePreferences(context).edit().putInt("numLaunches", lastNumLaunches).commit();
			Log.d("newNumLaunches :" + lastNumLaunches);
		}

		try {
			// Launches other than the 3rd, 5th and 10th send nothing.
			if (properties.length() == 0) {
				return;
			}
			PyzePost.save(context, "t", traitsModel.toJson(context).put("properties", properties),
					new PyzePost.PyzePyzeServiceResponseListener() {

						@Override
						public void handleResponse(PyzeRestAPIResponse response) {

							if (response == null || response.isFailed()) {

								Log.e("Some problem occured. Please follow the setup instructions.");

							} else {

								getPyzePreferences(context).edit().putLong("t-msSince1970",
										System.currentTimeMillis()).apply();
								if (response.getStatusCode() > 0) {
									Log.d("aLastSeen Saved. status code:" + response.getStatusCode());
								}
							}
						}

					}, false);

		} catch (JSONException e) {
			Log.e("Error while saving device traits", e);
		}
	}


	private static void multiDayActivation(final Context context) {

		new AsyncTask<Context, Void, JSONObject>() {


			@Override
			protected JSONObject doInBackground(Context... params) {

				// Runs in the background. Once all five flags are set, the day list is no longer
				// updated.
				Boolean twoDaysInL7 = getPyzePreferences(context).getBoolean("twoDaysInL7", false);
				Boolean threeDaysInL7 = getPyzePreferences(context).getBoolean("threeDaysInL7", false);
				Boolean launched3Days = getPyzePreferences(context).getBoolean("launched3Days", false);
				Boolean launched5Days = getPyzePreferences(context).getBoolean("launched5Days", false);
				Boolean launched7Days = getPyzePreferences(context).getBoolean("launched7Days", false);

				JSONObject properties = new JSONObject();

				if (!twoDaysInL7 || !threeDaysInL7 || !launched3Days || !launched5Days || !launched7Days) {

					// Stored newest first as dates each followed by "-". The default "-" splits
					// into an empty array, because Java's split drops trailing empty strings.
					String lastDays = getPyzePreferences(context).getString("lastDaysUsed", "-");
					String[] lastDaysArray = lastDays.split("-");
					String todaysDateWithGMT;

					Calendar calendar = Calendar.getInstance(Locale.US);
					calendar.setFirstDayOfWeek(Calendar.MONDAY);
					calendar.setMinimalDaysInFirstWeek(7);
					calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

					// Dates are GMT yyyyMMdd, so a new day starts at midnight GMT.
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.US);
					dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
					todaysDateWithGMT = dateformat.format(calendar.getTime());

					//Array objects to compare with
					String[] myDaysArray = new String[7];

					//Array objects to save.
					String[] myUpdatedDaysArray = new String[7];

					//Add the first day.
					myDaysArray[0] = todaysDateWithGMT;

					//Check if last Days Array is Empty, if so add today's date to the days to save.

					if (lastDaysArray.length == 0) {
						// On first use the list starts with today, and no milestone can fire
						// during this call.
						myUpdatedDaysArray[0] = todaysDateWithGMT;
					}

					//Check if lastDaysArray Contains Today's date.
					if ((lastDaysArray.length > 0) && (lastDaysArray[0].equals(todaysDateWithGMT))) {
						// Today is already recorded, so the list is kept unchanged and no
						// milestone is checked.
						for (int j = 0; j < lastDaysArray.length; j++) {
							myUpdatedDaysArray[j] = lastDaysArray[j];
						}
					}

					//If lastDaysArray doesn't contain today's date.
					if ((lastDaysArray.length > 0) && (!lastDaysArray[0].equals(todaysDateWithGMT))) {
						// On a new day, today goes first and the older days shift back one place.
						// With seven stored days the oldest is dropped, so at most seven are kept.
						myUpdatedDaysArray[0] = todaysDateWithGMT;
						for (int i = 0; i < lastDaysArray.length; i++) {
							if (lastDaysArray.length == 7 && i == 6) {
								break;
							}
							myUpdatedDaysArray[i + 1] = lastDaysArray[i];
							Log.d("Position " + i + "  Equals: " + myUpdatedDaysArray[i]);
						}
						//update the todays array.
						for (int i = 1; i < 7; i++) {
							// Fills myDaysArray with today and the six previous GMT days; this is
							// the window for the in-last-7 checks.
							calendar.add(Calendar.DAY_OF_YEAR, -1);
							myDaysArray[i] = dateformat.format(calendar.getTime());
						}

						int daysEqual = 0;

						// Counts the stored days, today included, that fall inside the seven-day
						// window. Only the filled entries are scanned: length + 1 of them, capped
						// at 7. Example: a stored list of yesterday and four days ago, plus today,
						// gives three entries inside the window, so daysEqual is 3.
						int uptoVar = ((lastDaysArray.length == 7) ? 7 : lastDaysArray.length + 1);
						for (int i = 0; i < uptoVar; i++) {
							for (int j = 0; j < myDaysArray.length; j++) {
								if (myUpdatedDaysArray[i].equals(myDaysArray[j])) {
									daysEqual++;
								}
							}
						}

						try {

							//Launched 3,5,7 Unique Days
							if (lastDaysArray.length == 2) {
								properties.put("firstTimeAppUsedFor3UniqueDays", "1");
								Log.d("Hit 3 Unique Days");
								getPyzePreferences(context).edit().putBoolean("launched3Days", true).apply();
							}
							if (lastDaysArray.length == 4) {
								properties.put("firstTimeAppUsedFor5UniqueDays", "1");
								Log.d("Hit 5 Unique Days");
								getPyzePreferences(context).edit().putBoolean("launched5Days", true).apply();
							}
							if (lastDaysArray.length == 6) {
								properties.put("firstTimeAppUsedFor7UniqueDays", "1");
								Log.d("Hit 7 Unique Days");
								getPyzePreferences(context).edit().putBoolean("launched7Days", true).apply();
							}

							//Used app for 2 or 3 Days in last 7
							if ((daysEqual == 2) || (daysEqual == 3)) {
								if (daysEqual == 2) {
									properties.put("firstTimeAppUsedFor2DaysInLast7Days", "1");
									Log.d("Hit 2 Days in Last 7 Unique Days");
									getPyzePreferences(context).edit().putBoolean("twoDaysInL7", true).apply();
								}
								if (daysEqual == 3) {
									properties.put("firstTimeAppUsedFor3DaysInLast7Days", "1");
									Log.d("Hit 3 Days in Last 7 Unique Days");
									getPyzePreferences(context).edit().putBoolean("threeDaysInL7", true).apply();
								}
							}

						} catch (JSONException e) {
							Log.e("Error while saving device traits", e);
						}
					}

					String MyDaysUsed = "";

					// Null slots are skipped, so the saved string lists only real dates, each
					// followed by "-".
					for (int p = 0; p < myUpdatedDaysArray.length; p++) {
						if (myUpdatedDaysArray[p] == null) {
							continue;
						}
						MyDaysUsed = MyDaysUsed + myUpdatedDaysArray[p] + "-";
					}

					getPyzePreferences(context).edit().putString("lastDaysUsed", MyDaysUsed).apply();

				}

				return properties;

			}

			@Override
			protected void onPostExecute(JSONObject properties) {
				super.onPostExecute(properties);
				try {
					// The returned properties are empty when no milestone fired, and then nothing
					// is posted.
					if (properties.length() == 0) {
						return;
					}
					TraitsModel traitsModel = TraitsModel.getInstance(context);
					PyzePost.save(context, "t", traitsModel.toJson(context).put("properties", properties),
							new PyzePost.PyzePyzeServiceResponseListener() {

								@Override
								public void handleResponse(PyzeRestAPIResponse response) {

									if (response == null || response.isFailed()) {

										Log.e("Some problem occured. Please follow the setup instructions.");

									} else {

										getPyzePreferences(context).edit().putLong("t-msSince1970",
												System.currentTimeMillis()).apply();
										if (response.getStatusCode() > 0) {
											Log.d("aLastSeen Saved. status code:" + response.getStatusCode());
										}
									}
								}
							}, false);
				} catch (JSONException e) {
					Log.e("Error while saving device traits", e);
				}
			}
		}.execute(context);

	}

	@Override
	public void onChangeNetwork(boolean isNetworkAvaliable) {
		// Only a change to available starts a sync of the cached data.
		if (isNetworkAvaliable) {
			PyzeStorageEntity.syncCachedDataWithServer(getContext());
		}
	}

	// Sends install and traits data under the new app key, with the previous key attached.
	private static void sendDataForNewPyzeAppKey(String previousKey) {
		Log.d("Sending data for new PAK.");
		// Replays the install flow, which writes "installed" and the version baselines again after
		// the preferences were cleared.
		firstLaunch(getContext());
		try {
			JSONObject payload = TraitsModel.getInstance(getContext()).toJson(getContext());
			// The old key is added as "previousAppKey" next to the traits.
			String previousKeyJson = PyzeMetrics.getJSONObject(previousKey);
			payload.put("previousAppKey", previousKeyJson);

			if (payload.length() > 0) {
				PyzePost.save(getContext(), "t",
						payload,
						new PyzePost.PyzePyzeServiceResponseListener() {
							@Override
							public void handleResponse(PyzeRestAPIResponse response) {
								if (response == null || response.isFailed()) {

									Log.e("Some problem occured. Please follow the setup instructions.");

								} else {

									getPyzePreferences(getContext()).edit().putLong("t-msSince1970",
											System.currentTimeMillis()).apply();
									if (response.getStatusCode() > 0) {
										Log.d("Traits data for new PAK have been sent to server with status code: "
												+ response.getStatusCode());
									}
								}
							}
						}, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This function checks usage traits related to app activation.
	 */
	private static void sendActivationTraits() {

		JSONObject properties = new JSONObject();

		try {

			// Today's key is the GMT yyyyMMdd date, the same form dayStringFromToday builds for
			// earlier days.
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.US);
			dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
			String todaysDateWithGMT = dateformat.format(calendar.getTime());

			Boolean appExceeds3dayUsage = getPyzePreferences(getContext()).getBoolean("appExceeds3dayUsage", false);
			Boolean appExceeds5dayUsage = getPyzePreferences(getContext()).getBoolean("appExceeds5dayUsage", false);
			Boolean appExceeds7dayUsage = getPyzePreferences(getContext()).getBoolean("appExceeds7dayUsage", false);

			// Daily totals are kept only while at least one multi-day 30-minute milestone is still
			// open.
			if (!appExceeds3dayUsage || !appExceeds5dayUsage || !appExceeds7dayUsage) {
				// Adds the pending screen seconds to today's stored total, truncated to whole
				// seconds. Example: 120 stored plus 45.7 pending stores 165.
				int todayUsage = (int) (getPyzePreferences(getContext()).getInt(todaysDateWithGMT, 0) + totalAggregateScreenFlowTime);
				getPyzePreferences(getContext()).edit().putInt(todaysDateWithGMT, todayUsage).apply();
				// These calls run after today's total is stored, because
				// appUsageStatWithTodayString reads it back from preferences.
				appUsageStatWithTodayString(todaysDateWithGMT, properties, 3);
				appUsageStatWithTodayString(todaysDateWithGMT, properties, 5);
				appUsageStatWithTodayString(todaysDateWithGMT, properties, 7);
			}

			Boolean u15m = getPyzePreferences(getContext()).getBoolean("u15m", false);
			Boolean u30m = getPyzePreferences(getContext()).getBoolean("u30m", false);
			Boolean u60m = getPyzePreferences(getContext()).getBoolean("u60m", false);

			float storedAggregateScreenFlowTime = getPyzePreferences(getContext())
					.getFloat("aggregateSecondsScreenTime", 0);

			// All-time screen seconds are the stored total plus the pending seconds. Example: 850
			// stored and 60 pending give 910, which crosses 900 and adds
			// "aggregateUsageExceeds15Min".
			float aggregateSecondsScreenTime = (float) (storedAggregateScreenFlowTime + totalAggregateScreenFlowTime);

			if (!u15m || !u30m || !u60m) {

				if (!u15m && aggregateSecondsScreenTime >= 900) {
					properties.put("aggregateUsageExceeds15Min", "1");
					getPyzePreferences(getContext()).edit().putBoolean("u15m", true).apply();
					Log.d("15 minutes Hit " + aggregateSecondsScreenTime);
				}

				if (!u30m && aggregateSecondsScreenTime >= 1800) {
					properties.put("aggregateUsageExceeds30Min", "1");
					getPyzePreferences(getContext()).edit().putBoolean("u30m", true).apply();
					Log.d("30 minutes Hit " + aggregateSecondsScreenTime);
				}

				if (!u60m && aggregateSecondsScreenTime >= 3600) {
					properties.put("aggregateUsageExceeds60Min", "1");
					getPyzePreferences(getContext()).edit().putBoolean("u60m", true).apply();
					Log.d("60 minutes Hit " + aggregateSecondsScreenTime);
				}

				// The sum is saved only while a milestone is open; once all three flags are set,
				// the all-time total is no longer kept.
				getPyzePreferences(getContext()).edit().putFloat("aggregateSecondsScreenTime", aggregateSecondsScreenTime).apply();
			}
			// The pending seconds are used up here whether or not a trait follows.
			totalAggregateScreenFlowTime = 0;

			TraitsModel traitsModel = TraitsModel.getInstance(getContext());
			if (properties.length() == 0) {
				return;
			}
			PyzePost.save(getContext(), "t",
					traitsModel.toJson(getContext()).put("properties", properties),
					new PyzePost.PyzePyzeServiceResponseListener() {
						@Override
						public void handleResponse(PyzeRestAPIResponse response) {
							if (response == null || response.isFailed()) {

								Log.e("Some problem occured. Please follow the setup instructions.");

							} else {

								getPyzePreferences(getContext()).edit().putLong("t-msSince1970",
										System.currentTimeMillis()).apply();
								if (response.getStatusCode() > 0) {
									Log.d("Activation data sent to server with status code: "
											+ response.getStatusCode());
								}
							}
						}
					}, false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public static void enableLogs(String desiredLogLevel) {

		// Logging is switched on first and then filtered by the given level.
		Log.setEnabled(true);
		Log.setLogLevel(desiredLogLevel);

		// When the developer-mode manifest value is set, a token that Utility builds from the app
		// key and instance id is printed to the log.
		if (PyzeMetrics.getDevModeMetaValue(getContext())) {

			Log.i("\n####");
			Log.i("Copy and paste the following Ascii-85 token to reach out to this specific device from \"app profile\" for your app under \"Developer\" section. " +
					"\nLearn more at http://ascii85.analytics.example\n");
			Log.i(Utility.getObfuscatedString(PyzeMetrics.getPyzeAppKey(getContext()), PyzeMetrics.getPyzeAppInstanceId(getContext()), "ASCII-85"));

			Log.i("\n####");
		}
	}

	public static void displayNotification(Constants.PyzeInAppMessageType type, final CustomMessage customMessage, final Activity activity, InAppNotificationTemplateDialogFragment.OnButtonClickListener listener) throws PyzeException {
		// Before setup finishes, the request is stored and later replayed by firstLaunch. Only the
		// latest request is kept, and nothing is thrown.
		if (!sIsPyzeInitialized) {
			inAppMessageType = type;
			inAppMessageCustomMessage = customMessage;
			inAppMessageContext = activity;
			inAppMessageListener = listener;
			return;
		}
		if (getContext() == null) {
			throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is invoked first.");
		}
		if (activity == null) {
			throw new PyzeException(2000, "Cannot display In-App notification. Activity is null.");
		}
		getMetadataForGivenType(type, new PyzeInAppMessagesManager.GetMetadataListener() {
			@Override
			public void onMetadataReceived(MetadataList metadataList) {
				// A null or empty list shows nothing.
				if (metadataList != null && metadataList.size() > 0) {
					InAppNotificationTemplateDialogFragment fragment = new InAppNotificationTemplateDialogFragment();
					Bundle args = new Bundle();
					args.putParcelableArrayList("metadataList", metadataList);
					args.putSerializable("customMsg", customMessage);
					fragment.setArguments(args);
					// The "pyze_dialog" tag allows only one dialog at a time, so a new request is
					// dropped while one is showing. commitAllowingStateLoss lets the add go
					// through even after the activity has saved its state.
					InAppNotificationTemplateDialogFragment prev = (InAppNotificationTemplateDialogFragment) activity.getFragmentManager().findFragmentByTag("pyze_dialog");
					if (prev == null) {
						activity.getFragmentManager().beginTransaction().add(fragment, "pyze_dialog").commitAllowingStateLoss();
					}
				} else {
					Log.d("No in-app messages to display..!!");
				}
			}
		});
		//this listener is notified from onInAppButtonClicked
		sListener = listener;
	}

	public static void closeInAppMessageDialog(Activity activity) {
		// Looks the dialog up by the same tag that displayNotification uses; nothing happens when
		// no dialog is showing.
		InAppNotificationTemplateDialogFragment prev = (InAppNotificationTemplateDialogFragment) activity.getFragmentManager().findFragmentByTag("pyze_dialog");
		if (prev != null) {
			prev.getDialog().cancel();
		}
	}

	public static void getUnreadMsgCount(final PyzeInAppMessagesManager.GetMessageCountListener countListener) throws PyzeException {
		if (getContext() == null) {
			throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is invoked first.");
		}
		// Unread counts are fetched with the app key and both instance ids.
		String pyzeAppKey = PyzeMetrics.getPyzeAppKey(getContext().getApplicationContext());
		String pyzeAppInstanceId = PyzeMetrics.getPyzeAppInstanceId(getContext().getApplicationContext());
		String pyzeAppInstanceId2 = PyzeMetrics.getPyzeAppInstanceId2(getContext().getApplicationContext());
		PyzeInAppMessagesManager.getInstance().getUnreadMessageCount(getContext(), pyzeAppKey, pyzeAppInstanceId, pyzeAppInstanceId2, countListener);
	}

	public static void getMetadataForGivenType(Constants.PyzeInAppMessageType type, final PyzeInAppMessagesManager.GetMetadataListener metadataListener) throws PyzeException {
		if (getContext() == null) {
			throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is invoked first.");
		}
		String pyzeAppKey = PyzeMetrics.getPyzeAppKey(getContext().getApplicationContext());
		String pyzeAppInstanceId = PyzeMetrics.getPyzeAppInstanceId(getContext().getApplicationContext());
		String pyzeAppInstanceId2 = PyzeMetrics.getPyzeAppInstanceId2(getContext().getApplicationContext());
		// The read list needs only the context; the unread and all lists also pass the key and
		// both ids.
		switch (type) {
			case PyzeInAppTypeRead:
				PyzeInAppMessagesManager.getInstance().getReadMessageMetadata(getContext(), metadataListener);
				break;
			case PyzeInAppTypeUnread:
				PyzeInAppMessagesManager.getInstance().getUnreadMessageMetadata(getContext(), pyzeAppKey, pyzeAppInstanceId, pyzeAppInstanceId2, metadataListener);
				break;
			case PyzeInAppTypeAll:
				PyzeInAppMessagesManager.getInstance().getAllMessageMetadata(getContext(), pyzeAppKey, pyzeAppInstanceId, pyzeAppInstanceId2, metadataListener);
				break;
		}
	}

	public static void getMessage(String messageId, String header, final PyzeInAppMessagesManager.GetMessageListener messageListener) throws PyzeException {
		if (getContext() == null) {
			throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is invoked first.");
		}
		PyzeInAppMessagesManager.getInstance().getMessageWithMid(getContext(), messageId, messageListener);
	}

	public static String getPyzeAppInstanceId() {
		// Before setup this returns an empty string; after it, a value that Utility builds from
		// both instance ids.
		if (sIsPyzeInitialized) {
			String id1 = PyzeMetrics.getPyzeAppInstanceId(getContext().getApplicationContext());
			String id2 = PyzeMetrics.getPyzeAppInstanceId2(getContext().getApplicationContext());
			String pId = Utility.getObfuscatedString(id1, id2, "pid");
			return pId;
		}
		return "";
	}

	public static void onInAppButtonClicked(Pyze.InAppStatus status) {
		// A click that comes before any displayNotification call has set a listener is ignored.
		if (sListener != null) {
			sListener.onButtonClicked(status);
		}
	}

}
