package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminProbeBTest {

    static void p(String s) { System.out.println(s); }

    @Test
    public void loginSide() {
        AdminPreview pv = preview(null);
        typeLogin(pv, OWNER, "nope");
        p("WRONG toast=" + toast() + " started=" + started() + " pw=" + appHelpers.getSession("AdminPassword"));
        pv.findViewById(R.id.adminForgotButton).performClick();
        settle(10, () -> false);
        p("FORGOT toast=" + toast());
        int m = mark();
        pv.findViewById(R.id.loginWithFB).performClick();
        settle(10, () -> false);
        p("FB calls=" + calls(m, null).size() + " pd=" + (pv.pd != null && pv.pd.isShowing()) + " toast=" + toast());
        MyAppsList list = login(pv, OWNER, PASSWORD);
        p("LIST " + texts(list.findViewById(R.id.appsList)));
        // auto-login: new preview with saved credentials
        AdminPreview pv2 = org.robolectric.Robolectric.buildActivity(AdminPreview.class, new Intent()).setup().get();
        settle(20, () -> started() != null);
        p("AUTO started=" + started());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A7 logout from MyAppsList
        shadowOf(list).clickMenuItem(R.id.logout);
        settle(10, () -> false);
        p("LOGOUT finishing=" + list.isFinishing() + " result=" + shadowOf(list).getResultCode() + " email=" + appHelpers.getSession("AdminEmail"));
    }

    @Test
    public void creator() {
        MyAppsList list = login(preview(null), OWNER, PASSWORD);
        list.findViewById(R.id.fab).performClick();
        Intent i = next();
        p("FAB -> " + i.getComponent() + " create=" + i.getBooleanExtra("create", false));
        AdminPreview c = (AdminPreview) start(i);
        settle(20, () -> screen(c) != null && screen(c).getView() != null);
        Fragment f = screen(c);
        p("NAME " + f + " " + texts(f.getView()));
        ((TextView) f.getView().findViewById(R.id.appName)).setText("Bake House");
        f.getView().findViewById(R.id.btn_save_form).performClick();
        CategoryFragment cat = await(c, CategoryFragment.class);
        settle(20, () -> ((android.view.ViewGroup) cat.getView().findViewById(R.id.containerView)).getChildCount() > 0);
        p("CAT " + texts(cat.getView()));
        android.view.ViewGroup box = cat.getView().findViewById(R.id.containerView);
        box.getChildAt(0).performClick();
        cat.getView().findViewById(R.id.btn_save_form).performClick();
        SelectorFragment sel = await(c, SelectorFragment.class);
        p("SEL " + texts(sel.getView()));
        sel.getView().findViewById(R.id.btn_save_form).performClick();
        CreatorFragment cr = await(c, CreatorFragment.class);
        for (int k = 0; k < 60; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); com.jaltaTix.CustomerAppRule.sleep(50); }
        settle(20, () -> screen(c) instanceof FinishFragment);
        p("AFTER " + screen(c) + " toast=" + toast());
        if (screen(c) instanceof FinishFragment) {
            screen(c).getView().findViewById(R.id.createAppButton).performClick();
            p("FINISH result=" + shadowOf(c).getResultCode() + " " + shadowOf(c).getResultIntent());
            shadowOf(list).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
            settle(20, () -> started() != null);
            p("NEXT " + started());
        }
    }

    @Test
    public void inApp() {
        MyApp app = cafe();
        shadowOf(app).clickMenuItem(R.id.adminPreview);
        settle(10, () -> false);
        Intent i = started();
        p("PREVIEW " + (i == null ? null : i.getComponent() + " " + i.getExtras()));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((ManageFragment) screen(app)).getView().findViewById(R.id.publishLayout).performClick();
        settle(15, () -> screen(app) instanceof SubmissionFragment && screen(app).getView() != null);
        settle(5, () -> false);
        p("SUBMIT " + screen(app) + " " + texts(screen(app).getView()));
        app.onBackPressed();
        settle(5, () -> false);
        shadowOf(app).clickMenuItem(R.id.logout);
        settle(10, () -> false);
        p("LOGOUT finishing=" + app.isFinishing() + " result=" + shadowOf(app).getResultCode());
    }

    @Test
    public void chatPush() {
        install();
        Bundle b = new Bundle();
        b.putString("chat_id", "5"); b.putString("biz_id", "390577"); b.putString("CustDeviceId", "3001");
        appHelpers.setSession("AdminEmail", OWNER); appHelpers.setSession("AdminPassword", PASSWORD); appHelpers.setSession("AdminLoginType", "1");
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AdminPreview.class); in.putExtras(b);
        org.robolectric.Robolectric.buildActivity(AdminPreview.class, in).setup();
        MyAppsList list = (MyAppsList) start(next());
        MyApp app = myApp(next());
        settle(20, () -> screen(app) instanceof ChatFragment);
        p("CHAT " + screen(app) + " " + texts(screen(app).getView()) + " toast=" + toast());
    }
}
