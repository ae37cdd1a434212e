/*
 * Tests both tabs of the software manager reached from the home screen. The installed-apps tab
 * starts an uninstall for each ticked app, and the apk tab lists apk files and deletes the ticked
 * ones. Before each test two files are written to /sdcard/Download and removed after it: a valid
 * package copied from the stub data and a file holding plain text. Rows are found by name, and a
 * row's tick is toggled by clicking image2 on a view the adapter builds for that row.
 */
package com.valvotra.cjszgj;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvotra.cjszgj.fragment.ApkFragment;
import com.valvotra.cjszgj.fragment.sofrFragment;
import com.valvotra.cjszgj.utils.AppProcessInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The software manager's uninstall tab and apk file tab. */
@RunWith(RobolectricTestRunner.class)
public class SoftManagerTest {
    private final File download = new File("/sdcard/Download");
    private final File demo = new File(download, "cjszgj-test-demo.apk");
    private final File broken = new File(download, "cjszgj-test-broken.apk");

    @Before
    public void makeApkFiles() throws Exception {
        // Files.copy throws if demo already exists, so removeApkFiles must run after each test for
        // the next copy to succeed.
        download.mkdirs();
        Files.copy(new File("stubs/data/update.example/demo.apk").toPath(), demo.toPath());
        Files.write(broken.toPath(), "not an apk".getBytes());
    }

    @After
    public void removeApkFiles() {
        demo.delete();
        broken.delete();
    }

    /**
     * Returns the first fragment of the given type that the activity's fragment manager holds, and
     * fails the test if that tab isn't attached.
     */
    private static <T extends Fragment> T fragment(SoftManagerActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void tickedAppsGetUninstallIntents() throws Exception {
        SpeedUpTest.install("com.example.a", "应用A", 0);
        MainActivity home = HomeTest.launch();
        home.findViewById(R.id.rjgj).performClick();
        SoftManagerActivity manager = HomeTest.follow(home, SoftManagerActivity.class);
        sofrFragment apps = fragment(manager, sofrFragment.class);
        View view = apps.getView();
        // The bottom bar appears once the installed apps are loaded.
        Wait.until(() -> view.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE, 5000);

        // With nothing ticked, the clean button only shows a toast and starts no activity, so app
        // rows start unticked.
        view.findViewById(R.id.btn_clean).performClick();
        assertEquals("请选择要卸载的应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manager).getNextStartedActivity());

        ListView list = view.findViewById(R.id.listview);
        int row = -1;
        // Skips header rows; if two rows had the label, the last one would be used.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if ("应用A".equals(((AppProcessInfo) list.getAdapter().getItem(i)).appName)) row = i;
        }
        // getView with no convertView builds a new row bound to the item, so clicking its tick
        // changes the item that the clean reads.
        list.getAdapter().getView(row, null, list).findViewById(R.id.image2).performClick();
        view.findViewById(R.id.btn_clean).performClick();
        Intent uninstall = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The ticked app gets an ACTION_DELETE intent with a package: URI.
        assertEquals("package:com.example.a", uninstall.getDataString());

        // back from the uninstaller, the removed app leaves the list
        int before = list.getAdapter().getCount();
        // Removes the package as the uninstaller would, then calls onResume directly as returning
        // to the tab would, which must reload the list.
        shadowOf(manager.getPackageManager()).deletePackage("com.example.a");
        apps.onResume();
        assertEquals(before - 1, list.getAdapter().getCount());
    }

    @Test
    public void apkFilesAreListedAndTheTickedOnesDeleted() throws Exception {
        MainActivity home = HomeTest.launch();
        home.findViewById(R.id.rjgj).performClick();
        SoftManagerActivity manager = HomeTest.follow(home, SoftManagerActivity.class);
        View view = fragment(manager, ApkFragment.class).getView();
        ListView list = view.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter() != null, 5000);

        List<String> rows = new ArrayList<>();
        int demoRow = -1, brokenRow = -1;
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            String name = ((TextView) item.findViewById(R.id.txt1)).getText().toString();
            rows.add(name + " " + ((TextView) item.findViewById(R.id.txt2)).getText());
            // The valid apk is listed by its label and the broken one by its file name.
            if (name.equals("示例应用")) demoRow = i;
            if (name.equals(broken.getName())) brokenRow = i;
        }
        // A row's second text is the install state followed by the version; the broken file has no
        // version to show.
        assertTrue(rows.toString(), rows.contains("示例应用 [未安装]2.0"));
        assertTrue(rows.toString(), rows.contains(broken.getName() + " [未安装]"));

        // untick the real apk: only the broken file is deleted
        list.getAdapter().getView(demoRow, null, list).findViewById(R.id.image2).performClick();
        view.findViewById(R.id.btn_clean).performClick();
        assertTrue(demo.exists());
        assertFalse(broken.exists());
        // The deleted file's row leaves the list too.
        assertEquals(rows.size() - 1, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }
}
