/*
 * Tests the Firebase bridge's dynamic links, link building and analytics logging. setUp installs
 * an activity, initialises Firebase, clears the game's message list and captures standard output,
 * which tearDown restores. open passes an intent through the dynamic-link lookup to
 * UnityFirebase.handleDynamicLink, which is how the bridge receives each link in these tests.
 */
package com.dralerix.diguo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class UnityFirebaseTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
        UnityFirebase.getInstance().initFirebase();
        UnityPlayer.messages.clear();
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /** Opens the app as the given link would (null: no link), the way the activity hands it on. */
    private void open(String link) {
        // A null link gives an intent with no data, standing for a start without a link.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        // The listener is scoped to the activity, and the looper idle below delivers the lookup's
        // result to it.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(activity, UnityFirebase::handleDynamicLink);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dynamicLinksAreStoredOnceAndRemoved() throws Exception {
        open(null);
        open("https://example.com/a");
        open("https://example.com/a");
        open("https://example.com/b");

        // The linkless open sends nothing, so message 0 is the first /a; both opens of /a are
        // sent, but the stored map keeps one entry per url.
        assertEquals(3, UnityPlayer.messages.size());
        assertEquals("onFirebaseDynamicLink {\"matchType\":2,\"url\":\"https:\\/\\/example.com\\/a\"}", UnityPlayer.messages.get(0));
        JSONObject links = new JSONObject(UnityFirebase.getDynamicLinks());
        assertEquals(2, links.length());
        // The value stored for each url is the matchType 2 seen in the message above.
        assertEquals(2, links.getInt("https://example.com/a"));

        UnityFirebase.removeDynamicLink("https://example.com/a");
        // Removing a url that was never stored leaves the map unchanged.
        UnityFirebase.removeDynamicLink("https://example.com/c");
        assertEquals("{\"https:\\/\\/example.com\\/b\":2}", UnityFirebase.getDynamicLinks());
        UnityFirebase.removeDynamicLink("https://example.com/b");
        assertEquals("{}", UnityFirebase.getDynamicLinks());
    }

    @Test
    public void buildLinkReturnsTheLongLinkAndSendsTheShortOneLater() {
        // The long link comes back at once: the given domain, the target url encoded as link, the
        // fourth argument as apn and the third as ibi.
        String link = UnityFirebase.buildLink("https://example.com/invite?from=1", "game.page.link",
                "com.example.ios", "com.example.other", true);

        assertEquals("https://game.page.link/?link=https%3A%2F%2Fexample.com%2Finvite%3Ffrom%3D1"
                + "&apn=com.example.other&ibi=com.example.ios", link);
        // No message has arrived before idling; the short url is sent later as onFirebaseShortUrl,
        // once the main looper runs.
        assertTrue(UnityPlayer.messages.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(1, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(0).matches("onFirebaseShortUrl https://game\\.page\\.link/\\w+"));

        // With false as the last argument no short-url message follows, so the count stays at 1.
        UnityFirebase.buildLink("https://example.com/invite?from=1", "game.page.link", "com.example.ios", "", false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void analyticsParametersAreSentAsStrings() {
        UnityFirebase.analyticsLogEvent("level_up", "{\"level\":3}");

        // The integer 3 is logged quoted, so analytics parameters are passed on as strings.
        assertTrue(printed.toString().contains("FirebaseAnalytics: logEvent(level_up, {\"level\":\"3\"})"));
    }
}
