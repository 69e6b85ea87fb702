/*
 * Captures standard output to check what the Adjust bridge logs when it tracks an event with
 * callback parameters. A JSON number must arrive as a string, and an empty object must stay empty.
 * setUp swaps System.out and tearDown restores it, so later tests print normally.
 */
package com.dralerix.diguo.template;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class UnityAdjustTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    @Test
    public void callbackParametersAreSentAsStrings() {
        UnityAdjust.adjustTrackEventCallback("tok", "{\"level\":3,\"name\":\"x\"}");
        UnityAdjust.adjustTrackEventCallback("tok", "{}");
        // Idling the main looper lets any work the two calls posted run before the captured output
        // is read.
        ShadowLooper.idleMainLooper();

        assertTrue(printed.toString().contains("Adjust: trackEvent(tok, {\"level\":\"3\",\"name\":\"x\"})"));
        assertTrue(printed.toString().contains("Adjust: trackEvent(tok, {})"));
    }
}
