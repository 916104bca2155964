package com.lormeDex;

import static com.lormeDex.AdminAppRule.*;
import static org.junit.Assert.*;

import com.talnonor.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResLoaderShadow.class)
public class AdminLoginTest {

    @Test
    public void a1_probe() {
        AdminPreview p = preview(null);
        System.out.println("PREVIEW " + screen(p) + " " + texts(screen(p).getView()));
        MyAppsList list = login(p, OWNER, PASSWORD);
        System.out.println("LIST " + texts(list.findViewById(R.id.appsList)));
        MyApp app = openApp(list, "Corner Cafe");
        System.out.println("SCREEN " + screen(app) + " " + texts(screen(app).getView()) + " toast " + toast());
    }
}
