/*
 * Checks under Robolectric that the referrer string and the version-update ad id both read null
 * before anything is stored, and that once set each reads back its own value, so the two sit under
 * separate keys.
 */
package com.quavodor.mnframework.application.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefUtilsTest {

    @Test
    public void storesReferrerAndVersionUpgradeAdIdApart() {
        Context context = RuntimeEnvironment.getApplication();
        // Null here relies on Robolectric giving each test a fresh application with empty
        // preferences.
        assertNull(SharedPrefUtils.getReferrerString(context));
        assertNull(SharedPrefUtils.getVersionUpdateAdId(context));
        SharedPrefUtils.setReferrerString(context, "utm_source=mail");
        SharedPrefUtils.setVersionUpdateAdId(context, "ad-42");
        assertEquals("utm_source=mail", SharedPrefUtils.getReferrerString(context));
        assertEquals("ad-42", SharedPrefUtils.getVersionUpdateAdId(context));
    }
}
