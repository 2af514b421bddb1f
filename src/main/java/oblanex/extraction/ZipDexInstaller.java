package oblanex.extraction;

import java.io.File;
import java.util.Set;

/**
 * Both methods delegate to DexUtil; the zip variant also passes the element factory, the combiner
 * and a "zip" tag.
 */
public final class ZipDexInstaller implements DexInstaller {
    @Override
    public final void installSecondaryDexes(ClassLoader classLoader, Set<File> dexFiles) {
        DexUtil.installDexFiles(classLoader, dexFiles);
    }

    @Override
    public final boolean installDexZip(ClassLoader classLoader, File dexFile, File optimizedDirectory, boolean requireNoFailures) {
        return DexUtil.installDexFile(classLoader, dexFile, optimizedDirectory, requireNoFailures, DexUtil.elementsFactory(), "zip", DexUtil.elementsCombiner());
    }
}
