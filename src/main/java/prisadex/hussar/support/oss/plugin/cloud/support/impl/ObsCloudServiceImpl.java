/*
 * Adapts an ObsClient to the CloudService contract. The constructor creates one client from the
 * configured endpoint and keys, and every method delegates to it. Each SDK call logs the
 * ObsException's HTTP code, error code, message, request ID and host ID before handling it. Bucket
 * checks, bucket creation, upload and the file check rethrow the ObsException unchanged, while
 * delete and the reading half of download replace it with OssExceptionEnum codes. New buckets take
 * their region from the configured endpoint, so that setting must be a dotted host name. The
 * folder methods keep the interface defaults.
 */
package prisadex.hussar.support.oss.plugin.cloud.support.impl;

import com.jxdinfo.hussar.platform.core.utils.HussarUtils;
import com.jxdinfo.hussar.platform.core.utils.IoUtil;
import com.jxdinfo.hussar.support.exception.HussarException;
import com.jxdinfo.hussar.support.oss.core.support.enums.OssExceptionEnum;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.CreateBucketRequest;
import com.obs.services.model.ObsObject;

import prisadex.hussar.support.oss.plugin.cloud.properties.OssCloudProperties;
import prisadex.hussar.support.oss.plugin.cloud.support.CloudService;

import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.multipart.MultipartFile;

/**
 * 功能描述: 华为云OBS实现
 */
public class ObsCloudServiceImpl implements CloudService {

    /**
     * 日志
     */
    private static final Logger logger = LogManager.getLogger(ObsCloudServiceImpl.class);

    /**
     * 华为云配置
     *
     */
    private final OssCloudProperties ossCloudProperties;

    /**
     * 华为云Client
     *
     */
    private final ObsClient obsClient;


    /**
     * Any exception from initClient becomes a HussarException with the client-init code, so the
     * final client field is always set on a built instance.
     */
    public ObsCloudServiceImpl(OssCloudProperties ossCloudProperties) {
        this.ossCloudProperties = ossCloudProperties;

        try {
            this.obsClient = initClient(this.ossCloudProperties.getEndpoint(), this.ossCloudProperties.getAccessKey(), this.ossCloudProperties.getSecretKey());
        } catch (Exception e) {
            throw new HussarException(OssExceptionEnum.CLOUD_CLIENT_INIT_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_CLIENT_INIT_EXCEPTION.getMessage());
        }
    }

    @Override
    public ObsClient initClient(String endpoint, String accessKey, String secretKey) throws Exception {
        // ObsClient takes the keys first and the endpoint last, which is not the order of this
        // method's parameters.
        return new ObsClient(accessKey, secretKey, endpoint);
    }

    @Override
    public boolean doesBucketExist(String bucketName) throws Exception {
        try {
            // The headBucket result is returned directly. An ObsException is logged and rethrown
            // as it is, so callers see the SDK exception type rather than a HussarException.
            return this.obsClient.headBucket(bucketName);
        } catch (ObsException e) {
            logger.error("HTTP Code: " + e.getResponseCode());
            logger.error("Error Code:" + e.getErrorCode());
            logger.error("Error Message: " + e.getErrorMessage());
            logger.error("Request ID:" + e.getErrorRequestId());
            logger.error("Host ID:" + e.getErrorHostId());
            throw e;
        }
    }

    @Override
    public void createBucket(String bucketName) throws Exception {

        try {
            // Only ObsException is caught in this method, so the HussarExceptions thrown below for
            // a bad endpoint reach the caller directly with the check-bucket code.
            String endpoint = this.ossCloudProperties.getEndpoint();
            // 判断endpoint是否为空
            if(HussarUtils.isEmpty(endpoint)){
                throw new HussarException(OssExceptionEnum.CLOUD_CHECK_BUCKET_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_CHECK_BUCKET_EXCEPTION.getMessage());
            }

            // The split is on a literal dot, and the region is the second label. For example,
            // "x.r1.y" splits into ["x", "r1", "y"], giving region "r1". A value with no dot, such
            // as "localhost", yields one part and is rejected.
            String[] endpointParts = endpoint.split("\\.");
            if(endpointParts.length < 2){
                throw new HussarException(OssExceptionEnum.CLOUD_CHECK_BUCKET_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_CHECK_BUCKET_EXCEPTION.getMessage());
            }

            String region = endpointParts[1];
            CreateBucketRequest request = new CreateBucketRequest();
            request.setBucketName(bucketName);
            request.setLocation(region);
            this.obsClient.createBucket(request);
        } catch (ObsException e) {
            logger.error("HTTP Code: " + e.getResponseCode());
            logger.error("Error Code:" + e.getErrorCode());
            logger.error("Error Message: " + e.getErrorMessage());
            logger.error("Request ID:" + e.getErrorRequestId());
            logger.error("Host ID:" + e.getErrorHostId());
            throw e;
        }

    }

    @Override
    public void upload(String bucketName, String path, MultipartFile file) throws Exception {

        try {
            // The stream is passed with no explicit length or metadata. ObsException is logged and
            // rethrown unchanged.
            this.obsClient.putObject(bucketName, path, file.getInputStream());
        } catch (ObsException e) {
            logger.error("HTTP Code: " + e.getResponseCode());
            logger.error("Error Code:" + e.getErrorCode());
            logger.error("Error Message: " + e.getErrorMessage());
            logger.error("Request ID:" + e.getErrorRequestId());
            logger.error("Host ID:" + e.getErrorHostId());
            throw e;
        }
    }

    @Override
    public byte[] down(String bucketName, String path) throws Exception {
        // Download runs in two stages. The fetch stage rethrows a raw ObsException. The read stage
        // wraps every failure in the download code.
        ObsObject object = null;
        try {
            object = this.obsClient.getObject(bucketName, path);
            // A result that HussarUtils treats as empty is rejected with the download code. This
            // HussarException is not an ObsException, so it bypasses the handler below and reaches
            // the caller directly.
            if (HussarUtils.isEmpty(object)){
                throw new HussarException(OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getExceptionCode(),OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getMessage());
            }
        } catch (ObsException e) {
            logger.error("HTTP Code: " + e.getResponseCode());
            logger.error("Error Code:" + e.getErrorCode());
            logger.error("Error Message: " + e.getErrorMessage());
            logger.error("Request ID:" + e.getErrorRequestId());
            logger.error("Host ID:" + e.getErrorHostId());
            throw e;
        }
        // Try-with-resources closes the content stream after reading. Any exception inside,
        // including the null-content one, is logged and rethrown as the download-code
        // HussarException.
        try (InputStream inputStream = object.getObjectContent()) {
            if (object.getObjectContent() == null) {
                throw new HussarException("inputStream should not be null");
            } else {
                return IoUtil.readToByteArray(inputStream);
            }
        } catch (Exception e) {
            logger.error("errorMsg:{}", e.getMessage());
            throw new HussarException(OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getExceptionCode(),OssExceptionEnum.CLOUD_DOWN_EXCEPTION.getMessage());
        }
    }

    @Override
    public boolean delete(String bucketName, String path) throws Exception {
        try {
            this.obsClient.deleteObject(bucketName, path);
            // Either returns true or throws; false is never returned.
            return true;
        } catch (ObsException e) {
            logger.error("HTTP Code: " + e.getResponseCode());
            logger.error("Error Code:" + e.getErrorCode());
            logger.error("Error Message: " + e.getErrorMessage());
            logger.error("Request ID:" + e.getErrorRequestId());
            logger.error("Host ID:" + e.getErrorHostId());
            // After logging, the ObsException is replaced by a HussarException carrying the delete
            // code.
            throw new HussarException(OssExceptionEnum.CLOUD_DELETE_EXCEPTION.getExceptionCode(), OssExceptionEnum.CLOUD_DELETE_EXCEPTION.getMessage());
        }
    }

    @Override
    public boolean doesFileExist(String bucketName, String path) throws Exception {
        try {
            // The SDK's answer is returned as it is, and an ObsException is logged and rethrown
            // unchanged.
            return this.obsClient.doesObjectExist(bucketName, path);
        } catch (ObsException e) {
            logger.error("HTTP Code: " + e.getResponseCode());
            logger.error("Error Code:" + e.getErrorCode());
            logger.error("Error Message: " + e.getErrorMessage());
            logger.error("Request ID:" + e.getErrorRequestId());
            logger.error("Host ID:" + e.getErrorHostId());
            throw e;
        }
    }
}
