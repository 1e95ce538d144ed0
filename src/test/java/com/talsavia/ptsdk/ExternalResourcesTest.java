/*
 * Lays a config, a key table, a pad layout and a 12-pixel PNG under the external data folder
 * before launch. It then checks that each one is used over the bundled copy: the game name, the
 * third value of entry 96, scan 304, and the cursor bitmap width. When the config path is a folder
 * rather than a file, gameName must stay at the null the test sets, and touch mode must stay at
 * TOUCH_OFF.
 */
package com.talsavia.ptsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;

import com.talsavia.ptsdk.input.AppConfig;
import com.talsavia.ptsdk.input.EventMapper;
import com.talsavia.ptsdk.input2.InputDeviceMonitor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ExternalResourcesTest extends SdkHarness {

    @Test
    public void filesUnderTheDataFolderAreUsedBeforeTheBundledOnes() throws Exception {
        layExternal("config", "title:Outside\ngamepad:0\n".getBytes(StandardCharsets.UTF_8));
        // The 66 in this row is what data[2] of entry 96 must show after launch.
        layExternal("k.b", table(new int[] {96, 2, 66}));
        layExternal("c/Vendor_2717_Product_3101_Version_0000.pkl", "key 304 97\n".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An empty 12x12 image; only its width is checked, through the cursor view's bitmap.
        ImageIO.write(new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB), "png", png);
        layExternal("i/a.p", png.toByteArray());
        attachPad();
        launch();

        assertEquals("Outside", AppConfig.gameName);
        assertEquals(66, EventMapper.getInstance().get(96).data[2]);
        assertEquals(97, InputDeviceMonitor.getInstance().mapKeyEvent(padKey(KeyEvent.ACTION_DOWN, 304)));
        assertEquals(12, ((BitmapDrawable) cursorView().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aConfigThatCannotBeOpenedLeavesTheSettingsAsTheyWere() throws Exception {
        // Cleared first, so a null afterwards proves the config was not read.
        setStatic(AppConfig.class, "gameName", null);
        layExternal("config/inside", new byte[0]); // a folder where the file would be
        launch();

        assertNull(AppConfig.gameName);
        assertEquals(AppConfig.TOUCH_OFF, AppConfig.touchMode);
    }
}
