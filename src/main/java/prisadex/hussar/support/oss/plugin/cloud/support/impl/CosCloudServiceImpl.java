/*
 * Adapts a COS SDK client to the CloudService contract. The constructor builds one client from the
 * endpoint and key pair in OssCloudProperties and keeps it in a final field, and every bucket and
 * object method delegates to that single client. Once construction has succeeded, the methods can
 * be called in any order. Download and delete turn SDK failures into HussarException codes from
 * OssExceptionEnum. The existence checks, bucket creation and upload let SDK exceptions pass
 * through. The folder methods are not overridden, so the interface defaults apply: a folder always
 * exists and creating one does nothing.
 */
package prisadex.hussar.support.oss.plugin.cloud.support.impl;

import com.jxdinfo.hussar.platform.core.utils.IoUtil;
import com.jxdinfo.hussar.support.exception.HussarException;
import com.jxdinfo.hussar.support.oss.core.support.enums.OssExceptionEnum;
import com.qcloud.cos.COS;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.model.COSObject;
import com.qcloud.cos.region.Region;

import prisadex.hussar.support.oss.plugin.cloud.properties.OssCloudProperties;
import prisadex.hussar.support.oss.plugin.cloud.support.CloudService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.multipart.MultipartFile;

public class CosCloudServiceImpl implements CloudService {

    /**
     * 日志
     */
    private static final Logger logger = LogManager.getLogger(CosCloudServiceImpl.class);

    /**
     * Cos 云配置
     *
     */
    private final OssCloudProperties ossCloudProperties;

    /**
     * Cos 客户端
     *
     */
    private final COS cos;

    /**
     * Any failure in initClient is replaced by a HussarException with the client-init code, so an
     * instance is never left without a client.
     */
    public CosCloudServiceImpl(OssCloudProperties ossCloudProperties) {
        this.ossCloudProperties = ossCloudProperties;
        try {
            this.cos = initClient(this.ossCloudProperties.getEndpoint(), this.ossCloudProperties.getAccessKey(), this.ossCloudProperties.getSecretKey());
        } catch (Exception e) {
            throw new HussarException(OssExceptionEnum.CLOUD_CLIENT_INIT_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_CLIENT_INIT_EXCEPTION.getMessage());
        }
    }

    @Override
    public COS initClient(String endpoint, String accessKey,  String secretKey) throws Exception {

        COSCredentials cred = new BasicCOSCredentials(accessKey, secretKey);

        // The configured endpoint value is used as the region name rather than as a URL, and the
        // client is built from that region alone.
        Region region = new Region(endpoint);
        ClientConfig clientConfig = new ClientConfig(region);
        return new COSClient(cred, clientConfig);
    }

    @Override
    public boolean doesBucketExist(String bucketName) throws Exception {

        return this.cos.doesBucketExist(bucketName);
    }

    @Override
    public void createBucket(String bucketName) throws Exception {

        this.cos.createBucket(bucketName);
    }

    @Override
    public void upload(String bucketName, String path, MultipartFile file) throws Exception {
        // The metadata argument is passed as null, and the multipart stream is handed to the SDK
        // as it is.
        this.cos.putObject(bucketName, path, file.getInputStream(), null);
    }

    @Override
    public byte[] down(String bucketName, String path) throws Exception {
        // Try-with-resources closes the COSObject after reading. The catch below also takes the
        // null-content HussarException thrown inside, so every failure here reaches the caller
        // with the download code.
        try (COSObject object = this.cos.getObject(bucketName, path)) {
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
        try {
            this.cos.deleteObject(bucketName, path);
            // Either returns true or throws; this method never returns false.
            return true;
        } catch (Exception e) {
            logger.error("errorMsg:{}", e.getMessage());
            throw new HussarException(OssExceptionEnum.CLOUD_DELETE_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_DELETE_EXCEPTION.getMessage());
        }
    }

    @Override
    public boolean doesFileExist(String bucketName, String path) throws Exception {
        return this.cos.doesObjectExist(bucketName, path);
    }
}
