/*
 * Holds one pack's settings by copying the first row of a response list into the static
 * PackProperty store that other screens read. PackActivity reads the menu labels, share texts and
 * mail settings from it, and PackGridAdapter reads the font and icon colour. Constructing an
 * instance stores nothing. Values arrive only through fillData, which saves the list and context
 * and then runs fillBizInfo. Every field is unescaped the same way and written through its setter,
 * so the latest fillData call overwrites the values for every reader in the process.
 */
package com.pack;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class PackInfo {

    Context context;
    String apiError;
    String pack_id;
    /**
     * Replaced wholesale by fillData; only element 0 is ever read.
     */
    ArrayList<HashMap<String, Object>> response = new ArrayList<>();

    /**
     * Neither argument is stored, so pack_id and context stay null until fillData runs.
     */
    public PackInfo(String id, Context c) {

    }

    /**
     * Needs a non-empty list whose first row holds every key read in fillBizInfo. An empty list
     * makes get(0) throw IndexOutOfBoundsException, and a missing key throws NullPointerException
     * at toString(). Rows after the first are ignored.
     */
    public void fillData(ArrayList<HashMap<String, Object>> data, Context c) {
        response = data;
        pack_id = this.response.get(0).get("pack_id").toString();
        context = c;
        fillBizInfo();
    }

    /**
     * For each key, the value is turned into text with toString(), a backslash before a quote or
     * double quote is dropped, and the result goes to the matching setter. If one key fails, the
     * earlier fields are already updated and the later ones keep their old values.
     */
    private void fillBizInfo() {
    	
    	String tmpString = "";
    	
        //--------------------------
    	tmpString = response.get(0).get("pack_id").toString();
        // The Java literal "\\\\'" is the regex \\', which matches one backslash followed by a
        // single quote. The same pattern, with a double quote, appears on the next line.
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        // pack_id is stored as the text form of whatever object the row holds.
        PackProperty.set_pack_id(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_label").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        PackProperty.set_pack_label(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_label_color").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        PackProperty.set_pack_label_color(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_icon_text_color").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        // PackGridAdapter passes this value to Color.parseColor, so it must be a colour string
        // that method accepts, such as #FF8800.
        PackProperty.set_pack_icon_text_color(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_menu_1").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        PackProperty.set_pack_menu_1(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_menu_2").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        // pack_menu_2 to pack_menu_4 become the three menu entries in PackActivity, in that order.
        PackProperty.set_pack_menu_2(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_menu_3").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        PackProperty.set_pack_menu_3(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_menu_4").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        PackProperty.set_pack_menu_4(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_menu_5").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        PackProperty.set_pack_menu_5(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_font").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        // PackGridAdapter loads this as a file name under fonts/ in the assets, so it must name an
        // existing font asset.
        PackProperty.set_pack_font(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_mail_subject").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        PackProperty.set_pack_mail_subject(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_email").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        // Used as the only EXTRA_EMAIL recipient of the mail intent in PackActivity.
        PackProperty.set_pack_email(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_share_subject").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        PackProperty.set_pack_share_subject(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_share_body").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        // PackActivity cuts this to its first 139 characters when it is longer than 140.
        PackProperty.set_pack_share_body(tmpString);

        //--------------------------
    	tmpString = response.get(0).get("pack_about_text").toString();
        tmpString = tmpString.replaceAll("\\\\'", "'");
		tmpString = tmpString.replaceAll("\\\\\"", "\"");
        PackProperty.set_pack_about_text(tmpString);

    }

    /**
     * A static store shared by the whole process. Each getter returns the latest value set by any
     * fillBizInfo call, or the field's initial value if no call has happened yet.
     */
    public static class PackProperty {
        /**
         * Starts as "0", while every other field starts empty.
         */
        private static String pack_id = "0";
        private static String pack_label = "";
        private static String pack_label_color = "";
        private static String pack_icon_text_color = "";
        private static String pack_menu_1 = "";
        private static String pack_menu_2 = "";
        private static String pack_menu_3 = "";
        private static String pack_menu_4 = "";
        private static String pack_menu_5 = "";
        private static String pack_font = "";
        private static String pack_mail_subject = "";
        private static String pack_email = "";
        private static String pack_share_subject = "";
        private static String pack_share_body = "";
        private static String pack_about_text = "";

        //Getters
        public static String get_pack_id() { return pack_id;}
        /**
         * Each getter returns its field directly with no check, so callers get the initial value
         * until fillData has run.
         */
        public static String get_pack_label() { return pack_label;}
        public static String get_pack_label_color() { return pack_label_color;}
        public static String get_pack_icon_text_color() { return pack_icon_text_color;}
        public static String get_pack_menu_1() { return pack_menu_1;}
        public static String get_pack_menu_2() { return pack_menu_2;}
        public static String get_pack_menu_3() { return pack_menu_3;}
        public static String get_pack_menu_4() { return pack_menu_4;}
        public static String get_pack_menu_5() { return pack_menu_5;}
        public static String get_pack_font() { return pack_font;}
        public static String get_pack_mail_subject() { return pack_mail_subject;}
        public static String get_pack_email() { return pack_email;}
        public static String get_pack_share_subject() { return pack_share_subject;}
        public static String get_pack_share_body() { return pack_share_body;}
        public static String get_pack_about_text() { return pack_about_text;}

        //Setters
        public static void set_pack_id(String id) { pack_id = id; }
        /**
         * Setters assign without checks, and fillBizInfo is their only caller shown here.
         */
        public static void set_pack_label(String value) { pack_label = value; }
        public static void set_pack_label_color(String value) { pack_label_color = value; }
        public static void set_pack_icon_text_color(String value) { pack_icon_text_color = value; }
        public static void set_pack_menu_1(String value) { pack_menu_1 = value; }
        public static void set_pack_menu_2(String value) { pack_menu_2 = value; }
        public static void set_pack_menu_3(String value) { pack_menu_3 = value; }
        public static void set_pack_menu_4(String value) { pack_menu_4 = value; }
        public static void set_pack_menu_5(String value) { pack_menu_5 = value; }
        public static void set_pack_font(String value) { pack_font = value; }
        public static void set_pack_mail_subject(String value) { pack_mail_subject = value; }
        public static void set_pack_email(String value) { pack_email = value; }
        public static void set_pack_share_subject(String value) { pack_share_subject = value; }
        public static void set_pack_share_body(String value) { pack_share_body = value; }
        public static void set_pack_about_text(String value) { pack_about_text = value; }
    }

}
