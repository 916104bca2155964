/*
 * Declares integer codes as public static final fields, grouped loosely by feature: image picking,
 * storage buckets and objects, app data, session events, list cell types, element and level
 * management, and phone, points and class-session actions. Nothing here holds state or logic.
 * Other code compares these values, so each value must stay unique, and the shown values are all
 * distinct.
 */
package com.global;

/**
 * This holds our responses global codes for all our app
 */
public class globalConstants {

    public static final int PICK_IMAGES = 2;
    public static final int PICK_IMAGE = 3;
    public static final int PICK_Camera_IMAGE = 4;
    public static final int GALLERY_KITKAT_INTENT_CALLED = 7;
    /**
     * Values in this block are not in declaration order: GET_BUCKETS, 50, follows UPDATE_BUCKET,
     * 51. Check the whole 50 to 56 range before adding a code.
     */
    public static final int UPDATE_BUCKET = 51;
    public static final int GET_BUCKETS=50;
    public static final int DELETE_BUCKET = 52;
    public static final int LIST_OBJECTS = 53;
    public static final int DELETE_OBJECT = 54;
    public static final int UPLOAD_OBJECT = 55;
    public static final int PROGRESS_BAR_TIK = 56;
    public static final int FROM_AVIARY = 60;
    public static final int SELECT_FILE = 61;

    public static final int GET_APP_MANAGER_DATA=70;
    public static final int GET_COUPONS = 71;
    public static final int GET_BIZ_DATA=72;


    public static  final  int LOGOUT=80;
    public static  final  int COMPOSER_SAVED=81;
    public static  final  int COMPOSER_ENTERED=82;

    public static  final  int FINISH_ACTIVATION=83;

    // gridcell types
    public static final  int FOLDER_LIST_ELEMENT=400;
    public static final  int ITEM_LIST_ELEMENT=401;

    // status codes
    public static final int ERROR=0;


    //--------------------------------------------

    public static final int HIDE_ELEMENT=302;
    /**
     * The 300 to 311 range also includes HIDE_ELEMENT, 302, declared just above, so the next free
     * value in this block is 312.
     */
    public static final int GET_EMPLOYEES=300;
    public static final int GET_LEVELS=301;
    public static final int DELETE_ELEMENT=303;
    public static final int SAVE_LEVELS=304;
    public static final int DELETE_MULTI_ELEMENT=305;
    public static final int SAVE_ONE_LEVELS=306;
    public static final int GET_STRUCTURE=307;
    public static final int GET_STRUCTURE_DATA=308;
    public static final int GET_SERVICE_LIST=309;
    public static final int HIDE_APP_PAGE=310;
    public static final int ORDER_APP_PAGE=311;

    public static final int STORAGE_AND_CAMERA = 500;
    /**
     * The 600 to 612 codes are split across two groups and listed out of order. Every value from
     * 600 to 612 is taken, so a new code here needs 613 or higher.
     */
    public static final int CLOSE_SET_MEETING=609;
    public static final int CLOSE_KEYBOARD = 610;
    public static final int CHECK_CLASSES_FREE_SESSION = 608;
    public static final int CHECK_CLASSES_SESSION= 612;
    public static final int SET_CLASSES_SESSION= 611;
    public static final int GET_CUSTOMERS= 602;

    public static final int VALIDATE_PHONE_NUMBER=600;
    public static final int VALIDATE_PHONE_CODE=601;
    public static final int GET_POINTS_SHOP=603;
    public static final int CLAIM_POINTS_SHOP=604;
    public static final int CLAIM_SCRATCH_REWARD=605;
    public static final int UNCLAIM_POINTS_SHOP=606;
    public static final int GET_LEVEL=607;
}
