/*
 * Stand-in for the push server, which can't be had here. It answers the push call (/push, GET or
 * POST) with the JSON text of an answer file, encrypted as the library's AesCrypto decrypts it
 * (Base64 of AES/ECB/PKCS5Padding under the secret key's UTF-8 bytes), serves any other path as a
 * file of its folder, and prints each request it receives.
 */

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PushServer {
    public static HttpServer start(int port, File answer, String secretKey, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            System.out.println("[push server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path);
            byte[] bytes = "Not Found".getBytes(UTF_8);
            int status = 200;
            if (path.equals("/push")) {
                bytes = encrypt(secretKey, Files.readAllBytes(answer.toPath())).getBytes(UTF_8);
            } else if (file.isFile()) {
                bytes = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String encrypt(String secretKey, byte[] text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey.getBytes(UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
