/*
 * Runs the app's launch screen: on the main thread it loads settings and session values, picks the
 * interface language and, on a first run, the country and state, then starts a dot-cycling loading
 * label and a worker thread. The worker resolves the target user id from metadata or a bizid link
 * parameter, upgrades the database when needed, registers for push messages on a first run, and
 * checks the account's active flag or downloads market data. It reports back by posting a Message
 * to mainHandler, usually after a SPLASHTIME delay. The handler then opens the next activity,
 * shows an error and finishes, or shows an inactive-account image.
 */
package com.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeDex.AdminPreview;
import com.biz.dataManagement.MarketObject;
import com.facebook.login.DefaultAudience;
import com.google.android.gcm.GCMRegistrar;
import com.elroZo.MainMarket;
import com.models.bizManager;
import com.models.customerManager;
import com.models.marketManager;
import com.pack.PackList;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUpdate;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import user.userData;

@SuppressWarnings("deprecation")
public class SplashScreen extends Activity {
    private dbUpdate updater;
    /**
     * True only while upgradeDB runs on the worker thread; onBackPressed ignores the back key
     * while it is set.
     */
    private boolean installing;
    private ProgressDialog progressDialog;
    /**
     * Computed on the main thread in startApp before the worker starts, then read by updateDB on
     * the worker.
     */
    private boolean neadDbUpdate;
    /**
     * Static so the static handler can read it; the worker writes it just before posting ERROR.
     */
    private static String apiError; 
    private Typeface font;
    /**
     * Delay in milliseconds before routing messages are delivered, and also the step size of the
     * loading-label cycle.
     */
    private static final long SPLASHTIME = 2000;
    /**
     * Decides the route in the handler: 0 opens the market, 2 the admin preview, and above 2 the
     * shortcut screen. A bizid link parameter overrides the metadata value; it is static so the
     * handler can read it.
     */
    private static int metaDataUserId;
    int metaDataLangId;
    /**
     * Pack id from metadata; any non-zero value sends the handler to the pack list before the user
     * id is looked at.
     */
    private static int pack;
    /**
     * Created fresh by the worker on each start, then filled in and posted by fillMarket or
     * checkActive.
     */
    private Message msg = null;
    private String pBizID = "";
    /**
     * Created during activity construction on the main thread, so it uses the main looper and
     * handleMessage runs on the UI thread.
     */
    private final mainHandler handler = new mainHandler(this);
    private dbUtils db;
    private String LangCode;
    /**
     * isFirstRun holds the FIRSTRUN row from INFO; the text YES marks a first launch.
     */
    private String isFirstRun, user_2;
    /**
     * what codes understood by mainHandler: routing, error, and inactive account.
     */
    private static final int NOTFIRSTRUN = 0;
    private static final int  ERROR=2, NOTACTIVE=3;
    /**
     * Market data handed to MainMarket; it stays an empty object unless fillMarket downloads and
     * parses it.
     */
    private MarketObject market = new MarketObject();
    /**
     * Kept so onDestroy can interrupt the loading-label loop, which otherwise never ends.
     */
    private Thread loadingThread;
    
    
	 @Override
	     public void onCreate(Bundle savedInstanceState) {
	         super.onCreate(savedInstanceState);
	         installing	= false;
	         updater	= new dbUpdate();
	         db 		= new dbUtils(this);
	         pack    	= (Integer) appHelpers.metaData("pack",0,this);
	         // Read before language setup because setDefaultLangAndCountry and the worker both
	         // branch on it.
	         isFirstRun = db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'FIRSTRUN'");
	    	 appHelpers.setSession("talnonorUrl", String.format("https://%s",this.getString(R.string.talnonor_domain)),this);
	    	 appHelpers.setSession("themeUrl", String.format("https://%s/app",this.getString(R.string.theme_domain)),this);
	    	 appHelpers.setSession("storageUrl", String.format("https://%s/storage",this.getString(R.string.theme_domain)),this);
	         setContentView(R.layout.activity_splash_screen);
	         // Runs early so the isAppetize session value exists before startApp and firstRun read
	         // it.
	         checkIfAppetize();
	         appHelpers.setScreenSize(this);
	         appHelpers.setDiskCacheDir(this);
	         setSplashImageAndFont();
             setDefaultLangAndCountry();
             // A first run with no network cannot complete setup, so the activity finishes. The
             // later calls still run, but startApp sees isFinishing and starts no worker.
             if (isFirstRun.equals("YES") && !appHelpers.isOnline(getApplicationContext())) {
                 Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
                         .show();
                 finish();
             }

	         showLoadingLabel();

	         startApp();
	 }

    /**
     * Stores whether the launch intent carries the isAppetize extra as session value 1 or 0;
     * outside that mode fullscreen is cleared. Any failure falls back to the non-Appetize
     * settings.
     */
    private void checkIfAppetize() {
        try {
            boolean isAppetize = getIntent().getBooleanExtra("isAppetize", false);
            appHelpers.setSession("isAppetize", isAppetize ? "1" : "0", this);
            if (!isAppetize) {
                this.getWindow().clearFlags(
                        android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.getWindow().clearFlags(
                    android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            appHelpers.setSession("isAppetize", "0", this);
        }
    }

    /**
     * Loads the wide or standard splash drawable, then the label font. Each step fails on its own,
     * and a missing font leaves font null, which setText tolerates.
     */
    private void setSplashImageAndFont() {
        try {
            myImageLoader img = new myImageLoader(SplashScreen.this);
            ImageView backgroundImage = (ImageView) findViewById(R.id.img_splash);
            if (appHelpers.isWide(this)) {
                img.setDrawebleResource(backgroundImage, R.drawable.splash_wide, 320, 568);
            } else {
                img.setDrawebleResource(backgroundImage, R.drawable.splash, 320, 568);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            font = Typeface.createFromAsset(getAssets(),
                    "fonts/" + "avantgargotitctregular" + ".ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    /**
     * Chooses the language id and stores its LNG_PREFIX as session lang. On a first run the
     * metadata user_lang wins; if it is 0, the device language is looked up in tbl_languges with
     * fallback to id 1, and the choice is saved to tbl_settings. Later runs read the saved id.
     */
    private void setDefaultLangAndCountry() {
        metaDataLangId = (Integer) appHelpers.metaData("user_lang", 0, this);
        if (isFirstRun.equals("YES")) {
            if (metaDataLangId == 0) {
                // Example: a device language fr is looked up as fr; if the lookup yields 0, id 1
                // is used.
                String lng = java.util.Locale.getDefault().getLanguage();
                lng = lng.toLowerCase();

                int userDefaultLng = db.dbGetInt(String.format(
                        "select LNG_ID from tbl_languges where LNG_CODE='%s'", lng));
                if (userDefaultLng == 0) {
                    metaDataLangId = 1;
                } else {
                    metaDataLangId = userDefaultLng;
                }

            }
            db.dbExecuteSQL(String.format("update tbl_settings set USR_DEFAULT_LNG='%s'",
                    metaDataLangId));
            Cursor c = db.dbGetRows(String.format(
                    "select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='%s'",
                    metaDataLangId));

            LangCode = c.getString(c.getColumnIndex("LNG_PREFIX"));
            // Country and state are only set up on the first run, after the language is known.
            setCountry();
        } else {
            metaDataLangId = db.dbGetInt("select USR_DEFAULT_LNG from tbl_settings");
            Cursor c = db.dbGetRows(String.format(
                    "select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='%s'",
                    metaDataLangId));
            LangCode = c.getString(c.getColumnIndex("LNG_PREFIX"));
        }
        appHelpers.setSession("lang", LangCode, SplashScreen.this);
    }

    /**
     * Colors the label from the loading_color metadata when it is present, and starts a background
     * thread that redraws the label through setText.
     */
    private void showLoadingLabel() {
        // Strips any ellipsis from the resource text so the loop can append its own dots.
        final String LangLoading = getResources().getString(R.string.menu_label_26).replace("...",
                "");
        String load_color = (String) appHelpers.metaData("loading_color", 0, this);
        if (load_color != null) {
            TextView text = (TextView) findViewById(R.id.loading_text);
            text.setTextColor(Color.parseColor(load_color));
        }

        // Cycle the loading label through one, two and three dots
        Thread t = new Thread() {
            public void run() {
                try {
                    int i = 0;
                    // i grows by 100 every 50 ms and resets to 0 on reaching 6000, so this
                    // condition stays true and the loop ends only when sleep is interrupted. Each
                    // stage lasts 20 ticks, about one second: i from 0 to 1900 shows one dot, 2000
                    // to 3900 two, and 4000 to 5900 three.
                    while (i < SPLASHTIME * 3) {
                        sleep(50);
                        if (i < SPLASHTIME) {
                            setText(String.format("%s.", LangLoading));
                        } else if (i >= SPLASHTIME && i < SPLASHTIME * 2) {
                            setText(String.format("%s..", LangLoading));
                        } else if (i >= SPLASHTIME * 2) {
                            setText(String.format("%s...", LangLoading));
                        }
                        i += 100;
                        if (i == SPLASHTIME * 3) {
                            i = 0;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        loadingThread = t;
        t.start();
    }

    /**
     * Does nothing if onCreate already chose to finish. Otherwise the worker resolves the user id,
     * upgrades the database, may register a guest customer, and loads business data. It then
     * branches to firstRun, to checkActive for a non-zero id, or to fillMarket for id 0.
     */
    private void startApp() {
        if (!SplashScreen.this.isFinishing()) {
            // Evaluated on the main thread before the worker thread starts.
            neadDbUpdate = updater.needUpdate(SplashScreen.this);
            new Thread(new Runnable() {
                public void run() {
                    // A new Message for this start; the branch taken below sets what and posts it.
                    msg = new Message();
                    userData.fillUserData(SplashScreen.this);
                    installing = false;
                    Intent intent = getIntent();
                    String action = intent.getAction();
                    metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0,
                            SplashScreen.this).toString());
                    // Deep-link launch: a bizid query parameter replaces the metadata id, and a
                    // non-numeric value leaves the metadata id in place. Example: a link with
                    // bizid=57 later routes to the shortcut screen for id 57.
                    if (Intent.ACTION_VIEW.equals(action)) {
                        Uri uri = intent.getData();
                        pBizID = uri.getQueryParameter("bizid");
                        try {
                            metaDataUserId = Integer.parseInt(pBizID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The upgrade runs before any business data is read from the database.
                    updateDB();
                    // Guest registration happens only on a first run, for ids above 2, and outside
                    // Appetize mode.
                    if (isFirstRun.equals("YES") && metaDataUserId > 2
                            && !appHelpers.getSession("isAppetize", SplashScreen.this).equals("1")) {
                        customerManager.registerGuestCustomer(String.valueOf(metaDataUserId));
                    }
                    bizManager.setBizData(metaDataUserId);
                    if (isFirstRun.equals("YES")) {
                        firstRun();
                    } else {
                        if (metaDataUserId != 0) {
                            checkActive();
                        } else {
                            fillMarket();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Upgrades only when needUpdate reported it. installing brackets the upgrade so the back key
     * is ignored meanwhile, and it is cleared even when the upgrade throws. Failures are logged
     * and startup continues.
     */
    private void updateDB() {
        try {

            if (neadDbUpdate) {
                installing = true;
                
                updater.upgradeDB(this);
                installing = false;
            }


        } catch (Exception e) {
            installing = false;
            if (e.getMessage() != null)
                Log.e("ProgressDialog", e.getMessage());
        }
    }

    /**
     * Offline, the market stays an empty MarketObject and routing proceeds. Online, a null
     * response or a parse failure posts ERROR at once and returns without posting msg. Otherwise
     * NOTFIRSTRUN is posted after SPLASHTIME.
     */
    private void fillMarket() {
        apiClass api = new apiClass(this);
        if (appHelpers.isOnline(SplashScreen.this)) {
            final String serverData = api.getServerData("app_market", "getMarketData");
            if (serverData != null) {
                try {
                    JSONObject newJSON = new JSONObject(serverData);
                    market = marketManager.getMarketFromJson(newJSON);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(ERROR);
                    return;
                }
            } else {
                apiError = getResources().getString(R.string.comunication_error);
                handler.sendEmptyMessage(ERROR);
                return;
            }
        } else {
            market = new MarketObject();
        }
        msg.what = NOTFIRSTRUN;
        handler.sendMessageDelayed(msg, SPLASHTIME);
    }

	
    
	 /**
	  * Registers with GCM using the project_number metadata as sender id, and registers only when
	  * no registration id is stored. Failures there are logged and do not stop startup. It then
	  * clears the FIRSTRUN flag and routes much as startApp does; ids above 2 outside Appetize
	  * also set session firstRun to 1.
	  */
	 private void firstRun() {
		 String GCM_SENDER_ID =  (String) appHelpers.metaData("project_number",0,SplashScreen.this);
	     try {
			 // Make sure the device has the proper dependencies.
	         GCMRegistrar.checkDevice(SplashScreen.this);
		     // Make sure the manifest was properly set.
		     GCMRegistrar.checkManifest(SplashScreen.this);
		     final String regId = GCMRegistrar.getRegistrationId (SplashScreen.this);
		     if (regId.equals("")) {
		         // Automatically registers application on startup.
		         GCMRegistrar.register(SplashScreen.this, GCM_SENDER_ID);
		     } else {
		        		// Device is already registered on GCM
		    Log.v("Registration", "Already registered, regId: "+regId);
		}
     } catch (Exception e) {
    	Log.e("firstRun", e.getMessage());
     }
      
     try {
    	  // The flag is cleared before routing, so a failure below does not make the next launch a
    	  // first run again.
    	  db.dbExecuteSQL(String.format("update INFO set MYVALUE='NO' WHERE MYNAME = 'FIRSTRUN'"));
          	
          // Ids above 2 outside Appetize and every other non-zero id all reach checkActive; only
          // id 0 fetches the market.
          if (metaDataUserId > 2 && !appHelpers.getSession("isAppetize", SplashScreen.this).equals("1")) {
        	  appHelpers.setSession("firstRun", "1");
        	  checkActive();
          }  else {
              if (metaDataUserId == 0) {
	    	      fillMarket();
              } else {
	    	      checkActive();
              }
          }
          // Runs after the routing message is already queued; if it throws, ERROR is posted as
          // well.
          if (!appHelpers.getSession("isAppetize", SplashScreen.this).equals("1")) appApi.set_user(LangCode,this);
      } catch (Exception e) {
          apiError = getResources().getString(R.string.comunication_error);
          handler.sendEmptyMessage(ERROR);
      }
	}


      private void setCountry() {
	     // Set default country and state from the device locale or, failing that, the country lookup API.
          try {
        	    String tmp = "0";
	            String api_region = "0";
	            HashMap<String, String> ApiResponse = new HashMap<String, String>();
	            String myCountry = java.util.Locale.getDefault().getCountry().toUpperCase();
	            // A reported country IW is treated as IL.
	            if (myCountry.toUpperCase().equals("IW")){
	            	myCountry = "IL";
	            }
	            // The lookup API is called only when the locale has no country, so ApiResponse
	            // stays empty in every other case.
	            if (appHelpers.isOnline(SplashScreen.this) && myCountry.isEmpty())
	            	ApiResponse = appApi.getCountryCode();
	            // Example: an empty locale country with a successful API reply takes its
	            // countryCode; when offline or on failure it becomes US.
	            if (myCountry.isEmpty()) {
	            	if (ApiResponse.size() > 0 && ApiResponse.get("status").equals("success"))
	            	myCountry = ApiResponse.get("countryCode");
	            	else
	            	myCountry = "US";
	            }     	
	            
	            String CountryId = db.dbGetString(String.format(
	                    "select country_id from Country where country_prefix = '%s'", sqlEscape(myCountry)));
	            
	            // The state comes from the API region only when the country id is 1 and the API
	            // answered with success, which requires the locale to have had no country. An
	            // unknown region falls back to state 1, and every other case stores state 0.
	            if (CountryId.equals("1") && ApiResponse.size() > 0 && ApiResponse.get("status").equals("success")){
	            	api_region = ApiResponse.get("region");
	            	tmp = db.dbGetString(String.format("select state_id from state where state_prefix = '%s'", sqlEscape(api_region)));
	            	if(tmp.equals(""))
	            		tmp = "1";// default state
	            } 
	       
	            // Writes the placeholder nickname _customer_ along with the ids, then mirrors the
	            // ids into the session; an earlier exception skips both.
	            db.dbExecuteSQL(String.format(
	                    "update tbl_settings set USR_NICK_NAME='%s',USR_COUNTRY_ID='%s',USR_STATE_ID='%s'",
	                    "_customer_", CountryId, tmp));
	            appHelpers.setSession("country", CountryId, SplashScreen.this);
                appHelpers.setSession("state", tmp, SplashScreen.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String sqlEscape(String value) {
        // A null value is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Asks appApi for the active flag of metaDataUserId: 0 posts NOTACTIVE and any other value
     * posts NOTFIRSTRUN, both after SPLASHTIME. An exception, including one from a null reply,
     * posts ERROR at once.
     */
    private void checkActive() {
        try {
            if (appApi.get_active(metaDataUserId, SplashScreen.this).equals("0")) {
                msg.what = NOTACTIVE;
                handler.sendMessageDelayed(msg, SPLASHTIME);
            } else {
                msg.what = NOTFIRSTRUN;
			    handler.sendMessageDelayed(msg, SPLASHTIME);
            }

        } catch (Exception e) {
            apiError = getResources().getString(R.string.comunication_error);
            handler.sendEmptyMessage(ERROR);
        }
    }

    /**
     * Called from the loading thread, so the view update is posted to the UI thread; the font is
     * applied on every update once it has loaded.
     */
    private void setText(final CharSequence charSequence) {
        runOnUiThread(new Runnable() {
            public void run() {
                TextView txt = (TextView) findViewById(R.id.loading_text);
                txt.setText(charSequence);
                if (font != null)
                    txt.setTypeface(font);

            }
        });

    }

    

    /**
     * Holds the activity weakly so queued delayed messages do not keep a finished screen alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<SplashScreen> myClassWeakReference;

        public mainHandler(SplashScreen myClassInstance) {
            myClassWeakReference = new WeakReference<SplashScreen>(myClassInstance);
        }

        @Override
        public void handleMessage(Message m) {
            SplashScreen myClass = myClassWeakReference.get();

            if (myClass != null) {
            	switch (m.what) {
				case NOTFIRSTRUN:
					// Routing order: a non-zero pack wins. Next, ids above 2 open ShortCut with
					// fromsplash set. Otherwise Facebook is configured before opening AdminPreview
					// for id 2 or MainMarket with the market data.
					if (pack != 0) {
						Intent intent = new Intent(myClass, PackList.class);
		                Bundle b = new Bundle();
		                b.putString("layout", "applist");
		                b.putString("packid",String.valueOf(pack));
		                intent.putExtras(b); 
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		                intent.setAction(Intent.ACTION_MAIN);
		                myClass.startActivity(intent);
		                myClass.finish();
					} else if (metaDataUserId > 2){
						Bundle b = new Bundle();
						b.putString("biz_id", String.valueOf(metaDataUserId));
						b.putString("fromsplash", "1");
						Intent intent = new Intent(myClass, ShortCut.class);
		                intent.putExtras(b);
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		                myClass.startActivity(intent);
		                myClass.overridePendingTransition(0, 0);
		                myClass.finish();
					} else {
						
						// Initialize facebook configuration
			             Permission[] permissions = new Permission[] {
			                      Permission.EMAIL
			             };
			             
			             // A global configuration, set before either screen starts, that asks for
			             // the email permission in a single prompt.
			             SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
			                     .setAppId(myClass.getResources().getString(R.string.app_id))
			                     .setNamespace("app_namespace") 
			                     .setPermissions(permissions)
			                     .setAskForAllPermissionsAtOnce(true)
			                     .setDefaultAudience(DefaultAudience.FRIENDS)
			                     .build();
			
			             SimpleFacebook.setConfiguration(configuration);
		            
		             if (metaDataUserId == 2) {
		            	 Intent intent = new Intent(myClass, AdminPreview.class);
		                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		                 myClass.startActivity(intent);
		                 myClass.overridePendingTransition(0, 0);
			             myClass.finish();
		             } else {
						Intent intent = new Intent(myClass, MainMarket.class);
			            Bundle b = new Bundle();
			            // Passes the market loaded by fillMarket; on paths that went through
			            // checkActive it is still the empty object from field initialization.
			            b.putSerializable("market_data", myClass.market);
			            intent.putExtras(b);
		
			            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			            intent.setAction(Intent.ACTION_MAIN);
			            myClass.startActivity(intent);
			            myClass.finish();
		             }
					}
					break;
				case ERROR:
					// apiError was set by the worker before it posted ERROR.
					appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), apiError, "error");
					myClass.finish();
					
					break;
				case NOTACTIVE:
					// The inactive case replaces the splash with a remote image and hides the
					// label, but leaves the activity open.
					ImageView backgroundImage = (ImageView) myClass.findViewById(R.id.img_splash);
					Picasso.with(myClass)
			         .load(String.format("https://%s/app/system/sorry.png", myClass.getString(R.string.theme_domain)))
			         .into(backgroundImage);
					myClass.findViewById(R.id.loading_text).setVisibility(View.GONE);

					break;
				default:
					break;
				}
                super.handleMessage(m);
            }
        }
    }
    
    /**
     * The back key does nothing while the upgrade runs.
     */
    @Override
    public void onBackPressed() {
        if (!installing)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Interrupting sleep ends the label loop; otherwise the thread would keep running after
        // the screen is gone.
        if (loadingThread != null)
            loadingThread.interrupt();
        super.onDestroy();
    }
    
}
