/*
 * Reads a class loader's "pathList" and its "dexElements" array by reflection, asks a
 * PathElementsFactory to build elements for the new files, and writes back a new array built by an
 * ElementsCombiner. installDexFiles adds a whole set with the reflective factory and the appending
 * combiner, and fails on any error. installDexFile adds one file with a factory, field name and
 * combiner supplied by the caller, and skips a file that is already present. In both cases the
 * field is given a new array; the old one is not modified.
 */
package oblanex.extraction;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Adds dex files to a class loader by giving its path list ("pathList") new entries in its
 * "dexElements" array.
 */
public final class DexUtil {
    private DexUtil() {
    }

    public interface ElementsCombiner {
        Object[] combine(Object[] current, Object[] added);
    }

    public static PathElementsFactory elementsFactory() {
        return new ReflectPathElementsFactory();
    }

    // New elements go after the current ones, so classes already on the path keep precedence.
    public static ElementsCombiner elementsCombiner() {
        return new ElementsCombiner() {
            @Override
            public Object[] combine(Object[] current, Object[] added) {
                // The array takes the current array's runtime component type rather than Object,
                // so it can be stored back into the typed field. With 3 current and 2 added
                // elements, the added ones land at indices 3 and 4.
                Object[] combined = (Object[]) Array.newInstance(current.getClass().getComponentType(), current.length + added.length);
                System.arraycopy(current, 0, combined, 0, current.length);
                System.arraycopy(added, 0, combined, current.length, added.length);
                return combined;
            }
        };
    }

    // Any file that fails to load stops the whole set: nothing is added and the first failure is thrown.
    public static void installDexFiles(ClassLoader classLoader, Set<File> dexFiles) {
        // A loader without this field makes fieldValue throw IllegalStateException at once.
        Object pathList = fieldValue(classLoader, "pathList");
        ArrayList<IOException> failures = new ArrayList<>();
        // The set's iteration order becomes the element order; no optimized directory is passed.
        Object[] elements = elementsFactory().createPathElements(pathList, new ArrayList<>(dexFiles), null, failures);
        if (!failures.isEmpty()) {
            throw new IllegalStateException(failures.size() + " dex file(s) failed to load", failures.get(0));
        }
        addElements(pathList, elements, elementsCombiner());
    }

    /**
     * Adds one dex or zip file, with optimizedDirectory as the optimized-dex directory. fileField names
     * the field that holds an element's file ("zip"); a file already on the path is not added again.
     * With requireNoFailures set, a load failure adds nothing and gives false; without it, whatever
     * elements were made are added.
     */
    public static boolean installDexFile(ClassLoader classLoader, File dexFile, File optimizedDirectory, boolean requireNoFailures, PathElementsFactory pathElementsFactory, String fileField, ElementsCombiner elementsCombiner) {
        Object pathList = fieldValue(classLoader, "pathList");
        // Matching uses File.equals, which compares path names, so the same file reached through a
        // different path string is not seen as present.
        for (Object element : (Object[]) fieldValue(pathList, "dexElements")) {
            // Elements without that field (other platform versions) are simply not matched.
            if (element != null && ReflectionUtil.findField(element, fileField) != null && dexFile.equals(fieldValue(element, fileField))) {
                return true;
            }
        }
        ArrayList<IOException> failures = new ArrayList<>();
        Object[] elements = pathElementsFactory.createPathElements(pathList, new ArrayList<>(Collections.singleton(dexFile)), optimizedDirectory, failures);
        // An empty result gives false even when failures are tolerated.
        if ((requireNoFailures && !failures.isEmpty()) || elements.length == 0) {
            return false;
        }
        addElements(pathList, elements, elementsCombiner);
        return true;
    }

    private static void addElements(Object pathList, Object[] elements, ElementsCombiner elementsCombiner) {
        // The live array is read here and the field is replaced with the combined copy.
        Object[] current = (Object[]) fieldValue(pathList, "dexElements");
        setFieldValue(pathList, "dexElements", elementsCombiner.combine(current, elements));
    }

    private static Object fieldValue(Object target, String name) {
        try {
            // A missing field or an access failure both surface as IllegalStateException, so
            // callers see one exception type.
            return requireField(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }

    private static void setFieldValue(Object target, String name, Object value) {
        try {
            requireField(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot write " + name, e);
        }
    }

    private static Field requireField(Object target, String name) {
        Field field = ReflectionUtil.findField(target, name);
        if (field == null) {
            throw new IllegalStateException("No field " + name + " in " + target.getClass().getName());
        }
        return field;
    }
}
