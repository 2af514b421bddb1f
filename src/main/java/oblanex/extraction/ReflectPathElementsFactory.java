package oblanex.extraction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ReflectPathElementsFactory implements PathElementsFactory {
    // Calls makePathElements on the given object through reflection.
    @Override
    public final Object[] createPathElements(Object obj, ArrayList<File> arrayList, File file, ArrayList<IOException> arrayList2) {
        // Arguments come as type-then-value pairs, matching a (List, File, List) signature that
        // returns Object[].
        return ReflectionUtil.invokeMethod(obj, "makePathElements", Object[].class, List.class, arrayList, File.class, file, List.class, arrayList2);
    }
}
