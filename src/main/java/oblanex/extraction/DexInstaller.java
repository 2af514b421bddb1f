/*
 * Adds dex files to a class loader, either as a whole set or as one zip with a failure policy.
 */
package oblanex.extraction;

import java.io.File;
import java.util.Set;

public interface DexInstaller {
    void installSecondaryDexes(ClassLoader classLoader, Set<File> dexFiles);

    boolean installDexZip(ClassLoader classLoader, File dexFile, File optimizedDirectory, boolean requireNoFailures);
}
