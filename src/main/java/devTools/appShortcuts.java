/*
 * Creates and removes home-screen shortcuts that open ShortCut for a business id. On API 26 and
 * later it uses ShortcutManager: saving re-enables a pinned shortcut with the same id or requests
 * a new pin, and deleting disables matching pins. Below 26 both build the same legacy intent
 * (target intent, name, icon) and broadcast INSTALL_SHORTCUT or UNINSTALL_SHORTCUT. saveShortcut
 * calls deleteShortcut first, so old launchers drop the entry before reinstalling and newer ones
 * disable then re-enable it. Icons come from the "icon/<biz_id>" folder, scaled by density, with
 * the app icon as fallback. Though it extends Activity, it works only through the Context given to
 * its constructor.
 */
package devTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.DisplayMetrics;

import com.biz.dataManagement.BizInfo;
import com.global.ShortCut;
import com.talnonor.R;

import java.util.ArrayList;
import java.util.List;

public class appShortcuts extends Activity {
    private Context pContext;
    public appShortcuts(Context pC) {
        pContext = pC;
    }
    public void saveShortcut(String biz_name, String biz_id) {
        saveShortcut(biz_name, biz_id, "");
    }
    public void saveShortcut(String biz_name,String biz_id,String biz_icon){
        // An empty icon name falls back to the current business icon from BizInfo, and the value
        // after getLastPathComponentFromString is what getBitmapFromFolder looks up.
        if(biz_icon.equals(""))
            biz_icon = BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon();
        biz_icon = appHelpers.getLastPathComponentFromString(biz_icon);
        // Must run before the pin logic: on API 26+ it disables the existing pin, which the enable
        // call below then restores.
        deleteShortcut(biz_name,biz_id,biz_icon);
        Intent shortcutIntent = new Intent(pContext, ShortCut.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags overwrites the two flags added just before, so the intent carries only
        // FLAG_ACTIVITY_CLEAR_TASK.
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("biz_id",biz_id);
        shortcutIntent.putExtra("push_id","0");
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, biz_name);
        Bitmap icon1=null;
        myImageLoader getIcon = new myImageLoader(pContext);
        try {
            // Loaded at 144x144; if loading throws, the resource icon extra is added here, icon1
            // stays null and the else branch below adds it again.
            icon1 = getIcon.getBitmapFromFolder(biz_icon,String.format("icon/%s",biz_id),144,144);
        } catch (Exception ex) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(pContext, R.drawable.icon));
        }
        if(icon1!= null) {
            DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
            int densityDpi = metrics.densityDpi;
            int icW = 144;
            int icH = 144;
            // High and TV densities give 72, medium gives 48 or 72 when the screen is at least 800
            // px wide, extra-high gives 96, and any other density keeps 144; for example a
            // medium-density screen 1280 px wide gets 72.
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                    icW = 72;
                    icH = 72;
                    break;
                case DisplayMetrics.DENSITY_TV:
                    icW = 72;
                    icH = 72;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    icW = 48;
                    icH = 48;
                    if (metrics.widthPixels >= 800) {
                        icW = 72;
                        icH = 72;
                    }
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    icW = 96;
                    icH = 96;
                    break;
            }
            // The scaled copy goes only into the legacy broadcast; the API 26 path builds its Icon
            // from the unscaled bitmap.
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(icon1, icW, icH, true));
        }
        else{
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(pContext,R.drawable.icon));
            icon1=null;
        }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager shortcutManager = pContext.getSystemService(ShortcutManager.class);
                List<String> disableIds = new ArrayList<>();
                // Collects the id once for each pinned shortcut whose id equals biz_id.
                List<ShortcutInfo> shortcuts = shortcutManager.getPinnedShortcuts();
                for (int i = 0; i < shortcuts.size(); i++) {
                    if (shortcuts.get(i).getId().equals(biz_id))
                        disableIds.add(biz_id);
                }
                if(disableIds.size()>0){
                    // An existing pin is only re-enabled, so its label and icon are left as they
                    // were.
                    shortcutManager.enableShortcuts(disableIds);
                }
                else {
                    Icon icon = null;
                    if(icon1!= null ) {
                        icon = Icon.createWithBitmap(icon1);
                    }
                    else{
                        icon= Icon.createWithResource(pContext,R.drawable.icon);
                    }

                    // When the launcher cannot accept pin requests nothing is created, and no
                    // callback is registered for the result.
                    if(shortcutManager.isRequestPinShortcutSupported()) {
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(pContext, biz_id)
                                        .setShortLabel(biz_name)
                                        .setLongLabel(biz_name)
                                        .setIcon(icon)
                                        .setIntent(shortcutIntent)
                                        .build();
                            shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                    }
                }
            }else {
                    // Below API 26 the broadcast carries the intent, name and icon extras built
                    // above.
                    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    pContext.sendBroadcast(intent);
                }

    }
    public void deleteShortcut(String biz_name,String biz_id){
        deleteShortcut(biz_name,biz_id,"");
    }
    public void deleteShortcut(String biz_name,String biz_id,String biz_icon){
        // On API 26+ only biz_id is used; biz_name and biz_icon are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = pContext.getSystemService(ShortcutManager.class);
            List<String> disableIds = new ArrayList<>();
            List<ShortcutInfo> shortcuts = shortcutManager.getPinnedShortcuts();
            for(int i =0;i<shortcuts.size();i++){
                if(shortcuts.get(i).getId().equals(biz_id))
                    disableIds.add(biz_id);
            }
            if(disableIds.size()>0){
                // Disabled shortcuts remain pinned but cannot be launched until saveShortcut
                // enables them again.
                shortcutManager.disableShortcuts(disableIds);
            }
        }
        else {
            // Unlike saveShortcut, this path uses the icon name without
            // getLastPathComponentFromString when one is passed in.
            if (biz_icon.equals(""))
                biz_icon = BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon();
            // Builds the same target intent, name and icon extras as saveShortcut before sending
            // the uninstall broadcast.
            Intent shortcutIntent = new Intent(pContext, ShortCut.class);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.putExtra("biz_id",biz_id);
            shortcutIntent.putExtra("push_id","0");
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, biz_name);
            Bitmap icon1=null;
            myImageLoader getIcon = new myImageLoader(pContext);
            try {
                icon1 = getIcon.getBitmapFromFolder(biz_icon,String.format("icon/%s",biz_id),144,144);
            } catch (Exception ex) {
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(pContext, R.drawable.icon));
            }
            if(icon1!= null) {
                DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
                int densityDpi = metrics.densityDpi;
                int icW = 144;
                int icH = 144;
                switch (densityDpi) {
                    case DisplayMetrics.DENSITY_HIGH:
                        icW = 72;
                        icH = 72;
                        break;
                    case DisplayMetrics.DENSITY_TV:
                        icW = 72;
                        icH = 72;
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        icW = 48;
                        icH = 48;
                        if (metrics.widthPixels >= 800) {
                            icW = 72;
                            icH = 72;
                        }
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        icW = 96;
                        icH = 96;
                        break;
                }
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(icon1, icW, icH, true));
            }
            else {
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(pContext, R.drawable.icon));
            }
            intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

            pContext.sendBroadcast(intent);
        }
    }
}
