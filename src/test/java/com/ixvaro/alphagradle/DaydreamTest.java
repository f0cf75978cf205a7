/*
 * Checks that the daydream runs its own renderer and that only one renderer advances at a time:
 * while dreaming, the wallpaper's rippleLife stays put and the dream's falls, and after the dream
 * stops the two swap. It also checks that a touch on the dream reaches SceneLayout.touchX.
 */
package com.ixvaro.alphagradle;

import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.prisanex.SceneLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DaydreamTest {
    @Test
    public void theDreamRunsItsOwnRendererWhileTheWallpaperWaits() throws Exception {
        // Clears daydream_key before the dream is created; isInteractive is asserted under this
        // setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("daydream_key", false).commit();
        WallpaperHost wallpaper = new WallpaperHost(1080, 1920);
        Daydream dream = Robolectric.setupService(Daydream.class);
        dream.onAttachedToWindow();
        // Read right after the dream attaches, as WallpaperHost reads it right after the wallpaper
        // service starts.
        AlphaRenderer dreamer = (AlphaRenderer) AlphaWallpaper.relay.listener;
        assertNotSame(wallpaper.renderer, dreamer);
        assertTrue(dream.isInteractive());
        dream.onDreamingStarted();
        // rippleLife counts down once a frame
        float wallpaperLife = wallpaper.renderer.rippleLife, dreamLife = dreamer.rippleLife;
        WallpaperHost.run(1000);
        assertEquals(wallpaperLife, wallpaper.renderer.rippleLife, 0);
        // Over 1000 ms the running countdown must drop by more than half a unit.
        assertTrue(dreamer.rippleLife < dreamLife - 0.5f);
        dream.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        assertEquals(300, SceneLayout.touchX, 0);
        dream.onDreamingStopped();
        dreamLife = dreamer.rippleLife;
        WallpaperHost.run(1000);
        assertTrue(wallpaper.renderer.rippleLife < wallpaperLife - 0.5f);
        assertEquals(dreamLife, dreamer.rippleLife, 0);
    }
}
