/*
 * Runs the three cloud services against one in-memory store that is started before all tests and
 * stopped after them, so buckets made by one test remain for the others. Services are built
 * through CloudExample.create with fixed keys. assertFails checks either the platform's wrapped
 * error message or the SDK exception class that each implementation lets through.
 */
package prisadex.hussar.support.oss.plugin.cloud.example;

import com.jxdinfo.hussar.support.exception.HussarException;
import com.jxdinfo.hussar.support.oss.core.support.enums.OssExceptionEnum;

import prisadex.hussar.support.oss.plugin.cloud.properties.OssCloudProperties;
import prisadex.hussar.support.oss.plugin.cloud.support.CloudService;

import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.mock.web.MockMultipartFile;
import standin.ObjectStore;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each cloud's service, created as the example creates it, against the stand-in store.
 */
class CloudServiceTest {

    /**
     * A bucket name that no test creates, used for the missing-bucket checks.
     */
    private static final String MISSING = "missing-1250000000";

    private static Server store;

    private static String endpoint;

    @BeforeAll
    static void startStore() throws Exception {
        // Port 0 lets the store choose a free port, and the endpoint is then built from the port
        // that the first connector actually bound.
        store = ObjectStore.start(0, "ap-stub");
        endpoint = "http://127.0.0.1:" + ((ServerConnector) store.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stopStore() throws Exception {
        store.stop();
    }

    private static CloudService service(String cloud, String endpoint) {
        OssCloudProperties ossCloudProperties = new OssCloudProperties();
        ossCloudProperties.setEndpoint(endpoint);
        ossCloudProperties.setAccessKey("ak");
        ossCloudProperties.setSecretKey("sk");
        return CloudExample.create(cloud, ossCloudProperties);
    }

    private static CloudService service(String cloud) {
        // COS is given the region string the store was started with rather than the HTTP URL,
        // while OSS and OBS get the URL.
        return service(cloud, cloud.equals("cos") ? "ap-stub" : endpoint);
    }

    /** Expects a HussarException with the named code's message, or else an exception of the named class. */
    private static void assertFails(String expected, Executable call) {
        Exception e = assertThrows(Exception.class, call);
        // Names starting with CLOUD_ are read as enum constants: for CLOUD_DOWN_EXCEPTION, the
        // exception must be a HussarException carrying that constant's message. Any other name,
        // such as OSSException, is compared with the thrown class's simple name.
        if (expected.startsWith("CLOUD_")) {
            assertEquals(OssExceptionEnum.valueOf(expected).getMessage(), assertInstanceOf(HussarException.class, e).getMessage());
        } else {
            assertEquals(expected, e.getClass().getSimpleName());
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"oss", "cos", "obs"})
    void everyJobRoundTrips(String cloud) throws Exception {
        CloudService cloudService = service(cloud);
        // Each cloud gets its own bucket, e.g. obs-1250000000, which the missing-object test also
        // creates in the same store.
        String bucketName = cloud + "-1250000000";
        cloudService.createBucket(bucketName);
        assertTrue(cloudService.doesBucketExist(bucketName));
        assertTrue(cloudService.doesFolderExist(bucketName, "docs/"));
        cloudService.createFolder(bucketName, "docs/");
        byte[] bytes = ("hello from " + cloud).getBytes(StandardCharsets.UTF_8);
        cloudService.upload(bucketName, "docs/a.txt", new MockMultipartFile("file", bytes));
        assertTrue(cloudService.doesFileExist(bucketName, "docs/a.txt"));
        assertArrayEquals(bytes, cloudService.down(bucketName, "docs/a.txt"));
        assertTrue(cloudService.delete(bucketName, "docs/a.txt"));
        assertFalse(cloudService.doesFileExist(bucketName, "docs/a.txt"));
    }

    /**
     * Each row names the cloud, then the expected failure of downloading an absent key from an
     * existing bucket, then that of deleting from the missing bucket; oss wraps the download error
     * but not the delete error, and obs does the reverse.
     */
    @ParameterizedTest
    @CsvSource({"oss, CLOUD_DOWN_EXCEPTION, OSSException",
            "cos, CLOUD_DOWN_EXCEPTION, CLOUD_DELETE_EXCEPTION",
            "obs, ObsException, CLOUD_DELETE_EXCEPTION"})
    void missingObjectOrBucketFailsAsEachImplementationSays(String cloud, String downError, String deleteError) throws Exception {
        CloudService cloudService = service(cloud);
        String bucketName = cloud + "-1250000000";
        cloudService.createBucket(bucketName);
        assertFails(downError, () -> cloudService.down(bucketName, "none.txt"));
        assertFalse(cloudService.doesBucketExist(MISSING));
        assertFails(deleteError, () -> cloudService.delete(MISSING, "none.txt"));
    }

    @Test
    void badEndpointsFailBeforeAnyRequest() {
        // An empty endpoint already fails while the OSS or OBS service is being constructed.
        assertFails("CLOUD_CLIENT_INIT_EXCEPTION", () -> service("oss", ""));
        assertFails("CLOUD_CLIENT_INIT_EXCEPTION", () -> service("obs", ""));
        // A bare host with no scheme still lets the OBS service be built, and the failure comes
        // only when createBucket runs.
        CloudService obs = service("obs", "localhost");
        assertFails("CLOUD_CHECK_BUCKET_EXCEPTION", () -> obs.createBucket("obs-1250000000"));
    }
}
