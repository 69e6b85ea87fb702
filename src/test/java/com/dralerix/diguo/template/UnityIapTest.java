/*
 * Robolectric tests of the in-app billing bridge where billing is unavailable. setUp installs an
 * activity and a proxy game handler that records each call's name and first argument. It then
 * resets the bridge's two init flags by reflection and clears the game messages. One test checks
 * behaviour before and after onCreate. The other checks that a purchase and a subscription both
 * fail, close their waiting dialogs and show the not-supported alert.
 */
package com.dralerix.diguo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.bigcake.android.funmatch.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityIapTest {
    private final List<String> handlerCalls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
        PubShareService.getInstance().setGameHandler((GameBaseHandlerInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GameBaseHandlerInterface.class},
                (proxy, method, args) -> {
                    // Each handler call is logged as its name plus its first argument; the second
                    // test asserts that this list stays empty.
                    handlerCalls.add(method.getName() + " " + args[0]);
                    return null;
                }));
        // UnityIap is one per process: every test starts before its onCreate.
        for (String name : new String[]{"mInited", "mSubsInited"}) {
            Field field = UnityIap.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(UnityIap.getInstance(), false);
        }
        UnityPlayer.messages.clear();
    }

    @Test
    public void beforeOnCreateNothingIsAskedOfBillingAndAfterItTheSubscriptionsArrive() {
        assertFalse(UnityIap.isSubscriptionInited());
        assertEquals("[]", UnityIap.getSubscriptions());
        // Before onCreate a purchase fails with a message to the game.
        UnityIap.purchase("coins");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("productPurchaseFailed coins"), UnityPlayer.messages);
        // getLatestDialog is null, so no waiting dialog was opened for the early purchase.
        assertNull(ShadowDialog.getLatestDialog());

        // A null second argument is accepted; the subscription reply arrives only after the looper
        // is idled.
        UnityIap.getInstance().onCreate("key", null);
        ShadowLooper.idleMainLooper();
        // Billing is unavailable, so the subscription list arrives empty.
        assertTrue(UnityIap.isSubscriptionInited());
        assertFalse(UnityIap.isIAPSupported());
        assertFalse(UnityIap.isIAPNoAD());
        // The earlier failure stays first, and onCreate adds only the empty subscriptions reply.
        assertEquals(Arrays.asList("productPurchaseFailed coins", "onSubscriptions []"), UnityPlayer.messages);
    }

    @Test
    public void unpaidPurchaseAndSubscriptionFailAndCloseTheWaitingDialog() {
        UnityIap.getInstance().onCreate("key", null);
        ShadowLooper.idleMainLooper();
        // Cleared so that only the replies to the purchase and subscription below are checked.
        UnityPlayer.messages.clear();

        UnityIap.purchase("coins");
        UnityIap.subscription("vip");
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("productPurchaseFailed coins", "productPurchaseFailed vip"), UnityPlayer.messages);
        // Exactly two progress dialogs were shown, one for each request, and each is closed again
        // after its failure.
        int waiting = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                waiting++;
                assertFalse(dialog.isShowing());
            }
        }
        assertEquals(2, waiting);
        // The last alert shown carries the string resource for billing not supported.
        assertEquals(activity.getString(R.string.dlg_iab_not_support),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(handlerCalls.isEmpty());
    }
}
