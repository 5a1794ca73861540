/*
 * Tests HttpRequest's multipart upload and its download with progress against an embedded JDK
 * HttpServer. The server binds a free loopback port before each test and stops after it. The
 * upload handler stores the request's Content-Type and raw body in fields, which the test inspects
 * once the request has completed. The download handler serves a fixed 20000-byte array that the
 * test compares with the received file.
 */
package com.prilavia.jinxin.util.netUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The upload (multipart file + fileExt, as the avatar, picture and voice uploads send it) and the
 * update download with progress, against a server of the test's own on a free loopback port.
 */
public class HttpRequestTest {

    private HttpServer server;
    /**
     * Written on the server thread; read only after the request has returned.
     */
    private String received;
    private String contentType;
    /**
     * 20000 bytes, enough for the download to arrive in more than one chunk.
     */
    private final byte[] apk = new byte[20000];

    @Before
    public void startServer() throws IOException {
        for (int i = 0; i < apk.length; i++) {
            // Fills the array with a repeating pattern, so a shifted or dropped chunk shows up in
            // the compare.
            apk[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port; url reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                // ISO-8859-1 maps every byte to one char, so the raw multipart body can be
                // searched as a string without decode errors.
                received = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
                reply(exchange, "{\"state\":0,\"content\":{\"data\":\"http://img.upload.example/f/1.jpg\"}}".getBytes("UTF-8"));
            }
        });
        server.createContext("/update.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, apk);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // Sending the exact length sets Content-Length, which gives the client the total it
        // reports in progress.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Test
    public void uploadSendsTheFileAndItsExtensionAsMultipartAndReadsTheReply() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes("ISO-8859-1"));

        HttpRequest request = HttpRequest.post(url("/upload/"));
        request.part("file", photo.getName(), photo);
        request.part("fileExt", ".jpg");

        assertTrue(request.ok());
        assertEquals("{\"state\":0,\"content\":{\"data\":\"http://img.upload.example/f/1.jpg\"}}", request.body());
        // Takes the boundary from everything after "boundary=" in the header.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        assertTrue(contentType.startsWith("multipart/form-data"));
        // The body opens with the boundary line, carries the file bytes, then the fileExt part
        // last, and closes with the boundary plus "--".
        assertTrue(received.startsWith("--" + boundary + "\r\n"));
        assertTrue(received.contains("name=\"file\"; filename=\"" + photo.getName() + "\"\r\n"));
        assertTrue(received.contains("\r\n\r\nJPEGDATA\r\n--" + boundary + "\r\n"));
        assertTrue(received.endsWith("name=\"fileExt\"\r\n\r\n.jpg\r\n--" + boundary + "--\r\n"));
        photo.delete();
    }

    @Test
    public void downloadWritesTheFileAndReportsProgressUpToTheTotal() throws Exception {
        File target = File.createTempFile("update", ".apk");
        // Holds the last transferred and total values; an array, so the anonymous listener can
        // write them.
        final long[] last = new long[] { -1, -1 };
        HttpRequest request = HttpRequest.get(url("/update.apk"));
        request.progress(new HttpRequest.ProgressListener() {
            @Override
            public void transferred(long transferred, long total) {
                // Every callback must report more bytes than the one before.
                assertTrue(transferred > last[0]);
                last[0] = transferred;
                last[1] = total;
            }
        });

        assertTrue(request.ok());
        // Writes the response body to the file and drives the progress callbacks.
        request.receive(target);

        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        // The final callback must reach 20000 for both transferred and total.
        assertEquals(apk.length, last[0]);
        assertEquals(apk.length, last[1]);
        target.delete();
    }
}
