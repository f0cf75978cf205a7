/*
 * Tests the recommended-apps screen, AdViewList. With no cached onlineapp.json, it shows the
 * bundled apps with icons, and each app opens its Play Store page. When the cached list is missing
 * or older than two hours, the screen fetches the list and its icons from an HTTPS server made by
 * StartApp.https. A fresh cached list is reused without fetching.
 */
package com.quametor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kklivewallpaper.meow.R;
import com.ixvaro.alphagradle.StartApp;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdViewListTest {
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();
    /**
     * The cached online list. Deleting it forces the bundled list or a fetch, and its modified
     * time decides how old it counts as.
     */
    private final File onlineList = new File(cache, "onlineapp.json");
    private AdViewList activity;

    /** Opens the screen and returns its pane: the title, then the scrolling list. */
    private ViewGroup open() {
        activity = Robolectric.buildActivity(AdViewList.class).setup().get();
        // The content view's first child is the pane. The pane holds the title text at index 0 and
        // a scroll container at index 1.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewGroup list(ViewGroup pane) {
        // The item list is the only child of the scroll container at pane index 1.
        return (ViewGroup) ((ViewGroup) pane.getChildAt(1)).getChildAt(0);
    }

    private Set<String> titles(ViewGroup list) {
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i)).getText().toString().trim());
        return titles;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 200 tries, about 10 s. The final assert makes a timeout fail
        // the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsTitledAppsWithIconsThatOpenTheirStorePage() throws Exception {
        onlineList.delete();
        // Places an 8x8 PNG named leafpond.png in the cache, so that file exists when the bundled
        // list is shown.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "leafpond.png"))) {
            out.write(png());
        }
        ViewGroup pane = open();
        assertEquals(activity.getString(R.string.recommended_title), ((TextView) pane.getChildAt(0)).getText().toString());
        ViewGroup list = list(pane);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView item = (TextView) list.getChildAt(i);
            // Index 0 of getCompoundDrawables is the left drawable, so every item must show an
            // icon at its start.
            assertNotNull(item.getCompoundDrawables()[0]);
            item.performClick();
            // The bundled names are the packages' last part: "Rain Clock" is com.example.rainclock.
            String pkg = "com.example." + item.getText().toString().replace(" ", "").toLowerCase();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=" + pkg, view.getDataString());
        }
    }

    @Test
    public void missingOrStaleCacheFetchesTheOnlineListAndIcons() throws Exception {
        byte[] icon = png();
        // marketurl gives a link prefix and noderce.apps lists the entries. One icon is a URL that
        // the server below answers, and the other is a plain name.
        byte[] json = ("{\"marketurl\": \"market://details?id=\", \"noderce\": {\"apps\": ["
                + "{\"pkg\": \"com.example.one\", \"icon\": \"https://dl.studioone.example/apps/icons/online.png\", \"name\": \"Online One\"},"
                + "{\"pkg\": \"com.example.two\", \"icon\": \"rec_icon_b\", \"name\": \"Online Two\"}]}}").getBytes();
        AtomicInteger listFetches = new AtomicInteger();
        HttpsServer server = StartApp.https();
        // Serves the JSON only at the list path and counts those requests. Every other path, such
        // as the icon's, gets the PNG bytes.
        server.createContext("/", exchange -> {
            boolean list = exchange.getRequestURI().getPath().equals("/apps/studiothree/onlineapp.json");
            byte[] body = list ? json : icon;
            if (list)
                listFetches.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            File iconFile = new File(cache, "online.png");
            onlineList.delete();
            iconFile.delete();
            open();
            // The download finishes in the background, so the test waits until the icon file
            // reaches the full PNG length.
            await(() -> iconFile.length() == icon.length);
            // A second open reads the freshly cached list, so the two online names replace the
            // bundled ones.
            assertEquals(Set.of("Online One", "Online Two"), titles(list(open())));

            // Up to 2 h the cache stands; older, the list is fetched again.
            long now = System.currentTimeMillis();
            onlineList.setLastModified(now - 90 * 60000);
            open();
            onlineList.setLastModified(now - 150 * 60000);
            open();
            // A list 90 minutes old is kept and one 150 minutes old is fetched again. The file's
            // time therefore moves into the last minute, and the fetch count goes from 1 to 2.
            await(() -> onlineList.lastModified() > now - 60000);
            assertEquals(2, listFetches.get());
        } finally {
            server.stop(0);
        }
    }
}
