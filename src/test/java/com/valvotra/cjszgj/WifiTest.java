/*
 * Drives the WiFi check screen under Robolectric and tests a raw UDP probe. One test taps the
 * check button and moves the main looper's clock by hand to watch six rows appear. It then matches
 * the static list WifiAjActivity.data against the host's ARP table and against the rows on the
 * device list screen. The other test binds a loopback UDP socket on port 137 and checks the
 * datagram that UDPThread sends there.
 */
package com.valvotra.cjszgj;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvotra.cjszgj.utils.UDPThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WiFi check, its device list and the UDP probe. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    @Test
    public void checksRevealInTurnThenDevicesFromTheArpTableAreListed() throws Exception {
        MainActivity home = HomeTest.launch();
        home.findViewById(R.id.aj).performClick();
        WifiAjActivity wifi = HomeTest.follow(home, WifiAjActivity.class);
        // While the check runs, a tap only shows the wait toast, and assertNull proves that no
        // screen was started.
        wifi.findViewById(R.id.cksb).performClick();
        assertEquals("正在检测中，请稍候……", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getNextStartedActivity());

        int[] rows = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6};
        // After the clock moves 2000 ms only the first row is shown, so the rows appear in turn
        // over time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.GONE, wifi.findViewById(R.id.layout2).getVisibility());
        // After 7000 ms in all, every one of the six rows must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        for (int row : rows) {
            assertEquals(View.VISIBLE, wifi.findViewById(row).getVisibility());
        }
        // Cleared so that the next assert sees the toast from this tap, not the earlier one.
        ShadowToast.reset();
        wifi.findViewById(R.id.cksb).performClick();
        assertEquals("正在检测中，请稍候……", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // Reads the real /proc/net/arp of the machine running the JVM, so the test needs a Linux
        // host; each device only has to match somewhere in it as a substring.
        String arp = new String(Files.readAllBytes(Paths.get("/proc/net/arp")), StandardCharsets.UTF_8);
        for (Map<String, String> device : WifiAjActivity.data) {
            assertTrue(arp.contains(device.get("ip")) && arp.contains(device.get("mac")));
        }
        // With 3 devices the label reads 发现3台设备连接此WiFi; an empty list passes the loop above
        // without checking anything.
        assertEquals("发现" + WifiAjActivity.data.size() + "台设备连接此WiFi",
                ((TextView) wifi.findViewById(R.id.fxsb)).getText().toString());
        // The new label shows that the scan is done, so the next tap opens the device list instead
        // of showing the toast.
        assertEquals("查看设备", ((TextView) wifi.findViewById(R.id.cksb)).getText().toString());

        wifi.findViewById(R.id.cksb).performClick();
        CksbActivity devices = HomeTest.follow(wifi, CksbActivity.class);
        ListView list = devices.findViewById(R.id.listview);
        assertEquals(WifiAjActivity.data.size(), list.getAdapter().getCount());
        // Rows are built with a null convertView, and row i must show the ip and mac of entry i,
        // in the same order as the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(WifiAjActivity.data.get(i).get("ip"), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            assertEquals(WifiAjActivity.data.get(i).get("mac"), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        }
    }

    @Test
    public void udpProbeSendsANetbiosNameQuery() throws Exception {
        // Port 137 is below 1024, which some hosts let only privileged users bind; with the 3 s
        // timeout, receive fails the test if nothing arrives.
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 137))) {
            socket.setSoTimeout(3000);
            new UDPThread("127.0.0.1").start();
            DatagramPacket packet = new DatagramPacket(new byte[100], 100);
            socket.receive(packet);
            byte[] q = packet.getData();
            // The buffer holds 100 bytes, but exactly 50 must arrive; the checks below read fixed
            // offsets 12, 13 to 44, and 47.
            assertEquals(50, packet.getLength());
            assertEquals(0x20, q[12]);
            assertEquals("CKAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", new String(q, 13, 32, StandardCharsets.US_ASCII));
            assertEquals(0x21, q[47]);
        }
    }
}
