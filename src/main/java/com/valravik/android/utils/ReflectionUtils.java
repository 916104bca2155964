package com.valravik.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * A collection of useful reflection methods to use throughout the Android Agent.
 */
public final class ReflectionUtils {

    /**
     * Read an application meta-data <code>String</code>. Note that if you try to read the same meta-data <code>key</code> from
     * two different components [e.g. <code>activity</code> vs <code>application</code> levels] and the values differ, it is <strong>undefined</strong>
     * which value you will read [any one may be returned].
     *
     * @param context context used to reach the package manager
     * @param key     the meta-data key
     * @return the meta-data value, or null if it could not be read
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T getMetaData(Context context, String key) {
        // Any failure, such as a missing package or a context without a package manager, is logged
        // and yields null rather than throwing.
        try {
            final ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // The cast is unchecked, so a wrong T fails only at the caller's use site, not
                // here.
                return (T) info.metaData.get(key);
            }
        } catch (Exception e) {
            Log.w("Couldn't find meta-data: " + key);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param clazz      The class to test. This could be {@link android.app.Activity}, {@link android.app.Application} or other
     *                   lifecyle class
     * @param superClass The super class to check for. This could be {@link android.app.Activity}, {@link android.app.Application} or other
     *                   lifecyle object
     * @return true if superClass is somewhere in the superclass chain of clazz
     */
    public static boolean isSubclassOf(Class<?> clazz, Class<?> superClass) {
        // Only strict superclasses are compared, so a class is never reported as a subclass of
        // itself, and interfaces are not considered. Recursion stops at Object, whose superclass
        // is null.
        if (clazz.getSuperclass() != null) {
            if (clazz.getSuperclass().equals(superClass)) {
                return true;
            } else {
                return isSubclassOf(clazz.getSuperclass(), superClass);
            }
        } else {
            return false;
        }
    }
}
