package standin;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.UriCompliance;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Stand-in for the OSS, COS and OBS servers, which can't be reached from here: a small in-memory
 * object store that the real SDK clients talk to. OSS and OBS call it path-style over plain HTTP
 * (/bucket/key); COS calls it virtual-host style over HTTPS on port 443 (bucket from the Host
 * header), with a self-signed certificate for *.cos.REGION.myqcloud.com made by keytool.
 */
public class ObjectStore extends Handler.Abstract {

    /**
     * Password of the key store that the store serves and the COS client trusts
     */
    public static final String PASSWORD = "changeit";

    private final Map<String, Map<String, byte[]>> buckets = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("stand-in store: http://127.0.0.1:" + args[0] + " (OSS, OBS), https port 443 (COS region " + args[1] + ")");
        server.join();
    }

    /**
     * Starts the store on 127.0.0.1: plain HTTP on the given port (0 picks a free one), HTTPS on 443.
     */
    public static Server start(int port, String cosRegion) throws Exception {
        Path keyStore = Path.of("target", "store.p12");
        Files.createDirectories(keyStore.getParent());
        Files.deleteIfExists(keyStore);
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keyStore.toString(), "-storepass", PASSWORD, "-alias", "store",
                "-keyalg", "RSA", "-dname", "CN=stand-in store", "-ext", "SAN=dns:*.cos." + cosRegion + ".myqcloud.com")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        HttpConfiguration config = new HttpConfiguration();
        // OBS sends the '/' inside a key as %2F
        config.setUriCompliance(UriCompliance.UNSAFE);
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(keyStore.toString());
        ssl.setKeyStorePassword(PASSWORD);
        Server server = new Server();
        ServerConnector http = new ServerConnector(server, new HttpConnectionFactory(config));
        ServerConnector https = new ServerConnector(server, ssl, new HttpConnectionFactory(config));
        http.setHost("127.0.0.1");
        http.setPort(port);
        https.setHost("127.0.0.1");
        https.setPort(443);
        server.setConnectors(new Connector[]{http, https});
        server.setHandler(new ObjectStore());
        server.start();
        return server;
    }

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String path = URI.create(request.getHttpURI().getPath()).getPath().substring(1);
        String bucket;
        String key;
        if (request.isSecure()) {
            String host = Request.getServerName(request);
            bucket = host.substring(0, host.indexOf('.'));
            key = path;
        } else {
            int slash = path.indexOf('/');
            bucket = slash < 0 ? path : path.substring(0, slash);
            key = slash < 0 ? "" : path.substring(slash + 1);
        }
        String method = request.getMethod();
        byte[] body = Content.Source.asInputStream(request).readAllBytes();
        Map<String, byte[]> objects = buckets.get(bucket);
        if (method.equals("PUT") && key.isEmpty()) {
            buckets.putIfAbsent(bucket, new ConcurrentHashMap<>());
            callback.succeeded();
        } else if (objects == null) {
            error(response, callback, "NoSuchBucket");
        } else if (key.isEmpty()) {
            // a bucket that exists answers its ACL (OSS asks for it to check the bucket)
            Content.Sink.write(response, true, "<AccessControlPolicy><Owner><ID>" + bucket + "</ID></Owner>"
                    + "<AccessControlList><Grant>private</Grant></AccessControlList></AccessControlPolicy>", callback);
        } else if (method.equals("PUT")) {
            objects.put(key, body);
            response.getHeaders().put(HttpHeader.ETAG, etag(body));
            callback.succeeded();
        } else if (method.equals("DELETE")) {
            objects.remove(key);
            response.setStatus(204);
            callback.succeeded();
        } else if (!objects.containsKey(key)) {
            error(response, callback, "NoSuchKey");
        } else {
            byte[] data = objects.get(key);
            response.getHeaders().put(HttpHeader.ETAG, etag(data));
            response.getHeaders().put(HttpHeader.CONTENT_LENGTH, data.length);
            response.write(true, ByteBuffer.wrap(data), callback);
        }
        return true;
    }

    private static String etag(byte[] data) throws Exception {
        return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data)) + "\"";
    }

    private static void error(Response response, Callback callback, String code) {
        response.setStatus(404);
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/xml");
        Content.Sink.write(response, true, "<Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId/><HostId/></Error>", callback);
    }
}
