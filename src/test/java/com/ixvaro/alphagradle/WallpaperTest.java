/*
 * Drives the wallpaper through WallpaperHost and checks renderer fields, shader source, the main
 * mesh's vertices and SettingsLoader's static state. Each test writes its preferences before
 * creating the host, since settings are taken up when the host starts or at a later resize; level
 * zeroes the static tilt before each test so leftover tilt does not shift the vertices.
 */
package com.ixvaro.alphagradle;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.prisanex.SettingsLoader;
import com.quametor.ActivitySetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void level() {
        // The tilt fields are static, so a tilt from an earlier test would otherwise carry over.
        AlphaRenderer.tiltX = AlphaRenderer.tiltY = 0;
    }

    ShadowSensorManager sensors() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
    }

    @Test
    public void playModeColourAndBrightnessPickTheShader() throws Exception {
        // Brightness is stored as an int here; the next test stores it as a string to check the
        // fallback to 10.
        prefs.edit().putString("settings_playmode_key", "card").putString("settings_color_select_key", "2").putInt("settings_Brightness_key", 14).commit();
        String shader = new WallpaperHost(1080, 1920).renderer.mainShader.getFragmentShaderSource();
        // Card mode shifts the sampled x by the progress.
        assertTrue(shader.contains("vec2( v_texCoord.x -u_progress , v_texCoord.y)"));
        assertTrue(shader.contains("texFragBase *= u_mat4;"));
        assertTrue(shader.contains("texFragBase *= vec4(u_light,u_light,u_light,1.0);"));
    }

    @Test
    public void unreadableSettingsFallBackAndOneBackgroundStaysStill() throws Exception {
        // A sound name, a non-numeric brightness and a single background; the expected fallbacks
        // are sound 0, brightness 10 and nextIndex 0.
        prefs.edit().putString("settings_ripple_sound_select", "drop").putString("settings_Brightness_key", "bright")
                .putStringSet("settings_bg_multiselect_key", new HashSet<>(Arrays.asList("5"))).commit();
        WallpaperHost host = new WallpaperHost(1080, 1920);
        assertEquals(0, SettingsLoader.rippleSound);
        assertEquals(10, SettingsLoader.brightness);
        assertEquals(0, SettingsLoader.nextIndex);
        // With one background the shader samples only u_texture0, with no blend and no colour or
        // light step.
        assertEquals("precision highp float;\nprecision lowp int;\nprecision lowp sampler2D;\nvarying vec2 v_texCoord;\n"
                + "uniform sampler2D u_texture0, u_texture1;\nuniform float u_progress;\n"
                + "void main(){ vec4 texFragBase;\ntexFragBase = texture2D(u_texture0, v_texCoord);gl_FragColor = texFragBase;}",
                host.renderer.mainShader.getFragmentShaderSource());
        // 16 s is more than one 15 s showing, yet the index stays at 0.
        WallpaperHost.run(16000);
        assertEquals(0, SettingsLoader.currentIndex);
    }

    @Test
    public void savingModeTurnsTheEffectsOff() throws Exception {
        prefs.edit().putBoolean("settings_saving_key", true).commit();
        WallpaperHost host = new WallpaperHost(1080, 1920);
        // The rest state right after start; the swipe that follows must change neither the
        // vertices nor the background's position.
        float[] rest = host.vertices();
        float x = host.renderer.mainActor.getX();
        host.swipe(200, 900, 600, 0, 100);
        WallpaperHost.run(100);
        assertArrayEquals(rest, host.vertices(), 0);
        assertEquals(x, host.renderer.mainActor.getX(), 0);
        assertEquals(0, host.renderer.emitters.size);
        assertFalse(sensors().hasListener(host.renderer.sensorListener));
    }

    @Test
    public void backgroundsCycleWithTheTransition() throws Exception {
        prefs.edit().putStringSet("settings_bg_multiselect_key", new HashSet<>(Arrays.asList("3", "7", "9"))).commit();
        WallpaperHost host = new WallpaperHost(1080, 1920);
        // Picking 3, 7 and 9 puts 7 and 9 at colorOrder 1 and 2, with showing at 0 and next at 1.
        assertArrayEquals(new int[]{0, 1, 7, 9}, new int[]{SettingsLoader.currentIndex, SettingsLoader.nextIndex, SettingsLoader.colorOrder[1], SettingsLoader.colorOrder[2]});
        // waits for the other backgrounds to load; each then shows for 15 s
        host.renderer.textureLoader.getTexture(2);
        // 15.5 s is one 15 s showing plus a margin, so the first change has happened and the next
        // transition is under way, its timer below 1.
        WallpaperHost.run(15500);
        assertEquals(1, SettingsLoader.currentIndex);
        assertEquals(2, SettingsLoader.nextIndex);
        assertTrue(host.renderer.rippleTimer < 1);
        WallpaperHost.run(15500);
        assertEquals(2, SettingsLoader.currentIndex);
        assertEquals(0, SettingsLoader.nextIndex);
        // After two changes the third slot holds the texture for background 9.
        assertEquals("texture/a9.jpg", ((FileTextureData) host.renderer.textureLoader.getTexture(2).getTextureData()).getFileHandle().path());
    }

    @Test
    public void aPickedImageIsTheBackground() throws Exception {
        // A 40 x 30 JPEG in files; texture 0 being 40 wide shows it was loaded as the background.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "xxoo_p0.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        prefs.edit().putBoolean("settings_localimage_key", true).commit();
        WallpaperHost host = new WallpaperHost(1080, 1920);
        assertEquals(40, host.renderer.textureLoader.getTexture(0).getWidth());
        // A single picked image gets the shader with no blend.
        assertTrue(host.renderer.mainShader.getFragmentShaderSource().contains("texFragBase = texture2D(u_texture0, v_texCoord);"));
    }

    @Test
    public void aSettingsChangeIsTakenUpAtTheNextResize() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        prefs.edit().putString("settings_playmode_key", "wipe").commit();
        ActivitySetting.settingsChanged = true;
        // Setting the flag alone leaves the running shader as it was; the new mode arrives with
        // onSurfaceChanged.
        WallpaperHost.run(100);
        assertTrue(host.renderer.mainShader.getFragmentShaderSource().contains("mix(from,to,u_progress)"));
        // The last background is loaded before each count, so both counts are taken with the same
        // backgrounds loaded.
        host.renderer.textureLoader.getTexture(SettingsLoader.orderCount - 1);
        // getManagedStatus lists the managed textures, shaders and meshes, so equal strings mean
        // equal counts.
        String held = Texture.getManagedStatus() + ShaderProgram.getManagedStatus() + Mesh.getManagedStatus();
        host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), 0, 1080, 1920);
        assertTrue(host.renderer.mainShader.getFragmentShaderSource().contains("mix (from, to, step(0.,v_texCoord.x -u_progress ))"));
        // The rebuild clears the flag, so the next resize does not rebuild again.
        assertFalse(ActivitySetting.settingsChanged);
        // the rebuild releases the backgrounds, shader and meshes that it replaces
        host.renderer.textureLoader.getTexture(SettingsLoader.orderCount - 1);
        assertEquals(held, Texture.getManagedStatus() + ShaderProgram.getManagedStatus() + Mesh.getManagedStatus());
    }

    @Test
    public void aTouchRipplesAroundItAndDiesAway() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        float[] rest = host.vertices();
        // (270, 480) on 1080 x 1920 is clip x 270 / 540 - 1 = -0.5 and y 1 - 480 / 960 = 0.5; the
        // ring has spread during the 100 ms, hence the wide tolerances below.
        host.swipe(270, 480, 0, 0, 100);
        float[] rippled = host.vertices();
        int most = 0;
        // Compares only the u change of each vertex.
        for (int n = 0; n < rest.length; n += 4)
            if (Math.abs(rippled[n + 2] - rest[n + 2]) > Math.abs(rippled[most + 2] - rest[most + 2]))
                most = n;
        // clip space: x 0 is the screen's centre and y runs up
        assertEquals(-0.5f, rest[most], 0.4f);
        assertEquals(0.5f, rest[most + 1], 0.3f);
        // The last vertex is the bottom-right corner, outside the ring, so its u is unchanged
        // exactly.
        int corner = rest.length - 4;
        assertEquals(rest[corner + 2], rippled[corner + 2], 0);
        // 2.5 s is past LIFE of 2 s, so fade is gone and every vertex is back at rest.
        WallpaperHost.run(2500);
        assertArrayEquals(rest, host.vertices(), 1e-6f);
    }

    @Test
    public void aFlingScrollsOnePageUntilTheEdge() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        float start = host.renderer.mainActor.getX();
        // u of the top-left vertex.
        float u = host.vertices()[2];
        // 400 px in 100 ms is fast enough for a fling right.
        host.swipe(200, 900, 400, 0, 100);
        WallpaperHost.run(1000);
        // 6 pages over the 840 px that the fitted background is wider than the screen
        assertEquals(start + 140, host.renderer.mainActor.getX(), 0.5f);
        // u falls as the background moves right, since the scroll offset is subtracted from u.
        assertTrue(host.vertices()[2] < u);
        host.swipe(200, 900, 400, 0, 100);
        WallpaperHost.run(1000);
        host.swipe(200, 900, 400, 0, 100);
        WallpaperHost.run(1000);
        // Three flings make page 3, 3 * 140 = 420 px.
        assertEquals(start + 420, host.renderer.mainActor.getX(), 0.5f);
        host.swipe(200, 900, 400, 0, 100);
        WallpaperHost.run(1000);
        // A fourth fling would reach page 4, and 4 * 2 > 6 pages, so it is refused.
        assertEquals(start + 420, host.renderer.mainActor.getX(), 0.5f);
        // A fling left from page 3 steps back to page 2, 280 px.
        host.swipe(600, 900, -400, 0, 100);
        WallpaperHost.run(1000);
        assertEquals(start + 280, host.renderer.mainActor.getX(), 0.5f);
    }

    @Test
    public void aTiltMovesThePicture() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        float[] level = host.vertices();
        Sensor accelerometer = host.renderer.accelerometer;
        // Readings of 5 on x and 8 on z; after 1 s the top-left u must have dropped by more than
        // 0.02.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{5, 0, 8}).build());
        WallpaperHost.run(1000);
        assertTrue(host.vertices()[2] < level[2] - 0.02f);
    }

    @Test
    public void theAccelerometerIsHeardOnlyWhileVisible() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        assertTrue(sensors().hasListener(host.renderer.sensorListener));
        AlphaRenderer.startTimeMillis -= 3000;
        host.engine.onVisibilityChanged(false);
        // The listener goes when the engine is hidden and comes back when it is shown.
        assertFalse(sensors().hasListener(host.renderer.sensorListener));
        host.engine.onVisibilityChanged(true);
        assertTrue(sensors().hasListener(host.renderer.sensorListener));
    }

    @Test
    public void aTouchDrawsTheLightsWithinReachToIt() throws Exception {
        WallpaperHost host = new WallpaperHost(1080, 1920);
        // The screen centre in the items' coordinates: the screen point minus touchPoint's
        // position.
        float touchX = 540 - host.renderer.touchPoint.getX(), touchY = 960 - host.renderer.touchPoint.getY();
        Image[] lights = host.renderer.particles.particles;
        int[] before = new int[lights.length];
        for (int i = 0; i < lights.length; i++)
            before[i] = lights[i].getActions().size;
        // No movement over 10 ms, a tap.
        host.swipe(540, 960, 0, 0, 10);
        int drawn = 0;
        for (int i = 0; i < lights.length; i++) {
            float x = lights[i].getX() + lights[i].getWidth() / 2, y = lights[i].getY() + lights[i].getHeight() / 2;
            // 540 is half the base size of 1080, the reach computeMove uses.
            boolean near = Math.hypot(x - touchX, y - touchY) < 540;
            // Only lights within reach gain a move, and that move's target is nearer the touch.
            assertEquals(near, lights[i].getActions().size > before[i]);
            if (near) {
                // peek returns the last action added, the one the tap queued.
                MoveToAction move = (MoveToAction) lights[i].getActions().peek();
                assertTrue(Math.hypot(move.getX() + lights[i].getWidth() / 2 - touchX, move.getY() + lights[i].getHeight() / 2 - touchY) < Math.hypot(x - touchX, y - touchY));
                drawn++;
            }
        }
        // Makes sure at least one light was within reach, so the checks above are not all on far
        // lights.
        assertTrue(drawn > 0);
    }
}
