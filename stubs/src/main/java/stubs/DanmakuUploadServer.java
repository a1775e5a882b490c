/*
 * Stand-in, not part of the product: the danmaku upload API that HttpApi posts to can't be reached
 * from here. This HTTP server keeps each message posted to /media/put as one line of a file and
 * answers "ok". livedata reaches it through the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), which OkHttp follows, with its URL unchanged.
 * Usage: java -cp stubs/target/stubs.jar stubs.DanmakuUploadServer PORT FILE
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class DanmakuUploadServer {

    public static void main(String[] args) throws Exception {
        final String file = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/media/put", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            synchronized (DanmakuUploadServer.class) {
                try (OutputStream out = new FileOutputStream(file, true)) {
                    out.write(body.toByteArray());
                    out.write('\n');
                }
            }
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }
}
