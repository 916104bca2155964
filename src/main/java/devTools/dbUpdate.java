/*
 * Brings the app's local database schema and seed data up to the installed app's version code.
 * needUpdate reads the package versionCode into a static field and compares it with the DBVERSION
 * value stored in the INFO table; if that row is missing, it creates it with 3. upgradeDB reads
 * the stored version again and has fillSqlList build an ordered list of SQL statements from every
 * block whose threshold is above that version. It runs the statements one by one through dbUtils,
 * optionally advancing a ProgressDialog, and then writes the version code back to INFO. needUpdate
 * must run first in the process, because it alone sets the static target version. Some blocks also
 * act while the list is being built: they delete cached image files and call
 * BizInfo.BizProperty.set_must_update.
 */
package devTools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.biz.dataManagement.BizInfo;

import java.io.File;
import java.util.ArrayList;

/*
*  This file checks changes in the DB versions and updates it
*/
public class dbUpdate {

    /**
     * Installed package versionCode: the target that the stored DBVERSION is compared with and
     * finally set to. Being static, it is shared by every instance, and only needUpdate assigns
     * it. Until needUpdate succeeds once in the process, it holds the int default 0, so upgradeDB
     * depends on needUpdate having run first. Example: versionCode 286 leaves an upgraded database
     * with DBVERSION '286'.
     */
    private static int DATABASE_VERSION;

    /**
     * Version read from the INFO row. It is parsed as a double so that decimal values such as 3.5
     * or 4.01 order correctly against the thresholds in fillSqlList. A block there runs only when
     * this value is strictly below its threshold. A stored 4.03 queues the 4.04 block and every
     * later one, but not the 4.03 block itself.
     */
    private double cureVersion = 0;
    /**
     * Database helper. needUpdate and upgradeDB each build a fresh dbUtils from their Context
     * before use, and every query and statement in this class goes through it.
     */
    private dbUtils db;
    /**
     * Private app directory under which deleteCorruptedImages finds the bizImages, modimg and
     * theme folders. upgradeDB sets it before calling fillSqlList, because the 60, 61 and 80
     * blocks delete files while the list is being built.
     */
    private File bizDir;

	/**
	 * Identifier taken from the app metadata in upgradeDB. It selects the per-id folders that
	 * deleteCorruptedImages clears. In the 60 and 61 blocks, the values "0" and "2" skip the full
	 * image cleanup.
	 */
	private String bizId;

    /**
     * Running progress percentage for an upgrade. upgradeDB adds to it and never resets it, so an
     * upgrade starts from whatever value the field already holds, which is 0 on a new instance.
     */
    public double progressVal;


    //
    //   This function does not use progress bar and you can use 
    //          when you think that there is no need to show progress.
    //
    public void upgradeDB(Context context)
    {
    	// Passes a null dialog. The full upgrade checks for null before each progress call, so the
    	// same statements run in the same order with no UI updates.
    	upgradeDB(context, null);
    }
    
    
    //
    //  This function returns true if DB update is needed
    //
    public boolean needUpdate(Context context)
    {
        // The helper is created here, so needUpdate works on an instance that upgradeDB has not
        // touched yet.
        db = new dbUtils(context);

    	// Stays false unless the stored and installed versions differ. It is the only value the
    	// method returns.
    	boolean upDate = false;
		PackageInfo pInfo;

		try {
			// Flag 0 asks for no extra package details; only versionCode is read from the result.
			// Because the version code is an int, comparing it with the double stored version is
			// exact for whole numbers.
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// This is the only assignment of the static target version anywhere in the class.
			DATABASE_VERSION = pInfo.versionCode;


		} catch (PackageManager.NameNotFoundException e) {
			// On a failed lookup, the exception is only printed. DATABASE_VERSION keeps its
			// previous value (0 if it was never set in this process), and the comparison below
			// still runs with that value.
			e.printStackTrace();
		}

    	
        // A count of zero means the INFO table has no DBVERSION row yet. Such a database is
        // treated as version 3: the row is created with '3', and because every threshold in
        // fillSqlList is above 3, a later upgradeDB queues every block.
        if (db.dbGetInt("SELECT count(MYVALUE) FROM INFO WHERE MYNAME = 'DBVERSION'")==0)
        	{
        	 // Creating the row here means upgradeDB can read a DBVERSION string, which it parses
        	 // without checking that the row exists.
        	 db.dbExecuteSQL("insert into INFO (MYNAME,MYVALUE) values ('DBVERSION','3')");
        	 // The in-memory value matches what was just written, so the comparison below treats
        	 // the new row exactly as a stored 3.
        	 cureVersion = 3;
        	}
        else        
        	cureVersion = Double.parseDouble(db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'DBVERSION'"));

        // Any difference counts, not only a lower stored value. Stored 285 against versionCode 286
        // gives true; 286 against 286 gives false. A stored value above the code also gives true.
        // In that case upgradeDB queues no blocks but still writes the lower code into INFO.
        if (cureVersion != DATABASE_VERSION) upDate = true;

        // True tells the caller an upgradeDB run is due. False means the stored version already
        // equals the version code.
        return upDate;
    }
    
    
    //
    //    Update made with progress bar
    //
    public void upgradeDB(Context context, ProgressDialog progress)
    {

    	// The metadata value is turned into a String with toString. This lets
    	// deleteCorruptedImages build folder paths from it and lets the 60 and 61 blocks compare
    	// it with "0" and "2".
    	bizId = appHelpers.metaData("user_id", 0, context).toString();
        // Mode 0 is Context.MODE_PRIVATE. The returned directory is the root of every path
        // deleteCorruptedImages touches, so it must be set before fillSqlList runs.
        bizDir = context.getDir("TalnoNor", 0);

    	// A new helper for each upgrade, independent of the one needUpdate created.
    	db = new dbUtils(context);

        // The stored version is read again instead of reused from needUpdate, so block selection
        // reflects the row as it is now, including a '3' that needUpdate has just inserted.
        cureVersion = Double.parseDouble(db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'DBVERSION'"));
        
        // Fills the sqlCollection field; the returned list is not used here. Some blocks have
        // immediate side effects (file deletion and the set_must_update call), and these happen
        // before any statement below is run.
        fillSqlList();


	     // Zero statements means the stored version is already at or above the highest threshold.
	     // The loop and the final 100% update are then skipped, and only the version write below
	     // can still happen.
	     int size = sqlCollection.size(); 
	     		
	    if (size>0)
	    {
	    	  // Each statement gets an equal share of 100. Example: 8 statements give 12.5 each,
	    	  // and the int cast drops the fraction, so the dialog shows 12, 25, 37, 50, 62, 75,
	    	  // 87 and 100.
	    	  double progInc = 100.0/size;

			     // Statements run strictly in list order. This matters because later blocks alter
			     // or copy tables created by earlier ones; for example, tbl_coupons is created in
			     // the 3.7 block and gains columns in the 4.01 and 40 blocks.
			     for (String sql: sqlCollection) {

				      // Progress advances before its statement runs, so the dialog already shows a
				      // statement's share while that statement executes.
				      progressVal = progressVal+progInc;

				      // The cast truncates toward zero, so a share such as 37.5 is shown as 37.
				      if (progress!=null) progress.setProgress((int)progressVal);

				      // Each statement goes to dbExecuteSQL on its own, with no transaction opened
				      // in this class. How a failing statement is reported depends on dbUtils.
				      db.dbExecuteSQL(sql);
    		     
    		     }
			
			// Forces a final 100. Truncating casts and rounding in the running double sum can
			// leave the last value shown below 100.
			if (progress!=null) progress.setProgress(100);
    	} 
    	
    	// The stored version is written only after every queued statement has been handed to
    	// dbExecuteSQL. If it were written earlier, an interrupted run would be recorded as
    	// complete, and the next start would skip the blocks that never ran.
    	if (cureVersion != DATABASE_VERSION)
    	{
            	// %s formats the int version code as plain digits, so 286 is stored as '286'.
            	// needUpdate and upgradeDB later parse it back with Double.parseDouble.
            	String sql = String.format("update INFO set MYVALUE = '%s' where MYNAME='DBVERSION'",  
            			 DATABASE_VERSION);				    
  	          	// The update touches only the DBVERSION row. The row exists here because
  	          	// needUpdate creates it when it is missing.
  	          	db.dbExecuteSQL(sql);				   
    	}
    }

    /**
     * Ordered statements for one upgrade. It stays null until fillSqlList first runs, and each
     * later call replaces it with a new list.
     */
    private ArrayList<String> sqlCollection = null;
    
    //
    //       Filling SQL list - it is a lot of work 
    //        
    private ArrayList<String> fillSqlList()
    {
    	// A new list on every call, so statements queued by an earlier run on the same instance
    	// are not run again.
    	sqlCollection = new ArrayList<String>();
        
        
  // Each block below is tested separately against the stored version, and thresholds ascend down
  // the method. An old database therefore receives every later block, in the order the schema
  // changed. A stored 3 queues all blocks; a stored 3.3 skips only this first one.
  if (cureVersion<3.3) {
      	
      sqlCollection.add("insert into tbl_module (modul_id,module_name) values (3,'News')");
      // The column is added before the update that fills it. The update has no WHERE clause, so
      // every existing settings row ends with 'news.News'.
      sqlCollection.add("alter table tbl_settings add column USR_LAST_VIEW varchar(100)");
      sqlCollection.add("update tbl_settings set USR_LAST_VIEW='news.News'");

  }

  if (cureVersion<3.5) 
  {
	// tbl_favorites gains six theme columns here. None of them declares a default, so existing
	// favorites rows hold NULL in each.
	sqlCollection.add("alter table tbl_favorites add column biz_theme_id varchar(6)");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_name varchar(100)");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_transparent varchar(2)");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_font varchar(100)");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_font_color varchar(10)");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_head_color varchar(10)");
    
      // Each tbl_Fields row pairs an f_id with a label id and a column name. Every name inserted
      // next is a column of tbl_Customers, which is created later in this same block.
      sqlCollection.add("CREATE TABLE tbl_Fields ( "+
              "f_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "+
              "f_label_id integer, "+
              "f_db_name text(50,0) "+
              ")");
      
      // The ids are given explicitly, so the AUTOINCREMENT key takes these values. The row with
      // f_id 13 has its label id changed by the 4.02 block.
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (1,89,'cust_gender')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (2,95,'cust_birth_date')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (3,90,'cust_wedding_date')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (4,86,'cust_address')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (5,13,'cust_state')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (6,87,'cust_city')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (7,12,'cust_country')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (8,88,'cust_zip')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (9,91,'cust_phone1')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (10,92,'cust_phone2')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (11,94,'cust_pic')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (12,19,'cust_first_name')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (13,47,'cust_email')");
      sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (14,93,'cust_send_email')");

      // msg_new defaults to 1, so a message inserted without that column starts at 1.
      sqlCollection.add("CREATE TABLE tbl_Chat ( "+
              "msg_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "+
              "msg_biz_id integer, "+
              "msg_cust_id text(50,0), "+
              "msg_text text, "+
              "msg_sent text(10,0), "+
              "msg_time text(50,0), "+
              "msg_img text(200,0), "+
              "msg_new integer DEFAULT 1"+
              ")");
      
      // Customers are keyed on customer id and business id together, so the same cust_id can
      // appear once for each business.
      sqlCollection.add("CREATE TABLE tbl_Customers ("+
              "cust_id text(50,0) NOT NULL, "+
              "cust_biz_id integer NOT NULL, "+
              "cust_first_name text(50,0), "+
              "cust_online integer, "+
              "cust_pic text(200,0), "+
              "cust_email text(100,0), "+
              "cust_birth_date text(50,0), "+
              "cust_wedding_date text(50,0), "+
              "cust_address text(200,0), "+
              "cust_city text(50,0), "+
              "cust_country integer, "+
              "cust_state integer, "+
              "cust_zip text(15,0), "+
              "cust_comm text(4000,0), "+
              "cust_gender text(10,0), "+
              "cust_send_email integer, "+
              "cust_phone1 text(15,0), "+
              "cust_phone2 text(15,0), "+
              "PRIMARY KEY(cust_id,cust_biz_id) "+
              ")");
      
      // One row per business and field id, enforced by the composite primary key.
      sqlCollection.add("CREATE TABLE tbl_Biz_Fields ( "+
              "bf_biz_id integer NOT NULL, "+
              "bf_f_id integer NOT NULL, "+
              "bf_req integer, "+
              "bf_order integer, "+
              "bf_type text(20,0), "+
              "PRIMARY KEY(bf_biz_id,bf_f_id) "+
              ")");
      
      // The composite key lets a business hold several codes, but each code only once.
      sqlCollection.add("CREATE TABLE tbl_Biz_Admin ( "+
              "ba_biz_id integer NOT NULL, "+
              "ba_code integer, "+
              "PRIMARY KEY(ba_biz_id,ba_code) "+
              ")");
      
    // The two module rows are inserted before module_register exists. The column is then added
    // with DEFAULT 0 NOT NULL, so every module row, these two included, starts at 0.
    sqlCollection.add("insert into tbl_module (modul_id,module_name) values (16,'Your Club')");
    sqlCollection.add("insert into tbl_module (modul_id,module_name) values (7,'Chat')");

    sqlCollection.add("alter table tbl_module add column module_register integer DEFAULT 0 NOT NULL");

    // Only modules 16 and 7 are then raised, to 1 and 2 respectively; every other module stays at
    // 0.
    sqlCollection.add("update tbl_module set module_register=1 where  modul_id=16");
    sqlCollection.add("update tbl_module set module_register=2 where  modul_id=7");

    }

  if (cureVersion<3.6) 
  { 
    // A single module row. It carries no module_register value, so it takes the column default 0.
    sqlCollection.add("insert into tbl_module (modul_id,module_name) values (25,'Menu 2')");
  }

  if (cureVersion<3.7) 
  { 
    // This module row also takes module_register 0 from the column default.
    sqlCollection.add("insert into tbl_module (modul_id,module_name) values (26,'Coupons')");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_feel varchar(20)");
    // tbl_coupons is created here with no key. The 4.01 and 40 blocks add columns to it, and the
    // 95 block adds a unique index over coupon id, business id and redeem code.
    sqlCollection.add("CREATE TABLE tbl_coupons (cou_id integer,cou_biz_id integer,cou_type varchar, " +
    		"cou_laimed integer, cou_header text, cou_image varchar, cou_description text, " +
    		"cou_timeLeft varchar, cou_hours varchar, cou_disclaimer varchar, " +
    		"cou_fulldescription text, cou_terms varchar, cou_enddate date)");

  }  

  if (cureVersion<3.8) 
  { 

    // LNG_CODE is added, then filled only for LNG_ID 1 to 3. Any other language rows keep NULL.
    sqlCollection.add("alter table tbl_languges add column LNG_CODE varchar(3)");
    sqlCollection.add("update tbl_languges set LNG_CODE='en' where LNG_ID=1");    
    sqlCollection.add("update tbl_languges set LNG_CODE='iw' where LNG_ID=2");    
    sqlCollection.add("update tbl_languges set LNG_CODE='ru' where LNG_ID=3");    

      // The ratings table gets an AUTOINCREMENT rate_id, so rows inserted without an id receive
      // increasing values.
      sqlCollection.add("CREATE TABLE tbl_rating ( "+
              "rate_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "+
              "rate_biz_id integer, "+
              "rate_score integer, "+
              "rate_rating text "+
              ")");

      // From here on, the unique index allows at most one rating row per rate_biz_id.
      sqlCollection.add("CREATE UNIQUE INDEX bizid ON tbl_rating(rate_biz_id)");
    }

   if (cureVersion<4.01) 
   { 
    // Both columns are NOT NULL with defaults, so existing settings rows receive 0 for the
    // distance type and 5 for the distance.
    sqlCollection.add("alter table tbl_settings add column USR_DISTANCE_TYPE integer DEFAULT 0 NOT NULL");
    sqlCollection.add("alter table tbl_settings add column USR_DISTANCE integer DEFAULT 5 NOT NULL");

    // TO FIX CATEGORIES 

    sqlCollection.add("delete from tbl_category");
    
    // The category table is emptied just before, then filled with fixed cat_id values 1 to 11 (9
    // is listed before 8). Whatever it held before, it ends with exactly these eleven rows.
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (1, 'אוכל וביליוי', 'Drink & Dine', 'Рестораны и кафе')");
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (2, 'אופנה ויופי', 'Beauty & Care', 'Здоровье и красота')");
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (3, 'אירועים', 'Events', 'Мероприятия')");
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (4, 'טיול ותיירות', 'Travel', 'Путешествия')");
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (5, 'בית וגן', 'Home & Garden', 'Для дома и сада')");
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (6, 'פנאי וקניות', 'Shop & Lifestyle', 'Покупки и стиль жизни')");
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (7, 'בלוגים', 'Pages & Blogs', 'Блоги')");
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (9, 'אמנים', 'Artists', 'Артисты')");
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (8, 'ייעוץ ושירותים', 'Consulting & Services', 'Услуги и консалтинг')");
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (10, 'קהילה', 'Community', 'O\u0431\u0449\u0435\u0441\u0442\u0432\u043e')");
    sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (11, 'תקשורת', 'Media', 'Медиа')");

    // NOT NULL with DEFAULT 0, so every existing favorites row gets category 0 until something
    // else writes it.
    sqlCollection.add("alter table tbl_favorites add column biz_category_id integer DEFAULT 0 NOT NULL");
    
    // Coupon rows gain eight varchar columns, all NULL on existing rows. The table itself comes
    // from the 3.7 block, which runs first for any database that needs it.
    sqlCollection.add("alter table tbl_coupons add column cou_bizIcon varchar");
    sqlCollection.add("alter table tbl_coupons add column cou_cat_name varchar");
    sqlCollection.add("alter table tbl_coupons add column cou_long varchar");
    sqlCollection.add("alter table tbl_coupons add column cou_lati varchar");
    sqlCollection.add("alter table tbl_coupons add column cou_call varchar");
    sqlCollection.add("alter table tbl_coupons add column cou_sms varchar");
    sqlCollection.add("alter table tbl_coupons add column cou_email varchar");
    sqlCollection.add("alter table tbl_coupons add column cou_bizShortName varchar");

    // tbl_like gets an AUTOINCREMENT key; the unique index created next limits it to one row per
    // like_record_id.
    sqlCollection.add("CREATE TABLE tbl_like ( "+
            "like_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "+
            "like_record_id integer, "+
            "like_score integer"+
            ")");

    // Creating the index while the table is still empty means no existing duplicates can block it.
    sqlCollection.add("CREATE UNIQUE INDEX recordid ON tbl_like(like_record_id)");

   }

   if (cureVersion<4.02) 
   { 
    // Changes the label id of the cust_email row (f_id 13, inserted by the 3.5 block with 47).
    sqlCollection.add("update tbl_Fields set f_label_id='37' where f_id=13");
   }

    if (cureVersion<4.03)
    {
       // Adds one module row, again with module_register taken from its default 0.
       sqlCollection.add("insert into tbl_module (modul_id,module_name) values (27,'Tutorials')");
    }

    if (cureVersion<4.04) 
   { 

    // Fifteen theme columns are added to tbl_favorites, all varchar and without defaults, so
    // existing rows hold NULL.
    sqlCollection.add("alter table tbl_favorites add column biz_theme_bckg_type varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_tabbar_type varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_shade_type varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_navbar_type varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_sidebar_type varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_magic_type varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_shadow_alpha varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_icon_type varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_color1 varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_color2 varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_color3 varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_color4 varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_color5 varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_color6 varchar");
    sqlCollection.add("alter table tbl_favorites add column biz_theme_color7 varchar");

    // A separate layout column. Like the theme columns above it, existing rows start as NULL.
    sqlCollection.add("alter table tbl_favorites add column biz_layout varchar");

    // Action rows are keyed on business id and action id. The 195 block rebuilds this table with
    // an extra ba_row_id column and a key that includes ba_info.
    sqlCollection.add("CREATE TABLE tbl_Biz_actions ( "+
                        "ba_biz_id integer NOT NULL, "+
                        "ba_id integer NOT NULL, "+
                        "ba_index integer, "+
                        "ba_label varchar, "+
                        "ba_icon varchar, "+
                        "ba_function varchar,"+
              			"ba_info varchar, "+
              			"ba_bool1 integer, "+
              			"ba_bool2 integer, "+
              			"ba_bool3 integer, "+
              			"ba_bool4 integer, "+
                        "PRIMARY KEY(ba_biz_id,ba_id) "+
                        ")");

    // Removes duplicate ratings per business before the unique index on rate_biz_id is created,
    // keeping the row with the smallest rate_id. Example: rows with rate_id 1 and 4 for the same
    // business leave only rate_id 1. Index creation would meet those duplicates without this step.
    sqlCollection.add("delete from tbl_rating where rate_id not in ( select min(rate_id) from tbl_rating group by rate_biz_id )");
    // Runs right after the duplicate removal. That order is what lets the index be created on a
    // table that may already hold several ratings per business.
    sqlCollection.add("CREATE UNIQUE INDEX bizid ON tbl_rating(rate_biz_id)");

    // The four new columns are added to tbl_mod_data first, because the copy below selects them
    // from the old table by name.
    sqlCollection.add("alter table tbl_mod_data add column md_next_view varchar");
    sqlCollection.add("alter table tbl_mod_data add column md_type varchar");
    sqlCollection.add("alter table tbl_mod_data add column md_bool1 integer");
    sqlCollection.add("alter table tbl_mod_data add column md_bool2 integer");

    // Another varchar view-type column on favorites, NULL for existing rows.
    sqlCollection.add("alter table tbl_favorites add column biz_mainmenu_view_type varchar");

    // Rebuild tbl_mod_data through a temporary table
    sqlCollection.add("CREATE TABLE tbl_mod_data_temp "+
        "(md_row_id integer ,"+
        "md_biz_id integer,"+
        "md_mod_id integer,"+
        "md_level_no integer,"+
        "md_parent integer,"+
        "md_index integer,"+
        "md_icon varchar,"+
        "md_head varchar,"+
        "md_desc varchar,"+
        "md_loc varchar,"+
        "md_date date,"+
        "md_info text,"+
        "md_score integer,"+
        "md_price float,"+
        "biz_level_img varchar, "+
        "cnt integer, "+
        "md_next_view varchar, "+
        "md_type varchar, "+
        "md_bool1 integer, "+
        "md_bool2 integer)");


    // The rebuild has a fixed order: create the temporary table, copy, drop the old table, rename.
    // Only the twenty listed columns are carried over. The copy must finish before the drop, and
    // the drop must come before the rename so the name tbl_mod_data is free.
    sqlCollection.add("INSERT INTO tbl_mod_data_temp " +
                                    "(md_row_id ,"+
                                    "md_biz_id,"+
                                    "md_mod_id,"+
                                    "md_level_no,"+
                                    "md_parent,"+
                                    "md_index,"+
                                    "md_icon,"+
                                    "md_head,"+
                                    "md_desc,"+
                                    "md_loc,"+
                                    "md_date,"+
                                    "md_info,"+
                                    "md_score,"+
                                    "md_price,"+
                                    "biz_level_img, "+
                                    "cnt, "+
                                    "md_next_view, "+
                                    "md_type, "+
                                    "md_bool1, "+
                                    "md_bool2) "+
          "SELECT "+
          "md_row_id ,"+
          "md_biz_id,"+
          "md_mod_id,"+
          "md_level_no,"+
          "md_parent,"+
          "md_index,"+
          "md_icon,"+
          "md_head,"+
          "md_desc,"+
          "md_loc,"+
          "md_date,"+
          "md_info,"+
          "md_score,"+
          "md_price,"+
          "biz_level_img, "+
          "cnt, "+
          "md_next_view, "+
          "md_type, "+
          "md_bool1, "+
          "md_bool2 FROM tbl_mod_data");

    // Dropping is safe to queue only after the copy, because statements run in list order.
    sqlCollection.add("DROP TABLE tbl_mod_data");

    // After the rename, later blocks (80, 285, 286) keep adding columns to the rebuilt
    // tbl_mod_data.
    sqlCollection.add("ALTER TABLE tbl_mod_data_temp RENAME TO tbl_mod_data");

    // tbl_push starts with only two columns. The 50 block empties it and adds more, and the 280
    // block drops and recreates it.
    sqlCollection.add("CREATE TABLE tbl_push (push_id integer, push_biz_id integer)");

    // Adds one more varchar column to favorites, NULL for existing rows.
    sqlCollection.add("alter table tbl_favorites add column biz_lang_code varchar");


    /////////////////////////////////////////////////////
    // THEME FILES 
    /////////////////////////////////////////////////////

    sqlCollection.add("CREATE TABLE tbl_theme_files ( "+
    "tf_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "+
    "tf_file_name varchar)");

    // tf_file_name has no unique constraint. A name inserted by more than one block, such as
    // 'calendar.svg' or 'dots.svg', gets one row for each block that runs.
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('new_background.jpg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('magicmenu_background.jpg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('tabbar_background.png')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('tabbar_shade.png')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('navbar_background.png')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('sidemenu_background.png')");

    // The remaining names are inserted the same way, and the AUTOINCREMENT key gives each row the
    // next tf_id.
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('home.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('left.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('close.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('right.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('list.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('sms.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('call.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('install.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('uninstall.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('mail.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('map.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('club.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('rate.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('share.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('play.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('pause.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('volume_play.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('volume_pause.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('clock.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('add.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('dots.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('calendar.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('info.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('admin.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('cuticon.svg')");
    sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('upgrade.svg')");
  }

    // Threshold 31 follows 4.04, so a stored version between them runs this block and every later
    // one. Besides queuing statements, the block calls set_must_update(true) immediately.
    if (cureVersion<31.0)
    {

        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('dots.svg')");
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('calendar.svg')");


        // Events are first keyed on meeting id and business id. The 111 block rebuilds the table
        // with a secondary id added to the key.
        sqlCollection.add("CREATE TABLE tbl_events ( "+
                "meet_id varchar NOT NULL, "+
                "meet_biz_id integer NOT NULL, "+
                "meet_emp_id integer , "+
                "meet_emp_name varchar, "+
                "meet_type_id integer, "+
                "meet_type_name varchar, "+
                "meet_start_timestamp varchar, "+
                "meet_end_timestamp varchar,"+
                "meet_cust_name varchar, "+
                "PRIMARY KEY(meet_id,meet_biz_id) ) ");

        // This call happens while fillSqlList is building the list, before any queued statement
        // runs.
        BizInfo.BizProperty.set_must_update(true);
    }


    if (cureVersion<40) 
    { 

        // These statements add columns to tbl_coupons, created in the 3.7 block. ADD without the
        // COLUMN keyword adds a column in the same way.
        sqlCollection.add("alter table tbl_coupons add column price float");
        sqlCollection.add("alter table tbl_coupons add column vat float");
        sqlCollection.add("alter table tbl_coupons add item_id integer");

        // Four varchar columns are added to tbl_settings, all NULL for existing rows.
        sqlCollection.add("alter table tbl_settings add column USR_CVV varchar");  
        sqlCollection.add("alter table tbl_settings add column USR_CC varchar");
        sqlCollection.add("alter table tbl_settings add column USR_TOKEN varchar");
        sqlCollection.add("alter table tbl_settings add column USR_PAYMENT_TYPE varchar");

        // Three varchar columns are added to favorites, NULL for existing rows.
        sqlCollection.add("alter table tbl_favorites add column biz_zooz_app_key varchar");
        sqlCollection.add("alter table tbl_favorites add column biz_zooz_unique_id varchar");
        sqlCollection.add("alter table tbl_favorites add column owner_zooz_merchant_id varchar");

        // Seven more names go into tbl_theme_files; 'calendar.svg' appears again, adding another
        // row for that name.
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('yelp_camera.svg')");
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('twitter_retweet.svg')");
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('twitter_fav.svg')");
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('instagram_like.svg')");
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('facebook_like.svg')");
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('calendar.svg')");
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('combo_feed.svg')");

        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('triangle.svg')");

        // The two redeem columns are added here. The 95 block includes redeem_code in a unique
        // index on tbl_coupons.
        sqlCollection.add("alter table tbl_coupons add redeem_code varchar");
        sqlCollection.add("alter table tbl_coupons add redeem_date varchar");
    } 

    // This block and the next both test for versions below 50, so they always run together, in
    // this order.
    if (cureVersion<50.0)
    {
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('settings.svg')");

        /////////////////////////////////////////////////////
        //   PUSH 
        /////////////////////////////////////////////////////

        sqlCollection.add("delete from tbl_push");
        // tbl_push is emptied just before this. Adding the columns and then creating the unique
        // index over push_id and push_biz_id therefore cannot meet duplicate pairs.
        sqlCollection.add("alter table tbl_push add push_html varchar");
        sqlCollection.add("alter table tbl_push add push_message varchar");
        sqlCollection.add("alter table tbl_push add push_open_time varchar");
        sqlCollection.add("alter table tbl_push add push_sent_time varchar");
        sqlCollection.add("alter table tbl_push add push_in_server varchar");
        sqlCollection.add("alter table tbl_push add push_header varchar");
        // The index is named master. The 280 block later drops the whole table, and the index goes
        // with it.
        sqlCollection.add("CREATE UNIQUE INDEX master ON tbl_push(push_id,push_biz_id)");

        /////////////////////////////////////////////////////
        //   ESSENTIALS 
        /////////////////////////////////////////////////////
        
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('search.svg')");
        // Two more names for the theme file list.
        sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('cart.svg')");

        // Three varchar columns for the cart features, NULL on existing favorites rows.
        sqlCollection.add("alter table tbl_favorites add column ess_currency varchar");
        sqlCollection.add("alter table tbl_favorites add column ess_currency_symbol varchar");
        sqlCollection.add("alter table tbl_favorites add column ess_tax varchar");


        // Most cart fields, including price and quantity, are text columns; further columns are
        // added to the table right after it is created.
        sqlCollection.add("CREATE TABLE tbl_cart ( "+
                            "cart_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "+
                            "cart_biz_id integer, "+
                            "cart_product_id integer, " +
                            "cart_sku text, "+
                            "cart_description text, "+
                            "cart_price text, "+
                            "cart_currency text, "+
                            "cart_quantity text, "+
                            "cart_variant_text text, "+
                            "cart_variant_id text, "+
                            "cart_picture text)");

        // cart_order_id has DEFAULT 0, so any cart row has 0 there unless it is set; the other
        // added columns start as NULL.
        sqlCollection.add("alter table tbl_cart add cart_order_id integer DEFAULT 0");
        sqlCollection.add("alter table tbl_cart add cart_item_type varchar");
        sqlCollection.add("alter table tbl_cart add cart_product_name varchar");
        sqlCollection.add("alter table tbl_cart add cart_discount varchar");
        sqlCollection.add("alter table tbl_cart add cart_vat varchar");
        sqlCollection.add("alter table tbl_cart add cart_item_id varchar");


        // Eight shipping columns are added to tbl_Customers, created in the 3.5 block. Existing
        // customers hold NULL in each.
        sqlCollection.add("alter table tbl_Customers add cust_ship_name varchar");
        sqlCollection.add("alter table tbl_Customers add cust_ship_address1 varchar");
        sqlCollection.add("alter table tbl_Customers add cust_ship_address2 varchar");
        sqlCollection.add("alter table tbl_Customers add cust_ship_country varchar");
        sqlCollection.add("alter table tbl_Customers add cust_ship_state varchar");
        sqlCollection.add("alter table tbl_Customers add cust_ship_zip varchar");
        sqlCollection.add("alter table tbl_Customers add cust_ship_phone varchar");
        sqlCollection.add("alter table tbl_Customers add cust_ship_city varchar");

        // More cart columns, all varchar and NULL until written.
        sqlCollection.add("alter table tbl_cart add cart_to_ship varchar");
        sqlCollection.add("alter table tbl_cart add cart_cuponClaimed varchar");
        sqlCollection.add("alter table tbl_cart add cart_cuponType varchar");
        sqlCollection.add("alter table tbl_cart add cart_timeLeft varchar");
        sqlCollection.add("alter table tbl_cart add cart_hours varchar");
        sqlCollection.add("alter table tbl_cart add cart_disclaimer varchar");
        sqlCollection.add("alter table tbl_cart add cart_full_description varchar");
        sqlCollection.add("alter table tbl_cart add cart_terms varchar");
        sqlCollection.add("alter table tbl_cart add cart_enddate varchar");
        sqlCollection.add("alter table tbl_cart add cart_variant_full_text varchar");

        // tbl_orders gets an AUTOINCREMENT local id. The 90 block adds a unique index over
        // ord_server_id and ord_biz_id.
        sqlCollection.add("CREATE TABLE tbl_orders ("+
                "ord_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"+
                "ord_biz_id integer,"+
                "ord_server_id integer,"+
                "ord_date varchar,"+
                "ord_sub_total varchar,"+
                "ord_vat varchar,"+
                "ord_total varchar,"+
                "ord_status varchar,"+
                "ord_status_date varchar,"+
                "ord_paymentMethodType varchar,"+
                "ord_paymentMethodLast4Digits varchar,"+
                "ord_paymentStatus varchar,"+
                "ord_sip_name varchar,"+
                "ord_sip_country varchar,"+
                "ord_sip_state varchar,"+
                "ord_sip_city varchar,"+
                "ord_sip_address1 varchar,"+
                "ord_sip_address2 varchar,"+
                "ord_sip_zip varchar,"+
                "ord_sip_phone varchar"+
                ")");
    }

    // Runs under the same condition as the previous block, immediately after it.
    if (cureVersion<50) 
    { 
       // Adds msg_cust_pic to the chat table from the 3.5 block.
       sqlCollection.add("alter table tbl_Chat add msg_cust_pic varchar");
    }  


    // Besides creating three tables, this block calls set_must_update(true) and, unless bizId is
    // "0" or "2", runs the full image cleanup. Both happen while the list is being built.
    if (cureVersion<60)
    {

        // ENGEGEMENT TABLE 
        sqlCollection.add("CREATE TABLE tbl_engagement (eng_id integer, "+
                            "eng_biz_id integer, "+
                            "eng_title text, "+
                            "eng_text text, "+
                            "eng_type text, "+
                            "eng_symbol text, "+
                            "eng_regular_title text, "+
                            "eng_regular_text text, "+
                            "eng_regular_selector text, "+
                            "eng_action_selector text, "+
                            "eng_is_pressed integer, "+
                            "eng_size text, "+
                            "eng_entity_type text, "+
                            "eng_entity_id integer);");


        // PARAMETERS TABLE 
        sqlCollection.add("CREATE TABLE tbl_eng_params (param_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "+
                "param_eng_id integer, "+
                "param_name text, "+
                "param_value text);");

        // Navigation items get an AUTOINCREMENT key, so rows can be inserted without supplying
        // bnv_id.
        sqlCollection.add("CREATE TABLE tbl_biz_nav_items (bnv_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "+
                    "bnv_biz_id integer, "+
                    "bnv_index text, "+
                    "bnv_name text, "+
                    "bnv_icon text, "+
                    "bnv_mod_id text, "+
                    "bnv_selector text, "+
                    "bnv_view_type text);");

        // Mark the business data for update
        BizInfo.BizProperty.set_must_update(true);

        // Only the no-argument deleteCorruptedImages also clears the bizImages folder. A database
        // below 60 also passes the 61 check, so this cleanup runs twice in one list build, and the
        // 80 block then runs the partial cleanup.
        if (!bizId.equals("0") && !bizId.equals("2")) {
            deleteCorruptedImages();
        }
    }

    // Queues no statements; it only repeats the flag call and the image cleanup. It is the only
    // cleanup trigger for a stored version from 60 up to, but not including, 61.
    if (cureVersion<61) { 


        // Mark the business data for update
        BizInfo.BizProperty.set_must_update(true);

        if (!bizId.equals("0") && !bizId.equals("2")) {
            deleteCorruptedImages();
        }
    }

    if (cureVersion<80.0)
    {

        // Passing false keeps the bizImages folder but still clears the modimg files and each
        // theme subfolder. Unlike the 60 and 61 blocks, it runs whatever the bizId.
        deleteCorruptedImages(false);

        // Four varchar columns are added to the rebuilt tbl_mod_data.
        sqlCollection.add("alter table tbl_mod_data add column md_first_img varchar");
        sqlCollection.add("alter table tbl_mod_data add column md_albums varchar");
        sqlCollection.add("alter table tbl_mod_data add column md_photos varchar");

        sqlCollection.add("alter table tbl_mod_data add column md_link varchar");

        // This is the events table from the 31 block. The 111 block copies meet_emp_pic across
        // when it rebuilds the table.
        sqlCollection.add("alter table tbl_events add column meet_emp_pic varchar");

        // The loyalty table has no primary key; uniqueness comes from the index created next.
        sqlCollection.add("CREATE TABLE tbl_loyalty (lo_card_id varchar, lo_biz_id varchar,lo_image varchar, " +
                            "lo_header varchar, lo_description varchar, lo_program_type varchar, " +
                            "lo_stamp_type varchar, lo_stamp_number varchar, lo_reward_type varchar, " +
                            "lo_reward_number varchar, lo_valid_from varchar, lo_valid_to varchar, " +
                            "lo_disclaimer varchar, lo_customer_card_id varchar, lo_stamps varchar)");

        // The index is unique on card id and customer card id together. The 266 block replaces it
        // with an index of the same name on card id alone.
        sqlCollection.add("CREATE UNIQUE INDEX loyalty_main ON tbl_loyalty(lo_card_id,lo_customer_card_id)");

        // Two varchar calendar default columns on favorites, NULL until written.
        sqlCollection.add("alter table tbl_favorites add column biz_cal_def_employee varchar");
        sqlCollection.add("alter table tbl_favorites add column biz_cal_def_meeting varchar");


        // Adds one column to the cart table created in the 50 block.
        sqlCollection.add("alter table tbl_cart add old_price varchar");



        // ORDER 
        sqlCollection.add("alter table tbl_orders add ord_SippingPrice varchar");
        // Three shipping columns are added to the orders table from the 50 block, alongside the
        // column just before them.
        sqlCollection.add("alter table tbl_orders add ord_ShippingTypeID varchar");
        sqlCollection.add("alter table tbl_orders add ord_ShippingTypeName varchar");
        sqlCollection.add("alter table tbl_orders add ord_ShippingTypeDays varchar");

        // Many file names are added here. 'mod25.svg' and 'mod27.svg' are inserted again in the
        // 260 block.
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('1.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('2.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('3.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('4.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('5.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('6.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('7.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('8.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('9.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('accordeon_arrow.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('add_to_cart.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('arrow_up.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('audio_pause.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('audio_play.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('claim.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('content.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('credits.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('facebook.png')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('favorite.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('filter.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('google_add.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('google_plus.png')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('instagram.png')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('link.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod0.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod1.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod17.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod19.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod2.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod23.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod24.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod25.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod26.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod27.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod3.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod31.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod4.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod6.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod7.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod9.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('pencil.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('prize.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('quote_left.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('quote_right.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('retweet.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('save_to_cart.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('send.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('stamp.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('stampouter.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('tweeter.png')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('utilities.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_feed_play.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_placeholder.png')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_player_maximize.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_player_minimize.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_player_pause.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_player_play.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('yelp.png')");
    }

    if (cureVersion<90)
    {


        // BENEFITS TABLE 
        sqlCollection.add("CREATE TABLE tbl_benefits (bn_id integer, bn_biz_id integer, bn_type varchar, bn_date varchar)");
        // Allows at most one benefit row for each benefit id and business.
        sqlCollection.add("CREATE UNIQUE INDEX bn_master ON tbl_benefits(bn_id,bn_biz_id)");

        // LOYALTY UPDATE 
        sqlCollection.add("alter table tbl_loyalty add lo_bn_id integer");
        // The loyalty table gains three columns here, before the 266 block empties it and replaces
        // its index.
        sqlCollection.add("alter table tbl_loyalty add lo_customer_card_redeemed varchar");
        sqlCollection.add("alter table tbl_loyalty add lo_customer_card_code varchar");


        // ORDERS UPDATE 
        sqlCollection.add("CREATE UNIQUE INDEX order_master ON tbl_orders(ord_server_id,ord_biz_id)");
        // Four varchar columns are added to orders after the unique index over server id and
        // business id is created.
        sqlCollection.add("alter table tbl_orders add ord_long_id varchar");
        sqlCollection.add("alter table tbl_orders add ord_status_name varchar");
        sqlCollection.add("alter table tbl_orders add ord_currency varchar");
        sqlCollection.add("alter table tbl_orders add ord_products varchar");

        // NEW ICONS 
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('error.svg')");
        // Two more icon names; like the others, they are inserted without a uniqueness check.
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('done.svg')");


        // CLEANING COUNTRY LIST 
        sqlCollection.add("delete FROM Country where country_id=244");

    }

    // The unique index includes redeem_code (added in the 40 block), so the same coupon id and
    // business may appear once for each redeem code.
    if (cureVersion<95.0) 
    { 
        // COUPONS - ADDING UNIQUNESS FOR THE REDEEM CODE 
        sqlCollection.add("CREATE UNIQUE INDEX coup_master ON tbl_coupons(cou_id,cou_biz_id,redeem_code)");
    }


    if (cureVersion<110.0)
    {

        // TIME ZONE TABLE 
        sqlCollection.add("CREATE TABLE tbl_time_zone (tz_id text,tz_name text)");
        // tz_id holds signed hour values as text, including half-hour values such as '-3.5' and
        // '5.5'. The table has no key, and the rows are inserted in ascending order.
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-11', 'Samoa Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-10', 'Hawaiian Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-9', 'Alaskan Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-8', 'Pacific Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-7', 'Mountain Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-6', 'Central Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-5', 'Eastern Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-4', 'Atlantic Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-3.5', 'Newfoundland and Labrador Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-3', 'E. South America Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-2', 'Mid-Atlantic Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-1', 'Azores Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('0', 'UTC')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('1', 'Central Europe Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('2', 'E. Europe Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('3', 'E. Africa Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('3.5', 'Iran Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('4', 'Arabian Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('4.5', 'Transitional Islamic State of Afghanistan Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('5', 'West Asia Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('5.5', 'India Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('6', 'Central Asia Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('6.5', 'Myanmar Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('7', 'North Asia Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('8', 'China Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('9', 'Korea Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('10', 'E. Australia Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('11', 'Central Pacific Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('11.5', 'Central Pacific Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('12', 'New Zealand Standard Time')");
        sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('13', 'Tonga Standard Time')");

        // Two direction codes, 'ltr' and 'rtl', each with a display name; the table has no key.
        sqlCollection.add("CREATE TABLE tbl_dir (d_id text,d_name text)");
        sqlCollection.add("INSERT INTO tbl_dir (d_id, d_name) VALUES ('ltr', 'Left to Right')");
        sqlCollection.add("INSERT INTO tbl_dir (d_id, d_name) VALUES ('rtl', 'Right to Left')");

        // calendar_hours lists the day in 5-minute steps. hour_id 1 is '00:00' and each id adds 5
        // minutes, so hour_id = (hours*60 + minutes)/5 + 1. Example: '08:15' is 495 minutes, and
        // 495/5 + 1 = 100. The last row, 288, is '23:55'.
        sqlCollection.add("CREATE TABLE calendar_hours (hour_id INTEGER PRIMARY KEY,hour_name TEXT)");
        // hour_id is the INTEGER PRIMARY KEY, so each insert's explicit id becomes the row id.
        sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (1, '00:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (2, '00:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (3, '00:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (4, '00:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (5, '00:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (6, '00:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (7, '00:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (8, '00:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (9, '00:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (10, '00:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (11, '00:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (12, '00:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (13, '01:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (14, '01:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (15, '01:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (16, '01:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (17, '01:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (18, '01:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (19, '01:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (20, '01:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (21, '01:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (22, '01:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (23, '01:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (24, '01:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (25, '02:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (26, '02:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (27, '02:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (28, '02:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (29, '02:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (30, '02:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (31, '02:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (32, '02:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (33, '02:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (34, '02:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (35, '02:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (36, '02:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (37, '03:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (38, '03:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (39, '03:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (40, '03:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (41, '03:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (42, '03:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (43, '03:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (44, '03:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (45, '03:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (46, '03:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (47, '03:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (48, '03:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (49, '04:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (50, '04:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (51, '04:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (52, '04:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (53, '04:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (54, '04:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (55, '04:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (56, '04:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (57, '04:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (58, '04:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (59, '04:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (60, '04:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (61, '05:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (62, '05:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (63, '05:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (64, '05:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (65, '05:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (66, '05:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (67, '05:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (68, '05:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (69, '05:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (70, '05:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (71, '05:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (72, '05:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (73, '06:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (74, '06:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (75, '06:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (76, '06:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (77, '06:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (78, '06:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (79, '06:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (80, '06:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (81, '06:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (82, '06:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (83, '06:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (84, '06:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (85, '07:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (86, '07:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (87, '07:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (88, '07:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (89, '07:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (90, '07:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (91, '07:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (92, '07:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (93, '07:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (94, '07:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (95, '07:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (96, '07:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (97, '08:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (98, '08:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (99, '08:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (100, '08:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (101, '08:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (102, '08:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (103, '08:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (104, '08:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (105, '08:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (106, '08:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (107, '08:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (108, '08:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (109, '09:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (110, '09:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (111, '09:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (112, '09:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (113, '09:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (114, '09:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (115, '09:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (116, '09:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (117, '09:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (118, '09:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (119, '09:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (120, '09:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (121, '10:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (122, '10:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (123, '10:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (124, '10:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (125, '10:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (126, '10:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (127, '10:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (128, '10:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (129, '10:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (130, '10:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (131, '10:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (132, '10:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (133, '11:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (134, '11:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (135, '11:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (136, '11:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (137, '11:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (138, '11:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (139, '11:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (140, '11:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (141, '11:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (142, '11:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (143, '11:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (144, '11:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (145, '12:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (146, '12:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (147, '12:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (148, '12:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (149, '12:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (150, '12:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (151, '12:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (152, '12:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (153, '12:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (154, '12:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (155, '12:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (156, '12:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (157, '13:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (158, '13:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (159, '13:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (160, '13:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (161, '13:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (162, '13:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (163, '13:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (164, '13:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (165, '13:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (166, '13:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (167, '13:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (168, '13:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (169, '14:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (170, '14:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (171, '14:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (172, '14:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (173, '14:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (174, '14:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (175, '14:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (176, '14:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (177, '14:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (178, '14:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (179, '14:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (180, '14:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (181, '15:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (182, '15:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (183, '15:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (184, '15:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (185, '15:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (186, '15:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (187, '15:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (188, '15:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (189, '15:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (190, '15:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (191, '15:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (192, '15:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (193, '16:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (194, '16:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (195, '16:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (196, '16:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (197, '16:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (198, '16:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (199, '16:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (200, '16:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (201, '16:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (202, '16:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (203, '16:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (204, '16:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (205, '17:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (206, '17:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (207, '17:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (208, '17:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (209, '17:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (210, '17:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (211, '17:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (212, '17:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (213, '17:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (214, '17:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (215, '17:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (216, '17:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (217, '18:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (218, '18:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (219, '18:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (220, '18:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (221, '18:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (222, '18:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (223, '18:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (224, '18:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (225, '18:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (226, '18:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (227, '18:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (228, '18:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (229, '19:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (230, '19:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (231, '19:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (232, '19:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (233, '19:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (234, '19:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (235, '19:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (236, '19:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (237, '19:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (238, '19:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (239, '19:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (240, '19:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (241, '20:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (242, '20:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (243, '20:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (244, '20:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (245, '20:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (246, '20:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (247, '20:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (248, '20:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (249, '20:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (250, '20:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (251, '20:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (252, '20:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (253, '21:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (254, '21:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (255, '21:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (256, '21:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (257, '21:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (258, '21:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (259, '21:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (260, '21:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (261, '21:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (262, '21:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (263, '21:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (264, '21:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (265, '22:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (266, '22:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (267, '22:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (268, '22:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (269, '22:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (270, '22:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (271, '22:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (272, '22:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (273, '22:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (274, '22:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (275, '22:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (276, '22:55')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (277, '23:00')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (278, '23:05')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (279, '23:10')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (280, '23:15')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (281, '23:20')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (282, '23:25')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (283, '23:30')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (284, '23:35')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (285, '23:40')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (286, '23:45')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (287, '23:50')");
				sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (288, '23:55')");



        // CUSTOMERS 
        sqlCollection.add("alter table tbl_Customers add cust_last_seen varchar");
        // Two varchar columns on customers, NULL for existing rows.
        sqlCollection.add("alter table tbl_Customers add new_messages varchar");

        //PUSH 
        sqlCollection.add("alter table tbl_push add push_type varchar");
        // Five more push columns. All of them are repeated in the table definition of the 280
        // block, which drops and recreates tbl_push.
        sqlCollection.add("alter table tbl_push add push_external_id varchar");
        sqlCollection.add("alter table tbl_push add push_level varchar");
        sqlCollection.add("alter table tbl_push add push_mod_id varchar");
        sqlCollection.add("alter table tbl_push add push_view_android varchar");
		}



    // Rebuilds tbl_events with meet_secondary_id in the primary key. Existing rows are copied with
    // meet_secondary_id 0, so each old meeting and business pair keeps a single row with secondary
    // id 0.
    if (cureVersion<111.0) 
    { 

    // The new table is created under a temporary name so the old table can still be read during
    // the copy.
    sqlCollection.add("CREATE TABLE tbl_events_copy ( meet_id varchar NOT NULL," +
            "meet_secondary_id integer NOT NULL, " +
    "meet_biz_id integer NOT NULL," +
    "meet_emp_pic varchar, "+

                    "meet_emp_id integer , " +
    "meet_emp_name varchar, meet_type_id integer, " +
    "meet_type_name varchar, meet_start_timestamp varchar, " +
    "meet_end_timestamp varchar," +
    "meet_cust_name varchar, " +
    "PRIMARY KEY(meet_id,meet_secondary_id,meet_biz_id) ) ");

        // Both sides of the copy name their columns, so the column order of the old table does not
        // matter. The literal 0 fills the NOT NULL secondary id.
        sqlCollection.add("INSERT INTO tbl_events_copy (meet_id,meet_secondary_id, meet_biz_id,"+
                            "meet_emp_pic , meet_emp_id , meet_emp_name , meet_type_id , "+
                            "meet_type_name , meet_start_timestamp , meet_end_timestamp ,meet_cust_name) "+

                            "SELECT meet_id,0, meet_biz_id,meet_emp_pic, meet_emp_id, meet_emp_name, "+
                            "meet_type_id, "+
                            "meet_type_name, meet_start_timestamp, meet_end_timestamp ," +
                            "meet_cust_name " +

                            "FROM tbl_events");

        // The drop comes after the copy, and the rename after the drop, so the final name
        // tbl_events is free when the rename runs.
        sqlCollection.add("DROP TABLE tbl_events");

        sqlCollection.add("ALTER TABLE tbl_events_copy RENAME TO tbl_events");



    }


    if (cureVersion<150.0) {



        // Adds a varchar column to favorites and, on the next statement, one to orders; both are
        // NULL on existing rows.
        sqlCollection.add("alter table tbl_favorites add column accept_cash varchar");

        sqlCollection.add("alter table tbl_orders add ord_comments varchar");
    }


    if (cureVersion<160.0) {

        // Five file names are added to tbl_theme_files, which has no uniqueness on names.
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('32.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod32.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod8.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('adddoc.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('attach.svg')");

        // bm_row_id is added with no default, so existing tbl_biz_module rows hold NULL.
        sqlCollection.add("alter table tbl_biz_module add bm_row_id integer");

        // Personal Zone
        sqlCollection.add("CREATE TABLE tbl_personl_zone (pz_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, pz_biz_id integer, pz_type varchar, pz_label varchar)");

        // Payment requests
        sqlCollection.add("CREATE TABLE tbl_pay_request (ord_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,ord_biz_id integer,ord_cust_id varchar," +
                        "ord_server_id integer,ord_date varchar,ord_due_date varchar," +
                        "ord_title varchar,ord_sub_total varchar,ord_vat varchar,ord_total varchar," +
                        "ord_paymentMethodType varchar,ord_paymentMethodLast4Digits varchar,ord_paymentStatus varchar," +
                        "ord_long_id varchar,ord_currency varchar,ord_products varchar)");

        // At most one payment request for each server id and business.
        sqlCollection.add("CREATE UNIQUE INDEX request_master ON tbl_pay_request(ord_server_id,ord_biz_id)");

        // One more theme file name, inserted between the table definitions of this block.
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('12.svg')");

        // Documents
        sqlCollection.add("CREATE TABLE tbl_documents (do_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,do_biz_id integer,do_cust_id varchar," +
                "do_server_id integer,do_date varchar,do_send_date varchar,do_receive_date varchar,do_type varchar," +
                "do_title varchar,do_url varchar,do_added_by varchar,do_local_path varchar, do_external_id integer, do_view varchar,do_form_id integer)");

        // At most one document for each server id and business.
        sqlCollection.add("CREATE UNIQUE INDEX documents_master ON tbl_documents(do_server_id,do_biz_id)");

    }


    if (cureVersion<185.0) {

        // A single varchar column on customers, NULL for existing rows.
        sqlCollection.add("alter table tbl_Customers add valid_phone varchar");

    }

    if (cureVersion<190.0) {

        // Two varchar columns on favorites, NULL for existing rows.
        sqlCollection.add("alter table tbl_favorites add column accept_payments varchar");
        sqlCollection.add("alter table tbl_favorites add column biz_has_geo_push varchar");

    }


    if (cureVersion<195.0) {

        // The old table is renamed first so the new table can take the name. The copy and then the
        // drop of old_tbl_Biz_actions must follow in that order.
        sqlCollection.add("ALTER TABLE tbl_Biz_actions RENAME TO old_tbl_Biz_actions");

        // To add row ID
        sqlCollection.add("CREATE TABLE tbl_Biz_actions ( "+
                "ba_biz_id integer NOT NULL, "+
                "ba_id integer NOT NULL, "+
                "ba_index integer, "+
                "ba_label varchar, "+
                "ba_icon varchar, "+
                "ba_function varchar,"+
                "ba_info varchar, "+
                "ba_bool1 integer, "+
                "ba_bool2 integer, "+
                "ba_bool3 integer, "+
                "ba_bool4 integer, "+
                "ba_row_id integer, "+
                "PRIMARY KEY(ba_biz_id,ba_id,ba_info)"+
                ")");

        // SELECT * relies on the old table having the eleven columns from the 4.04 block, in the
        // same order as the first eleven of the new table; the trailing NULL fills ba_row_id.
        // Because ba_info is now part of the key, rows are distinct by business, action id and
        // ba_info.
        sqlCollection.add("INSERT INTO tbl_Biz_actions SELECT *, NULL FROM old_tbl_Biz_actions");
        // Dropping the renamed copy last leaves only the rebuilt tbl_Biz_actions.
        sqlCollection.add("DROP TABLE old_tbl_Biz_actions");

    }

        if (cureVersion<260) {

            // 'mod25.svg' and 'mod27.svg' were also inserted in the 80 block. With no unique
            // constraint, a database that runs both blocks holds two rows for each name.
            sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod25.svg')");
            sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod27.svg')");
            sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod18.svg')");

            // Membership
            sqlCollection.add("CREATE TABLE tbl_membership (mem_biz_id integer NOT NULL," +
                                "mem_total_points integer," +
                                "mem_current_points integer,"+
                                "mem_current_level integer,"+
                                "mem_membership_name text(100,0),"+
                                "mem_membership_color text(10,0),"+
                                "mem_membership_text_color text(10,0),"+
                                "mem_membership_benefits text,"+
                                "mem_next_membership_name text(100,0),"+
                                "mem_next_membership_point_left integer,PRIMARY KEY(mem_biz_id))");
        }

    if (cureVersion<261) {

        // Two more file names, for a stored version below 261.
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod14.svg')");
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod33.svg')");

    }

    if (cureVersion<265) {

        // Wish-list rows get an AUTOINCREMENT id, and the business, module, row and level ids are
        // all NOT NULL.
        sqlCollection.add("CREATE TABLE tbl_wish_list (wl_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                " wl_biz_id integer NOT NULL, wl_mod_id integer NOT NULL, wl_row_id integer NOT NULL, wl_level_id integer NOT NULL," +
                "wl_title varchar,wl_img varchar,wl_label varchar)");

        // At most one wish-list row per business, module and row id; wl_level_id does not count
        // toward uniqueness.
        sqlCollection.add("CREATE UNIQUE INDEX bizmodrow ON tbl_wish_list(wl_biz_id,wl_mod_id,wl_row_id)");

        // push_source is added here. The 280 block recreates tbl_push with this column and a
        // unique index on push_id and push_source.
        sqlCollection.add("alter table tbl_push add push_source varchar");

    }

        if (cureVersion<266) {

        // A text column on the membership table created in the 260 block.
        sqlCollection.add("alter table tbl_membership add mem_notes text");

        // Loyalty 
        sqlCollection.add("delete from tbl_loyalty");
        // The loyalty rows are deleted just before, so the new unique index on lo_card_id alone
        // cannot fail on a card id shared by several customer cards. The old index is dropped
        // first because the new one reuses the name loyalty_main.
        sqlCollection.add("DROP INDEX loyalty_main");
        sqlCollection.add("CREATE UNIQUE INDEX loyalty_main ON tbl_loyalty(lo_card_id)");
    }

    // tbl_push is dropped and recreated rather than altered, so every stored push row is
    // discarded. The new table has all the columns added by earlier blocks. Its uniqueness moves
    // from push_id with push_biz_id to push_id with push_source.
    if (cureVersion<280) {
        // Push table change
        sqlCollection.add("DROP TABLE tbl_push");
        sqlCollection.add("CREATE TABLE tbl_push (push_id integer, push_biz_id integer, " +
                "push_html varchar, push_message varchar, push_open_time varchar, " +
                "push_sent_time varchar, " +
                "push_in_server varchar, push_header varchar, push_type varchar, push_external_id varchar, " +
                "push_level varchar, push_mod_id varchar, push_view_android varchar, push_source varchar)");

        // The index is created on the empty new table, so no existing rows can conflict with it.
        sqlCollection.add("CREATE UNIQUE INDEX push_source ON tbl_push(push_id,push_source)");

    }

    if (cureVersion<285) {

        // Three varchar columns are added to tbl_mod_data, followed by three integer columns.
        sqlCollection.add("alter table tbl_mod_data add column md_external_type varchar");
        sqlCollection.add("alter table tbl_mod_data add column md_external_id varchar");
        sqlCollection.add("alter table tbl_mod_data add column md_external_sub_id varchar");

        sqlCollection.add("alter table tbl_mod_data add column md_int1 integer");
        sqlCollection.add("alter table tbl_mod_data add column md_int2 integer");
        sqlCollection.add("alter table tbl_mod_data add column md_int3 integer");

        // Two integer columns on favorites, NULL for existing rows.
        sqlCollection.add("alter table tbl_favorites add column biz_theme_live_background integer");
        sqlCollection.add("alter table tbl_favorites add column biz_theme_live_magic integer");

    }


        if (cureVersion<286) {

        // One file name is inserted, then seven more columns are added to tbl_mod_data.
        sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod12.svg')");

        // md_original_price is a float, like md_price from the mod_data rebuild; the info columns
        // that follow are varchar.
        sqlCollection.add("alter table tbl_mod_data add column md_original_price float");
        sqlCollection.add("alter table tbl_mod_data add column md_info1 varchar");
        sqlCollection.add("alter table tbl_mod_data add column md_info2 varchar");
        sqlCollection.add("alter table tbl_mod_data add column md_info3 varchar");
        sqlCollection.add("alter table tbl_mod_data add column md_info4 varchar");
        sqlCollection.add("alter table tbl_mod_data add column md_info5 varchar");
        sqlCollection.add("alter table tbl_mod_data add column md_element integer");



    }


    // The same list object stays in sqlCollection, and that field is what upgradeDB iterates.
    return sqlCollection;
    
    }

    /**
     * The full cleanup: passing true also clears the bizImages folder for bizId.
     */
    private void deleteCorruptedImages() {
        deleteCorruptedImages(true);
    }

    /**
     * Deletes cached files under bizDir in three places: bizImages/<bizId> only when delSend is
     * true, modimg/<bizId> always, and each subfolder of theme/. Only entries directly inside
     * those folders are deleted, and the File.delete results are ignored. Example: bizId "57" with
     * delSend false clears modimg/57 and the theme subfolders but leaves bizImages/57.
     */
    private void deleteCorruptedImages(boolean delSend) {

        // Deleting all corrupted images
        File   	bizPath = new File(bizDir, String.format("/bizImages/%s", this.bizId));

        // The business images are only removed when requested
        if (delSend && bizPath.exists()&&bizPath.isDirectory())
        {
            // File(File, String) places the slash-led child path inside bizDir. Both exists and
            // isDirectory must hold before list is called.
            for (String fileName: bizPath.list())
            {
                // Each entry is removed with File.delete. A subfolder that still has contents is
                // not removed, and nothing reports that.
                File textFile = new File(bizPath,fileName);
                textFile.delete();
            }
        }

        // Unlike bizImages, this folder is cleared regardless of delSend.
        File   	modPath = new File(bizDir, String.format("/modimg/%s", this.bizId));

        // A missing modimg folder is skipped without error.
        if (modPath.exists()&&modPath.isDirectory())
        {
            for (String fileName: modPath.list())
            {
                File textFile = new File(modPath,fileName);
                textFile.delete();
            }
        }

        // String.format with no arguments returns '/theme/' unchanged. The loop below walks all
        // its entries, so every theme subfolder is cleared whatever the bizId.
        File   	themePath = new File(bizDir, String.format("/theme/"));

        if (themePath.exists()&&themePath.isDirectory())
        {
            for (String fileName: themePath.list())
            {
                // Each entry name is resolved again under bizDir/theme. Plain files directly in
                // theme/ fail the isDirectory check and are left in place.
                File themeDirByBiz = new File(bizDir, String.format("/theme/%s",fileName));

                if (themeDirByBiz.exists()&&themeDirByBiz.isDirectory())
                {
                    for (String internalFileName: themeDirByBiz.list())
                    {
                        File textFile = new File(themeDirByBiz,internalFileName);
                        // Only the direct children of each theme subfolder are deleted; the
                        // subfolder itself remains.
                        textFile.delete();
                    }
                }

            }
        }
    }

}
