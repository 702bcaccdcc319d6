/*
 * Holds the endpoint, access key and secret key as plain mutable fields, each null until its
 * setter runs; the example and tests fill all three before handing the object to a cloud service's
 * constructor.
 */
package prisadex.hussar.support.oss.plugin.cloud.properties;

/**
 * 功能描述: 云存储配置
 */
public class OssCloudProperties {

    /**
     * 端点
     */
    private String endpoint;

    /**
     * AccessKey
     */
    private String accessKey;

    /**
     * SecretKey
     */
    private String secretKey;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
