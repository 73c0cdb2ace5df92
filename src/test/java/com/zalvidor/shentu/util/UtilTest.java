/*
 * Tests, under Robolectric, several util helpers: the RC4 routine against a known key and
 * plaintext pair and as its own inverse, file-name suffix stripping, the tips STError gives for
 * ErrorCode values, and UnzipUtil.unZip's extraction and its report to a Handler. The zip helper
 * writes real archives into a JUnit temporary folder, which the rule deletes after each test.
 */
package com.zalvidor.shentu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.model.STError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes alternating entry names and texts, stored as UTF-8, so an odd-length argument list
     * fails with ArrayIndexOutOfBoundsException.
     */
    private File zip(String... namesAndTexts) throws Exception {
        File file = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        out.close();
        return file;
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void rc4MatchesPublishedVectorAndDecryptsBack() {
        byte[] cipher = RC4.RC4Base("Plaintext".getBytes(), "Key");
        // %018x left-pads to 18 hex digits, two per byte of the 9-byte input, because BigInteger
        // drops leading zero bytes.
        assertEquals("bbf316e8d940af0ad3", String.format("%018x", new BigInteger(1, cipher)));
        // Applying RC4 again with the same key restores the plaintext.
        assertArrayEquals("Plaintext".getBytes(), RC4.RC4Base(cipher, "Key"));
    }

    @Test
    public void fileNameWithoutSuffixKeepsANameWithNoDot() {
        assertEquals("map101", FileUtil.getFileNameWithOutSuffix("/a/b/map101.txt"));
        assertEquals("readme", FileUtil.getFileNameWithOutSuffix("/a/b/readme"));
    }

    @Test
    public void errorTipsFollowTheirCodesToTheLast() {
        assertEquals("区服资源校验失败", new STError().getTip(ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN));
        assertEquals("当前网络不稳定, 请检查您的网络设置", new STError().getTip(ErrorCode.NO_NET));
        assertEquals("游戏内容校验失败", new STError().getTip(ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN));
    }

    @Test
    public void assetUnzipReportsWhatOneAndTheNameToTheHandler() throws Exception {
        final Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original
                // after handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        };
        File dest = tmp.newFolder("w");
        UnzipUtil.unZip(new FileInputStream(zip("a.txt", "A")), dest.getPath() + "/", "res.zip", handler);
        // unZip may report from another thread, so this polls up to 500 times 10 ms (about 5 s),
        // running the main looper's queued messages each time.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got[0].what);
        assertEquals("res.zip", got[0].obj);
        assertEquals("A", read(new File(dest, "a.txt")));
    }
}
