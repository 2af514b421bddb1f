package oblanex.extraction;

import java.io.File;
import java.util.Set;

/**
 * Both methods delegate to DexUtil; the zip variant also passes the element factory, the combiner
 * and a "zip" tag.
 */
public final class ZipDexInstaller implements DexInstaller {
    @Override
    public final void installSecondaryDexes(ClassLoader classLoader, Set<File> set) {
        DexUtil.installDexFiles(classLoader, set);
    }

    @Override
    public final boolean installDexZip(ClassLoader classLoader, File file, File file2, boolean z) {
        return DexUtil.installDexFile(classLoader, file, file2, z, DexUtil.elementsFactory(), "zip", DexUtil.elementsCombiner());
    }
}
