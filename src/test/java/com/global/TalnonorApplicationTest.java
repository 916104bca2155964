/*
 * Checks that Robolectric's application is a TalnonorApplication, that getAppContext returns that
 * same instance, and that an Intercom client exists once onCreate has run.
 */
package com.global;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.intercom.android.sdk.Intercom;

@RunWith(RobolectricTestRunner.class)
public class TalnonorApplicationTest {

    @Test
    public void appInitKeepsTheContextAndStartsTheSdks() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TalnonorApplication);
        assertSame(RuntimeEnvironment.getApplication(), TalnonorApplication.getAppContext());
        assertNotNull(Intercom.client());
    }
}
