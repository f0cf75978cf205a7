/*
 * Robolectric tests for the settings screen, driven through its preferences as a user would drive
 * them. They check that every key holds its default and that a checkbox click writes the
 * preference and raises the static settingsChanged flag. They also check that a picked gallery
 * image is copied into the app's files directory, that the icon checkbox toggles the launcher
 * component, and that the share, rate and store rows start the right intents. The brightness
 * dialog must keep its value only when OK is pressed.
 */
package com.quametor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kklivewallpaper.meow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {
    private ActivitySetting activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // settingsChanged and resultReceived are static and outlive each activity, so without this
        // reset a value left over from an earlier test could satisfy the asserts.
        ActivitySetting.settingsChanged = false;
        ActivitySetting.resultReceived = false;
    }

    /** Clicks a preference as its list row does, and returns the activity it started. */
    private Intent click(String key) {
        // performClick with the screen runs the preference's own click handling, so a checkbox
        // toggles and persists its value as a tap would.
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsEveryPreferenceWithItsDefaultRecommendedAppsAndBanner() {
        // The defaults that SettingsLoader and Daydream fall back on.
        String defaults = "settings_saving_key=false settings_scroll_key=true settings_parallax_key=true"
                + " settings_fg_key=false settings_ice_frame_key=false settings_localimage_key=false"
                + " settings_ripple_key=true settings_ripple_drag=true settings_ripple_sound_select=0"
                + " settings_ripple_size_key=55 settings_invert_color_key=false settings_auto_color_key=false"
                + " settings_color_select_key=0 settings_particle_key=true settings_particle_touch_key=true"
                + " settings_particle_path_key=0 settings_particle_quantity=50 settings_particle_size=1.0"
                + " settings_particle_speed=5 settings_effect_key=true settings_playmode_key=fade"
                + " daydream_key=true settings_icon_key=true";
        // Each space-separated key=value pair is split at '='. The stored value is compared as
        // text, so booleans read as true or false and numbers such as 55 or 1.0 are matched as
        // written. A missing preference prints as null and fails, with the key as the message.
        for (String pair : defaults.split(" ")) {
            String[] kv = pair.split("=");
            assertNotNull(kv[0], activity.findPreference(kv[0]));
            assertEquals(kv[0], kv[1], String.valueOf(prefs.getAll().get(kv[0])));
        }
        // The default background selection holds 16 entries. If the key is absent, getStringSet
        // gives null here and the size call throws.
        assertEquals(16, prefs.getStringSet("settings_bg_multiselect_key", null).size());
        for (String key : new String[] {"load_image_key", "settings_Brightness_key", "share_this_app", "comment_this_app", "more_devid_apps", "more_free_apps", "more_free_apps_top"})
            assertNotNull(key, activity.findPreference(key));

        // settings_ripple_key defaults to true, so one click clears it. The fallback of true
        // passed to getBoolean makes the assert fail if nothing was written.
        click("settings_ripple_key");
        assertFalse(prefs.getBoolean("settings_ripple_key", true));
        assertTrue(ActivitySetting.settingsChanged);

        PreferenceCategory recommended = (PreferenceCategory) activity.findPreference("recommended_title");
        // The first child of the recommended category must render as a group that holds two app
        // views.
        assertEquals(2, ((ViewGroup) recommended.getPreference(0).getView(null, activity.getListView())).getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_top_settings)).getChildCount());
    }

    @Test
    public void loadImagePicksAnImageAndCachesIt() throws Exception {
        // Writes a real 40x30 JPEG that the fake gallery will point at, so the activity has an
        // image it can decode and copy.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers a provider for the authority gallery whose query always returns one row, with
        // the DATA column set to the picked file's path. The other operations return empty values.
        ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[] {picked.getPath()});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // The copy that the activity is expected to write into its files directory.
        File cached = new File(activity.getFilesDir(), "xxoo_p0.jpg");

        // A cancelled pick returns no data and changes nothing.
        shadowOf(activity).receiveResult(click("load_image_key"), Activity.RESULT_CANCELED, null);
        assertFalse(ActivitySetting.resultReceived || cached.exists());

        Intent pick = click("load_image_key");
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked URI lies under the authority registered above, so the only way to the JPEG is
        // through that provider's DATA row.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        assertTrue(ActivitySetting.resultReceived && ActivitySetting.settingsChanged);
        // A decoded width of 40 shows that the cached file is the picked bitmap and not merely
        // some file at that path.
        assertEquals(40, BitmapFactory.decodeFile(cached.getPath()).getWidth());
    }

    @Test
    public void iconCheckboxDisablesAndEnablesTheLauncher() {
        ComponentName launcher = new ComponentName(activity, ActivityLauncher.class);
        // The checkbox starts ticked, so the first click unticks it and disables the
        // ActivityLauncher component. The second click ticks it again and enables the component.
        click("settings_icon_key");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager().getComponentEnabledSetting(launcher));
        click("settings_icon_key");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager().getComponentEnabledSetting(launcher));
    }

    @Test
    public void shareRateAndMoreAppsOpenTheirPages() {
        Intent chooser = click("share_this_app");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser, and the actual ACTION_SEND intent travels inside the
        // chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(AppConfig.getAppDetailUrl(activity.getPackageName()), share.getStringExtra(Intent.EXTRA_TEXT));
        // The rate, developer and free-apps rows all open the same store URL built for this
        // package.
        for (String key : new String[] {"comment_this_app", "more_devid_apps", "more_free_apps"}) {
            Intent store = click(key);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(AppConfig.getStoreUrl(activity.getPackageName()), store.getDataString());
        }
        // The top free-apps row opens the fixed page that d_2.Offers.b starts.
        assertEquals("https://offers.example.com/", click("more_free_apps_top").getDataString());
    }

    private AlertDialog openBrightness() {
        click("settings_Brightness_key");
        // getLatestDialog gives the most recently shown dialog, which is the brightness dialog
        // just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String shown(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void brightnessShowsStoredMinusTenAndKeepsItOnlyOnOk() {
        AlertDialog dialog = openBrightness();
        // With nothing stored, the label reads 0. The label is the bar's progress minus 10, so
        // progress 15 below shows 5.
        assertEquals("0", shown(dialog));
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(15);
        assertEquals("5", shown(dialog));
        // Cancel discards the change: after the queued work runs, the key is still absent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("settings_Brightness_key"));

        dialog = openBrightness();
        assertEquals("0", shown(dialog));
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(3);
        // OK stores the raw progress of 3 rather than the label, and reopening the dialog shows 3
        // - 10 = -7.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("settings_Brightness_key", 10));
        assertEquals("-7", shown(openBrightness()));
    }
}
