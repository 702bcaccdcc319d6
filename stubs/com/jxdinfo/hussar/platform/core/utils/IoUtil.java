package com.jxdinfo.hussar.platform.core.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the platform's IO helpers.
 */
public class IoUtil {

    public static byte[] readToByteArray(InputStream inputStream) throws IOException {
        return inputStream.readAllBytes();
    }
}
