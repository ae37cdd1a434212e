/*
 * Checks the update download against two servers, and a DES round trip. The first part goes
 * through StubServer and checks the progress, the bytes saved under external storage and the
 * install intent that ends the download. The second part points the proxy port at a local
 * HttpServer that sends the file without a length and then a 404, so both the install path and the
 * failure text are covered when the size is unknown. The activity finishing is the signal that a
 * download completed.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvotra.cjszgj.stub.StubServer;
import com.valvotra.cjszgj.utils.DESUtils;
import com.valvotra.cjszgj.utils.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The update download and DES text encryption. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void updateIsDownloadedAndItsInstallStartedOrItsFailureShown() throws Exception {
        StubServer server = new StubServer(new File("stubs/data"), new File("target/feedback")).useAsProxy();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // A horizontal progress bar, so its progress is tracked as a value from 0 to 100.
            ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            TextView text = new TextView(activity);
            // The arguments are the URL and the file name to save it under.
            new UpdateManager(bar, text, activity).execute("http://update.example/demo.apk", "demo.apk");
            Wait.until(activity::isFinishing, 5000);
            assertEquals(100, bar.getProgress());
            assertEquals("100%", text.getText().toString());
            // The file lands in a zhuoen folder of external storage and must match the served
            // bytes exactly.
            File saved = new File(Environment.getExternalStorageDirectory(), "zhuoen/demo.apk");
            assertArrayEquals(Files.readAllBytes(new File("stubs/data/update.example/demo.apk").toPath()), Files.readAllBytes(saved.toPath()));
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The apk reaches the installer through a content URI with the app's FileProvider
            // authority, not through a file path.
            assertEquals("content", install.getData().getScheme());
            assertEquals("com.valvotra.cjszgj.fileprovider", install.getData().getAuthority());
        } finally {
            server.stop();
        }

        // a server that sends no length: the download still ends in the install; a 404 says it failed
        byte[] apk = Files.readAllBytes(new File("stubs/data/update.example/demo.apk").toPath());
        // Port 0 asks the system for a free port, which is read back below.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith("/demo.apk");
            // A length of 0 makes the server send a chunked body with no Content-Length; -1 sends
            // the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? 0 : -1);
            if (found) exchange.getResponseBody().write(apk);
            exchange.close();
        });
        chunked.start();
        // Only the proxy port is changed, so this relies on the HTTP proxy host already pointing
        // at this machine.
        System.setProperty("http.proxyPort", String.valueOf(chunked.getAddress().getPort()));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TextView text = new TextView(activity);
            new UpdateManager(new ProgressBar(activity), text, activity).execute("http://update.example/demo.apk", "demo.apk");
            Wait.until(activity::isFinishing, 5000);
            // Without a length the text still reaches 100%, and the install still starts.
            assertEquals("100%", text.getText().toString());
            assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());

            Activity second = Robolectric.buildActivity(Activity.class).setup().get();
            TextView failure = new TextView(second);
            new UpdateManager(new ProgressBar(second), failure, second).execute("http://update.example/missing.apk", "missing.apk");
            Wait.until(() -> failure.getText().length() > 0, 5000);
            // A 404 shows the failure text and leaves the activity open.
            assertEquals("下载失败", failure.getText().toString());
            assertFalse(second.isFinishing());
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void desRoundTrip() throws Exception {
        String text = "手机清理 cleaner 123";
        // The key has exactly 8 ASCII characters, the size of a DES key; the text mixes Chinese,
        // Latin letters and digits, so multi-byte characters must survive the round trip too.
        String secret = DESUtils.DesEncrypt(text, "k3y!8byt");
        assertNotEquals(text, secret);
        assertEquals(text, DESUtils.DesDecrypt(secret, "k3y!8byt"));
    }
}
