/*
 * Starts a JDK HttpServer on a loopback port for each test, serving fixed bytes at one image path.
 * It checks that the shared ApiClient's fetchImage call, given a full address on that server,
 * returns those bytes with status 200, or a 404 for a path with no handler. Before and After
 * bracket every test, so each one gets a fresh server on a new port.
 */
package com.renbera.libs.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import okhttp3.ResponseBody;
import retrofit2.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ApiService.fetchImage downloads whatever full address it is given. */
@RunWith(RobolectricTestRunner.class)
public class BuildApiClientTest {
    /**
     * Bytes served as the image body; the download test compares the response body with this array
     * byte for byte.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the server's default; the
        // chosen port is read back into base after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/images/a.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, IMAGE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(IMAGE);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchImageDownloadsTheBytes() throws Exception {
        Response<ResponseBody> response = ApiClient.getInstance().getApi().fetchImage(base + "/images/a.png").execute();
        assertEquals(200, response.code());
        assertArrayEquals(IMAGE, response.body().bytes());
    }

    @Test
    public void fetchImageReportsAMissingImage() throws Exception {
        // No context matches this path, so the JDK server answers 404 itself, which Retrofit
        // returns as an unsuccessful Response rather than an exception.
        Response<ResponseBody> response = ApiClient.getInstance().getApi().fetchImage(base + "/images/none.png").execute();
        assertFalse(response.isSuccessful());
        assertEquals(404, response.code());
    }
}
