/*
 * Exercises DLOkHttpTool and DLGsonTool against a JDK HttpServer on loopback. The server decodes
 * each request body with the SDK's own Base64Util and records it along with the virtual clock
 * time. It answers with the next queued reply, or with an empty HTTP 500 when the queue is empty.
 * A shared callback records each answer, or a marker when it runs off the main looper. await
 * drives the main looper until the expected number of results arrive.
 */
package com.dl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;

import com.dl.Game;
import com.dl.core.tool.entity.SignedEntity;
import com.dl.core.tool.http.DLGsonTool;
import com.dl.core.tool.http.DLOkHttpTool;
import com.dl.core.tool.http.ResponseCallback;
import com.dl.core.tool.util.Base64Util;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/** DLOkHttpTool against a server on loopback speaking the SDK's wire format. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /**
     * A SignedEntity with two plain fields. The SDK's timestamp and sign fields let the tests sign
     * and verify it.
     */
    public static class Answer extends SignedEntity {
        String name;
        int code;
    }

    HttpServer server;
    String url;
    final Queue<String> replies = new ConcurrentLinkedQueue<>(); // wire text to answer with; none: HTTP 500
    final List<String> requests = new CopyOnWriteArrayList<>();   // each request's body, decoded
    final List<Long> requestTimes = new CopyOnWriteArrayList<>(); // virtual clock at each request
    /**
     * Written only by callbacks on the main looper. The server thread uses the concurrent
     * collections above instead.
     */
    final List<Object> results = new ArrayList<>();

    final ResponseCallback<Answer> callback = new ResponseCallback<Answer>() {
        @Override
        public void onResponse(Answer response) {
            results.add(Looper.myLooper() == Looper.getMainLooper() ? response : "off the UI thread");
        }

        @Override
        public void onFailure() {
            results.add(Looper.myLooper() == Looper.getMainLooper() ? "failure" : "off the UI thread");
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. url is built from the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try { // the SDK's own decoder, held to the format by the answers below
                requests.add(Base64Util.decodeAndUnCompress(exchange.getRequestBody(), true));
            } catch (Exception e) {
                requests.add(e.toString());
            }
            requestTimes.add(SystemClock.uptimeMillis());
            String reply = replies.poll();
            byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is how the empty 500
            // reply is sent.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postJsonDataSendsTheCompressedTextAndGivesTheVerifiedAnswerOnTheUiThread() throws Exception {
        long ts = 1700000000L;
        // The sign is MD5 over the non-empty fields as key=value joined with &, in the order code
        // then name, with string values keeping their quotes. The timestamp and the key are then
        // appended.
        replies.add(wire("{\"name\":\"ok\",\"code\":7,\"timestamp\":" + ts + ",\"sign\":\""
                + md5("code=7&name=\"ok\"" + ts + "dlgamekey") + "\"}"));
        DLOkHttpTool.getInstance().postJsonData(url, "{\"q\":\"hi\"}", callback, Answer.class);
        await(1);
        assertEquals("[{\"q\":\"hi\"}]", requests.toString());
        Answer answer = (Answer) results.get(0);
        assertEquals("ok", answer.name);
        assertEquals(7, answer.code);
        assertTrue(answer.isVerified());
    }

    @Test
    public void aBadAnswerIsTriedOnceMoreAfterThreeSecondsThenFails() throws Exception {
        replies.add("not the wire format");
        replies.add("not the wire format");
        DLOkHttpTool.getInstance().postJsonData(url, "{}", callback, Answer.class);
        await(1);
        // Both bad replies fail to decode, the first attempt and its one retry, yet only a single
        // failure reaches the callback.
        assertEquals("[failure]", results.toString());
        assertEquals("[{}, {}]", requests.toString());
        // The gap is measured on the virtual clock, which await advances by 100 ms per step.
        assertTrue(requestTimes.toString(), requestTimes.get(1) - requestTimes.get(0) >= 3000);

        DLOkHttpTool.getInstance().postJsonData(url, "{}", callback, Answer.class); // HTTP 500: no retry
        await(2);
        assertEquals("[failure, failure]", results.toString());
        assertEquals(3, requests.size());
    }

    @Test
    public void aWrongSignIsDeliveredUnverifiedAndToJsonSignsAnEntity() throws Exception {
        // This sign leaves out code=7, so it does not match. The answer is still delivered, with
        // isVerified false, rather than as a failure.
        replies.add(wire("{\"name\":\"ok\",\"code\":7,\"timestamp\":5,\"sign\":\"" + md5("name=\"ok\"5dlgamekey") + "\"}"));
        DLOkHttpTool.getInstance().postJsonData(url, "{}", callback, Answer.class);
        await(1);
        assertFalse(((Answer) results.get(0)).isVerified());

        Answer entity = new Answer();
        entity.name = "";
        entity.code = 3;
        // toJson adds the timestamp and sign fields, and parsing the result into a JsonObject lets
        // the test read them.
        JsonObject json = DLGsonTool.getInstance().getGson().fromJson(DLGsonTool.getInstance().toJson(entity), JsonObject.class);
        long ts = json.get("timestamp").getAsLong();
        assertTrue(ts > 0);
        assertEquals(md5("code=3" + ts + "dlgamekey"), json.get("sign").getAsString()); // empty values left out
        assertTrue(DLGsonTool.getInstance().fromJson(json.toString(), Answer.class).isVerified());
    }

    @Test
    public void anEntityWithoutATimestampParsesUnverified() {
        Answer answer = DLGsonTool.getInstance().fromJson("{\"name\":\"ok\",\"code\":7}", Answer.class);
        assertEquals("ok", answer.name);
        assertFalse(answer.isVerified());
    }

    /** Runs the UI thread (100 ms of virtual time a step) until n callbacks came, 20 s at most. */
    private void await(int n) throws InterruptedException {
        // The wall-clock limit ends the loop if a callback never comes. The short sleep gives the
        // network and server threads time to run between steps.
        for (long end = System.currentTimeMillis() + 20000; results.size() < n && System.currentTimeMillis() < end; ) {
            Game.idle(100);
            Thread.sleep(5);
        }
    }

    /** The SDK's wire format: gzip, base64, every third character turned back four places in the alphabet. */
    static String wire(String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        char[] chars = Base64.getEncoder().encodeToString(bytes.toByteArray()).toCharArray();
        // i steps by 3 from 0, so characters 0, 3, 6 and so on change. '=' padding is not in abc,
        // so it is left as it is.
        for (int i = 0; i < chars.length; i += 3) {
            int index = abc.indexOf(chars[i]);
            // Adding 60 modulo 64 moves back four places with wrap-around: 'E' becomes 'A', and
            // 'A' becomes '8'.
            chars[i] = index < 0 ? chars[i] : abc.charAt((index + 60) % 64);
        }
        return new String(chars);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x pads with leading zeros, so a digest starting with a zero byte still gives 32 hex
        // digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
