package oblanex.extraction;

import java.io.File;
import java.util.Set;

public interface DexInstaller {
    void installSecondaryDexes(ClassLoader classLoader, Set<File> set);

    boolean installDexZip(ClassLoader classLoader, File file, File file2, boolean z);
}
