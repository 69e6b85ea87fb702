/*
 * Checks that analytics counts reach the native tracker only while analysis is allowed, and that
 * each count reaches it only once. The native library prints each traceAdEcpm call to standard
 * output, which the test captures and splits into lines on every collect. Counts are merged per
 * event, placement and platform before they are printed, so two requests for one placement appear
 * as a single line with count 2.
 */
package com.ixnotia.admediation;

import static org.junit.Assert.assertEquals;

import com.ixnotia.admediation.analytics.DGAdAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DGAdTrackerTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        // Loads the native library that prints the tracker calls; standard output is swapped only
        // after loading and is restored in tearDown.
        System.loadLibrary("fungame");
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        // Allowing analysis is a setting on a singleton, so it is turned off again to keep a later
        // test from inheriting it.
        DGAdAnalytics.getInstance().setAllowAnalysis(false);
    }

    private List<String> collect() {
        printed.reset();
        DGAdTracker.getInstance().onCollect();
        String text = printed.toString().trim();
        // An empty capture gives an empty list, not the one-element list holding an empty string
        // that split would return.
        return text.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(text.split("\n"));
    }

    @Test
    public void countsReachTheNativeTrackerOnceAndOnlyWhileAllowed() {
        DGAdAnalytics analytics = DGAdAnalytics.getInstance();
        analytics.collectData(true);
        analytics.setAllowAnalysis(false);
        analytics.count("requests", "fullscreen_0", null);
        // A count made while analysis is off is dropped, not held back for later: the collect
        // further down reports 2 requests, not 3.
        assertEquals(Collections.emptyList(), collect());

        analytics.setAllowAnalysis(true);
        analytics.count("requests", "fullscreen_0", null);
        analytics.count("requests", "fullscreen_0", null);
        analytics.count("impressions", "fullscreen_0", "adsense_0");
        // Lines come out impressions before requests; an entry with no platform prints its two
        // platform fields empty.
        assertEquals(Arrays.asList(
                "libfungame: DiguoUserTrack.traceAdEcpm(impressions, fullscreen, fullscreen_0, adsense, adsense_0, 1)",
                "libfungame: DiguoUserTrack.traceAdEcpm(requests, fullscreen, fullscreen_0, , , 2)"), collect());
        // A second collect prints nothing, so once counts are sent they are not sent again.
        assertEquals(Collections.emptyList(), collect());
    }
}
