/*
 * Serves update archives from a local TestServer to ResourceUpdater.downloadResources and checks
 * what lands in the external folder. Each run is awaited until the handler receives what 1688, and
 * the folder is read only after that. A plain zip is unpacked entry by entry, and an entry whose
 * name climbs out of the folder must not escape it. A reply that starts with ptg and one byte is
 * an encrypted zip whose password comes from UrlBuilder.rotateSignInput with that byte. A server
 * error or a truncated archive must leave the folder untouched.
 */
package com.talsavia.ptsdk;

import static com.talsavia.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talsavia.TestServer;
import com.talsavia.ptsdk.input.AppConfig;
import com.talsavia.ptsdk.net.UrlBuilder;
import com.talsavia.ptsdk.update.ResourceUpdater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResourceUpdateTest extends SdkHarness {
    private static final String PKG = "com.talsavia.ptbirds";
    private static final String PKL = "c/Vendor_2717_Product_3101_Version_0000.pkl";
    private TestServer server;
    /**
     * Holds the what of every handler message; the tests wait for 1688 in it.
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            messages.add(message.what);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(EXTERNAL, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Registers the reply before starting the download, then blocks until 1688 arrives. The
     * request path carries the signature after the '!'.
     */
    private void update(String signature, String path, byte[] reply) {
        server.reply(path, 200, "application/octet-stream", reply);
        new ResourceUpdater().downloadResources(PKG, signature, handler);
        assertTrue(waitFor(() -> messages.contains(1688)));
    }

    @Test
    public void aPlainZipIsUnpackedAndTakesEffectAtTheNextLoad() throws Exception {
        // This stored sign is what the request must carry as its sign query.
        layExternal("sign", bytes("v7"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The third name, ../../escaped, points two levels above the folder; the test checks
            // that nothing is written there.
            for (String name : new String[] {"config", PKL, "../../escaped"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(bytes(name.equals("config") ? "title:Updated\ngamepad:0\n" : "key 304 97\n"));
            }
        }
        update("sig", "/resource/layouting/" + PKG + "!sig/", zip.toByteArray());

        // Exactly one request, with the stored sign appended. With no sign file, as in the ptg
        // test, the query is sign=null.
        assertEquals(List.of("/resource/layouting/" + PKG + "!sig/?sign=v7"), server.requests);
        assertEquals("key 304 97\n", read(PKL));
        // No temporary copy of the layout may remain next to it, and nothing may appear two levels
        // up.
        assertFalse(new File(EXTERNAL, PKL + ".tmp").exists());
        assertFalse(new File(EXTERNAL.getParentFile().getParentFile(), "escaped").exists());
        // Launching after the update lets the new config be read at this load.
        launch();
        assertEquals("Updated", AppConfig.gameName);
    }

    /**
     * Builds a reply of the bytes ptg, one rotation byte, and then a zip whose single entry k.b
     * uses standard zip encryption with the password rotateSignInput(PKG, "", rotation).
     */
    private static byte[] ptg(int rotation, String table) throws Exception {
        File plain = File.createTempFile("update", ".zip");
        // Removed so zip4j creates the archive itself; only the path is needed.
        plain.delete();
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword(UrlBuilder.rotateSignInput(PKG, "", rotation));
        parameters.setFileNameInZip("k.b");
        parameters.setSourceExternalStream(true);
        new ZipFile(plain).addStream(new ByteArrayInputStream(bytes(table)), parameters);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(bytes("ptg"));
        // write(int) keeps only the low 8 bits, so a rotation such as 200 fits in the single byte.
        reply.write(rotation);
        reply.write(Files.readAllBytes(plain.toPath()));
        plain.delete();
        return reply.toByteArray();
    }

    @Test
    public void aPtgZipIsUnpackedWithThePasswordItsByteGives() throws Exception {
        layExternal("k.b", bytes("old"));
        update(null, "/resource/layouting/" + PKG + "!/", ptg(5, "new table"));

        assertEquals(List.of("/resource/layouting/" + PKG + "!/?sign=null"), server.requests);
        assertEquals("new table", read("k.b"));
        // The downloaded archive is not left in the folder after it is unpacked.
        assertFalse(new File(EXTERNAL, "zip").exists());

        // Also clears the first run's 1688, so the second wait cannot end early.
        messages.clear(); // the byte counts up to 255
        update(null, "/resource/layouting/" + PKG + "!/", ptg(200, "newer table"));
        assertEquals("newer table", read("k.b"));
    }

    @Test
    public void aFailedUpdateLeavesTheFolderAsItWas() throws Exception {
        layExternal("config", bytes("title:Kept\n"));
        // A 500 reply whose body is just PK.
        server.reply("/resource/layouting/" + PKG + "!sig/", 500, "application/octet-stream", bytes("PK"));
        new ResourceUpdater().downloadResources(PKG, "sig", handler);
        assertTrue(waitFor(() -> messages.contains(1688)));

        // The folder still holds only config, with its old text, so the failed run wrote nothing.
        assertArrayEquals(new String[] {"config"}, EXTERNAL.list());
        assertEquals("title:Kept\n", read("config"));

        messages.clear(); // an archive cut off in its second entry
        byte[] noise = new byte[20000];
        // Seed 1 makes the noise the same on each run.
        new Random(1).nextBytes(noise);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("config"));
            out.write(bytes("title:Broken\n"));
            out.putNextEntry(new ZipEntry("k.b"));
            out.write(noise);
        }
        // Cutting at half the length lands inside k.b's data. The complete config entry that comes
        // first must still not replace the kept one.
        update("sig", "/resource/layouting/" + PKG + "!sig/", Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
        assertArrayEquals(new String[] {"config"}, EXTERNAL.list());
        assertEquals("title:Kept\n", read("config"));
    }
}
