/*
 * Builds a URL-encoded form body and headers, then posts them over HttpURLConnection and returns
 * the answer body as text. addHeader and addField must be called before execute, which sends the
 * body built so far. An answer with status 400 or above becomes an AppException carrying the
 * status and the server's "m" message. An error body that isn't JSON becomes an AppException with
 * code 0.
 */
package com.dorteren.android.network;

import com.dorteren.android.concurrent.AppException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form POST. execute() sends it and returns the body of the answer; an error answer throws
 * AppException with the server's message ("m").
 */
public final class FormRequest {
    private final String url;
    private final String charset;
    /**
     * LinkedHashMap keeps headers in the order they were added; adding the same name again
     * replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final StringBuilder body = new StringBuilder();

    public FormRequest(String url, String charset) {
        this.url = url;
        this.charset = charset;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addField(String name, String value) throws IOException {
        // A '&' goes before every field except the first.
        if (body.length() > 0) {
            body.append('&');
        }
        // Name and value are both encoded with the request's charset, and a null value is sent
        // empty; for example, a null Email gives "Email=".
        body.append(URLEncoder.encode(name, charset)).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, charset));
    }

    public String execute() throws IOException, AppException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connecting may take 15 seconds and waiting for data 30 seconds. Exceeding either
            // throws SocketTimeoutException, which BaseApi maps to its connection message.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(charset));
            }
            int code = connection.getResponseCode();
            // An error status has its body on the error stream, which may be null and is then read
            // as an empty answer.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : read(in);
            if (code >= 400) {
                // Example: a 500 with an empty body parses as "{}", which has no "m", so the
                // message becomes the response message followed by "(500)".
                throw new AppException(code, new JSONObject(answer.isEmpty() ? "{}" : answer)
                        .optString("m", connection.getResponseMessage() + " (" + code + ")"));
            }
            return answer;
        } catch (org.json.JSONException e) {
            throw new AppException(0, "Máy chủ trả lời không hợp lệ");
        } finally {
            // Disconnect runs on every path, including thrown errors.
            connection.disconnect();
        }
    }

    private String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream; the try block closes the
            // stream.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(charset);
        }
    }
}
