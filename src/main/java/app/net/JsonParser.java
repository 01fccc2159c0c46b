/*
 * Reads a response body as UTF-8, decrypts it with AES using the SDK secret key, and parses the
 * result as a JSON object. Lines are appended with no separator, so "ab\ncd" becomes "abcd" before
 * decryption. Both the reader and the stream are closed.
 */
package app.net;

import app.core.SdkConfig;
import app.push.util.AesCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    public static JsonParser getInstance() {
        return new JsonParser();
    }

    public JSONObject parse(InputStream is) throws IOException, JSONException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        is.close();
        String decrypt_json_string = AesCrypto.decrypt(SdkConfig.getSecretKey(), sb.toString());
        return new JSONObject(decrypt_json_string);
    }
}
