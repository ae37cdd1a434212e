/*
 * Tests three home-screen tools. Fast charge follows battery broadcasts, the speed test downloads
 * through StubServer over a set Wi-Fi connection, and the traffic monitor lists received plus sent
 * bytes for each networked app. Platform state is set before launch: a sticky battery broadcast,
 * the active network and Wi-Fi info, and installed packages. The traffic test swaps in UidTraffic
 * so that the per-uid counters return chosen numbers, and private view fields are read through
 * reflection.
 */
package com.valvotra.cjszgj;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valvotra.cjszgj.myview.BatteryView;
import com.valvotra.cjszgj.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fast charge, speed test and traffic monitor. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void batteryLevelIsShownAndFollowed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The broadcast is sticky, so the battery screen gets level 42 of 100 as soon as it
        // registers for it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        MainActivity home = HomeTest.launch();
        home.findViewById(R.id.kscd).performClick();
        BatteryActivity battery = HomeTest.follow(home, BatteryActivity.class);
        assertEquals("42%", text(battery, R.id.txt1));
        // The drawn battery's private level field follows the same number.
        assertEquals(42, (int) ReflectionHelpers.getField((BatteryView) battery.findViewById(R.id.battery), "num"));

        // A later broadcast reaches the open screen, which updates once the main thread runs.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 43).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Wait.idle(100);
        assertEquals("43%", text(battery, R.id.txt1));
    }

    @Test
    public void speedTestDownloadsTheTestFileOverWifi() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network with a known SSID, which the screen shows before any test
        // runs.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("家里的WiFi");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        StubServer server = new StubServer(new File("stubs/data"), new File("target/feedback")).useAsProxy();
        try {
            MainActivity home = HomeTest.launch();
            home.findViewById(R.id.cs).performClick();
            CsActivity cs = HomeTest.follow(home, CsActivity.class);
            assertEquals("家里的WiFi", text(cs, R.id.txt_name));
            cs.findViewById(R.id.wlcs).performClick();
            // The button text changes to the retry label only when the test ends; ten seconds
            // covers the download.
            Wait.until(() -> "重新测速".equals(text(cs, R.id.wlcs)), 10000);
            String result = text(cs, R.id.txt_name);
            assertTrue(result, result.matches("家里的WiFi\n测量结果：\\d+(\\.\\d+)?kb/s"));
            // Stripping everything but digits and dots leaves only the number, since the SSID has
            // no digits: "家里的WiFi\n测量结果：123.4kb/s" gives 123.4.
            float speed = Float.parseFloat(result.replaceAll("[^0-9.]", ""));
            assertTrue(result, speed > 0);
            // an is a private float of the dial view; it must exceed 135 once a positive speed is
            // shown.
            assertTrue((float) ReflectionHelpers.getField(cs.findViewById(R.id.myview), "an") > 135);
        } finally {
            server.stop();
        }
    }

    /** The platform's per-app traffic counters, which Robolectric leaves unsupported. */
    @Implements(TrafficStats.class)
    public static class UidTraffic {
        /**
         * Received and sent byte counts per uid, stored as {rx, tx}; the map is static so the test
         * can fill it before the app reads it.
         */
        static final Map<Integer, long[]> BYTES = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // Uids without an entry get the platform's UNSUPPORTED value.
            return BYTES.containsKey(uid) ? BYTES.get(uid)[0] : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return BYTES.containsKey(uid) ? BYTES.get(uid)[1] : TrafficStats.UNSUPPORTED;
        }
    }

    @Test
    @Config(shadows = UidTraffic.class)
    public void trafficOfEachNetworkedAppIsShown() throws Exception {
        // Only the app that requests INTERNET should be listed.
        SpeedUpTest.install("com.example.net", "联网应用", 0, Manifest.permission.INTERNET);
        SpeedUpTest.install("com.example.offline", "单机应用", 0);
        // Reads back the uid that install derived from the name, so the counters are keyed by the
        // same number.
        int uid = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo("com.example.net", 0).uid;
        UidTraffic.BYTES.put(uid, new long[]{3 * 1024 * 1024, 512 * 1024});
        MainActivity home = HomeTest.launch();
        home.findViewById(R.id.lljk).performClick();
        LlActivity ll = HomeTest.follow(home, LlActivity.class);
        ListView list = ll.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter() != null, 5000);
        String net = null;
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.txt1)).getText().toString();
            assertTrue(!name.equals("单机应用"));
            if (name.equals("联网应用")) net = ((TextView) row.findViewById(R.id.txt2)).getText().toString();
        }
        // Received plus sent: 3 MiB + 0.5 MiB = 3670016 bytes, shown as 3.5MB.
        assertEquals("3.5MB", net);
    }
}
