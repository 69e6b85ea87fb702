/*
 * Checks two DGAdUtils helpers: whether the default locale falls under the consent rules, and
 * reading application meta-data from the manifest. tearDown restores the default locale, because
 * the first test changes it for the whole process.
 */
package com.ixnotia.admediation.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DGAdUtilsTest {
    /**
     * JUnit builds a new instance for each test, so this captures the locale before that test
     * changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void consentRulesHoldInEuropeIncludingTheUnitedKingdom() {
        Locale.setDefault(Locale.UK);
        assertTrue(DGAdUtils.fallUnderGDPR());
        Locale.setDefault(Locale.US);
        assertFalse(DGAdUtils.fallUnderGDPR());
    }

    @Test
    public void metaDataIsReadFromTheManifestAndMissingWithoutAny() {
        Application app = RuntimeEnvironment.getApplication();
        // The value is read as a string from the manifest meta-data under that name.
        assertEquals("12451000", DGAdUtils.getMetaData(app, "com.google.android.gms.version"));
        // a manifest that declares no meta-data at all
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertNull(DGAdUtils.getMetaData(app, "Tapjoy_SDKKey_ID"));
    }
}
