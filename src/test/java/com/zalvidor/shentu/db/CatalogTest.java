/*
 * Checks the catalog diffing that resource updates rest on, writing catalog files under the app's
 * writable path and reading the results from OfficialFileData and ExtraFileData. A catalog line is
 * path|size|md5, and the extra catalog adds a pre-encryption md5 as a fourth field; the official
 * diff compares temp/full.txt with the local Resource3D/full.txt. Each test builds a diff, then
 * reads its total size or its first item, dropping items from the front with
 * removeItemFromDiffList.
 */
package com.zalvidor.shentu.db;

import static org.junit.Assert.assertEquals;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

// The catalog rules the resource update rests on, through the catalog classes.
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * The app's writable directory, under which each test lays out its catalog files.
     */
    private final String w = MainApplication.getInstance().getWritablePath();

    /**
     * Creates the file through FileUtil and writes text to it as UTF-8.
     */
    private File write(String path, String text) throws Exception {
        File file = FileUtil.createFile(path);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void officialDiffHoldsNewAndChangedFilesAndTheSavedListLeavesPendingOnesOut() throws Exception {
        File local = write(w + "/Resource3D/full.txt", "/a.txt|1|aaa\n/b.txt|2|bbb\n");
        File server = write(w + "/temp/full.txt", "/a.txt|1|aaa\n\n/b.txt|3|b2\n/c.txt|4|ccc\n");
        OfficialFileData data = new OfficialFileData();
        // The new copy skips a blank line, keeps a.txt, changes b.txt and adds c.txt, so the diff
        // holds b and c and the total is 3 + 4 = 7.
        data.calcDiffFileList(server);
        assertEquals(7, data.calcDownSumSize());
        // The first item is b.txt, carrying the local md5 as its old one.
        assertEquals("bbb", data.getInfoFromDiffList().getOldMd5());

        // b.txt is done, c.txt fails: the local list records a and b only, so c comes back
        data.removeItemFromDiffList();
        // The file at data.getPath() under w is the local catalog: b now has its new size and md5,
        // and c, still pending, is not written.
        data.saveFullListFile(FileUtil.createFile(w + data.getPath(), false));
        assertEquals("/a.txt|1|aaa\n/b.txt|3|b2\n", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void officialDiffOfResource0KeepsItsOwnFilesAndLeavesTheOtherTypesOut() throws Exception {
        // The resource type is global state, so it is saved and put back in finally for the tests
        // after.
        String type = GlobalStatus.sResourceType;
        GlobalStatus.sResourceType = "resource0";
        try {
            write(w + "/Resource3D/full.txt", "");
            OfficialFileData data = new OfficialFileData();
            data.calcDiffFileList(write(w + "/temp/full.txt", "/resource0/a.txt|1|a\n/resource/b.txt|2|b\n/resource2/c.txt|4|c\n"));
            // Only /resource0/a.txt, of size 1, counts; the /resource/ and /resource2/ lines are
            // left out.
            assertEquals(1, data.calcDownSumSize());
        } finally {
            GlobalStatus.sResourceType = type;
        }
    }

    @Test
    public void extraCatalogWithoutLocalCopyTakesEveryFileWithItsPreEncryptionMd5() throws Exception {
        ExtraFileData data = new ExtraFileData();
        data.calcDiffFileList(write(w + "/temp/filelist.txt", "/Map/m.txt|13|m1|e1\n/n.txt|2|n1\n"));
        // The first line's fourth field, e1, is its pre-encryption md5.
        assertEquals("e1", data.getInfoFromDiffList().getBeforeEncryptMd5());
        data.removeItemFromDiffList();
        // The second line has no fourth field, so its md5, n1, serves as the pre-encryption md5.
        assertEquals("n1", data.getInfoFromDiffList().getBeforeEncryptMd5());
    }

    @Test
    public void extraArchiveWhoseCachedCopyWillNotUnpackStaysToDownload() throws Exception {
        // extra.json lists the archive 101/m.zip under e1, the pre-encryption md5 of the catalog
        // line below.
        write(w + "/Resource3D/Extra/extra.json", "{\"md5list\":{\"e1\":[\"101/m.zip\"]}}");
        // the cached copy cut short in its file's data, as a full disk leaves it
        Files.write(FileUtil.createFile(w + "/Resource3D/Extra/cache/m1/m.zip").toPath(),
                Arrays.copyOf(Files.readAllBytes(Paths.get("stubs/server/official/GUIRes.zip")), 38));
        ExtraFileData data = new ExtraFileData();
        data.calcDiffFileList(write(w + "/temp/filelist.txt", "/m.zip|13|m1|e1\n"));
        // The cut copy does not count as present, so the full 13 of m.zip stays to be downloaded.
        assertEquals(13, data.calcDownSumSize());
    }
}
