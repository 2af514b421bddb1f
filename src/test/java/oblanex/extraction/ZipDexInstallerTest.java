/*
 * Tests the installer that adds dex or zip files to a class loader's array of dex elements, using
 * small test classes shaped like the platform's loader, path list and element. After each install
 * the element array is read back as files: the existing base entry must stay first, new files
 * follow in order, and a file already present is not added a second time. The last boolean
 * argument of installDexZip chooses strict or lenient handling of the load failures reported
 * through the suppressed list. Secondary dexes are installed as one batch that either fully lands
 * or leaves the array untouched.
 */
package oblanex.extraction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipDexInstallerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Stands in for the platform's path list: elements hold their file in "zip"; a missing file
    // fails, and an empty one gives an element plus a failure (like a zip without classes.dex).
    static class PathList {
        static class Element {
            final File zip;

            Element(File file) {
                zip = file;
            }
        }

        /**
         * Starts with one existing entry, so every test can check that installed files land after
         * it and never replace it.
         */
        Element[] dexElements = {new Element(new File("base.apk"))};

        /**
         * ZipDexInstaller is a separate class, so it can reach this private method only through
         * reflection; renaming it or changing its parameter types can make every test here fail.
         * Elements come out in the order of the input list.
         */
        private static Element[] makePathElements(List<File> files, File optimizedDirectory, List<IOException> suppressed) {
            List<Element> elements = new ArrayList<>();
            for (File file : files) {
                if (!file.isFile() || file.length() == 0) {
                    suppressed.add(new IOException("cannot load " + file));
                }
                if (file.isFile()) {
                    elements.add(new Element(file));
                }
            }
            return elements.toArray(new Element[0]);
        }
    }

    // Stands in for the platform's class loader, which keeps its path list in "pathList".
    static class PathLoader extends ClassLoader {
        final PathList pathList = new PathList();
    }

    private File dex(String name, String content) throws IOException {
        File file = tmp.newFile(name);
        Files.writeString(file.toPath(), content);
        return file;
    }

    /**
     * Turns the element array back into files, keeping their order; order matters because the
     * platform's loader searches its dex elements front to back.
     */
    private static File[] files(PathLoader loader) {
        return Arrays.stream(loader.pathList.dexElements).map(e -> e.zip).toArray(File[]::new);
    }

    @Test
    public void dexZipIsAppendedToPathListOnce() throws Exception {
        PathLoader loader = new PathLoader();
        File base = loader.pathList.dexElements[0].zip;
        File split = dex("split.zip", "dex");

        assertTrue(new ZipDexInstaller().installDexZip(loader, split, tmp.getRoot(), true));
        // Installing the same file again still reports true, but it must not append a second
        // element.
        assertTrue(new ZipDexInstaller().installDexZip(loader, split, tmp.getRoot(), true));

        assertArrayEquals(new File[]{base, split}, files(loader));
        // The replacement array's runtime type must be exactly Element[]; an Object[] copy could
        // not be stored in this field.
        assertSame(PathList.Element[].class, loader.pathList.dexElements.getClass());
    }

    @Test
    public void loadFailureAddsNothingWhenStrictAndWhatLoadedOtherwise() throws Exception {
        PathLoader loader = new PathLoader();
        File base = loader.pathList.dexElements[0].zip;
        File empty = dex("empty.zip", "");

        // A missing file yields no element, only a failure, so even the lenient call (false)
        // returns false and adds nothing.
        assertFalse(new ZipDexInstaller().installDexZip(loader, new File(tmp.getRoot(), "missing.zip"), tmp.getRoot(), false));
        // An empty file yields an element plus a failure; strict mode (true) rejects the whole
        // result.
        assertFalse(new ZipDexInstaller().installDexZip(loader, empty, tmp.getRoot(), true));
        assertArrayEquals(new File[]{base}, files(loader));

        // Lenient mode keeps the element despite the recorded failure and reports success.
        assertTrue(new ZipDexInstaller().installDexZip(loader, empty, tmp.getRoot(), false));
        assertArrayEquals(new File[]{base, empty}, files(loader));
    }

    @Test
    public void secondaryDexesAreAddedTogetherOrNotAtAll() throws Exception {
        PathLoader loader = new PathLoader();
        File base = loader.pathList.dexElements[0].zip;
        File first = dex("classes2.dex", "dex");
        File second = dex("classes3.dex", "dex");

        try {
            // gone.dex is never created, so first loads and gone.dex fails; the batch must then
            // add neither, leaving only base.
            new ZipDexInstaller().installSecondaryDexes(loader, new LinkedHashSet<>(List.of(first, new File(tmp.getRoot(), "gone.dex"))));
            fail("a dex that fails to load must stop the install");
        } catch (IllegalStateException expected) {
        }
        assertArrayEquals(new File[]{base}, files(loader));

        // With both files present, they are appended after base in the order LinkedHashSet keeps,
        // which is insertion order.
        new ZipDexInstaller().installSecondaryDexes(loader, new LinkedHashSet<>(List.of(first, second)));
        assertArrayEquals(new File[]{base, first, second}, files(loader));
    }
}
