/*
 * Adapts an OSS client, built through OSSClientBuilder, to the CloudService contract. The
 * constructor creates one client from the configured endpoint and key pair, and every method
 * delegates to that shared client. Only download maps failures to a HussarException code. The
 * other methods, including delete, let SDK exceptions propagate unchanged. The folder methods are
 * not overridden, so the interface defaults apply.
 */
package prisadex.hussar.support.oss.plugin.cloud.support.impl;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.OSSObject;
import com.jxdinfo.hussar.platform.core.utils.IoUtil;
import com.jxdinfo.hussar.support.exception.HussarException;
import com.jxdinfo.hussar.support.oss.core.support.enums.OssExceptionEnum;

import prisadex.hussar.support.oss.plugin.cloud.properties.OssCloudProperties;
import prisadex.hussar.support.oss.plugin.cloud.support.CloudService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.multipart.MultipartFile;

public class OssCloudServiceImpl implements CloudService {

    /**
     * 日志
     */
    private static final Logger logger = LogManager.getLogger(OssCloudServiceImpl.class);

    /**
     * Oss 云配置
     *
     */
    private final OssCloudProperties ossCloudProperties;

    /**
     * Oss 客户端
     *
     */
    private final OSS oss;

    /**
     * Any exception while building the client is replaced by a HussarException with the
     * client-init code, so no instance exists without a client.
     */
    public OssCloudServiceImpl(OssCloudProperties ossCloudProperties) {
        this.ossCloudProperties = ossCloudProperties;
        try {
            this.oss = initClient(this.ossCloudProperties.getEndpoint(), this.ossCloudProperties.getAccessKey(), this.ossCloudProperties.getSecretKey());
        } catch (Exception e) {
            throw new HussarException(OssExceptionEnum.CLOUD_CLIENT_INIT_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_CLIENT_INIT_EXCEPTION.getMessage());
        }
    }

    @Override
    public OSS initClient(String endpoint, String accessKey,  String secretKey) throws Exception {
        // The builder receives endpoint, access key and secret key in the same order as this
        // method's parameters.
        return new OSSClientBuilder().build(endpoint, accessKey, secretKey);
    }

    @Override
    public boolean doesBucketExist(String bucketName) throws Exception {

        return this.oss.doesBucketExist(bucketName);
    }

    @Override
    public void createBucket(String bucketName) throws Exception {

        this.oss.createBucket(bucketName);
    }

    @Override
    public void upload(String bucketName, String path, MultipartFile file) throws Exception {

        this.oss.putObject(bucketName, path, file.getInputStream());
    }

    @Override
    public byte[] down(String bucketName, String path) throws Exception {
        // Try-with-resources closes the OSSObject once its content is read. Every failure inside,
        // including the null-content check, is logged and surfaces as the download-code
        // HussarException.
        try (OSSObject object = this.oss.getObject(bucketName, path)) {
            if (object.getObjectContent() == null) {
                throw new HussarException("inputStream should not be null");
            } else {
                return IoUtil.readToByteArray(object.getObjectContent());
            }

        } catch (Exception e) {
            logger.error("errorMsg:{}", e.getMessage());
            throw new HussarException(OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getExceptionCode(),OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getMessage());
        }
    }

    @Override
    public boolean delete(String bucketName, String path) throws Exception {
        this.oss.deleteObject(bucketName, path);
        // Returns true whenever deleteObject returns without throwing. A failure reaches the
        // caller as the SDK's own exception, not as a delete-code HussarException.
        return Boolean.TRUE;
    }

    @Override
    public boolean doesFileExist(String bucketName, String path) throws Exception {
        return this.oss.doesObjectExist(bucketName, path);
    }
}
