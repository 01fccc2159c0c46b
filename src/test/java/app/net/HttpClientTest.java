/*
 * Exercises HttpClient against a real local HttpServer. It covers form and query encoding,
 * decryption of answers with a shared AES key, callbacks on the main thread and errors reported
 * exactly once. The static helpers also serve NotificationHelperTest: they start a server on a
 * free port, write raw answers, and wait for the client's executor before draining the main
 * looper. settle counts completed tasks cumulatively, which is why a second request within one
 * test waits for 2.
 */
package app.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.SdkConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private static final String KEY = "0123456789abcdef";
    private final List<String> results = new ArrayList<>();
    private final ApiCallback callback = new ApiCallback() {
        @Override
        public void onSuccess(Object json) {
            // Recording a marker off the main looper makes the results check also verify the
            // thread the callback ran on.
            results.add(Looper.myLooper() == Looper.getMainLooper() ? json.toString() : "off the main thread");
        }

        @Override
        public void onError(int errorCode, String message) {
            results.add(errorCode + " " + message);
        }
    };
    private final StreamListener listener = new StreamListener() {
        @Override
        public void onSuccess(InputStream is) {
            try {
                results.add(new String(is.readAllBytes(), UTF_8));
            } catch (IOException e) {
                results.add(e.toString());
            }
        }

        @Override
        public void onFailure(int code) {
            results.add("failure " + code);
        }
    };
    private HttpServer server;
    private String url;
    private HttpExchange request;
    private String body;

    /** Starts a server on 127.0.0.1, port 0, that hands every request to the handler. */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the OS pick a free port, which is read back through getAddress; backlog 0
        // takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static void answer(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        // The length is sent before the body. For an empty body, 0 tells HttpServer to use chunked
        // encoding, which still yields an empty body.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        // Closing the exchange ends the response; without it the client would keep waiting for
        // more bytes.
        exchange.close();
    }

    /** Waits until HttpClient's executor has run this many tasks, then runs what they posted. */
    public static void settle(int tasks) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpClient.getInstance().executor;
        // The target is the total of tasks completed since the client was created. The wait gives
        // up after 100 rounds of 50 ms, five seconds.
        for (int i = 0; i < 100 && pool.getCompletedTaskCount() < tasks; i++) {
            Thread.sleep(50);
        }
        // Callbacks reach the main looper as posted messages, which run only when the paused
        // Robolectric looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void serve(int status, String answer) throws IOException {
        server = serve(exchange -> {
            // The exchange and body are kept so the request can be asserted on after settling.
            request = exchange;
            body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            answer(exchange, status, answer.getBytes(UTF_8));
        });
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/push";
    }

    /**
     * Mirrors AesCrypto.decrypt using the JDK's Base64 encoder, whose standard alphabet Android's
     * DEFAULT decoder reads.
     */
    private static String encrypt(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(UTF_8)));
    }

    @Before
    public void setUp() {
        HttpClient.instance = null;
        SdkConfig.secretKey = KEY;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postSendsAFormAndDeliversTheDecryptedAnswerOnTheMainThread() throws Exception {
        serve(200, encrypt("{\"ok\":true}"));
        HttpClient.getInstance().post(url, Map.of("ipb", "a b"), callback);
        settle(1);
        assertEquals(Collections.singletonList("{\"ok\":true}"), results);
        assertEquals("POST", request.getRequestMethod());
        // URLEncoder turns the space into +, so "a b" arrives as a+b.
        assertEquals("ipb=a+b", body);
    }

    @Test
    public void getSendsTheParamsInTheQuery() throws Exception {
        serve(200, encrypt("{}"));
        HttpClient.getInstance().get(url, Map.of("pk", "app"), callback);
        settle(1);
        assertEquals(Collections.singletonList("{}"), results);
        assertEquals("GET", request.getRequestMethod());
        // GET carries the parameters in the query string.
        assertEquals("pk=app", request.getRequestURI().getQuery());
    }

    @Test
    public void failuresReachOnErrorOnce() throws Exception {
        serve(404, "");
        HttpClient.getInstance().post(url, null, callback);
        settle(1);
        // A 404 reaches onError once, with the status code and its reason text.
        assertEquals(Collections.singletonList("404 Not Found"), results);

        server.stop(0);
        serve(200, "not ciphertext");
        results.clear();
        HttpClient.getInstance().post(url, null, callback);
        // Waits for 2 because the completed-task count includes the first request.
        settle(2);
        assertEquals(1, results.size());
        // A body that is not Base64 ciphertext still ends in a single onError, with code -1.
        assertTrue(results.get(0), results.get(0).startsWith("-1 "));
    }

    @Test
    public void downloadHandsTheBodyToTheListener() throws Exception {
        serve(200, "logo bytes");
        HttpClient.getInstance().download(url, listener);
        settle(1);
        // download passes the raw body through without decrypting it.
        assertEquals(Collections.singletonList("logo bytes"), results);
    }

    @Test
    public void downloadFailuresReachOnFailureOnce() throws Exception {
        serve(404, "");
        HttpClient.getInstance().download(url, listener);
        settle(1);
        assertEquals(Collections.singletonList("failure 404"), results);

        server.stop(0);
        results.clear();
        HttpClient.getInstance().download(url, listener); // nothing listens on the port now
        settle(2);
        // The listener must still be told exactly once when no HTTP status arrives at all.
        assertEquals(Collections.singletonList("failure 9999999"), results);
    }
}
