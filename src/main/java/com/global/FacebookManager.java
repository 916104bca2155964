package com.global;

import android.app.Activity;

import com.biz.dataManagement.FacebookPageData;
import com.biz.dataManagement.PTCreateAppObject;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Account;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAccountsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook sign-in for the admin app. A sign-in reads the user's profile into appObject (id,
 * e-mail, name, token); for the app creator it also lists the pages the user manages in
 * pagesArray. The completion handler then hears success, or failure when any step fails or is
 * cancelled.
 */
public class FacebookManager {

    public static PTCreateAppObject appObject = new PTCreateAppObject();
    public static ArrayList<FacebookPageData> pagesArray = new ArrayList<>();
    private static OnResultListener completionHandler;

    static {
        appObject.cleanData();
    }

    public static void setCompletionHandler(OnResultListener handler) {
        completionHandler = handler;
    }

    /**
     * Sign-in to log in to the admin account: on success appObject's source is "login".
     */
    public static void loginToFacebook(Activity activity) {
        loginToFacebook(activity, false);
    }

    /**
     * With withPages, the managed pages are read into pagesArray after the profile (page import
     * of the app creator); appObject's source is left as the creator set it.
     */
    public static void loginToFacebook(Activity activity, final boolean withPages) {
        final SimpleFacebook simpleFacebook = SimpleFacebook.getInstance(activity);
        simpleFacebook.login(new OnLoginListener() {
            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                appObject.setFacebookToken(accessToken);
                readProfile(simpleFacebook, withPages);
            }

            @Override
            public void onCancel() {
                finish(false);
            }

            @Override
            public void onException(Throwable throwable) {
                finish(false);
            }

            @Override
            public void onFail(String reason) {
                finish(false);
            }
        });
    }

    private static void readProfile(final SimpleFacebook simpleFacebook, final boolean withPages) {
        simpleFacebook.getProfile(new OnProfileListener() {
            @Override
            public void onComplete(Profile profile) {
                appObject.setFacebookId(profile.getId());
                appObject.setFacebookEmail(profile.getEmail());
                appObject.setFacebookUserName(profile.getName());
                if (withPages) {
                    readPages(simpleFacebook);
                } else {
                    appObject.setSource("login");
                    finish(true);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                finish(false);
            }

            @Override
            public void onFail(String reason) {
                finish(false);
            }
        });
    }

    private static void readPages(SimpleFacebook simpleFacebook) {
        simpleFacebook.getAccounts(new OnAccountsListener() {
            @Override
            public void onComplete(List<Account> accounts) {
                pagesArray.clear();
                for (Account account : accounts) {
                    FacebookPageData page = new FacebookPageData();
                    page.setPageId(account.getId());
                    page.setPageName(account.getName());
                    page.setCategory(account.getCategory());
                    pagesArray.add(page);
                }
                finish(true);
            }

            @Override
            public void onException(Throwable throwable) {
                finish(false);
            }

            @Override
            public void onFail(String reason) {
                finish(false);
            }
        });
    }

    private static void finish(boolean success) {
        if (completionHandler != null) {
            completionHandler.handle(success);
        }
    }
}
