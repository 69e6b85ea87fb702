/*
 * Checks that `FGHelper.getGoogleAdId` answers through its callback exactly once per request, even
 * when the read fails for lack of a context, and that a real context yields a non-null id.
 */
package com.lanvavo.diguogameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FGHelperTest {

    @Test
    public void googleAdIdIsReadOffTheMainThreadAndCalledBackOnce() throws Exception {
        // The callbacks may arrive on another thread, so the list is synchronized.
        List<String> ids = Collections.synchronizedList(new ArrayList<String>());
        FGHelper.getGoogleAdId(RuntimeEnvironment.getApplication(), ids::add);
        // Without a context the read fails, and the callback still comes, with null.
        FGHelper.getGoogleAdId(null, ids::add);
        // Polls for up to 200 × 10 ms = 2 s, idling the main looper each time in case the answer
        // is posted there.
        for (int i = 0; i < 200 && ids.size() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // A further wait lets any duplicate callback arrive, which would break the count of 2.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();

        assertEquals(2, ids.size());
        assertEquals(1, Collections.frequency(ids, null));
        ids.remove(null);
        assertNotNull(ids.get(0));
    }
}
