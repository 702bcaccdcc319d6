package com.jxdinfo.hussar.support.oss.core.support.enums;

/**
 * Stand-in for the platform's object storage error codes.
 */
public enum OssExceptionEnum {

    CLOUD_CLIENT_INIT_EXCEPTION(1001, "云存储客户端初始化失败"),
    CLOUD_CHECK_BUCKET_EXCEPTION(1002, "云存储桶校验失败"),
    CLOUD_DOWN_EXCEPTION(1003, "云存储文件下载失败"),
    CLOUD_DELETE_EXCEPTION(1004, "云存储文件删除失败");

    private final Integer exceptionCode;

    private final String message;

    OssExceptionEnum(Integer exceptionCode, String message) {
        this.exceptionCode = exceptionCode;
        this.message = message;
    }

    public Integer getExceptionCode() {
        return exceptionCode;
    }

    public String getMessage() {
        return message;
    }
}
