package com.valvotra.cjszgj;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvotra.cjszgj.stub.StubServer;
import com.valvotra.cjszgj.utils.DESUtils;
import com.valvotra.cjszgj.utils.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 17: the update download and DES text encryption. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void updateIsDownloadedAndItsInstallStarted() throws Exception {
        StubServer server = new StubServer(new File("stubs/data"), new File("target/feedback")).useAsProxy();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            TextView text = new TextView(activity);
            new UpdateManager(bar, text, activity).execute("http://update.example/demo.apk", "demo.apk");
            Wait.until(activity::isFinishing, 5000);
            assertEquals(100, bar.getProgress());
            assertEquals("100%", text.getText().toString());
            File saved = new File(Environment.getExternalStorageDirectory(), "zhuoen/demo.apk");
            assertArrayEquals(Files.readAllBytes(new File("stubs/data/update.example/demo.apk").toPath()), Files.readAllBytes(saved.toPath()));
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
            assertEquals("com.valvotra.cjszgj.fileprovider", install.getData().getAuthority());
        } finally {
            server.stop();
        }
    }

    @Test
    public void desRoundTrip() throws Exception {
        String text = "手机清理 cleaner 123";
        String secret = DESUtils.DesEncrypt(text, "k3y!8byt");
        assertNotEquals(text, secret);
        assertEquals(text, DESUtils.DesDecrypt(secret, "k3y!8byt"));
    }
}
