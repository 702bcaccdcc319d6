/*
 * Command-line walk-through of one cloud service. main fills the settings from the arguments, and
 * create picks the implementation named by the first argument. The service then checks or makes
 * the bucket and folder, uploads the file, downloads it, compares the bytes and deletes the
 * object. Each step prints its result, and every object call relies on the bucket that was
 * confirmed or created first.
 */
package prisadex.hussar.support.oss.plugin.cloud.example;

import prisadex.hussar.support.oss.plugin.cloud.properties.OssCloudProperties;
import prisadex.hussar.support.oss.plugin.cloud.support.CloudService;
import prisadex.hussar.support.oss.plugin.cloud.support.impl.CosCloudServiceImpl;
import prisadex.hussar.support.oss.plugin.cloud.support.impl.ObsCloudServiceImpl;
import prisadex.hussar.support.oss.plugin.cloud.support.impl.OssCloudServiceImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.springframework.mock.web.MockMultipartFile;

/**
 * 功能描述: 示例, does the host program's part: builds the settings, creates the service for the
 * chosen cloud and runs each job with a local file.
 * Arguments: oss|cos|obs endpoint accessKey secretKey bucket file
 */
public class CloudExample {

    /**
     * Maps the lower-case name to one implementation, each built from the same settings object;
     * any other name throws IllegalArgumentException, and a null name throws NullPointerException
     * from the string switch.
     */
    public static CloudService create(String cloud, OssCloudProperties ossCloudProperties) {
        switch (cloud) {
            case "oss":
                return new OssCloudServiceImpl(ossCloudProperties);
            case "cos":
                return new CosCloudServiceImpl(ossCloudProperties);
            case "obs":
                return new ObsCloudServiceImpl(ossCloudProperties);
            default:
                throw new IllegalArgumentException("cloud must be oss, cos or obs: " + cloud);
        }
    }

    /**
     * Arguments one to five are read before the try block, so fewer than six arguments end in an
     * uncaught ArrayIndexOutOfBoundsException rather than the printed error.
     */
    public static void main(String[] args) {
        OssCloudProperties ossCloudProperties = new OssCloudProperties();
        ossCloudProperties.setEndpoint(args[1]);
        ossCloudProperties.setAccessKey(args[2]);
        ossCloudProperties.setSecretKey(args[3]);
        String bucketName = args[4];
        Path file = Path.of(args[5]);
        String folderPath = "example/";
        // The object key is the folder prefix plus the bare file name, e.g. the argument
        // /tmp/a.txt gives example/a.txt.
        String path = folderPath + file.getFileName();
        try {
            CloudService cloudService = create(args[0], ossCloudProperties);
            boolean bucketExists = cloudService.doesBucketExist(bucketName);
            System.out.println("bucket " + bucketName + " exists: " + bucketExists);
            if (!bucketExists) {
                cloudService.createBucket(bucketName);
                System.out.println("bucket created, exists: " + cloudService.doesBucketExist(bucketName));
            }
            boolean folderExists = cloudService.doesFolderExist(bucketName, folderPath);
            System.out.println("folder " + folderPath + " exists: " + folderExists);
            if (!folderExists) {
                cloudService.createFolder(bucketName, folderPath);
                System.out.println("folder created");
            }
            byte[] bytes = Files.readAllBytes(file);
            // The content type is passed as null, and the original file name comes from the local
            // path.
            cloudService.upload(bucketName, path, new MockMultipartFile("file", file.getFileName().toString(), null, bytes));
            System.out.println("uploaded " + path + ", exists: " + cloudService.doesFileExist(bucketName, path));
            byte[] down = cloudService.down(bucketName, path);
            System.out.println("downloaded " + down.length + " bytes, same as the file: " + Arrays.equals(bytes, down));
            System.out.println("deleted: " + cloudService.delete(bucketName, path) + ", exists: " + cloudService.doesFileExist(bucketName, path));
        } catch (Exception e) {
            // Any failure in the jobs prints the exception and exits with status 1, skipping the
            // remaining steps.
            System.out.println("error: " + e);
            System.exit(1);
        }
    }
}
