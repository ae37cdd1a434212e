/*
 * Tests the phone speed-up screen from scan to result, and the rule that a second tap within five
 * minutes opens the result directly. Apps are registered with install, which other test classes
 * also use. The scan and the clean both run off the main thread and reach it through a handler.
 * The test therefore builds the activity only as far as create, waits on the worker, and only then
 * runs the main looper and shows the screen. The tick state, the shown total and the result
 * screen's size all follow one value: the sum of the ticked apps' sizes.
 */
package com.valvotra.cjszgj;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvotra.cjszgj.stub.StubServer;
import com.valvotra.cjszgj.utils.DelProgramDetail;
import com.valvotra.cjszgj.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone speed-up, and the five-minute rule that sends a second tap to the result. */
@RunWith(RobolectricTestRunner.class)
public class SpeedUpTest {

    /**
     * Registers an installed package with Robolectric's package manager. The uid is 10000 plus the
     * name's hash modulo 1000 made positive, so it lies from 10000 to 10999; a hash of -1234567
     * gives -567, then 567, so uid 10567. Two names can share a uid. ToolsTest passes the
     * requested permissions to mark an app as networked.
     */
    static void install(String packageName, String label, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.uid = 10000 + Math.abs(packageName.hashCode() % 1000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void installedAppsAreListedAndTheTickedOnesFreed() throws Exception {
        install("com.example.a", "应用A", 0);
        install("com.example.b", "应用B", 0);
        // A system app, which the list must leave out.
        install("com.example.sys", "系统应用", ApplicationInfo.FLAG_SYSTEM);
        StubServer server = new StubServer(new File("stubs/data"), new File("target/feedback")).useAsProxy();
        try {
            MainActivity home = HomeTest.launch();
            home.findViewById(R.id.sjjs).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(Sjjsctivity.class.getName(), next.getComponent().getClassName());
            // the scan fills the list off the main thread: the screen is laid out once it ends
            ActivityController<Sjjsctivity> controller = Robolectric.buildActivity(Sjjsctivity.class, next).create();
            Sjjsctivity speedUp = controller.get();
            // releasesize is a private long read by reflection, and it turns non-zero once the
            // scan has summed the sizes.
            Wait.forWorker(() -> (long) ReflectionHelpers.getField(speedUp, "releasesize") != 0, 5000);
            // the scanned apps reach the adapter only on the main thread, with its refresh
            assertEquals(1, ((ListView) speedUp.findViewById(R.id.listview)).getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            controller.start().resume().visible();
            // txt_file holds a path, so it contains a slash.
            assertTrue(((TextView) speedUp.findViewById(R.id.txt_file)).getText().toString().contains("/"));
            Wait.until(() -> speedUp.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE, 5000);

            ListView list = speedUp.findViewById(R.id.listview);
            List<String> names = new ArrayList<>();
            long total = 0;
            int rowOfA = -1;
            // Starts at 1 because item 0 is not an app.
            for (int i = 1; i < list.getAdapter().getCount(); i++) {
                DelProgramDetail app = (DelProgramDetail) list.getAdapter().getItem(i);
                names.add(app.appName);
                total += app.totalsize;
                if ("应用A".equals(app.appName)) rowOfA = i;
            }
            assertTrue(names.toString(), names.contains("应用A") && names.contains("应用B"));
            assertFalse(names.contains("系统应用"));
            // The shown size is split into a number and a unit; joined, they equal convertStorage
            // of the sum.
            assertEquals(StorageUtil.convertStorage(total), text(speedUp, R.id.txt_memory) + text(speedUp, R.id.txt_unit));

            // untick 应用A: the total drops by its size
            DelProgramDetail a = (DelProgramDetail) list.getAdapter().getItem(rowOfA);
            list.getAdapter().getView(rowOfA, null, list).findViewById(R.id.image2).performClick();
            assertFalse(a.ischose);
            // Unticking removes A's size, so ticked is the amount the clean should free.
            long ticked = total - a.totalsize;
            assertEquals(StorageUtil.convertStorage(ticked), text(speedUp, R.id.txt_memory) + text(speedUp, R.id.txt_unit));

            // the clean picks the ticked rows off the main thread; the adapter's list loses them
            // only on the main thread, with each refresh
            int rows = list.getAdapter().getCount();
            speedUp.findViewById(R.id.btn_clean).performClick();
            Handler handler = ReflectionHelpers.getField(speedUp, "handler");
            // A queued message 3 means the worker has picked the rows; the adapter keeps its count
            // until the looper handles them.
            Wait.forWorker(() -> handler.hasMessages(3), 5000);
            assertEquals(rows, list.getAdapter().getCount());
            Wait.until(speedUp::isFinishing, 5000);
            // After the clean, only the header rows and one more item remain.
            assertEquals(list.getHeaderViewsCount() + 1, list.getAdapter().getCount());
            Intent result = shadowOf(speedUp).getNextStartedActivity();
            // The result opens with type 1 and the freed size in bytes.
            assertEquals(1, result.getIntExtra("type", -1));
            assertEquals(ticked, result.getLongExtra("size", 0));
            assertEquals(RubbishCleanActivity.class.getName(), result.getComponent().getClassName());
            RubbishCleanActivity clean = Robolectric.buildActivity(RubbishCleanActivity.class, result).setup().get();
            ListView resultList = clean.findViewById(R.id.listview);
            Wait.until(() -> resultList.getAdapter() != null, 5000);
            // Row 0 of the result states the freed size, formatted the same way.
            assertEquals("已经释放" + StorageUtil.convertStorage(ticked) + "空间",
                    ((TextView) resultList.getAdapter().getView(0, null, resultList).findViewById(R.id.yjsf)).getText().toString());

            // within five minutes a second tap goes straight to the result
            home.findViewById(R.id.sjjs).performClick();
            HomeTest.follow(home, RubbishCleanActivity.class);
        } finally {
            server.stop();
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
