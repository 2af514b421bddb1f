package oblanex.extraction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ReflectPathElementsFactory implements PathElementsFactory {
    // Calls makePathElements on the given object through reflection.
    @Override
    public final Object[] createPathElements(Object pathList, ArrayList<File> files, File optimizedDirectory, ArrayList<IOException> failures) {
        // Arguments come as type-then-value pairs, matching a (List, File, List) signature that
        // returns Object[].
        return ReflectionUtil.invokeMethod(pathList, "makePathElements", Object[].class, List.class, files, File.class, optimizedDirectory, List.class, failures);
    }
}
