/*
 * Looks up the device owner's name and email. It takes every Google account on the device and
 * queries contact email rows matching any of those account names. Results are kept in static
 * fields that persist across calls. getEmailId stores a contact id that the next getOwner call
 * uses for a phone lookup.
 */
package devTools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class EmailFetcher {

    private static String accountName;
    private static String name = "";
    private static String email = "";
    static String id = "";

    public static String getName(Context context) {
        Cursor cursor = getOwner(context);
        while (cursor != null && cursor.moveToNext()) {
            // The loop keeps the last matching row's display name; with no rows, the previous
            // static value, initially "", is returned.
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));
        }
        return name;
    }

    public static String getEmailId(Context context) {
        Cursor cursor = getOwner(context);
        while (cursor != null && cursor.moveToNext()) {
            // The last matching row wins for both the contact id and the email.
            id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            email = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
        }
        // With no matching contact row, the first Google account name is returned; that is null if
        // no account was ever found.
        return email.equals("")?accountName:email;

    }

    private static Cursor getOwner(Context context) {
        AccountManager manager = AccountManager.get(context);
        Cursor emailCur = null;
        Account[] accounts = manager.getAccountsByType("com.google");
        // With no Google accounts, or a first account with no name, no query runs and null is
        // returned.
        if(accounts.length > 0 && accounts[0].name != null) {
            ArrayList<String> emailIds = new ArrayList<>();
            accountName = accounts[0].name;
            emailIds.add(accountName);
            Log.v("Got account", "Account " + accountName);
            String emailLookup = ContactsContract.CommonDataKinds.Email.DATA1 + " = ?";
            String[] emailParams;
            // One placeholder is added per account; three accounts give "data1 = ? or data1 = ? or
            // data1 = ?" with three names as parameters.
            for(int x=1; x<accounts.length; x++){
                emailLookup += " or " + ContactsContract.CommonDataKinds.Email.DATA1 + " = ?";
                emailIds.add(accounts[x].name);
            }
            emailParams = emailIds.toArray(new String[emailIds.size()]);
            ContentResolver cr = context.getContentResolver();
            emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, emailLookup, emailParams, null);
            // On the first call id is still "", so the phone query matches on an empty contact id.
            if (id != null) {
                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                if (phones != null) {
                    while (phones.moveToNext()) {
                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phones.close();
                }
            }
        }
        return emailCur;
    }

}
