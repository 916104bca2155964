package com.valravik.android.constants;

import java.util.Calendar;

/**
 * It declares no constructor, so Java adds a public no-argument one; an instance offers nothing
 * beyond the static members, which are reached as Constants.NAME or through the nested interfaces.
 */
public class Constants {

	/**
	 * The PREFS_ and PREF_ values below are plain literals and so are inlined into callers at
	 * compile time; if data was saved under an old text, renaming the value here means the new key
	 * no longer finds it.
	 */
	public static final String PYZE_PREFS = "pyze";
	public static final String PREFS_PRINT_LOG = "print_logs";
	public static final String PREFS_UUID = "uuid64";
	public static final String PREFS_UUID2 = "uuid2_64";
	public static final String PREFS_APP_BUILD_VERSION_CODE = "appBuildVersionCode";
	public static final String PREFS_APP_BUILD_VERSION_NAME = "appBuildVersionName";
	public static final String PREFS_OS_VERSION = "osVersion";
	public static final String PREFS_PYZE_APP_KEY = "pyzeAppKey";
	public static final String PREVIOUS_PAK_NAME = "previousAppKey";
	/**
	 * Same text as Extra.SENDER_ID, "senderId", so the two collide if both are put into one map or
	 * bundle.
	 */
	public static final String PREFS_GCM_SENDER_ID = "senderId";
	public static final String PREFS_FCM_TOKEN = "fcmToken";
	/**
	 * Both versions are held as strings, so String.compareTo orders them by character: "4.10.0"
	 * would sort before "4.3.0", and "11" before "9". Any ordering has to parse the numeric parts
	 * first.
	 */
	public static final String PREFS_PYZE_VERSION = "pyzeVersion";
	public static final String PYZE_SDK_VERSION  = "4.3.0";
	public static final String PYZE_DATA_VERSION  = "11";
	public static final String PREFS_ALL_LAST_SEEN = "alastSeen";
	public static final String PREFS_LOCAL_HOUR_ACTIVE = "localHourActive";
	public static final String PREFS_EVENT_FLOW = "eventflow";
	public static final String PREFS_DEVICE_ID = "device_id";

	/**
	 * The value is TABLE_INSTALLATION's text with "_saved" appended, but it is written as its own
	 * literal, so changing TABLE_INSTALLATION leaves this key unchanged.
	 */
	public static final String PREF_INSTALLATION_INFO_SAVED = "_Installation_saved";
	public static final String PREFS_LAST_ACTIVITY = "last_activity";
	public static final String PREFS_ENABLE_PUSH = "enablePush";

	//total number of seconds screen/app active, attribute.
	public static final String PREFS_AGGREGATE_SCREEN_TIME="aggregateSecondsScreenTime";

	public static final String PREFS_WEEKLY_LAST_SEEN = "wlastSeen";

	public static final String PREFS_NUM_LAUNCHES = "numLaunches";

	public static final String PREFS_LAST_USAGE_DAY = "lastUsageDay";

	/**
	 * Same text as k_LastSeen, so both names address one entry in any shared map. The a-, w-, m-
	 * and q-prefixed variants above and below each keep a separate entry.
	 */
	public static final String PREFS_LAST_SEEN = "lastSeen";

	public static final String PREFS_QUARTERLY_LAST_SEEN="qlastSeen";

	public static final String PREFS_MONTHLY_LAST_SEEN = "mlastSeen";

	public static final String PREFS_LAST_DAYS_USED = "lastDaysUsed";

	public static final String PREFS_FIVE_USAGE_DAYS = "launched5Days";

	public static final String PREFS_SEVEN_USAGE_DAYS = "launched7Days";

	public static final String PREFS_THREE_USAGE_DAYS = "launched3Days";

	public static final String PREFS_THREE_USAGE_DAYS_IN_L7 = "threeDaysInL7";

	public static final String PREFS_TWO_USAGE_DAYS_IN_L7 ="twoDaysInL7";


	public static final String PREFS_U60M ="u60m";
	public static final String PREFS_U30M ="u30m";
	public static final String PREFS_U15M ="u15m";
	public static final String PREF_INSTALLED = "installed";
	/**
	 * PREF_SCREEN_FLOW and PREF_SCENE_FLOW carry the same text as k_ScreenFlow and k_SceneFlow
	 * further down, so each pair is interchangeable wherever only the string is compared.
	 */
	public static final String PREF_SCREEN_FLOW = "screenFlow";

	public static final String PREF_SCENE_FLOW = "sceneFlow";

	/**
	 * Differs from PREFS_PYZE_APP_KEY only in the case of its first letter; Java string equality
	 * and Android Bundle lookups are case-sensitive, so the two keys never match each other.
	 */
	public static final String PYZE_MANIFEST_KEY = "PyzeAppKey";
	public static final String PYZE_MANIFEST_DEVMODE = "devmode";
	public static final String PYZE_NOTIFCIATION_MANIFEST_KEY = "PYZE_NOTIFICATION_ICON";
	public static final String PREF_HAS_CALLED_GO_METHOD = "has_called_go_method";

	public static final String DONT_HAVE_PERMISSION = "NA";

	public static final String HAS_CALLED_GO_METHOD_ERROR_MSG = "go has already been called and Pyze is initialized with key from manfiest";
	/**
	 * Both parts are string literals, so javac joins them at compile time and the field remains a
	 * compile-time constant that is inlined like the rest.
	 */
	public static final String NO_API_KEY_ERROR_MSG = "pyze app key needs to be set in manifest as follows: "
			+ "<application>...<metadata android:name=com.valravik.appKey android:value={Server assigned key}/>...</application>";

	/**
	 * Not final, so it is not inlined: any code may reassign it at runtime, and readers see the
	 * current value. With no volatile or locking, a write on one thread is not guaranteed to be
	 * visible on another.
	 */
	public static int PYZE_LOCAL_NOTIFICATION_ID = 101;


	/**
	 * Same one-letter text as TABLE_ATTRIBUTION, so a check that compares only the string cannot
	 * tell the two apart.
	 */
	public static final String OS_NAME_ID="a";

	public static final String k_PushNotificationToken = "registrationToken";

	public static final String PYZE_NOTIFICATION_ICON_TRANSPERENT = "pyze_notification_icon_transperent"; // pyze noti icon  trasparent
	/**
	 * The transparent icon name differs from this one by the suffix _transperent, spelled as it
	 * stands; any lookup by name must use that exact spelling.
	 */
	public static final String PYZE_NOTIFICATION_ICON = "pyze_notification_icon";

	//ACTIVATION Constants.
	public static final String k_ActivationLaunchC3="session3rd";
	/**
	 * The launch milestones 3, 5 and 10 appear only in the names and text, and no numeric constant
	 * here holds these counts, so a new milestone needs its own literal.
	 */
	public static final String k_ActivationLaunchC5="session5th";
	public static final String k_ActivationLaunchC10="session10th";

	/**
	 * The U keys carry usage thresholds of 15, 30 and 60 minutes, the UD keys 3, 5 and 7 unique
	 * days, and the last two a count of days within seven, all as the literal text spells out.
	 */
	public static final String k_ActivationUsageMsgU60="aggregateUsageExceeds60Min";
	public static final String k_ActivationUsageMsgU30="aggregateUsageExceeds30Min";
	public static final String k_ActivationUsageMsgU15="aggregateUsageExceeds15Min";
	public static final String k_ActivationUsageMsgUD3="firstTimeAppUsedFor3UniqueDays";
	public static final String k_ActivationUsageMsgUD5="firstTimeAppUsedFor5UniqueDays";
	public static final String k_ActivationUsageMsgUD7="firstTimeAppUsedFor7UniqueDays";
	public static final String k_ActivationUsageMsgB3DinL7="firstTimeAppUsedFor3DaysInLast7Days";
	public static final String k_ActivationUsageMsgB2DinL7="firstTimeAppUsedFor2DaysInLast7Days";


	public static final String k_agentSentEpoch = "sentEpoch";
	public static final String k_AgentCollectionEpoch = "ace"; // Agent Collection Epoch.


	// App Info
	public static final String k_PyzeAppKey = "pak";
	/**
	 * From the app info keys through the wifi keys, every value in the span differs from every
	 * other one, so all of them can sit in one flat map without overwriting each other; a new key
	 * in this group must avoid reusing any of these texts.
	 */
	public static final String k_OldPAK = "oldPAK";
	public static final String k_NewInstallAppName ="an";

	/**
	 * The field names keep the spelling Verison; their texts are the two-letter keys "av" and
	 * "rv".
	 */
	public static final String k_AppBuildVerisonName ="av";
	public static final String k_AppBuildVerisonCode ="rv";
	public static final String k_AppPackage = "pkg";
	public static final String k_AppOsVersion ="ov";

	// Device Info
	public static final String k_OsName = "os";
	public static final String k_DeviceModel="mdl";
	public static final String k_DeviceProduct = "prd";
	public static final String k_DeviceManufacturer = "man";
	public static final String k_DeviceType = "typ";
	public static final String k_DeviceMacAddress = "dma";

	public static final String k_AndroidDeviceid = "adi";
	public static final String k_AndroidRat = "dcap"; 		// Device capabilities
	public static final String k_AndroidDeviceSerial = "ads";
	public static final String k_IsDeviceRooted ="jb";
	public static final String k_AdvertisingId = "adv";
	public static final String k_Imei = "imei";
	public static final String k_Imsi = "imsi";

	// Device State	
	public static final String k_MEMSize = "mem";
	// Available mem when Agent is activated
	public static final String k_FreeMem = "fmem";
	// Available User/App Mem.
	public static final String k_UserMEM = "umem";

	public static final String k_Orientation = "orientation";
	//Uptime- Time since last system start
	public static final String k_Uptime = "upTime";
	public static final String k_Reachability="reachability";
	public static final String k_DailyActivity = "dailyActivity";
	public static final String k_WeekActivity = "weeklyActivity";
	public static final String k_MonthlyActivity = "monthlyActivity";
	public static final String k_QuarterlyActivity = "quarterlyActivity";
	public static final String k_HourlyActivity = "hourlyActivity";
	public static final String k_LocalHourActivity = "localHourActivity";

	public static final String k_ElaspRealTime = "elapsedRealTime";

	public static final String k_LocaleLanguage = "lan";
	public static final String k_LocaleCountry = "lco";
	public static final String k_LocaleRegion = "lrg";
	public static final String k_LocalDeviceTime="ldt";
	public static final String k_local_time_zone="ltz";	// Local Time Zone
	public static final String k_LocalCalendar= "lca";

	/**
	 * Each inch key is its pixel key with i appended ("sw" and "swi", "sh" and "shi"), so the four
	 * are separate entries; a prefix match on "sw" would also catch "swi".
	 */
	public static final String k_Dpi = "dpi";
	public static final String k_screenWidthPixel = "sw";
	public static final String k_screenHeightPixel = "sh";
	public static final String k_screenWidthInches = "swi";
	public static final String k_screenHeightInches = "shi";

	//screen layout size
	public static final String k_screenLayoutSize = "sls";
	//Battery Status
	public static final String k_BatteryLevel = "batteryLevel";
	public static final String k_BatteryState = "batteryState";
	public static final String k_Brightness = "brightness";

	public static final String k_LastSeen = "lastSeen";

	//Carrier Info
	public static final String k_CarrierName = "cn";
	public static final String k_CarrierMccMnc = "cmm";
	public static final String k_CarrierIsoCountryCode = "ccc";
	// Wifi Info
	public static final String k_CurrentWifiBSSID ="cbssid";
	public static final String k_CurrentWifiSSID = "cssid";

	public static final String k_PyzeEvent = "event";
	/**
	 * Differs from PREFS_EVENT_FLOW, "eventflow", only in the case of the f, so a case-sensitive
	 * lookup treats them as two keys.
	 */
	public static final String k_PyzeEventFlow = "eventFlow";
	public static final String k_LaunchAndOrResumeCount = "launchAndOrResumeCount";
	public static final String k_LaunchAndOrResumeCountValue = "";
	public static final String k_ScreenFlow = "screenFlow";
	public static final String k_SceneFlow = "sceneFlow";
	public static final String k_AggregateSecondsScreenTime="asst";
	/**
	 * SCREEN and SCENE_SECONDS are not final and can be reassigned at runtime; SCENE_SECONDS
	 * starts with the same text as k_SECONDS, "seconds", but the two diverge if either is changed.
	 */
	public static String SCREEN = "screen";
	public static String SCENE_SECONDS = "seconds";

	public static final String k_FbAttribution = "fb";

	/**
	 * "mid" and "cid" are reused by Extra.MESSAGE_ID and CAMPAIGN_ID, Push.MESSAGE_ID and
	 * CAMPAIGN_ID, InApp.MESSAGE_ID and CAMPAIGN_ID, and k_IN_APP_MID and k_IN_APP_CID, so all of
	 * these read and write the same entries. k_PyzeMessageId uses a different text.
	 */
	public static final String k_MID = "mid";
	public static final String k_CID = "cid";
	public static final String k_PyzeMessageId = "msg_id";

	/**
	 * The table names are single letters except TABLE_INSTALLATION. TABLE_TRAITS and k_TableName
	 * both hold "t", so a value stored under k_TableName can equal that table name.
	 */
	public static final String TABLE_INSTALLS = "i";
	public static final String TABLE_MESSAGE = "m";
	public static final String TABLE_EVENTS =  "e";
	public static final String TABLE_STATES = "s";
	public static final String TABLE_NOTIFICATIONS = "n" ;
	public static final String TABLE_LOCATION = "l";
	public static final String TABLE_ATTRIBUTION = "a";
	public static final String TABLE_USER = "u";
	public static final String TABLE_INSTALLATION = "_Installation" ;
	public static final String TABLE_TRAITS = "t" ;
	public static final String k_TableName = "t";

	public static final String k_SECONDS_LENGTH = "secondsLength";
	public static final String k_SECONDS = "seconds";
	public static final String k_SevenDays = "sevenDays";

	/**
	 * Interface fields are implicitly public static final, so the modifiers written here change
	 * nothing, and the interface serves only as a namespace, read as Constants.State.ON_LAUNCH.
	 * The launch and background values are single letters while pause and resume are full words;
	 * all four differ.
	 */
	public interface State {
		public static final String ON_LAUNCH = "l";
		public static final String FROM_BACKGROUND = "b";
		public static final String ON_PAUSE = "onPause";
		public static final String ON_RESUME="onResume";
	}

	/** Whether Pyze log output is enabled. */
	public static final Boolean LOGS_ENABLED = true;
	/**
	 * Built once, when the class is initialized, from literal text plus the year that
	 * Calendar.getInstance() reports for the default time zone. Because of that call it is not a
	 * compile-time constant and is not inlined, and a process that keeps running into a new year
	 * still holds the old year.
	 */
	public static final String COPYRIGHT_MSG ="Pyze - Brilliant Mobile Outcomes | www.valravik.com | All rights reserved | 2013 - "+ java.util.Calendar.getInstance().get(Calendar.YEAR);

	/**
	 * Each value is the same text as its field name; for example, PyzelogLevelAll holds
	 * "PyzelogLevelAll". These strings are separate from the int levels in PyzeLogLevel further
	 * down, and nothing here converts between the two.
	 */
	public interface LogLevel {
		public static final String PyzelogLevelAll ="PyzelogLevelAll";
		public static final String PyzelogLevelWarnings = "PyzelogLevelWarnings";
		public static final String PyzelogLevelErrors = "PyzelogLevelErrors";
		public static final String PyzelogLevelMinimal = "PyzelogLevelMinimal";			
	}

	/**
	 * Constants for the App Specific Messages
	 */

	public interface Folder {
		/**
		 * Holds "unread", the same text as Extra.MODE_UNREAD_AND_CACHED, while Extra.METADATA
		 * holds "metadata"; the simple name METADATA therefore means different text depending on
		 * which interface qualifies it.
		 */
		public static final String METADATA = "unread";
		public static final String READ_MESSAGES = "readmsg";
		public static final String ALL_MESSAGES = "allmsgs";
	}

	public interface Extra{
		public static final String CUSTOM_MESSAGE = "customMsg";
		public static final String METADATA = "metadata";
		/**
		 * METADATA_LIST holds "metadataList" and READ_METADATA_LIST holds "readmetadatlist",
		 * spelled as it stands; the two keys are distinct and never match each other.
		 */
		public static final String METADATA_LIST="metadataList";
		public static final String TITLE="title";
		public static final String MESSAGE_ID="mid";
		public static final String CAMPAIGN_ID="cid";
		public static final String SENDER_ID="senderId";

		public static final String MESSAGE_POSITION = "msgPos";
		public static final String MESSAGE_COUNT_ON_SERVER = "msgCountOnServer";
		public static final String CLOSE_BUTTON_CLICKED="closeBtnClicked";

		/**
		 * The mode values "unread" and "read" are plain strings, so callers must compare them with
		 * equals; == would only match an interned instance such as this literal itself.
		 */
		public static final String MODE_UNREAD_AND_CACHED = "unread";
		public static final String MODE_READ = "read";		
		public static final String READ_METADATA_LIST = "readmetadatlist";
	}

	public interface Push {
		public static final String ACTION = "action";
		public static final String TITLE = "title";
		public static final String MESSAGE = "msg";
		public static final String MESSAGE_ID = "mid";
		public static final String CAMPAIGN_ID = "cid";
		public static final String PUSH_NOTIFICATION_ID = "pnid";
		public static final String MEDIA_URL = "mediaUrl";
		public static final String PYZE_ACTIONS="pyze_actions";
		/**
		 * ACTION_TYPE and ACTION_BUTTON_TYPE both hold "a_type", and ACTION_INFO and
		 * ACTION_BUTTON_INFO both hold "a_info". In one flat object, a button's type would
		 * therefore overwrite the notification's type under the same key.
		 */
		public static final String ACTION_TYPE="a_type";
		public static final String ACTION_INFO="a_info";
		public static final String ACTION_BUTTON_ID = "btnId";
		public static final String ACTION_BUTTON_TYPE="a_type";
		public static final String ACTION_BUTTON_NAME = "btnName";
		public static final String ACTION_BUTTON_INFO = "a_info";
		public static final String CLICK_ACTION = "clicked";
		/**
		 * Same text as InApp.DELIVERED_ACTION, so a "delivered" value alone does not show whether
		 * it came through the push or the in-app path.
		 */
		public static final String DELIVERED="delivered";

	}

	/**
	 * ACTION, MESSAGE_ID and CAMPAIGN_ID repeat the Push texts "action", "mid" and "cid"; only the
	 * qualifying interface name in source tells them apart.
	 */
	public interface InApp {
		public static final String ACTION = "action";
		public static final String MESSAGE_ID = "mid";
		public static final String CAMPAIGN_ID = "cid";
		public static final String DELIVERED_ACTION = "delivered";
	}
	/**
	 * The empty parentheses call the implicit no-argument constructor, the same as leaving them
	 * off. ordinal() follows declaration order, from PyzeMessageTypeDefault at 0 to
	 * PyzeMessageTypeIntegrationOrBot at 27, so inserting or reordering constants shifts every
	 * later ordinal and changes any value stored or sent as an ordinal. name() returns the
	 * identifier exactly as spelled, including PyzeMessageTypeVideoeMostRecent.
	 */
	public enum PyzeMessageType {
		PyzeMessageTypeDefault(),
		PyzeMessageTypeSMS(),
		PyzeMessageTypeMMS(),
		PyzeMessageTypeText(),
		PyzeMessageTypeTextPlain(),
		PyzeMessageTypeTextWithEmoji(),
		PyzeMessageTypePicture(),
		PyzeMessageTypePictureFromCamera(),
		PyzeMessageTypePictureFromAlbum(),
		PyzeMessageTypePictureMostRecent(),

		PyzeMessageTypePictureMarkedup(),
		PyzeMessageTypePictureEdited(),
		PyzeMessageTypePictureWhiteboard(),
		PyzeMessageTypePictureAnimated(),
		PyzeMessageTypePictureWhiteboardCleaned(),

		PyzeMessageTypeClipart(),
		PyzeMessageTypeSticker(),
		PyzeMessageTypeAnimatedSticker(),
		PyzeMessageTypeVideo(),
		PyzeMessageTypeVideoFromCamera(),
		PyzeMessageTypeVideoFromAlbum(),
		PyzeMessageTypeVideoeMostRecent(),
		PyzeMessageTypeVideoEdited(),
		PyzeMessageTypeVoiceMemo(),
		PyzeMessageTypeVoiceCall(),
		PyzeMessageTypeVideoMemo(),
		PyzeMessageTypeScribble(),
		PyzeMessageTypeIntegrationOrBot()
	};

	// AppVersionChanged Event key/Value 
	public static final String k_OLD_VERSION ="oldVersion";
	public static final String k_NEW_VERSION ="newVersion";
	public static final String k_NewState ="newState";


	public static final String k_NETWORK ="network";
	public static final String k_SUCCESS_OR_ERROR_CODE= "successOrErrorCode";
	public static final String k_ERR_CODE_STR = "errCodeStr";

	//ATTRIBUTION
	public static final String k_ATTRIBUTION_SOURCE="source";


	/**
	 * Four consecutive ints, 0 to 3. A plain int parameter accepts any int, so code taking one of
	 * these must check the range itself, because the compiler will not.
	 */
	public interface PyzeWeatherRequestType{
		public static final int ByCityName = 0;
		public static final int ByCityCode = 1;
		public static final int ByGeoCodes = 2;
		public static final int ByZone = 3;

	}
	public static final String k_STATUS ="status";
	public static final String k_MODE = "mode";
	public static final String k_TOPIC = "topic";
	public static final String k_COMMENT = "comment";
	public static final String k_TYPE = "type";
	public static final String k_CTA = "cta";
	public static final String k_CODE = "code";
	/**
	 * k_TYPE, k_MSG_TYPE and k_GAME_TYPE all hold "type", so attributes set through any of them
	 * land on the same map key.
	 */
	public static final String k_MSG_TYPE="type";

	/**
	 * The text names ISO 4217, whose alphabetic currency codes are three uppercase letters such as
	 * USD.
	 */
	public static final String k_CURRENCY = "currencyISO4217Code";
	public static final String k_PRICE = "price";

	/**
	 * k_AD_SUCCESS and k_GAME_SUCCESS hold the same "success" text, so the three are
	 * interchangeable as map keys.
	 */
	public static final String k_SUCCESS="success";
	public static final String k_FEEDBACK="feedback";
	public static final String k_DAYS="nDays";

	public static final String k_LAT="lat";
	public static final String k_LONG="long";
	public static final String k_ALTITUDE_IN_METERS = "altitudeInMeters";
	public static final String k_Elapsed_Time ="elapsedSeconds";

	public static final String k_MSG_UNIQUE_ID="uniqueId";

	public static final String k_BATTERY_LEVEL_PERCENT = "batterylevelPercent";

	public static final String k_END_INTERVAL = "endInterval";

	public static final String k_START_INTERNAL = "startInterval";

	public static final String k_MEMORY_LEFT_IN_KB = "memoryLeftInKilobytes";

	public static final String k_CLUSTER_DATA = "clusterData";

	/**
	 * The ints rise from 1 to 4 in declaration order, so by value INFO < DEBUG < ERROR < ALL; any
	 * threshold check using < or > follows that order, which places DEBUG above INFO and ERROR
	 * below ALL.
	 */
	public interface PyzeLogLevel {
		public static final int INFO = 1;
		public static final int DEBUG = 2;
		public static final int ERROR = 3;
		public static final int ALL = 4;
	}

	public interface PyzeIdentityKeys{
		/**
		 * Starts with "~", as do k_PhoneCapable "~p", k_PyzeVersionNumberKey "~v" and the "~a:"
		 * keys, so these stand apart from the plain attribute keys only by that leading character.
		 */
		public static final String USER_ID= "~uid";
	}

	/**
	 * The ordinals run from 0 to 2 in declaration order: Unread, Read, All.
	 */
	public enum PyzeInAppMessageType {
		PyzeInAppTypeUnread, PyzeInAppTypeRead, PyzeInAppTypeAll;
	}


	public static final String  k_AD_NETWORK="ename";

	/**
	 * The ad keys hold lowercase or camelCase texts; k_AD_SUCCESS repeats "success" and
	 * k_AD_APP_SCREEN holds "reqId", which differs from k_APP_SCREEN_REQUESTED_FROM_ID.
	 */
	public static final String k_AD_CODE ="adcode" ;							
	public static final String k_AD_SIZE ="adSize" ;

	public static final String k_AD_ERROR_CODE ="errcode" ;
	public static final String k_AD_RESULT ="result" ;
	public static final String k_AD_SUCCESS ="success" ;
	public static final String k_AD_APP_SCREEN ="reqId";
	public static final String k_AD_TYPE ="adtype";
	public static final String k_APP_SCREEN_REQUESTED_FROM_ID = "appScreenRequestFromId";

	public static final String k_COUNTRY_CODE = "countryCode";
	/**
	 * k_BUTTON_ID and k_TITLE hold "btnId" and "btnName", the same texts as Push.ACTION_BUTTON_ID
	 * and Push.ACTION_BUTTON_NAME.
	 */
	public static final String k_BUTTON_ID = "btnId";
	public static final String k_TITLE = "btnName";

	public static final String k_LAYER_NAME = "layerName";
	public static final String k_STORAGE_STATUS = "storageStatus";
	public static final String k_CALIBRATION_STATUS = "calibrationStatus";
	public static final String k_THROTTLE_STATUS = "throttleStatus";
	public static final String k_GPS_STATUS = "gpsStatus";

	public static final String k_IN_APP_MID ="mid";
	public static final String k_IN_APP_CID="cid";
	public static final String k_WEATHER_TYPE = "wtype";
	public static final String k_SCREEN_NAME = "screenName";
	/**
	 * The device and drone battery keys differ from each other and from k_BatteryLevel and
	 * k_BATTERY_LEVEL_PERCENT, so all four can coexist in one map.
	 */
	public static final String k_DEVICE_BATTERY = "deviceBatteryChargePercent";
	public static final String k_DRONE_BATTERY = "droneBatteryChargePercent";
	public static final String k_TRIMMING_SETTINGS = "trimmingSettings";
	public static final String k_PITCH_STATUS = "pitchStatus";
	public static final String k_YAW_STATUS = "yawStatus";
	public static final String k_OVERALL_STATUS = "overallStatus";
	public static final String k_ROLL_STATUS = "rollStatus";
	public static final String k_AppExceed7Dayusage = "appExceeds7dayUsage";
	public static final String k_AppExceed5Dayusage = "appExceeds5dayUsage";
	public static final String k_AppExceed3Dayusage = "appExceeds3dayUsage";
	public static final String k_LOAD_COUNT = "loadCount";
	public static final String k_RESPONSE_CODE = "responseCode";
	public static final String k_REQUEST_COUNT = "requestCount";
	public static final String k_RESPONSE_COUNT = "responseCount";

	public static final String k_CONTENT_CATEGORY="contentCategory";
	public static final String k_CONTENT_ID = "contentId";
	/**
	 * k_CONTENT_RATING, k_RATING and k_ITEM_RATING all hold "rating", and k_CONTENT_SEARCH_STRING,
	 * k_CART_SEARCH_STRING and k_DISCOVERY_SEARCH_STRING all hold "searchString"; each group
	 * shares one map entry.
	 */
	public static final String k_CONTENT_RATING = "rating";
	public static final String k_COINS = "coins";
	public static final String k_CONTENT_SEARCH_STRING = "searchString";
	public static final String k_CONTENT_PERCENT = "percent";
	/**
	 * final static means the same as static final; modifier order has no effect in Java.
	 */
	public final static String k_ITEM = "item";
	public static final String k_QUANTITY = "quantity";
	public static final String k_SOCIAL_NETWORK_NAME = "socialNetworkName";

	public static final String k_CONTENT_NAME="contentName";

	public static final String k_ITEM_SKU="itemSKU";
	public static final String k_PhoneCapable = "~p";



	//Default Activation Dics
	public static final String k_ACTION="action";
	/**
	 * Each duration key is a java.util.Formatter template with one %d, filled with a day count:
	 * String.format(k_DURATION5m, 3) yields "~a:u5mo3D". With no argument it throws
	 * MissingFormatArgumentException, and a non-integer argument throws
	 * IllegalFormatConversionException. The digits follow the default locale unless a Locale such
	 * as Locale.ROOT is passed.
	 */
	public static final String k_DURATION5m = "~a:u5mo%dD";
	public static final String k_DURATION10m = "~a:u10mo%dD";
	public static final String k_DURATION15m = "~a:u15mo%dD";
	public static final String k_DURATION30m = "~a:u30mo%dD";

	/**
	 * Neither separator is final, so both can change at runtime. "$" is a regex anchor, so
	 * String.split("$$") splits nothing; splitting "a$$b" needs Pattern.quote(screenSeparator) to
	 * give [a, b]. "~~" has no regex meaning.
	 */
	public static String screenSeparator= "$$";
	public static String screenAndSecondsSeparator = "~~";

	/**
	 * k_ATTRIBUTION_SOURCE and k_SOCIAL_SOURCE also hold "source", so the three keys share one
	 * entry.
	 */
	public static final String k_SOURCE_KEY = "source";
	public static final String k_SOURCE_VALUE = "pyzeAndroidAgent";

	//signals
	public static final String k_ARTICLES_READ="articlesRead";
	public static final String k_VIDEOS_WATCHED="videosWatched";
	public static final String k_GAMES_PLAYED="gamesPlayed";
	public static final String k_KEYWORDS="keywords";

	//Cart
	public static final String k_CART_ID="cartId";
	public static final String k_CART_PREV_ORDER_ID="previousOrderId";
	public static final String k_CART_SEARCH_STRING="searchString";
	public static final String k_CART_SHARED_WITH="sharedWith";
	public static final String k_CART_UNIQUE_DEAL_ID="uniqueDealId";
	public static final String k_CART_UNIQUE_SUBSCRIPTION_ID="uniqueSubscriptionId";

	//Discovery
	public static final String k_DISCOVERY_CATEGORY="category";
	public static final String k_DISCOVERY_LATENCY="latency";
	public static final String k_DISCOVERY_RANGE_START="rangeStart";
	public static final String k_DISCOVERY_RANGE_END="rangeEnd";
	public static final String k_DISCOVERY_RECOMMENDATION_ID="uniqueRecommendationID";
	public static final String k_DISCOVERY_SEARCH_STRING="searchString";
	/**
	 * Differs from k_CART_UNIQUE_DEAL_ID, "uniqueDealId", only in the case of the final D, so the
	 * two are separate keys under case-sensitive lookup.
	 */
	public static final String k_DISCOVERY_UNIQUE_DEAL_ID="uniqueDealID";


	//curated shopping List
	public static final String k_CURATED_LIST="curatedList";
	public static final String k_CURATED_LIST_UNIQUE_ID="uniqueCuratedListID";
	public static final String k_CURATED_LIST_TYPE="curatedListType";
	public static final String k_CURATED_LIST_CREATOR="curatedListCreator";

	//wishlist 
	public static final String k_WISH_LIST_TYPE="wishListtype";
	public static final String k_WISH_LIST_UNIQUE_ID="uniqueWishListId";

	//Beacon
	public static final String k_BEACON_ACTION_ID = "actionId";
	public static final String k_BEACON_MAJOR = "iBeaconMajor";
	public static final String k_BEACON_MINOR = "iBeaconMinor";
	public static final String k_BEACON_PROXIMITY = "proximity";
	public static final String k_BEACON_UNIQUE_REGION_ID = "uniqueRegionIdentifier";
	public static final String k_BEACON_UUID = "iBeaconUUID";

	//Gaming
	public static final String k_GAME_HELP_TOPIC_ID = "helpTopicId";
	/**
	 * Its text "itemTYpe" differs from k_ITEM_TYPE, "itemType", only in the case of the Y, so the
	 * two never match.
	 */
	public static final String k_GAME_ITEM_TYPE = "itemTYpe";
	public static final String k_GAME_LEVEL = "level";
	public static final String k_GAME_LEVELS_PLAYED = "levelsPlayed";
	public static final String k_GAME_LEVELS_WON = "levelsWon";
	public static final String k_GAME_SCORE = "score";
	public static final String k_GAME_SUCCESS = "success";
	public static final String k_GAME_TUTORIAL_ID = "tutorialId";
	public static final String k_GAME_TYPE = "type";
	public static final String k_GAME_UNIQUE_ACHIEVEMENT_ID = "uniqueAchievementId";
	public static final String k_GAME_UNIQUE_ITEM_ID = "uniqueItemId";
	public static final String k_GAME_VALUE = "value";
	/**
	 * Same text as k_GAME_LEVEL, "level", so either name reads and writes the same entry.
	 */
	public static final String k_LEVEL = "level";

	public static final String k_RATING ="rating";
	public static final String k_UNIQUE_FLIGHT_PATH_ID ="uniqueFlightPathId";
	public static final String k_REVENUE = "revenue";
	public static final String k_REVENUE_PAYMENT_INSTRUMENT = "paymentInstrument";
	public static final String k_ORDER_NUMBER = "orderNumber";
	public static final String k_PHONE_NUMBER = "phoneNumber";
	public static final String k_VERIFICATION_CODE = "verificationCode";
	public static final String k_VIDEO_ID = "videoIdentifer";

	//Items
	public static final String k_ITEM_ID="itemID";
	public static final String k_ITEMS_VIEWED = "itemsViewed";
	public static final String k_ITEM_CATEGORY = "itemCategory";
	public static final String k_ITEM_NAME = "itemName";
	public static final String k_ITEM_RATING = "rating";
	public static final String k_ITEM_SELECTED = "itemSelected";
	public static final String k_ITEM_TYPE = "itemType";

	public static final String k_FAIL_REASON = "failReason";

	public static final String k_PyzeAppInstanceId = "paid";
	public static final String k_PyzeAppInstanceId_2 = "paid2";  // V2
	public static final String k_PyzeVersionNumberKey = "~v";

	public static final String k_DEEPLINK="deeplink";



	/**
	 * 300 is 5 × 60 and 7200 is 2 × 60 × 60. Neither field is final, so both are read live and can
	 * be reassigned at runtime, unlike the final MAX_ATTRIBUTES below.
	 */
	public static int FIVE_MIN_IN_SECONDS = 300;
	public static int TWO_HOURS_IN_SECONDS = 7200;

	/**
	 * Final with a literal value, so it is a compile-time constant inlined into each reader.
	 */
	public static final int MAX_ATTRIBUTES = 100;

	public static final String k_SOCIAL_SOURCE = "source";
	public static final String k_SOCIAL_CATEGORY = "category";
	public static final String k_SOCIAL_CONTENT_REFERENCE = "contentReference";

	/**
	 * The ordinals run from 0 to 2 in the order shown, starting with PyzeDeepLinkNotProvided at 0.
	 */
	public enum DeeplinkStatus {
		PyzeDeepLinkNotProvided,
		PyzeDeepLinkCallSuccessfull,
		PyzeDeepLinkCallFailed
	}
	public interface FlyingMode {
		public static final String HELICOPTER = "Helicopter";
		public static final String GPS_HOLD = "GPSHold";
		public static final String ATTITUDE = "Attitude";
	}

	/**
	 * Interfaces nested in an interface are implicitly public and static, so each group is reached
	 * as Constants.Event.Game.START without an instance. The dotted values here and in
	 * InAppMessage carry a prefix, while most group values are bare names.
	 */
	public interface Event {
		public static final String PYZE_ATTRIBUTION = "Pyze.Attribution";
		public static final String PYZE_APP_VERSION_CHANGED = "Pyze.AppVersionChanged";
		public static final String PYZE_OS_VERSION_CHANGED = "Pyze.OSVersionChanged";

		public interface Messaging {
			public static final String NEW_CONVERSATION = "MessageNewConversation";
			/**
			 * This is a String field inside Messaging, written Event.Messaging.SMS; Event.SMS
			 * further down is a separate nested interface.
			 */
			public static final String SMS = "SMSReceived";
			public static final String RECEIVED = "MessageReceived";
			public static final String VOICE_CALL = "MessageVoiceCall";
			public static final String SEND = "MessageSent";
		}

		public interface Revenue {
			public static final String SEND_REVENUE = "RevenuePost";
			public static final String SEND_REVENUE_WITH_PAYMENT_INSTRUMENT = "RevenueWithPaymentInstrument";
		}

		public interface Content {
			public static final String THUMBS_UP = "ContentThumbsUp";
			public static final String THUMBS_DOWN = "ContentThumbsDown";
			public static final String VIEW = "ContentView";
			public static final String RATE_ON_5_POINT_SCALE = "ContentRated";
			public static final String SEARCH = "ContentSearch";
		}

		public interface Social {
			public static final String FOUND_FRIEND = "SocialFoundFriends";
			public static final String FOLLOWED = "SocialFollow";
			public static final String CONTENT_SHARE_FOR_NETWORK_NAME = "SocialContentShare";
			public static final String INVITE_FRIEND = "SocialInviteFriend";
			public static final String SUBSCRIBE = "SocialSubscribe";
			public static final String LIKE = "SocialLike";
		}

		public interface InAppPurchase  {
			public static final String PRICE_LIST_VIEWED = "InAppPurchaseListView";
			public static final String BUY_CONTENT_WITH_ITEM_NAME = "InAppPurchaseBuy";
		}

		public interface CustomActivation {
			/**
			 * Shares the "~a:" prefix with the k_DURATION templates, so a prefix test on "~a:"
			 * matches this name as well as the filled duration keys.
			 */
			public static final String ACTIVATE = "~a:Activation";
		}

		public interface Bitcoin {
			public static final String IMPORT_PRIVATE_KEY = "BitcoinImportPrivateKey";
			public static final String SCAN_PRIVATE_KEY = "BitcoinScannedPrivateKey";
			public static final String SENT = "BitcoinSent";
			public static final String REQUESTED = "BitcoinRequested";
			public static final String RECEVIED = "BitcoinReceived";
			public static final String VIEW_TRANSACTION = "BitcoinViewTransaction";

		}

		public interface Activation {
			public static final String KEY = "explicitActivation";
			/**
			 * The value is the String "1", not a number, so "1".equals(Integer.valueOf(1)) is
			 * false; a comparison must use the same type.
			 */
			public static final String VALUE = "1";
		}

		public interface Game {
			public static final String START = "GamingStart";
			public static final String END = "GamingEnd";
			public static final String FRIEND_CHALLENGED = "GamingFriendChallenge";
			public static final String CHALLENGE_ACCEPT = "GamingChallengeAccepted";
			public static final String CHALLENGE_DECLINE = "GamingChallengeDeclined";
			public static final String LEVEL_START = "GamingLevelStart";
			public static final String LEVEL_END = "GamingLevelEnd";

			public static final String ACHIEVEMENT_EARNED = "GamingAchievementEarned";
			public static final String IN_GAME_ITEM_PURCHASE = "GamingPurchase";
			public static final String VIEW_LEADER_BOARD = "GamingLeaderBoard";
			public static final String VIEW_SCORE_CARD = "GamingScorecardView";
			public static final String VIEW_SUMMARY = "GamingSummaryView";
			public static final String VIEW_HELP = "GamingHelpView";
			public static final String VIEW_TUTORIAL = "GamingTutorialView";
			public static final String POWER_CONSUMED = "GamingPowerUpConsumed";

		}

		public interface HealthAndFitness {
			/**
			 * START, END, FRIEND_CHALLENGED and CHALLENGE_ACCEPT repeat field names from Game with
			 * different text, so after importing both interfaces with import static on demand, an
			 * unqualified reference to one of these names does not compile.
			 */
			public static final String START = "HealthAndFitnessStarted";
			public static final String END = "HealthAndFitnessEnded";
			public static final String FRIEND_CHALLENGED = "HealthAndFitnessChallengeFriend";
			public static final String CHALLENGE_ACCEPT = "HealthAndFitnessChallengeAccepted";

			public static final String GOAL_COMPLETED = "HealthAndFitnessGoalCompleted";
			public static final String ACHIEVEMENT_RECEIVED = "HealthAndFitnessAchievement";

			public static final String STEP_GOAL_COMPLETED = "HealthAndFitnessStepGoal";


		}

		//Flight Events
		public interface Drone {
			public static final String CONNECTED = "DroneConnected";
			public static final String DISCONNECTED = "DroneDisconnected";
			public static final String TOOK_AERIAL_PIC = "TookAerialPicture";
			public static final String STARTED_AERIAL_VIDEO = "StartedAerialVideo";
			public static final String STOPPED_AERIAL_VIDEO = "StoppedAerialVideo";
			public static final String STARTED_AERIAL_TIME_LAPSE = "StartedAerialTimelapse";
			public static final String STOPPED_AERIAL_TIME_LAPSE = "StoppedAerialTimelapse";
			public static final String FIRST_PERSON_VIEW_ENABLE = "FirstPersonViewEnabled";
			public static final String FIRST_PERSON_VIEW_DISABLE = "FirstPersonViewDisabled";
			public static final String AIR_BRONE = "DroneAirborne";
			public static final String LANDED = "DroneLanded";
			public static final String REQUESTED_RET_TO_BASE = "RequestedReturnToBase";
			public static final String FLIGHT_PATH_CREATED = "FlightPathCreated";
			public static final String FLIGHT_PATH_EDITED = "FlightPathEdited";
			public static final String FLIGHT_PATH_DELETED = "FlightPathDeleted";
			public static final String FLIGHT_PATH_UPLOADED = "FlightPathUploaded";
			public static final String FLIGHT_PATH_COMPLETED = "FlightPathCompleted";
			public static final String AUTO_RETURN_LOW_BATTERY = "AutoReturnLowBattery";
			public static final String AUTO_RETURN_LOW_MEMORY = "AutoReturnLowMemory";
			/**
			 * A separate event from STARTED_AERIAL_VIDEO, with its own text, so the two are
			 * counted as two names.
			 */
			public static final String STARTED_AERIAL_VIDEO_ATTR = "StartedAerialVideoAttr";
			public static final String SET_MAX_ALTITUDE = "SetMaxAltitude";
			public static final String AUTO_RETURN_IN_SEC = "SetAutoReturnInSeconds";
			public static final String PRE_FLIGHT_CHECK_COMPLETED = "PreFlightCheckCompleted";
			public static final String IN_FLIGHT_CHECK_COMPLETED = "InFlightCheckCompleted";
			public static final String FLYING_MODE = "FlyingMode";
		}
		/**
		 * These event names are strings and are unrelated to the int codes in
		 * PyzeWeatherRequestType.
		 */
		public interface Weather {
			public static final String REQUEST_TYPE = "WeatherReqType";
			public static final String RESPONSE_FOR_TYPE = "WeatherResponseForType";
			public static final String HISTORIC_REQUEST_TYPE = "WeatherHistoricReqType";
			public static final String RESPONSE_FOR_HISTORICAL = "WeatherResponseForHistorical";
			public static final String STATION_REQUEST_TYPE = "WeatherStationReqType";
			public static final String STATION_RESPONSE = "WeatherStationResponse";
			public static final String MAP_LAYERS_RESPONSE = "WeatherMapLayersResponse";
			public static final String UV_INDEX = "WeatherUVIndex";
			public static final String RESPONSE_FOR_UV_INDEX = "WeatherResponseForUVIndex";
			public static final String MAP_LAYER = "WeatherMapLayer";
		} 
		public interface Forecast {
			public static final String REQUEST = "ForecastRequest";
			public static final String RESPONSE = "ForecastResponse";
			public static final String FETCH = "ForecastFetch";
			public static final String FETCH_RESPONSE = "ForecastFetchResponse";
		}  
		public interface Support {
			public static final String  LIVE_CHAT_START = "SupportLiveChatStarted";
			public static final String LIVE_CHAT_COMPLETE = "LiveChatEnded";
			public static final String QOS = "SupportQualityOfService";
			public static final String SUPPORT_FEEDBACK = "SupportFeedbackReceived";
			public static final String REQUESTED_CALLBACK = "SupportRequestedPhoneCallback";
		}

		public interface CommerceSupport {
			public static final String  COMMERCE_LIVE_CHAT_START = "CommerceSupportLiveChatStarted";
			public static final String  COMMERCE_LIVE_CHAT_COMPLETE = "CommerceSupportLiveChatEnded";
			public static final String  COMMERCE_QOS = "CommerceSSupportQualityOfService";
			public static final String  COMMERCE_SUPPORT_FEEDBACK = "CommerceSupportFeedbackReceived";
			public static final String COMMERCE_TICKET_CREATED = "CommerceSupportTicketCreated";
		}

		/**
		 * Checkout, Shipping, Billing and Payment each declare START, COMPLETE, FAIL and ABANDON
		 * with different texts, so only the qualifying interface picks the value;
		 * Constants.Event.CommerceBilling.FAIL gives "BillingFailed".
		 */
		public interface CommerceCheckout {
			public static final String  START = "CheckoutStarted";
			public static final String COMPLETE = "CheckoutCompleted";
			public static final String FAIL = "CheckoutFailed";
			public static final String ABANDON = "CheckoutAbandoned";
		}

		public interface CommerceShipping {
			public static final String  START = "ShippingStarted";
			public static final String COMPLETE = "ShippingCompleted";
			public static final String FAIL = "ShippingFailed";
			public static final String ABANDON = "ShippingAbandoned";
		}

		public interface CommerceBilling {
			public static final String  START = "BillingStarted";
			public static final String COMPLETE = "BillingCompleted";
			public static final String FAIL = "BillingFailed";
			public static final String ABANDON = "BillingAbandoned";
		}

		public interface CommercePayment {
			public static final String  START = "PaymentStarted";
			public static final String COMPLETE = "PaymentCompleted";
			public static final String FAIL = "PaymentFailed";
			public static final String ABANDON = "PaymentAbandoned";
		}

		public interface CommerceDiscovery {
			public static final String  BROWSE_DEALS = "DiscoveryBrowsedDeals";
			public static final String  BROWSE_RECOMMENDATIONS = "DiscoveryBrowsedRecommendations";
			public static final String  BROWSE_PREVIOUS_ORDERS = "DiscoveryBrowsedPrevOrders";
			public static final String  BROWSE_CATEGORY = "DiscoveryBrowsedCategory";
			public static final String  SEARCH = "DiscoverySearch";
		}

		public interface CommerceWishList {
			public static final String  CREATE = "WishListCreated";
			public static final String  REMOVE_ITEM = "WishListRemovedItem";
			public static final String  ADD_ITEM = "WishListAddedItem";
			public static final String  SHARE = "WishListShared";
			public static final String  BROWSE  = "WishListBrowsed";
		}

		/**
		 * Adds PUBLISH to the five members that CommerceWishList also has; the texts differ by
		 * their CuratedList and WishList prefixes.
		 */
		public interface CommerceCuratedList {
			public static final String  CREATE = "CuratedListCreated";
			public static final String  REMOVE_ITEM = "CuratedListRemovedItem";
			public static final String  ADD_ITEM = "CuratedListAddedItem";
			public static final String  SHARE = "CuratedListShared";
			public static final String  BROWSE = "CuratedListBrowsed";
			public static final String PUBLISH = "CuratedListPublished";
		}

		public interface CommerceCart {
			public static final String  ADD_ITEM = "CartAddedItem";
			public static final String  SHARE = "CartShare";
			public static final String  REMOVE_ITEM = "CartRemoveItem";
			public static final String  VIEW = "CartView";
			public static final String  ADD_ITEM_FROM_WISH_LIST = "CartAddItemFromWishList";
			public static final String  ADD_ITEM_FROM_DEALS = "CartAddItemFromDeals";
			public static final String  ADD_ITEM_FROM_SEARCH_RESULT = "CartAddItemFromSearchResults";
			public static final String  ADD_ITEM_FROM_RECOMMENDATIONS = "CartAddItemFromRecommendations";
			public static final String  ADD_ITEM_FROM_PREV_ORDER = "CartAddItemFromPrevOrders";
			public static final String  ADD_ITEM_FROM_CURATED_LIST = "CartAddItemFromCuratedList";
			public static final String ADD_ITEM_FROM_SUBSCRIPTION_LIST = "CartAddItemFromSubs";
		}

		public interface CommerceItem {
			public static final String  VIEW_ITEM = "ItemView";
			public static final String  VIEW_DETAILS = "ItemViewedDetails";
			public static final String  VIEW_PRICE = "ItemViewedPrice";
			public static final String  VIEW_REVIEWS = "ItemViewedReviews";
			public static final String  SHARE_ITEM = "ItemShare";
			public static final String  RATE_ON_5_SCALE = "ItemRate";
			public static final String SCANNED_ITEM = "ItemScanned";
		}

		public interface CommerceBeacon {
			public static final String  ENTER_REGION = "BeaconEnteredRegion";	
			public static final String EXIT_REGION = "BeaconExitedRegion";	
			public static final String TRANSACTED_IN_REGION = "BeaconTransactedRegion";
		}

		/**
		 * Like the first three Event values, this carries a dotted prefix.
		 */
		public interface InAppMessage {
			public static final String  IN_APP_CALL_TO_ACTION = "Pyze.InAppCallToAction";	
		}

		public interface Tasks {
			public static final String  ADD_TO_CALENDAR = "AddToCalendar";	
		}

		public interface Media {
			public static final String  THUMBS_UP = "MediaThumbsUp";	
			public static final String  THUMBS_DOWN = "MediaThumbsDown";	
			public static final String  MEDIA_PLAYED = "MediaPlayed";	
			public static final String  RATED_ON_POINT_5 = "MediaRated";	
			public static final String  SEARCHED = "MediaSearched";	
		}

		public interface Advertising {
			public static final String  AD_REQUEST = "AdRequested";	
			public static final String AD_RESPONSE = "AdResponse";
			public static final String AD_CLICK = "AdClicked";
		}
		public interface Advocacy {
			public static final String  REQUEST_FOR_FEEDBACK = "AdvocacyRequestForFeedback";	
			public static final String REQUEST_RATING = "AdvocacyRequestRating";
			public static final String FEEDBACK_PROVIDED= "AdvocacyFeedbackProvided";
		}

		public interface Account {
			public static final String REGISTRATION_OFFERED = "AccountRegistrationOffered"; 
			public static final String REGISTRATION_COMPLETED = "AccountRegistrationCompleted"; 
			public static final String REGISTRATION_STARTED = "AccountRegistrationStarted"; 
			public static final String PASSWORD_RESET_REQUESTED = "AccountPasswordResetRequested"; 
			public static final String PASSWORD_RESET_COMPLETED = "AccountPasswordResetCompleted"; 
			public static final String LOGOUT_COMPLETED = "AccountLogoutCompleted"; 


			public static final String SOCIAL_LOGIN_STARTED = "AccountSocialLoginStarted"; 
			public static final String SOCIAL_LOGIN_OFFERED = "AccountSocialLoginOffered"; 
			public static final String SOCIAL_LOGIN_COMPLETED = "AccountSocialLoginCompleted"; 

			public static final String LOGIN_STARTED = "AccountLoginStarted"; 
			public static final String LOGIN_OFFERED = "AccountLoginOffered"; 
			public static final String LOGIN_COMPLETED = "AccountLoginCompleted";

		}

		/**
		 * These three texts start with "PyzeSMS" and differ from Event.Messaging.SMS,
		 * "SMSReceived".
		 */
		public interface SMS {
			public static final String SMS_REGISTER = "PyzeSMSRegister"; 
			public static final String SMS_VERIFICATION = "PyzeSMSVerification"; 
			public static final String SMS_UNSUBSCRIBE = "PyzeSMSUnSubscribe"; 
		}
	}
	
	
}
