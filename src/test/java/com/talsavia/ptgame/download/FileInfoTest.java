/*
 * Downloads a 200,000-byte body from a local TestServer through FileInfo, and checks the progress
 * messages that FileInfo posts to a main-looper Handler. Each message is kept as an arg1/arg2
 * pair, in arrival order. When the sign is the body's MD5, the messages must end with arg1 20 and
 * arg2 100, and the file must be left in the temporary folder. When the sign does not match, the
 * file must be deleted and no message may carry arg1 20.
 */
package com.talsavia.ptgame.download;

import static com.talsavia.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talsavia.TestServer;
import com.talsavia.ptgame.entity.FileBean;
import com.talsavia.ptgame.entity.UpdateBean;
import com.talsavia.ptgame.util.MD5checksum;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FileInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestServer server;
    /**
     * Written by the handler and read by the waits and assertions, in the order the messages
     * arrived.
     */
    private final List<int[]> messages = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            messages.add(new int[] {message.arg1, message.arg2});
        }
    };
    /**
     * Large enough that the download reports progress more than ten times, which the first test
     * asserts.
     */
    private final byte[] body = new byte[200_000];

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        for (int i = 0; i < body.length; i++) {
            // Bytes run 0 to 250 and then repeat (index 251 is 0 again), so the body is not
            // uniform and a misplaced chunk would fail the byte comparison.
            body[i] = (byte) (i % 251);
        }
        server.reply("/files/a.apk", 200, "application/octet-stream", body);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private FileInfo fileInfo(String sign) {
        UpdateBean update = new UpdateBean();
        update.setSign(sign);
        // Only the path /files/a.apk matches the reply registered in setUp.
        FileBean bean = new FileBean("http://front.example/files/a.apk", folder.getRoot().getPath(), "a.apk", 1);
        return new FileInfo(bean, update, handler);
    }

    @Test
    public void progressGrowsBelowHundredThenAMatchingFileIsToBeInstalled() throws Exception {
        // The sign is the body's own MD5 digest in hex, so the check after the download passes.
        fileInfo(MD5checksum.toHexString(MessageDigest.getInstance("MD5").digest(body))).start();

        // Waits until the newest message has arg1 20. Every earlier message must be an arg1 1
        // progress report whose arg2 rises strictly and stays below 100.
        assertTrue(waitFor(() -> !messages.isEmpty() && messages.get(messages.size() - 1)[0] == 20));
        int last = 0;
        for (int[] message : messages.subList(0, messages.size() - 1)) {
            assertEquals(1, message[0]);
            assertTrue(message[1] > last && message[1] < 100);
            last = message[1];
        }
        // More than ten messages counting the last, so progress was reported in steps rather than
        // once.
        assertTrue(messages.size() > 10);
        assertEquals(100, messages.get(messages.size() - 1)[1]);
        // The saved file must equal the served body byte for byte.
        assertArrayEquals(body, Files.readAllBytes(new File(folder.getRoot(), "a.apk").toPath()));
    }

    @Test
    public void aDownloadWhoseMd5DoesNotMatchIsDeletedAndNotInstalled() throws Exception {
        // The sign differs from the body's digest, so the check after the download fails.
        fileInfo("00000000000000000000000000000000").start();

        File file = new File(folder.getRoot(), "a.apk");
        // Waits for more than ten messages and for the file to be gone. The sleep and the extra
        // looper idle then give any late message time to arrive before the test checks that none
        // has arg1 20.
        assertTrue(waitFor(() -> messages.size() > 10 && !file.exists()));
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertTrue(messages.stream().noneMatch(m -> m[0] == 20));
    }
}
