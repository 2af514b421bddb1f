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
        Object[] combine(Object[] objArr, Object[] objArr2);
    }

    public static PathElementsFactory elementsFactory() {
        return new ReflectPathElementsFactory();
    }

    // New elements go after the current ones, so classes already on the path keep precedence.
    public static ElementsCombiner elementsCombiner() {
        return new ElementsCombiner() {
            @Override
            public Object[] combine(Object[] objArr, Object[] objArr2) {
                Object[] objArr3 = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), objArr.length + objArr2.length);
                System.arraycopy(objArr, 0, objArr3, 0, objArr.length);
                System.arraycopy(objArr2, 0, objArr3, objArr.length, objArr2.length);
                return objArr3;
            }
        };
    }

    // Any file that fails to load stops the whole set: nothing is added and the first failure is thrown.
    public static void installDexFiles(ClassLoader classLoader, Set<File> set) {
        Object pathList = fieldValue(classLoader, "pathList");
        ArrayList<IOException> arrayList = new ArrayList<>();
        Object[] createPathElements = elementsFactory().createPathElements(pathList, new ArrayList<>(set), null, arrayList);
        if (!arrayList.isEmpty()) {
            throw new IllegalStateException(arrayList.size() + " dex file(s) failed to load", arrayList.get(0));
        }
        addElements(pathList, createPathElements, elementsCombiner());
    }

    /**
     * Adds one dex or zip file, with file2 as the optimized-dex directory. str names the field that
     * holds an element's file ("zip"); a file already on the path is not added again. With z set, a
     * load failure adds nothing and gives false; without it, whatever elements were made are added.
     */
    public static boolean installDexFile(ClassLoader classLoader, File file, File file2, boolean z, PathElementsFactory pathElementsFactory, String str, ElementsCombiner elementsCombiner) {
        Object pathList = fieldValue(classLoader, "pathList");
        for (Object obj : (Object[]) fieldValue(pathList, "dexElements")) {
            // Elements without that field (other platform versions) are simply not matched.
            if (obj != null && ReflectionUtil.findField(obj, str) != null && file.equals(fieldValue(obj, str))) {
                return true;
            }
        }
        ArrayList<IOException> arrayList = new ArrayList<>();
        Object[] createPathElements = pathElementsFactory.createPathElements(pathList, new ArrayList<>(Collections.singleton(file)), file2, arrayList);
        if ((z && !arrayList.isEmpty()) || createPathElements.length == 0) {
            return false;
        }
        addElements(pathList, createPathElements, elementsCombiner);
        return true;
    }

    private static void addElements(Object pathList, Object[] objArr, ElementsCombiner elementsCombiner) {
        Object[] current = (Object[]) fieldValue(pathList, "dexElements");
        setFieldValue(pathList, "dexElements", elementsCombiner.combine(current, objArr));
    }

    private static Object fieldValue(Object obj, String str) {
        try {
            return requireField(obj, str).get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + str, e);
        }
    }

    private static void setFieldValue(Object obj, String str, Object obj2) {
        try {
            requireField(obj, str).set(obj, obj2);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot write " + str, e);
        }
    }

    private static Field requireField(Object obj, String str) {
        Field findField = ReflectionUtil.findField(obj, str);
        if (findField == null) {
            throw new IllegalStateException("No field " + str + " in " + obj.getClass().getName());
        }
        return findField;
    }
}
