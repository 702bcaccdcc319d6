package prisadex.hussar.support.oss.plugin.cloud.support;

import org.springframework.web.multipart.MultipartFile;

/**
 * 功能描述: 云存储基础类接口
 */
public interface CloudService {

    /**
     * 功能描述: 初始化云存储客户端
     *
     * @param endpoint       端点
     * @param accessKey      AccessKey
     * @param secretKey      SecretKey
     * @return 返回客户端对象
     * @throws Exception 异常信息
     */
    Object initClient(String endpoint, String accessKey, String secretKey) throws Exception;

    /**
     * 功能描述: 判断桶是否存在
     *
     * @param bucketName     桶名
     * @return 桶是否存在
     */
    boolean doesBucketExist(String bucketName) throws Exception;

    /**
     * 功能描述: 创建桶
     *
     * @param bucketName     桶名
     */
    void createBucket(String bucketName) throws Exception;

    /**
     * 上传文件
     *
     * @param bucketName     桶名
     * @param path           相对路径
     * @param file           文件
     */
    void upload(String bucketName, String path, MultipartFile file) throws Exception;

    /**
     * 下载文件
     *
     * @param bucketName     桶名
     * @param path           文件相对路径
     * @return 文件流信息
     */
    byte[] down(String bucketName, String path) throws Exception;

    /**
     * 删除文件
     *
     * @param bucketName     桶名
     * @param path           文件相对路径
     * @return 是否删除成功
     */
    boolean delete(String bucketName, String path) throws Exception;

    /**
     * 文件是否存在
     *
     * @param bucketName     桶名
     * @param path           文件相对路径
     * @return 文件是否存在
     */
    boolean doesFileExist(String bucketName, String path) throws Exception;

    /**
     * 文件夹是否存在
     *
     * @param bucketName     桶名
     * @param folderPath     文件夹相对路径
     * @return 文件夹是否存在
     */
    default boolean doesFolderExist(String bucketName, String folderPath) throws Exception {
        // Default reports every folder as present, so stores with no folder concept need not
        // override it. createFolder below is the matching no-op. Implementations that do track
        // folders should override both together; otherwise a false from this check leads to a
        // create that does nothing.
        return Boolean.TRUE;
    }

    /**
     * 创建文件夹
     *
     * @param bucketName     桶名
     * @param folderPath     文件夹相对路径
     */
    default void createFolder(String bucketName, String folderPath) throws Exception {}
}
