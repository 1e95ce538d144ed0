/*
 * Robolectric tests that start MainActivity against TestServer. They check the upgrade offer, its
 * cancel path, and silence on an equal version or a failing server. They also check the game
 * download with its progress dialog and MD5 reuse, and the analytics log lines. Each test gets a
 * fresh server and clears Download's static isRunning flag by reflection.
 */
package com.talsavia.ptbirds;

import static com.talsavia.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.talsavia.TestServer;
import com.talsavia.ptgame.extension.Download;
import com.talsavia.ptgame.util.MD5checksum;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BirdsGameTest {
    /**
     * The upgrade endpoint; the tests expect the activity to add ?version=1 to it.
     */
    private static final String UPGRADE = "/resource/upgrade/com.talsavia.ptbirds!/";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Cleared before each test, because the flag is static and would otherwise carry over from
        // the previous test in the same JVM.
        resetDownload();
    }

    private static void resetDownload() throws Exception {
        Field running = Download.class.getDeclaredField("isRunning");
        running.setAccessible(true);
        // set(null, ...) works because the field is static.
        running.set(null, false);
    }

    @After
    public void tearDown() {
        server.close();
    }

    static byte[] apk(int seed) {
        // 100,000 bytes of i * seed, wrapped to a byte. Different seeds give different content and
        // so different MD5s; e.g. byte 1 is 5 for seed 5 and 9 for seed 9.
        byte[] data = new byte[100_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * seed);
        }
        return data;
    }

    static String md5(byte[] data) throws Exception {
        // Lowercased so the served hash always has the same case.
        return MD5checksum.toHexString(MessageDigest.getInstance("MD5").digest(data)).toLowerCase();
    }

    private void serveUpgrade(int version, byte[] apk) throws Exception {
        // The download URL names front.example, which TestServer serves, so the metadata and the
        // file both come from the fake server. The version argument decides whether an offer is
        // due.
        server.reply(UPGRADE, "{\"url\":\"http://front.example/files/birds.apk\",\"sign\":\"" + md5(apk)
                + "\",\"version\":" + version + ",\"versionname\":\"2.0\",\"timestamp\":1,\"summary\":\"More birds\"}");
        server.reply("/files/birds.apk", 200, "application/octet-stream", apk);
    }

    private void serveGuide(byte[] apk) throws Exception {
        // The guide reply carries its hash under "md5", where the upgrade reply uses "sign".
        server.reply("/guide/bird/", "{\"url\":\"http://front.example/files/game.apk\",\"md5\":\"" + md5(apk) + "\"}");
        server.reply("/files/game.apk", 200, "application/octet-stream", apk);
    }

    private static Intent awaitInstall(MainActivity activity) {
        ShadowApplication app = shadowOf(activity.getApplication());
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        // Waits up to ten seconds for a started activity, then checks that it is an APK view
        // intent.
        assertTrue(waitFor(() -> (found[0] = app.getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, found[0].getAction());
        assertEquals("application/vnd.android.package-archive", found[0].getType());
        return found[0];
    }

    private static File store(MainActivity activity, String name) {
        // The tests expect downloads to land in the app's data directory.
        return new File(activity.getApplicationInfo().dataDir, name);
    }

    private static AlertDialog shownAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was already dismissed counts as none.
        return alert != null && alert.isShowing() ? alert : null;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        byte[] apk = apk(7);
        serveUpgrade(2, apk);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(waitFor(() -> shownAlert() != null));
        AlertDialog alert = shownAlert();
        assertEquals("More birds", shadowOf(alert).getMessage());
        // Exactly one request has been made so far, carrying the current version 1.
        assertEquals(List.of(UPGRADE + "?version=1"), server.requests);
        // In this dialog the negative button carries the confirm label and starts the download.
        assertEquals("确认", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // After the click, the latest dialog is the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent install = awaitInstall(activity);
        File file = store(activity, "com.talsavia.ptbirds.apk");
        assertEquals(Uri.fromFile(file), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The stored APK must not be writable by other users.
        assertFalse(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        // The progress dialog is gone once the install intent has fired.
        assertFalse(progress.isShowing());
        file.delete();
    }

    @Test
    public void cancelDismissesTheUpgradeDialog() throws Exception {
        serveUpgrade(2, apk(7));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> shownAlert() != null));
        AlertDialog alert = shownAlert();

        // The positive button carries the cancel label.
        assertEquals("取消", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Its result is not asserted here, because the assertFalse below checks the same thing.
        waitFor(() -> !alert.isShowing());

        assertFalse(alert.isShowing());
        // Cancel must fetch no file and start no activity.
        assertEquals(0, server.count("/files/"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noUpgradeIsShownForSameVersionOrABadServer() throws Exception {
        // Version 1 equals the reported version, so no offer is due.
        serveUpgrade(1, apk(7));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> server.count(UPGRADE) == 1));
        // The next two activities meet a server error and then a body that is not JSON.
        server.reply(UPGRADE, 500, "text/plain", "down".getBytes());
        Robolectric.buildActivity(MainActivity.class).setup();
        server.reply(UPGRADE, "not json");
        Robolectric.buildActivity(MainActivity.class).setup();
        // All three checks reach the server before it is closed.
        assertTrue(waitFor(() -> server.count(UPGRADE) == 3));
        server.close();
        // With the server closed, this check cannot connect.
        Robolectric.buildActivity(MainActivity.class).setup();

        // Half a second plus one looper pass gives any late reply time to post a dialog.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(shownAlert());
    }

    @Test
    public void downloadFetchesTheGameWithProgressAndInstallsIt() throws Exception {
        byte[] apk = apk(3);
        serveGuide(apk);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removes a file left over from an earlier run, so the download path is taken.
        store(activity, "PutaoGame.apk").delete();

        Download.start();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Hiding the dialog and starting again must bring back the same dialog.
        progress.hide();
        Download.start();
        assertTrue(progress.isShowing());

        Intent install = awaitInstall(activity);
        File file = store(activity, "PutaoGame.apk");
        assertEquals(Uri.fromFile(file), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Two start calls, but only one guide request.
        assertEquals(1, server.count("/guide/bird/"));
        assertFalse(progress.isShowing());
        file.delete();
    }

    @Test
    public void anExistingGameIsInstalledWhenItsMd5MatchesAndFetchedAgainWhenNot() throws Exception {
        byte[] apk = apk(5);
        serveGuide(apk);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File file = store(activity, "PutaoGame.apk");
        // Seeds the store with the exact served bytes, so the hash matches.
        Files.write(file.toPath(), apk);

        Download.start();
        assertEquals(Uri.fromFile(file), awaitInstall(activity).getData());
        // A matching file is installed without any fetch.
        assertEquals(0, server.count("/files/"));

        // Cleared again before the second round, as in setUp.
        resetDownload();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Different bytes make the hash miss, so the served file must be fetched once and replace
        // them.
        Files.write(file.toPath(), apk(9));
        Download.start();
        assertEquals(Uri.fromFile(file), awaitInstall(activity).getData());
        assertEquals(1, server.count("/files/game.apk"));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        file.delete();
    }

    @Test
    public void analyticsReportsTheStartAndReachesTheAgentOnResumeAndPause() {
        // setup() runs create, start and resume, and pause then adds the pause call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();

        // The messages logged under the MobclickAgent tag, in order.
        List<String> agent = ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).collect(Collectors.toList());
        // First comes the online config update for this package, then the start event with
        // version, name, model and serial fields.
        assertEquals("updateOnlineConfig com.talsavia.ptbirds", agent.get(0));
        assertTrue(agent.get(1), agent.get(1).startsWith("onEvent start {"));
        assertTrue(agent.get(1), agent.get(1).contains("version=1"));
        assertTrue(agent.get(1), agent.get(1).contains("versionName=1.0"));
        assertTrue(agent.get(1), agent.get(1).contains("model="));
        assertTrue(agent.get(1), agent.get(1).contains("serial="));
        // Resume and pause are reported with the activity's class name.
        assertEquals(List.of("onResume " + MainActivity.class.getName(), "onPause " + MainActivity.class.getName()),
                agent.subList(2, 4));
    }
}
