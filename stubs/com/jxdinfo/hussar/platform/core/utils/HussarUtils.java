package com.jxdinfo.hussar.platform.core.utils;

/**
 * Stand-in for the platform's general helpers.
 */
public class HussarUtils {

    public static boolean isEmpty(Object object) {
        return object == null || (object instanceof CharSequence && ((CharSequence) object).length() == 0);
    }
}
