package com.jxdinfo.hussar.support.exception;

/**
 * Stand-in for the platform's business exception: unchecked, with an optional error code.
 */
public class HussarException extends RuntimeException {

    public HussarException(Integer code, String message) {
        super(message);
    }

    public HussarException(String message) {
        super(message);
    }
}
