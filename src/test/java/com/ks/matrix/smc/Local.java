package com.ks.matrix.smc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ks.matrix.smc.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Points the app at this machine, waits for its worker threads and ends the screens a test opened. */
public final class Local {
    /** The main screens the running test has opened; each watches its matrix until destroyed. */
    private static final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    private Local() {
    }

    /** Opens a main screen with the given intent, to be ended by endScreens. */
    public static MainActivity screen(Intent intent) {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Destroys the screens the test opened, as the app does when one closes, ending their timers. */
    public static void endScreens() {
        for (ActivityController<MainActivity> screen : screens) screen.destroy();
        screens.clear();
    }

    /** This tablet's Wi-Fi address, and so every packet the app sends, stays on loopback. */
    public static void wifiAt(String ip) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Runs the main looper, its clock moving on with the wait, until the condition holds, failing
     * after the given seconds.
     */
    public static void until(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** Gives worker threads a second, then runs on the main looper what they have posted. */
    public static void settle() throws InterruptedException {
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Whether a toast with the given string has been shown. */
    public static boolean toasted(int text) {
        return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text));
    }
}
