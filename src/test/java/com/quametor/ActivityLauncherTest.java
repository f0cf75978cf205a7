/*
 * Robolectric tests for the launcher screen. Each test builds ActivityLauncher through its full
 * setup, clicks a button or a recommended app, and checks the intent that the click started. The
 * tests also check the banner that the main looper fills in and the live wallpaper that the
 * preview targets.
 */
package com.quametor;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvaro.alphagradle.LiveWallpaper;
import com.kklivewallpaper.meow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {
    /**
     * JUnit makes a new instance of the class for each test method, so every test gets a freshly
     * set-up activity.
     */
    private final ActivityLauncher activity = Robolectric.buildActivity(ActivityLauncher.class).setup().get();

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the next started intent off the queue, or gives null if
        // nothing was started, so each click's intent can be read only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsButtonsBannerAndTwoRecommendedApps() {
        for (int id : new int[] {R.id.main_use_btn, R.id.main_setting_btn, R.id.app_devid, R.id.app_wall}) {
            Button button = activity.findViewById(id);
            // All four buttons must be on screen and carry non-empty text.
            assertTrue(button.isShown() && button.getText().length() > 0);
        }
        // Runs the work queued on the main looper before counting, so a banner that is added by
        // posted work is present.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup ad = activity.findViewById(R.id.ad_top_main);
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof com.google.android.gms.ads.AdView || ad.getChildAt(0) instanceof com.facebook.ads.AdView);
        ViewGroup apps = activity.findViewById(R.id.rec_main);
        assertEquals(2, apps.getChildCount());
        for (int i = 0; i < 2; i++) {
            apps.getChildAt(i).performClick();
            // Each recommended app must open a page for another package, never a page for this
            // app's own package.
            assertFalse(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(activity.getPackageName()));
        }
    }

    @Test
    public void useOpensTheLiveWallpaperPreview() {
        Intent intent = click(R.id.main_use_btn);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The preview intent must name LiveWallpaper in this package as the wallpaper to show.
        assertEquals(new ComponentName(activity, LiveWallpaper.class), intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void settingsOpensActivitySetting() {
        assertEquals(ActivitySetting.class.getName(), click(R.id.main_setting_btn).getComponent().getClassName());
    }

    @Test
    public void developerAndWallAppsOpenTheirPages() {
        Intent dev = click(R.id.app_devid);
        assertEquals(Intent.ACTION_VIEW, dev.getAction());
        assertEquals(AppConfig.getStoreUrl(activity.getPackageName()), dev.getDataString());
        // The wall app opens the same fixed page that d_2.Offers.b starts.
        assertEquals("https://offers.example.com/", click(R.id.app_wall).getDataString());
    }
}
