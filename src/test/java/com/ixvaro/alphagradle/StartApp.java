/*
 * Runs each screen, the wallpaper, the daydream and the clock widget under Robolectric and prints
 * their view trees and renderer state. A local HTTPS server serves the files under SERVER so the
 * list screen can download its list and icons; start waits until the cache holds them before
 * opening that screen, then stops the server. The wallpaper part drives a WallpaperHost through a
 * touch and flings, printing the background indexes, transition and position after each step.
 */
package com.ixvaro.alphagradle;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kklivewallpaper.meow.R;
import com.prisanex.SettingsLoader;
import com.quametor.ActivityLauncher;
import com.quametor.ActivitySetting;
import com.quametor.AdViewList;
import com.quametor.WidgetClock;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each entry point as Android would and prints what it shows; asserts nothing. Run it with
 * mvn -q test -Dtest=StartApp (it is not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Walks the tree depth first, two spaces deeper per level: text views print their text, other
     * leaves their class name, and groups print no line of their own, only their children.
     */
    static void print(String indent, View view) {
        if (view instanceof TextView)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        else if (!(view instanceof ViewGroup))
            System.out.println(indent + view.getClass().getSimpleName());
        // The instanceof test runs on every pass, so a view that is not a group never enters the
        // loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            print(indent + "  ", ((ViewGroup) view).getChildAt(i));
    }

    /** A preference with no title prints no line; if it is not a group, the view it creates in the list prints instead. */
    static void print(String indent, Preference preference, ViewGroup list) {
        // The raw value comes from getAll, so a value of any type prints; a preference with no key
        // shows none.
        Object value = preference.getKey() == null ? null : preference.getSharedPreferences().getAll().get(preference.getKey());
        if (preference.getTitle() != null)
            System.out.println(indent + preference.getTitle() + (value == null ? "" : " = " + value));
        else if (!(preference instanceof PreferenceGroup))
            print(indent, preference.getView(null, list));
        for (int i = 0; preference instanceof PreferenceGroup && i < ((PreferenceGroup) preference).getPreferenceCount(); i++)
            print(indent + "  ", ((PreferenceGroup) preference).getPreference(i), list);
    }

    static void screen(Class<? extends Activity> type) {
        // setup takes the activity through create, start and resume; idling the main looper 100 ms
        // then lets posted work run before printing.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        WallpaperHost.run(100);
        System.out.println("== " + type.getSimpleName());
        // For the settings screen the ad view and the preference tree are printed separately
        // instead of the content view.
        if (activity instanceof ActivitySetting) {
            print("", activity.findViewById(R.id.ad_top_settings));
            print("", ((ActivitySetting) activity).getPreferenceScreen(), ((ActivitySetting) activity).getListView());
        } else
            print("", activity.findViewById(android.R.id.content));
    }

    static void wallpaper(String what, AlphaRenderer renderer) {
        // rippleTimer is capped at 1 for printing; the background and next entries are the
        // colorOrder values at currentIndex and nextIndex.
        System.out.println(what + ": background " + SettingsLoader.colorOrder[SettingsLoader.currentIndex] + ", next "
                + SettingsLoader.colorOrder[SettingsLoader.nextIndex] + ", transition "
                + PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("settings_playmode_key", "fade")
                + " at " + Math.min(renderer.rippleTimer, 1) + ", background x " + renderer.mainActor.getX());
    }

    /** The stand-in for the online list server: its files, served at their paths. */
    static final Path SERVER = Path.of("stubs/dl.studioone.example");

    /**
     * An HTTPS server on 127.0.0.1:443 with the certificate the build makes for the stand-in's name,
     * which this JVM's HTTPS connections are made to trust, as a device would trust the real one.
     */
    public static HttpsServer https() throws Exception {
        char[] password = "stand-in".toCharArray();
        // The PKCS12 store the build produces serves both as the server's key source and as the
        // trust source, so the server's own certificate is trusted.
        KeyStore store = KeyStore.getInstance(new File("target/android/stand-in.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Sets the default for every HttpsURLConnection made later in this JVM, so the app's
        // connections in the run trust the local server.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // Binds the loopback interface on the standard HTTPS port; backlog 0 leaves the queue
        // length to the system.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    static HttpsServer serve() throws Exception {
        HttpsServer server = https();
        server.createContext("/", exchange -> {
            // substring(1) drops the leading slash so the path resolves beneath SERVER; a missing
            // file or a directory gives a 404.
            Path file = SERVER.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // A length of -1 sends no body; otherwise the exact byte count is declared.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                exchange.getResponseBody().write(body);
            // Closing ends the exchange and its streams so the client sees the response complete.
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Whether the app's cache holds every file the server has: the list and its icons. */
    static boolean cached() throws IOException {
        // Files match by name only, subdirectories flattened, and by size; a missing cache file
        // has length 0, so it matches only an empty server file.
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        try (Stream<Path> files = Files.walk(SERVER)) {
            return files.filter(Files::isRegularFile).allMatch(file -> new File(cache, file.getFileName().toString()).length() == file.toFile().length());
        }
    }

    @Test
    public void start() throws Exception {
        HttpsServer server = serve();
        try {
            screen(ActivityLauncher.class);
            screen(ActivitySetting.class);
            // Polls up to 100 times at 50 ms, about 5 s, then opens the list screen whether or not
            // everything arrived.
            for (int i = 0; i < 100 && !cached(); i++)
                Thread.sleep(50);
            screen(AdViewList.class);
        } finally {
            server.stop(0);
        }

        System.out.println("== LiveWallpaper, engine 1080x1920");
        WallpaperHost host = new WallpaperHost(1080, 1920);
        WallpaperHost.run(3000);
        wallpaper("after 3 s", host.renderer);
        // No movement over 50 ms is a tap; the next swipe moves 500 px in 100 ms, a fling right.
        host.swipe(540, 960, 0, 0, 50);
        WallpaperHost.run(100);
        wallpaper("touch at 540,960", host.renderer);
        host.swipe(200, 960, 500, 0, 100);
        WallpaperHost.run(1000);
        wallpaper("fling right", host.renderer);
        // Long enough for at least one background change, each background showing for about 15 s.
        WallpaperHost.run(16000);
        wallpaper("after 16 s more", host.renderer);

        System.out.println("== Daydream");
        Daydream dream = Robolectric.setupService(Daydream.class);
        dream.onAttachedToWindow();
        dream.onDreamingStarted();
        WallpaperHost.run(2000);
        wallpaper("dreaming, interactive " + dream.isInteractive(), (AlphaRenderer) AlphaWallpaper.relay.listener);
        dream.onDreamingStopped();

        System.out.println("== WidgetClock");
        // createWidget builds the provider and calls its onUpdate for the new id, so the printed
        // view is what WidgetClock drew.
        int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(WidgetClock.class, R.layout.digitalclock);
        print("", shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id));
    }
}
