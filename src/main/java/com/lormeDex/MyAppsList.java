/*
 * Shows the admin's apps in a one-column list with live search, a button for creating a new app,
 * and a path into each app's management screen. The list comes from the launch extras under
 * "apps"; filterList narrows appDataOriginal into appDataArray and hands the result to the
 * adapter. Screens started for result report back through onActivityResult, which can close this
 * screen, log out, or refetch the list with an HTTP login call whose JSON reply reaches getJSON
 * and then updateList. createdBizID carries a new app's id across that round trip, so its entry
 * opens as soon as the fresh list arrives.
 */
package com.lormeDex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.global.Res;
import com.models.adminManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class 
MyAppsList extends 
extendAdminActivity 
implements
    apiClass.OnJsonComplete 
{
    /**
     * Built in fillAppsList; filterList, updateList and onResume all use it, so fillAppsList must
     * run in onCreate before any of them.
     */
    BizGridAdapter adapter;
    /**
     * The list currently shown, either the full list or a filtered subset; displayNoListData
     * checks its size to decide whether to show the empty message.
     */
    public ArrayList<PTAppData>   appDataArray;
    /**
     * The unfiltered list that searches are run against; updateList replaces it with each
     * non-empty server reply.
     */
    public ArrayList<PTAppData>   appDataOriginal;
    /**
     * While false, onBackPressed reports EXIT to the caller.
     */
    boolean                   isLogout = false;
    /**
     * Id of an app to open automatically once it appears in the list; it is cleared after that
     * match so the screen is not opened again on a later refresh.
     */
    private String            createdBizID = "";
    private Res               res;
    /**
     * Result code set on back press so the calling screen can tell this screen was left with the
     * back button.
     */
    static int                EXIT = 3;
    /**
     * Last parsed server reply, or null when parsing failed; updateList reads its "data" array.
     */
    public JSONObject         responseData;
    /**
     * Launch extras, kept as a field because fillAppsList reads the chat and push keys from them
     * after onCreate has returned.
     */
    private Bundle            extras;

    /**
     * Wraps the platform resources in Res once, on first use, and returns the same wrapper
     * afterward, so every getString in this class goes through Res.
     */
    @Override
    public Resources 
    getResources ()
    {
        if 
        (
            res == null
        )
            res = new Res(super.getResources());

        return res;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void 
    onCreate (
        Bundle savedInstanceState
    )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_myaps);
        getWindow().
        getDecorView().
        setSystemUiVisibility
        (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        // Clears the "isOwner" session value each time this screen is created.
        appHelpers.setSession("isOwner", "", this);
        extras = getIntent().getExtras();
        // Both fields are filled from the same "apps" extra; a null extras bundle would fail here,
        // so the screen must be started with extras.
        appDataArray = (ArrayList<PTAppData>) extras.get("apps");
        appDataOriginal = (ArrayList<PTAppData>) extras.get("apps");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
         
        if 
        (
            getSupportActionBar() != null
        )
            getSupportActionBar().
            setDisplayShowTitleEnabled(false);

        // The toolbar is pushed below the status bar, and the content and title frame are offset
        // by both heights. For example, a 24px status bar and a 56px toolbar put the content at
        // y=80 and make the title frame 80px tall.
        int                     
        statusBarHeight = appHelpers.
                          getStatusBarHeight(this);
        int                     
        actionBarHeight = toolbar.
                          getLayoutParams().
                                             height;
        toolbar.setY(statusBarHeight);
        findViewById(R.id.mainContent).
        setY
        (
            statusBarHeight+actionBarHeight
        );
        findViewById(R.id.mainFramelayoutTitle).
        getLayoutParams().
                          height = 
                          statusBarHeight+
                          actionBarHeight;
        // Needed because the height was changed directly on the layout params; without it the new
        // height may not be applied.
        findViewById(R.id.mainFramelayoutTitle).
        requestLayout();

        // Any reseller id resource other than "0" gives the title area the dark admin blue.
        if 
        (
            !getResources ().
             getString (R.string.reseller_id).
                                  equals ("0")
        )
        {
            findViewById(R.id.mainFramelayoutTitle).
            setBackgroundColor
            (
     ContextCompat.getColor(this, R.color.adminBlueDark)
            );
        }

        FloatingActionButton            
                          mainFab = (FloatingActionButton) 
                                       findViewById(R.id.fab);
        
        // Background tinting through this call is only applied from API 21 upward.
        if 
        (
          Build.VERSION.SDK_INT >= 21
        )
        {
            findViewById(R.id.fab).
            setBackgroundTintList
            (
                ColorStateList.valueOf
                (
       ContextCompat.getColor 
       (
                    this,
         R.color.adminBlueDark
       )
                )
            );
        }

        adminManager.
        hideByOwner
        (
            mainFab,
            true
        );

        // The button is hidden whenever the "ResellerID" session value is not "0", after
        // hideByOwner has already had a chance to hide it.
        if 
        (
           !appHelpers.
            getSession ("ResellerID").
                              equals ("0")
        )
        {
            mainFab.
            setVisibility
            (
                View.GONE
            );
        }
        
        mainFab.setOnClickListener
        (
            new View.
                OnClickListener() 
            {
                @Override
                public void 
                onClick
                (
                    View view
                )
                {
                    // Blocks creation with a buy-plan error only when all three hold: the reseller
                    // id is not "0", the "ResellerBiled" flag is "0", and at least one app already
                    // exists. Otherwise the preview screen opens in create mode.
                    if 
                    (
                        appHelpers.
                        getSession
                        (
                            "ResellerID",
                            MyAppsList.this
                        ).
                        equals ("0") == false &&
                        appHelpers.
                        getSession
                        (
                            "ResellerBiled",
                            MyAppsList.this
                        ).
                        equals ("0") &&
                        appDataArray.size()>0
                    )
                    {
                        appHelpers.mess
                        (
                            MyAppsList.this,
                    (ViewGroup) findViewById
                    (
                                R.id.custom_toast_layout_id
                    ),
                            getResources (). 
                            getString
                            (
                                R.string.reseller_buy_plan
                            ),
                            "error",
                            false
                        );
                    }else{
                        // Reset so an older pending id cannot auto-open the wrong app when the
                        // list reloads after creation.
                        createdBizID = "";
                        Intent 
                        preview = new Intent
                                  (
                                      MyAppsList.
                                      this, 
                                      AdminPreview.
                                      class
                                  );
                        Bundle 
                        params = new Bundle();
                        params.putBoolean
                        (
                            "create",
                            true
                        );
                        preview.putExtras(params);
                        // Request code 0; the result is handled by resultCode alone in
                        // onActivityResult.
                        startActivityForResult(preview, 0);
                        overridePendingTransition
                        (
                            0, 0
                        );
                    }
                }
            }
        );
        searchView = 
        (SearchView) findViewById(R.id.searchView);

        searchTextView = 
        (EditText) findViewById(R.id.search_src_text);
        searchView.setY(statusBarHeight);
        searchView.setOnQueryTextListener
        (
            new SearchView.
            OnQueryTextListener() 
            {

                @Override
                public boolean onQueryTextSubmit
                (String query) {
                    
                    // Submitting runs the same filter as typing, then drops focus so the keyboard
                    // closes.
                    filterList(query);
                    searchView.
                    clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange
                (
                    String newText
                ) 
                {
                    filterList(newText);
                    return true;
                }
            }
        );
        
        searchView.
        findViewById
        (
            R.id.search_close_btn
        ).
        setOnClickListener
        (
            new View.
                OnClickListener() 
            {
                @Override
                public void 
                onClick
                (
                    View view
                )
                {
                    // Closing the search clears the text, collapses and hides the view, and
                    // restores the full list.
                    searchTextView.
                    setText("");
                    searchView.
                    setIconified(true);
                    searchView.
                    setVisibility
                    (
                        View.GONE
                    );
                    filterList("");
                }
            }
        );
        fillAppsList();
    }

    private void
    filterList 
    (
        String newText
    )
    {
        // An empty query points appDataArray at appDataOriginal itself instead of a copy.
        // Otherwise it keeps each app whose name contains the query, ignoring case; for example,
        // "caf" matches "My Cafe".
        appDataArray = new ArrayList<PTAppData>();
        if (newText.isEmpty ())
            appDataArray = appDataOriginal;
        else
        {
            for(
                PTAppData data : 
                appDataOriginal
            ) 
            {
                if (data.getName ().
                toLowerCase ().contains (
                    newText.toLowerCase()))
                   appDataArray.add (data);
            }
        }
        // The empty message here differs from the one set in fillAppsList, so it appears when a
        // search finds nothing.
        adapter.updateList(appDataArray);
        displayNoListData
        (
            getResources (). 
            getString(R.string.menu_label_49)
        );
    }

    private void
    fillAppsList ()
    {
        RecyclerView      appsList = (RecyclerView) 
                                      findViewById(R.id.appsList);
        adapter = 
        new BizGridAdapter
        ( 
            this, 
            appDataArray, 
            new BizGridAdapter.
                OnItemClickListener()
            {
                @Override
                public void 
                onItemClick
                (
                    PTAppData item
                ) 
                {
                    openAppManage (item);
                }
            }
        );
        adapter.fontOpenSans = 
                fontOpenSans;
        adapter.fontOpenSansBold = 
                fontOpenSansBold;
        // A grid with a span count of 1, so each app takes a full row.
        GridLayoutManager manager = new GridLayoutManager
                                    (
                                        this, 1
                                    );
        manager.setOrientation
        (GridLayoutManager.VERTICAL);
        appsList.setLayoutManager(manager);
        appsList.setAdapter(adapter);
        displayNoListData (getResources()
        .getString(R.string.no_apps));

        // A chat id opens that app's management screen in chat mode; null, empty and "0" all count
        // as absent.
        if 
        (
            extras.getString("chat_id") != null
            &&
            !extras.getString("chat_id").
            equals("") 
            &&
            !extras.getString("chat_id").
            equals("0")
        )
        {

            openChatPush
            (
                extras.getString
                (
                    "biz_id"
                ),
                extras.getString
                (
                    "chat_id"
                ),
                extras.getString
                (
                    "CustDeviceId"
                ),
                "chat",
                ""
            );
        }

        // A push id opens the app in push mode and passes the "mesage" extra along as the push
        // text.
        if 
        (
            extras.getString("push_id") != null
            &&
            !extras.getString("push_id").
            equals("") 
            &&
            !extras.getString("push_id").
            equals("0")
        )
        {

            openChatPush
            (
                extras.getString
                (
                    "biz_id"
                ),
                extras.getString
                (
                    "push_id"
                ),
                extras.getString
                (
                    "CustDeviceId"
                ),
                "push",
                extras.getString
                (
                    "mesage"
                )
            );
        }

        // A pending "LastCreatedBizId" session value is used only once: it is cleared before the
        // matching app is opened, so a later launch does not reopen it.
        if 
        (
            !appHelpers.
            getSession
            (
                "LastCreatedBizId",
                this
            ).
            equals("")
        )
        {
            createdBizID =
            appHelpers.
            getSession
            (
                "LastCreatedBizId",
                this
            );
            appHelpers.
            setSession
            (
                "LastCreatedBizId",
                "",
                this
            );
            for
            (
                PTAppData item : 
                appDataArray
            ) 
            {
                if 
                (
                    createdBizID.equals
                    (
                        item.getAppId()
                    )
                ) 
                {
                    openAppManage(item);
                    createdBizID = "";
                }
            }            
        }        
    }

    /**
     * Passes the selected app to the management screen under "app_data", started for result so its
     * result code comes back to onActivityResult.
     */
    private void
    openAppManage 
    (
        PTAppData Item
    )
    {
        Bundle params = new Bundle();
        params.putSerializable
        (
            "app_data",
            Item
        );
        Intent 
        preview = new Intent
                  (
                      MyAppsList.
                      this, 
                      MyApp.
                      class
                  );
        preview.putExtras(params);
        startActivityForResult
        (
            preview,
            0
        );
    }

    private void
    updateList ()
    {
        // This local list hides the field on purpose. If the reply is missing or unparsable, the
        // exception is swallowed and the list stays empty, so the check below keeps the list
        // already on screen.
        ArrayList<PTAppData> 
        appDataArray = new ArrayList<PTAppData>();
        try 
        {
            appDataArray = adminManager.
                           getBizListFromJson(responseData.
                                               getJSONArray
                                               (
                                                    "data"
                                               )
                                      );
            // Opens the newly created app as soon as it appears in the refreshed list; clearing
            // the id prevents a second opening.
            for
            (
                PTAppData item : 
                appDataArray
            ) 
            {
                if 
                (
                    createdBizID.equals
                    (
                        item.getAppId()
                    )
                ) 
                {
                    openAppManage(item);
                    createdBizID = "";
                }
            }
        } catch (Exception e) 
        {

        }

        // An empty reply never replaces the current list; a non-empty one becomes both the shown
        // list and the search source.
        if 
        (
            appDataArray.size()>0
        )
        {
            this.appDataArray = appDataArray;
            appDataOriginal = appDataArray;
            adapter.
            update
            (
                appDataArray
            );
        }
        
        // Runs on every path, so the progress indicator started in getAppsList is always closed.
        closePB();
    }
    
    private void 
    openChatPush 
    (
        String bizID, 
        String chatID, 
        String custID,
        String type,
        String mess
    )
    {
        try 
        {
            // Every app whose id matches gets the chat or push flags set and is opened. A null
            // bizID throws inside the loop; the empty catch swallows it, so nothing opens.
            for 
            (
                PTAppData item : 
                appDataArray
            )
            {
                if 
                (
                    bizID.equals(item.getAppId())
                )
                {
                    item.setOpenChat (type.equals("chat"));
                    item.setOpenPush (type.equals("push"));
                    item.setChat_id (chatID);
                    item.setChat_cust_id (custID);
                    item.setPushMessage (mess);
                    openAppManage       (item);
                }
            }
        }catch 
         (Exception e)
         {
            
         }
    }

    private String
    encodeParam
    (
        String value
    )
    {
        // Null is returned unchanged. String.format then writes it as the text "null" in the URL.
        if 
        (
            value == null
        )
            return null;

        try 
        {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) 
        {
            // If the encoding is unsupported, the value is sent raw.
            return value;
        }
    }
    
    private void
    getAppsList ()
    {
        // Nothing happens when offline: there is no request, no progress indicator and no message.
        if 
        (
            appHelpers.isOnline (this)
        )
        {
            showPB ("");
            String    admin = 
                      appHelpers.
                      getSession
                      (
                        "AdminEmail",
                        this
                      );
            String    password = 
                      appHelpers.
                      getSession
                      (
                        "AdminPassword",
                        this
                      );
            String    adminLoginType = 
                      appHelpers.
                      getSession
                      (
                        "AdminLoginType",
                        this
                      );
            // Rebuilds the list by repeating the login call with the stored admin credentials
            // against the base URL kept in the session; the reply arrives in getJSON.
            String    apiUrl = 
                      String.
                      format
                      (
                          "%s/api/app_admin.php?"+
                          "action=login&"+
                          "username=%s&"+
                          "password=%s&"+
                          "type=%s", 
                          appHelpers.
                          getSession
                          (
                            "talnonorUrl",
                            this
                          ), 
                          encodeParam(admin), 
                          encodeParam(password),
                          encodeParam(adminLoginType)
                      );
            new apiClass
            (
                SERVER_GOOD_RESPONSE, 
                MyAppsList.this, 
                MyAppsList.this
            ).
            execute
            (
                apiUrl,
                null
            );
        }
    }

    private void
    displayNoListData
    (
        String text
    )
    {
        try 
        {
            // Runs after every list change. The message shows only while the shown list is empty,
            // and any failure while updating the view is ignored.
            if 
            (
                appDataArray.size()==0
            )
            {
                findViewById(R.id.noSearchResult).
                setVisibility(View.VISIBLE);
                ((TextView) 
                findViewById(R.id.noSearchResult)).
                setText(text);
            }else{
                findViewById(R.id.noSearchResult).
                setVisibility(View.GONE);
            }
        } catch (Exception e) 
        {

        }
    }

    @Override
    public boolean 
    onCreateOptionsMenu 
    (
        Menu menu
    )
    {
        getMenuInflater ().
        inflate
        (
            R.menu.sample_actions, 
            menu
        );
        // Stored for later use; only its icon tint is set here.
        mSearch = menu.
                  findItem
                  (
                    R.id.
                    adminSearch
                  );
        setIconColor
        (
            mSearch,
            R.color.white
        );
        return true;
    }

    @Override
    public boolean 
    onOptionsItemSelected 
    (
        MenuItem item
    ) 
    {
        int id = item.getItemId();
        
        switch 
        (
            id
        ) 
        {
            case R.id.adminSearch:
                 // The search view is made visible, expanded and focused together so the user can
                 // type at once.
                 searchView.
                 setVisibility
                 (
                    View.VISIBLE
                 );
                 searchView.
                 setIconified(false);
                 searchView.
                 requestFocus();
                 break;

            case R.id.logout:
                 logout ();
                 break;
        }

        // Handled items still go on to the superclass.
        return super.
               onOptionsItemSelected(item);
    }

    @Override
    public void
    getJSON
    (
        int    code,
        String text
    )
    {
        // Called when the request started in getAppsList finishes; the progress indicator is
        // closed whether or not the request succeeded.
        closePB ();
        if 
        (
            code == 
            SERVER_ERROR
        )
            appHelpers.mess
            (
                this,
    (ViewGroup) findViewById
    (
                R.id.custom_toast_layout_id
    ),
                getResources ().
                getString 
                (
                    R.string.comunication_error
                ),
                "error"
            );
        
        if
        (
            code ==
            SERVER_GOOD_RESPONSE
        )
        {
            try 
            {
                // A parse failure leaves responseData null; updateList is still called, hits the
                // exception, and keeps the current list.
                responseData = new JSONObject(text);
            } catch (JSONException e) 
            {
                e.printStackTrace();
                responseData = null;
            }
            updateList();
        }
    }

    @Override
    public void
    onBackPressed ()
    {
        if 
        (
            !isLogout
        )
            setResult (EXIT, null);

        // With the EXIT result set, the calling screen can tell that this screen was left with the
        // back button.
        super.onBackPressed ();
    }

    @Override
    protected void 
    onActivityResult
    (
        int requestCode, 
        int resultCode, 
        Intent data
    )
    {
        super.onActivityResult
        (
            requestCode, 
            resultCode, 
            data
        );

        // A LOGOUT result from a child screen is passed up to this screen's caller, and this
        // screen closes.
        if 
        (
            resultCode == 
            LOGOUT
        )
        {
            setResult (LOGOUT, null);
            finish ();
        }

        // A result code of 80 from a child screen calls logout.
        if 
        (
            resultCode == 
            80
        )
            logout ();
        
        if 
        (
            resultCode == 
            APPCREATED
        )
        {
            if 
            (
                data != null
            )
            {
                // The new app's id is kept so updateList opens it once the refetched list arrives.
                // The session copy is cleared so fillAppsList does not open it again later.
                createdBizID = 
                data.getExtras().getString
                (
                    "bizID"
                );
                appHelpers.setSession
                (
                    "LastCreatedBizId",
                    "",
                    MyAppsList.this
                );
            }
            getAppsList ();
        }
         
        if 
        (
            resultCode == 
            ICON_CHANGED ||
            resultCode == 
            THEME_CHANGED
        )
        {
            // After an icon or theme change the list is reloaded, and no app is opened
            // automatically.
            createdBizID = "";
            getAppsList ();
        }
    }

    @Override
    protected void 
    onPause ()
    {
        // Hides the search view on pause; onResume then resets the query and restores the full
        // list.
        searchView.setVisibility
        (
            View.GONE
        );
        super.onPause();
        appHelpers.hideIntercome
        (
            findViewById(R.id.main_content)
        );

    }

    @Override
    protected void 
    onResume ()
    {
        super.onResume();
        // Any search left open when the screen paused is reset, so the full list shows again on
        // return.
        searchTextView.setText("");
        searchView.setIconified(true);
        filterList("");
        appHelpers.displayIntercome
        (
            findViewById(R.id.main_content)
        );
    }
}
