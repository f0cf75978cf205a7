/*
 * Tests the AdManager banner. A coin drawn from its random field picks Google or Facebook, and a
 * failed load from either provider swaps in the other provider's view in the same container. The
 * random field and the banners' listeners are reached by reflection under the names used here, so
 * renaming those fields breaks these tests.
 */
package com.quametor;

import android.os.Looper;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Both loads in a test share this container, so the second banner must replace the first
     * rather than be added beside it.
     */
    private final LinearLayout box = new LinearLayout(RuntimeEnvironment.getApplication());

    /** Loads a banner with the provider coin fixed: below 0.5 picks Google. */
    private AdManager load(float coin) {
        AdManager ads = new AdManager(RuntimeEnvironment.getApplication());
        // Swaps in a Random whose nextFloat always returns coin, and 0.1 and 0.9 fall on either
        // side of the split.
        ReflectionHelpers.setField(ads, "random", new Random() {
            @Override
            public float nextFloat() {
                return coin;
            }
        });
        ads.loadBanner(box);
        return ads;
    }

    @Test
    public void bannerShowsTheProviderPickedAtRandom() {
        load(0.1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        load(0.9f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, box.getChildCount());
        assertTrue(box.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void failedBannerFallsBackToTheOtherProvider() {
        Object google = ReflectionHelpers.getField(load(0.1f), "googleBanner");
        ((com.google.android.gms.ads.AdListener) ReflectionHelpers.getField(google, "listener")).onAdFailedToLoad(3);
        assertTrue(box.getChildAt(0) instanceof com.facebook.ads.AdView);
        Ad facebook = ReflectionHelpers.getField(load(0.9f), "facebookBanner");
        ((com.facebook.ads.AdListener) ReflectionHelpers.getField(facebook, "listener")).onError(facebook, new AdError());
        assertTrue(box.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }
}
