/*
 * Runs HttpUtils.post against a JDK HttpServer on loopback and parses the replies into
 * HttpResponseEntity with JsonUtils. The server starts on a free port before each test and stops
 * after it. Its /echo handler wraps the posted JSON in a success reply only for a POST that
 * carries the expected token header. One test checks that parameters travel as JSON and come back
 * intact. The other checks that an error status or a malformed URL makes post return null, and
 * that a reply with a non-zero code parses as unsuccessful.
 */
package cn.lanberen.lib.utils;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import cn.lanberen.lib.entities.HttpResponseEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers {"code":0,"result":<the posted JSON>} when the token header is right, else 401.
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads the whole request body; read returns -1 at the end of the stream, which ends
            // the loop.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            boolean ok = "POST".equals(exchange.getRequestMethod())
                    && "t1".equals(exchange.getRequestHeaders().getFirst("X-Token"));
            byte[] reply = (ok ? "{\"code\":0,\"result\":" + body.toString("UTF-8") + "}"
                    : "{\"code\":401,\"error\":\"denied\"}").getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact byte count written next, so the client reads the
            // whole reply and then stops.
            exchange.sendResponseHeaders(ok ? 200 : 401, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postSendsJsonAndParsesTheReply() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t1");
        Map<String, Object> params = new HashMap<>();
        params.put("name", "门禁");
        params.put("page", 2);
        String body = HttpUtils.post(base + "/echo", headers, params);

        HttpResponseEntity<Map<String, Object>> entity = JsonUtils.fromJson(body,
                new TypeToken<HttpResponseEntity<Map<String, Object>>>() {
                }.getType());
        assertTrue(entity.isSuccess());
        assertEquals("门禁", entity.getResult().get("name"));
        // Gson reads JSON numbers into a Map<String, Object> as Double, so the posted 2 comes back
        // as 2.0.
        assertEquals(2.0, entity.getResult().get("page"));
    }

    @Test
    public void errorStatusAndBadUrlGiveNull() {
        // Without headers the token check fails and the server answers 401, which post turns into
        // null, just as it does for a string that is not a URL.
        assertNull(HttpUtils.post(base + "/echo", null, null));
        assertNull(HttpUtils.post("not a url", null, null));
        HttpResponseEntity<?> parsed = JsonUtils.fromJson("{\"code\":401,\"error\":\"denied\"}",
                HttpResponseEntity.class);
        assertFalse(parsed.isSuccess());
    }
}
