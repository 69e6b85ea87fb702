/*
 * Tests what UnityMessenger sends the game for null or too-short inputs, reading
 * UnityPlayer.messages and captured standard output. setUp loads the fungame native library and
 * swaps System.out before each test, and tearDown restores System.out.
 */
package com.dralerix.diguo.template;

import static org.junit.Assert.assertEquals;

import com.facebook.FacebookException;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityMessengerTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        System.loadLibrary("fungame");
        UnityPlayer.messages.clear();
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    @Test
    public void nullPayloadsBecomeEmptyStringObjectOrArray() {
        UnityMessenger.onFBLogin(null);
        UnityMessenger.onFBFetchFriends(null, null);
        UnityMessenger.onProductPurchaseSucceeded(null);
        UnityMessenger.onProductPurchaseFailed(null);
        UnityMessenger.onRewardedVideoShown("rewardedvideo_0", null);
        UnityMessenger.onFBGameRequest(null, null);
        UnityMessenger.onFBShare(null, new FacebookException("denied"));

        // Each null becomes the empty form its message expects: {} for objects, [] for friend
        // lists, an empty string for plain text, and Cancel or the exception's text for game
        // requests and shares.
        assertEquals(Arrays.asList("onFBLogin {}", "onFBFriends []", "productPurchaseSucceeded {}",
                "productPurchaseFailed ", "onRewardedVideoShown ", "onFBGameRequest {\"err\":\"Cancel\"}",
                "onFBShare {\"err\":\"com.facebook.FacebookException: denied\"}"), UnityPlayer.messages);
    }

    @Test
    public void infoOfTwoCharactersOrFewerIsSentEmptyAndNotCounted() {
        UnityMessenger.onAdDidShow("{}");
        UnityMessenger.onAdDidClick(null);
        UnityMessenger.onAdDidLoad("ab");

        // Info of two characters or fewer, such as {} or ab, is sent empty. Removing those three
        // printed lines leaves nothing, so nothing else was printed for them.
        assertEquals(Arrays.asList("adDidShow ", "adDidClick ", "adDidLoad "), UnityPlayer.messages);
        assertEquals("", printed.toString().replaceAll("(adDidShow|adDidClick|adDidLoad) \\R", ""));
    }
}
