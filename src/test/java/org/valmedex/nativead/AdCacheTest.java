/*
 * Checks that AdCache keeps a separate first-in, first-out queue per placement key: two ads
 * offered under "splash" come back in order, while an unused key has size 0 and polls null.
 */
package org.valmedex.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    @Test
    public void keepsOneFirstInFirstOutQueuePerPlacement() {
        AdCache cache = AdCache.getInstance();
        AdInfo first = new CachedAd("splash");
        AdInfo second = new CachedAd("splash");
        cache.offer("splash", first);
        cache.offer("splash", second);

        assertEquals(2, cache.size("splash"));
        assertEquals(0, cache.size("result"));
        assertNull(cache.poll("result"));
        // peek leaves the head in place, so the next poll still returns first.
        assertSame(first, cache.peek("splash"));
        assertSame(first, cache.poll("splash"));
        assertSame(second, cache.poll("splash"));
        assertEquals(0, cache.size("splash"));
    }

    /**
     * refresh does nothing, since only queue order is checked.
     */
    private static class CachedAd extends AdInfo {
        CachedAd(String key) {
            super(key);
        }

        @Override
        public void refresh() {
        }
    }
}
