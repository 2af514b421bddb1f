/*
 * Checks ZipExtractor.unzip against archives that zip() builds in memory, each extracted under a
 * fresh TemporaryFolder. A normal theme archive must land file by file under its destination,
 * which does not exist beforehand. Entries whose names climb out with ".." must raise
 * SecurityException and write nothing outside.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipExtractorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes name and content pairs, so the argument count must be even. A null content writes an
     * empty entry, which is how "frames/" becomes a directory entry. Entries are written in
     * argument order.
     */
    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                if (namesAndContents[i + 1] != null) {
                    out.write(namesAndContents[i + 1].getBytes("UTF-8"));
                }
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void unzipsAThemeIntoItsFolder() throws IOException {
        // Neither Theme_Zip nor theme1 exists yet, so unzip must create the nested folders itself,
        // including frames/.
        File dest = new File(tmp.getRoot(), "Theme_Zip/theme1");
        ZipExtractor.unzip(new ByteArrayInputStream(zip("frames/", null, "frames/d1.png", "one", "thumb.png", "t")),
                dest.getPath());
        assertArrayEquals("one".getBytes("UTF-8"), Files.readAllBytes(new File(dest, "frames/d1.png").toPath()));
        assertArrayEquals("t".getBytes("UTF-8"), Files.readAllBytes(new File(dest, "thumb.png").toPath()));
    }

    @Test
    public void refusesEntriesThatLeaveTheFolder() throws IOException {
        File dest = new File(tmp.getRoot(), "out");
        // The second name reaches a sibling folder whose name begins with "out", the destination's
        // own name. A check that only compares path strings by prefix would accept it.
        for (String name : new String[] {"../evil.png", "../out2/evil.png"}) {
            try {
                ZipExtractor.unzip(new ByteArrayInputStream(zip(name, "x")), dest.getPath());
                fail(name + " was written");
            } catch (SecurityException expected) {
                // refused
            }
        }
        assertFalse(new File(tmp.getRoot(), "evil.png").exists());
        assertFalse(new File(tmp.getRoot(), "out2/evil.png").exists());
    }
}
