// Stand-in for the REST wrapper library's ApiClient (jp.co.velralio.ssdk.sample.wrapper.common): the
// base of the device REST API clients. Does real HTTP(S) with HttpURLConnection to the address in
// the system property "device.rest.address" (host:port, default 127.0.0.1:8443), with the scheme of
// the client's RestContext.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

public class ApiClient {

    /** The system property holding the device REST API's host:port. */
    public static final String PROPERTY_ADDRESS = "device.rest.address";

    public static final String DEFAULT_ADDRESS = "127.0.0.1:8443";

    private final RestContext restContext;

    public ApiClient(RestContext restContext) {
        this.restContext = restContext;
    }

    /** Builds the call of a method on a path of the device REST API, with the request's header, query and body. */
    protected RestRequest build(String method, String path, Request request) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(restContext.getScheme()).append("://")
                .append(System.getProperty(PROPERTY_ADDRESS, DEFAULT_ADDRESS)).append(path);
        RequestQuery query = request.getQuery();
        if (query != null && !query.isEmpty()) {
            char separator = '?';
            for (Map.Entry<String, String> e : query.entrySet()) {
                url.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                separator = '&';
            }
        }
        return new RestRequest(method, url.toString(), request.getHeader(), request.getBody());
    }

    /** Sends the call and reads the whole reply, whatever its status. */
    protected RestResponse execute(RestRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setRequestMethod(request.method);
            if (request.header != null) {
                for (Map.Entry<String, String> e : request.header.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (request.body != null) {
                byte[] entity = request.body.toEntityString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.body.getContentType());
                conn.setFixedLengthStreamingMode(entity.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(entity);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] content = new byte[0];
            if (in != null) {
                try {
                    content = in.readAllBytes();
                } finally {
                    in.close();
                }
            }
            return new RestResponse(status, content);
        } finally {
            conn.disconnect();
        }
    }

    /** One call, built and not yet sent. */
    protected static final class RestRequest {
        private final String method;
        private final String url;
        private final RequestHeader header;
        private final RequestBody body;

        RestRequest(String method, String url, RequestHeader header, RequestBody body) {
            this.method = method;
            this.url = url;
            this.header = header;
            this.body = body;
        }
    }
}
