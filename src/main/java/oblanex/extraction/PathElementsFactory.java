/*
 * Turns files into the element objects that DexUtil puts into a path list's dexElements array.
 */
package oblanex.extraction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public interface PathElementsFactory {
    // Makes dex path elements for the files on the given path list; failures are added to the last list.
    Object[] createPathElements(Object pathList, ArrayList<File> files, File optimizedDirectory, ArrayList<IOException> failures);
}
