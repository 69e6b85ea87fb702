/*
 * Robolectric tests of the Facebook bridge; each test reads the replies the bridge sends the game
 * through UnityPlayer.messages. setUp installs an activity and a proxy game handler: its
 * loadHandlerPostMethod posts its Runnable to the main looper and its other methods do nothing, so
 * the bridge's work runs when a test idles that looper. The tests cover calls made before
 * onCreate, login and logout, graph and friends requests, game requests and shares, and event
 * logging, which is read from standard output.
 */
package com.dralerix.diguo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UnityFBTest {
    /**
     * Regex for a game-request reply: %s is filled with the quoted recipient ids, and the
     * requestId must be one or more word characters.
     */
    private static final String REQUEST = "onFBGameRequest \\{\"to\":\\[%s\\],\"requestId\":\"\\w+\"\\}";

    @Before
    public void setUp() {
        Utils.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        PubShareService.getInstance().setGameHandler((GameBaseHandlerInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {GameBaseHandlerInterface.class}, (proxy, method, args) -> {
                    // Only loadHandlerPostMethod is acted on; its first argument is the Runnable,
                    // and posting it defers that Runnable until a test idles the main looper.
                    if ("loadHandlerPostMethod".equals(method.getName())) {
                        new Handler(Looper.getMainLooper()).post((Runnable) args[0]);
                    }
                    return null;
                }));
        // UnityPlayer.messages is static, so it is cleared to keep an earlier test's replies from
        // counting.
        UnityPlayer.messages.clear();
    }

    /** Runs a call and the work it posts, and answers the last message it sent the game. */
    private static String answer(Runnable call) {
        UnityPlayer.messages.clear();
        call.run();
        ShadowLooper.idleMainLooper();
        // Only the last message is returned, so earlier replies from the same call are ignored; an
        // empty list makes get(-1) throw here.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void everyCallBeforeOnCreateAnswersEmpty() throws Exception {
        // UnityFB.getInstance() is shared across tests, so an earlier onCreate may have set
        // mInited; reflection resets it to false.
        Field inited = UnityFB.class.getDeclaredField("mInited");
        inited.setAccessible(true);
        inited.setBoolean(UnityFB.getInstance(), false);
        // A current token is set so that the false isLogin and the empty getToken below come from
        // the missing onCreate, not from a missing token.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1", Collections.singleton("email")));

        assertFalse(UnityFB.isLogin());
        assertFalse(UnityFB.isMessengerInstalled());
        assertEquals("{}", UnityFB.getToken());
        assertEquals("[]", UnityFB.getPromotionCodes());
        UnityFB.login("[\"email\"]");
        UnityFB.graphRequest("me", "{}");
        UnityFB.fetchFriends(0, "{}");
        UnityFB.sendRequest("t", "m", "[\"11\"]", 0);
        UnityFB.sendRequest("t", "m", "", 1);
        UnityFB.share("t", "c", "http://i", "http://l");
        UnityFB.logEvent("e", "{}");
        ShadowLooper.idleMainLooper();
        // Only five replies arrive: the getters send none, and share and logEvent add nothing
        // before onCreate, while both sendRequest forms answer Cancel.
        assertEquals(Arrays.asList("onFBLogin {}", "onFBGraphRequest {\"path\":\"me\"}", "onFBFriends []",
                "onFBGameRequest {\"err\":\"Cancel\"}", "onFBGameRequest {\"err\":\"Cancel\"}"), UnityPlayer.messages);
    }

    @Test
    public void loginAnswersTokenUnlessPermissionsAreEmptyOrMalformed() {
        UnityFB.getInstance().onCreate();

        // The reply expected from login in this test setup: a fixed user id and a token string
        // that contains it.
        String token = "{\"userID\":\"100000000000001\",\"tokenString\":\"local-token-100000000000001\"}";
        assertEquals("onFBLogin " + token, answer(() -> UnityFB.login("[\"public_profile\",\"email\"]")));
        assertTrue(UnityFB.isLogin());
        assertEquals(token, UnityFB.getToken());
        // The effect of logout is checked only after idling the looper.
        UnityFB.logout();
        ShadowLooper.idleMainLooper();
        assertFalse(UnityFB.isLogin());
        // An empty permission array answers an empty object and leaves the user logged out.
        assertEquals("onFBLogin {}", answer(() -> UnityFB.login("[]")));
        assertFalse(UnityFB.isLogin());
        assertEquals("{}", UnityFB.getToken());
        // A bare word that is not a JSON array also answers an empty object.
        assertEquals("onFBLogin {}", answer(() -> UnityFB.login("public_profile")));
    }

    @Test
    public void graphRequestCarriesTheResultOnlyForAnAnsweredPath() {
        UnityFB.getInstance().onCreate();
        // Logged in first so the me path can answer with a user; the login reply is discarded.
        answer(() -> UnityFB.login("[\"public_profile\"]"));

        assertEquals("onFBGraphRequest {\"path\":\"me\",\"result\":{\"id\":\"100000000000001\",\"name\":\"Local User\"}}",
                answer(() -> UnityFB.graphRequest("me", "{\"fields\":\"id,name\"}")));
        // A path with no answer gives a reply that holds only the path, with no result key.
        assertEquals("onFBGraphRequest {\"path\":\"scores\"}", answer(() -> UnityFB.graphRequest("scores", "{}")));
        assertEquals("onFBFriends []", answer(() -> UnityFB.fetchFriends(0, "{\"limit\":10}")));
        // an array of plain values in the parameters
        assertEquals("onFBGraphRequest {\"path\":\"scores\"}", answer(() -> UnityFB.graphRequest("scores", "{\"ids\":[\"1\",2]}")));
        assertEquals("onFBFriends []", answer(() -> UnityFB.fetchFriends(0, "{\"ids\":[\"1\",2]}")));
    }

    @Test
    public void sendRequestAndShareAnswerWithTheirIds() {
        UnityFB.getInstance().onCreate();

        assertTrue(answer(() -> UnityFB.sendRequest("t", "m", "[\"11\",\"12\"]", 0)).matches(String.format(REQUEST, "\"11\",\"12\"")));
        // An empty array with filter 0, an empty string with filter 1 and null with filter 2 all
        // reply with an empty recipient list.
        String all = answer(() -> UnityFB.sendRequest("t", "m", "[]", 0));
        String users = answer(() -> UnityFB.sendRequest("t", "m", "", 1));
        String nonUsers = answer(() -> UnityFB.sendRequest("t", "m", null, 2));
        for (String request : Arrays.asList(all, users, nonUsers)) {
            assertTrue(request, request.matches(String.format(REQUEST, "")));
        }
        // Three distinct strings in the set show that each request got its own requestId even
        // though the recipient lists match.
        assertEquals(3, new HashSet<>(Arrays.asList(all, users, nonUsers)).size());
        // Unclosed JSON is reported as an error carrying the FacebookException's text rather than
        // as Cancel.
        assertTrue(answer(() -> UnityFB.sendRequest("t", "m", "[oops", 0))
                .startsWith("onFBGameRequest {\"err\":\"com.facebook.FacebookException: "));
        // A share replies with its id, which must be one or more word characters.
        assertTrue(answer(() -> UnityFB.share("Won", "d", "http://i", "http://l")).matches("onFBShare \\{\"id\":\"\\w+\"\\}"));
    }

    @Test
    public void logEventPassesItsValuesAsStrings() {
        UnityFB.getInstance().onCreate();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped only around the two calls and restored in finally, so a call that
        // throws cannot leave output captured.
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            UnityFB.logEvent("won", "{\"score\":5}");
            UnityFB.logEvent("opened", "{}");
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(stdout);
        }

        // The 5 appears quoted, so parameters reach the log as strings; an empty parameter object
        // logs the event name alone.
        assertTrue(printed.toString(), printed.toString().contains("logEvent(won, {\"score\":\"5\"})"));
        assertTrue(printed.toString(), printed.toString().contains("logEvent(opened)"));
    }
}
