/*
 * Turns debugging on by creating a file named debugco in external storage before launch, then
 * checks that LogConfig and CountlyLoger both follow it and that AppConfig and putaogm log lines
 * appear. After the file is deleted, DebugLog.refreshDebugState() must switch both flags off, and
 * later DebugLog and LogUtil calls must write nothing to ShadowLog.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.talsavia.ptsdk.debug.DebugLog;
import com.talsavia.ptsdk.log.LogConfig;
import com.talsavia.ptsdk.log.LogUtil;

import java.io.File;
import java.util.List;

import ly.count.android.api.CountlyLoger;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class DebugSwitchTest extends SdkHarness {

    @Test
    public void aDebugcoFileTurnsTheLogsOnAndItsRemovalOff() throws Exception {
        File flag = new File(Environment.getExternalStorageDirectory(), "debugco");
        assertTrue(flag.createNewFile());
        launch();
        assertTrue(LogConfig.enabled);
        assertTrue(CountlyLoger.DEBUG);
        assertEquals("PTSDK_GAME_NAME: Birds", ShadowLog.getLogsForTag("AppConfig").get(0).msg);
        LogUtil.logInfo("T", "on");
        assertEquals("T : on", ShadowLog.getLogsForTag("putaogm").get(0).msg);

        flag.delete();
        DebugLog.refreshDebugState();
        assertFalse(LogConfig.enabled);
        assertFalse(CountlyLoger.DEBUG);
        // Clears the earlier lines so the empty-list check sees only what the two calls below
        // write.
        ShadowLog.clear();
        DebugLog.logInfo("T", "off");
        LogUtil.logInfo("T", "off");
        assertEquals(List.of(), ShadowLog.getLogs());
    }
}
