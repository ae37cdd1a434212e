/*
 * Robolectric tests for WxzqActivity, QQzqActivity and LtcswjActivity that write zero-filled
 * fixture files under /sdcard/tencent, open the screens from home, and check size totals, the
 * one-key cache clean and deletes in the manager's tabs. check and removeFiles bracket each test
 * so the fixture tree is removed only when the test itself created it. assertTotals waits for the
 * five category scans, openManager and tab reach a manager page, and confirmDelete answers the
 * delete dialog. Expected sizes use 1024-based units with one decimal below 100, as in "15.1KB".
 */
package com.valvotra.cjszgj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat and QQ clean, and their content manager. */
@RunWith(RobolectricTestRunner.class)
public class ChatCleanTest {
    private static final File TENCENT = new File("/sdcard/tencent");
    /**
     * Account-level folder; picture, voice and video fixtures go under it, while caches and
     * downloads sit beside it.
     */
    private static final String ACCOUNT = "MicroMsg/0123456789abcdef0123456789abcdef/";
    /**
     * True when /sdcard/tencent was absent before the test, so the tree is deleted afterwards only
     * in that case.
     */
    private boolean made;

    @Before
    public void check() {
        made = !TENCENT.exists();
    }

    @After
    public void removeFiles() {
        if (made) delete(TENCENT);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file, which ends the recursion; children go before their
        // parent because a folder must be empty to be deleted.
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }

    private static File make(String path, int bytes) throws Exception {
        File file = new File(TENCENT, path);
        // A zero count makes an empty file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the five category scans, then checks txt1 to txt5 and the overall total. */
    private static void assertTotals(View root, String... expected) throws Exception {
        // Totals are read only once none of the five texts is empty, meaning every category scan
        // has reported.
        int[] ids = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5};
        Wait.until(() -> {
            for (int id : ids) if (text(root, id).isEmpty()) return false;
            return true;
        }, 5000);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(root, ids[i]));
        }
        // The overall size is split over wx_lj for the number and txt_unit for the unit, so the
        // expected value is their concatenation.
        assertEquals(expected[5], text(root, R.id.wx_lj) + text(root, R.id.txt_unit));
    }

    private static ActivityController<LtcswjActivity> openManager(android.app.Activity clean) {
        clean.findViewById(R.id.glnr).performClick();
        // Builds the manager from the intent that glnr started; setup runs it through to resumed.
        return Robolectric.buildActivity(LtcswjActivity.class, shadowOf(clean).getNextStartedActivity()).setup();
    }

    private static View tab(LtcswjActivity manager, String title) throws Exception {
        String[] titles = {"图片", "视频", "语音", "文件"};
        for (int i = 0; i < titles.length; i++) {
            // Tab order 图片, 视频, 语音, 文件 gives indexes 0 to 3; an unknown title selects nothing and
            // ends in the AssertionError below.
            if (titles[i].equals(title)) ((ViewPager) manager.findViewById(R.id.viewpager)).setCurrentItem(i);
        }
        Wait.idle(200);
        for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "title" argument rather than by index.
            if (title.equals(f.getArguments().getString("title"))) return f.getView();
        }
        throw new AssertionError(title);
    }

    private static void confirmDelete(View tab) throws Exception {
        tab.findViewById(R.id.sc).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除吗？删除将不可恢复？", shadowMessage(dialog));
        AbsListView shown = tab.findViewById(R.id.gridview);
        // Picture and video tabs show gridview, the others listview; whichever is visible is the
        // one whose rows are counted before the delete.
        if (shown.getVisibility() != View.VISIBLE) shown = tab.findViewById(R.id.listview);
        int rows = shown.getAdapter().getCount();
        // 确定's listener, run at once: the deleting thread ends while the main looper waits, and
        // the shown list changes only on the main thread
        Message positive = ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), "mButtonPositiveMessage");
        ((DialogInterface.OnClickListener) positive.obj).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        // After this pause the files may be gone, yet the row count must still match since no
        // main-looper task has run.
        Thread.sleep(500);
        assertEquals(rows, shown.getAdapter().getCount());
    }

    private static String shadowMessage(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void weChatTotalsCacheCleanAndManager() throws Exception {
        // The cache and xlog files make up the 150B clean figure; the rest fill the four category
        // totals.
        File cache = make("MicroMsg/Cache/a.cache", 100);
        File xlog = make("MicroMsg/xlog/b.xlog", 50);
        File picture = make(ACCOUNT + "image2/ab/0123456789abcdef0123456789abcdef.jpg", 2048);
        File voice1 = make(ACCOUNT + "voice2/x/msg_1.amr", 3072);
        File voice2 = make(ACCOUNT + "voice2/y/msg_2.amr", 1024);
        make(ACCOUNT + "video/v1.mp4", 4096);
        // An empty jpg beside the mp4 adds no bytes, and the video tab later lists a single row,
        // so it is not counted as a second video.
        make(ACCOUNT + "video/v1.jpg", 0);
        make("MicroMsg/Download/doc.pdf", 5120);

        MainActivity home = HomeTest.launch();
        home.findViewById(R.id.wxgl).performClick();
        // Only created, so the resume and pause calls below are the test's own.
        WxzqActivity wx = Robolectric.buildActivity(WxzqActivity.class, shadowOf(home).getNextStartedActivity()).create().get();
        // a return to the screen while its scan runs starts no second scan
        wx.onResume();
        wx.onPause();
        wx.onResume();
        Thread.sleep(500);
        View root = wx.getWindow().getDecorView();
        // 100 + 50 = 150B to clean; picture 2048 is 2.0KB; voices 3072 + 1024 are 4.0KB; video
        // 4096 is 4.0KB; download 5120 is 5.0KB; all 15510 bytes are 15.1KB.
        assertTotals(root, "一键清理，可以释放150B", "2.0KB", "4.0KB", "4.0KB", "5.0KB", "15.1KB");

        root.findViewById(R.id.txt1).performClick();
        assertFalse(cache.exists() || xlog.exists());
        assertEquals("已经清理", text(root, R.id.txt1));
        // Cleaning removes the 150 bytes: 15360 / 1024 gives 15.0KB.
        assertEquals("15.0KB", text(root, R.id.wx_lj) + text(root, R.id.txt_unit));

        ActivityController<LtcswjActivity> managerController = openManager(wx);
        LtcswjActivity manager = managerController.get();
        View pictures = tab(manager, "图片");
        AbsListView grid = pictures.findViewById(R.id.gridview);
        Wait.until(() -> grid.getAdapter() != null, 3000);
        // The single picture fixture gives one cell.
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping the cell marks it for the delete that follows.
        grid.performItemClick(null, 0, 0);
        confirmDelete(pictures);
        // The empty view shows once the refreshed list has no rows.
        Wait.until(() -> pictures.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 3000);
        assertFalse(picture.exists());

        View voices = tab(manager, "语音");
        ListView list = voices.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter() != null, 3000);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are named after their files, and both voice files start with msg_.
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.txt1).startsWith("msg_"));
        // qx selects all, marking each row's "chose" as "1".
        voices.findViewById(R.id.qx).performClick();
        for (int i = 0; i < 2; i++) {
            assertEquals("1", ((Map<?, ?>) list.getAdapter().getItem(i)).get("chose"));
        }
        confirmDelete(voices);
        Wait.until(() -> voices.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 3000);
        assertFalse(voice1.exists() || voice2.exists());

        // the video tab's view, dropped two tabs away and made again, lists its video once
        ((ViewPager) manager.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        View videoTab = tab(manager, "视频");
        AbsListView videos = videoTab.findViewById(R.id.gridview);
        Wait.until(() -> videos.getAdapter() != null, 3000);
        assertEquals(1, videos.getAdapter().getCount());

        // leaving the manager while it deletes closes its dialog; the late refresh is dropped
        videos.performItemClick(null, 0, 0);
        confirmDelete(videoTab);
        // The latest dialog is now the one shown while the delete runs, not the confirm dialog.
        Dialog deleting = ShadowDialog.getLatestDialog();
        assertTrue(deleting.isShowing());
        managerController.pause().stop().destroy();
        assertFalse(deleting.isShowing());
        // Lets any work posted by the delete run after the activity is destroyed.
        Wait.idle(300);
    }

    @Test
    public void qqTotalsCacheCleanAndVideoDelete() throws Exception {
        // The log file makes up the 200B clean figure; the QQfile_recv files fill the four
        // category totals.
        File log = make("MobileQQ/log/q.log", 200);
        make("QQfile_recv/p.jpg", 1024);
        make("QQfile_recv/s.mp3", 2048);
        File video = make("QQfile_recv/m.mp4", 3072);
        make("QQfile_recv/a.apk", 4096);

        MainActivity home = HomeTest.launch();
        home.findViewById(R.id.qqgl).performClick();
        QQzqActivity qq = HomeTest.follow(home, QQzqActivity.class);
        View root = qq.getWindow().getDecorView();
        // 200B to clean; 1024, 2048, 3072 and 4096 bytes show as 1.0 to 4.0KB; all 10440 bytes are
        // 10.2KB.
        assertTotals(root, "一键清理，可以释放200B", "1.0KB", "2.0KB", "3.0KB", "4.0KB", "10.2KB");

        root.findViewById(R.id.txt1).performClick();
        assertFalse(log.exists());

        // to_sp opens the manager straight on page 1, 视频, as the next assert checks.
        root.findViewById(R.id.to_sp).performClick();
        LtcswjActivity manager = HomeTest.follow(qq, LtcswjActivity.class);
        assertEquals(1, ((ViewPager) manager.findViewById(R.id.viewpager)).getCurrentItem());
        View videos = tab(manager, "视频");
        AbsListView grid = videos.findViewById(R.id.gridview);
        Wait.until(() -> grid.getAdapter() != null, 3000);
        // Selects the only video before the delete.
        grid.performItemClick(null, 0, 0);
        confirmDelete(videos);
        Wait.until(() -> videos.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 3000);
        assertFalse(video.exists());
    }
}
