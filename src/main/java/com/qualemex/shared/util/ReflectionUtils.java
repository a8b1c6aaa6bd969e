/*
 * Provides name-based reflection helpers that return null instead of throwing. Int readers return
 * 0 or Integer.MAX_VALUE instead. The declared lookups search only the given class, including its
 * private members, and call setAccessible(true). The public lookups use getField and getMethod,
 * which also search inherited public members. findClass feeds findMethod, and findPublicField
 * backs both the static String reader and readStaticInt.
 */
package com.qualemex.shared.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionUtils {
    public static boolean enabled;

    /**
     * A null name returns null before it can reach Class.forName.
     */
    public static Class<?> findClass(String name) {
        if (name == null) {
            return null;
        } else {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }

    /**
     * Returns null when the class is unknown, when no public field has that name, or when reading
     * the field fails.
     */
    public static String readStaticString(String className, String fieldName) {
        try {
            Class clazz = Class.forName(className);
            return readStaticStringField(clazz, fieldName);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Any exception, including one from setAccessible, gives null. Fields of superclasses are not
     * searched.
     */
    public static Field findDeclaredField(Class<?> clazz, String fieldName) {
        if (clazz == null) {
            return null;
        } else {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * c must be non-null, and only NoSuchMethodException is turned into null here.
     */
    public static Method findDeclaredMethod(Class<?> c, String name, Class<?>... parameterTypes) {
        try {
            Method method = c.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Because findClass and findPublicMethod are chained, an unknown or null class name yields
     * null.
     */
    public static Method findMethod(String className, String methodName, Class<?>... parameterTypes) {
        return findPublicMethod(findClass(className), methodName, parameterTypes);
    }

    /**
     * Reads a declared static int, which may be private. For a static field, getInt ignores the
     * clazz argument. A missing or unreadable field returns Integer.MAX_VALUE rather than 0.
     */
    public static int readStaticIntOrMax(Class clazz, String fieldName) {
        try {
            Field field = findFieldSafely(clazz, fieldName);
            if (field != null) {
                return field.getInt(clazz);
            }
        } catch (Exception ignored) {
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Looks up the field like findDeclaredField, but catches only NoSuchFieldException and
     * SecurityException.
     */
    public static Field findFieldSafely(Class<?> c, String fieldName) {
        if (c == null) {
            return null;
        } else {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                return null;
            } catch (SecurityException e) {
                return null;
            }
        }
    }

    public static Method findPublicMethod(Class<?> c, String name, Class<?>... parameterTypes) {
        if (c == null) {
            return null;
        } else {
            try {
                return c.getMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }

    /**
     * For a static field, field.get ignores its argument. Access and argument errors fall through
     * to null.
     */
    private static String readStaticStringField(Class clazz, String fieldName) {
        try {
            Field field = findPublicField(clazz, fieldName);
            if (field != null) {
                return (String) field.get(clazz);
            }
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalAccessException ignored) {
        }

        return null;
    }

    /**
     * Returns 0 both when the field holds 0 and when it cannot be found or read, so a result of 0
     * does not tell these cases apart.
     */
    public static int readStaticInt(Class clazz, String fieldName) {
        try {
            Field field = findPublicField(clazz, fieldName);
            if (field != null) {
                return field.getInt(clazz);
            }
        } catch (Exception ignored) {
        }

        return 0;
    }

    /**
     * getField finds public fields, including inherited ones. setAccessible also allows reading a
     * public field declared in a non-public class.
     */
    private static Field findPublicField(Class<?> c, String fieldName) {
        if (c == null) {
            return null;
        } else {
            try {
                Field field = c.getField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                return null;
            } catch (SecurityException e) {
                return null;
            }
        }
    }
}
