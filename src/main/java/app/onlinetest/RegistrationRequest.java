/*
 * A Volley request for registration. The constructor rewrites the address through serverUrl, and
 * Volley takes the form body from getParams. It parses the raw answer on its worker thread in
 * parseNetworkResponse, then hands a parsed Registration to the listener through deliverResponse.
 */
package app.onlinetest;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.Map;

import net.mprep.android.ds.Registration;

/**
 * POSTs its params as a form and parses the server's JSON answer into a Registration. The system
 * property registration.server (for example http://127.0.0.1:8089), when set, replaces the scheme,
 * host and port of the address.
 */
final class RegistrationRequest extends Request<Registration> {

    private final Response.Listener<Registration> listener;
    private final Map<String, String> params;

    RegistrationRequest(int method, String url, Response.ErrorListener errorListener,
            Response.Listener<Registration> listener, Map<String, String> params) {
        super(method, serverUrl(url), errorListener);
        this.listener = listener;
        this.params = params;
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("registration.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Only scheme and authority (host and port) come from the property; the url's path and
        // query are kept, so a url whose path is /register keeps /register on the new host.
        Uri serverUri = Uri.parse(server);
        return Uri.parse(url).buildUpon().scheme(serverUri.getScheme())
                .encodedAuthority(serverUri.getEncodedAuthority()).build().toString();
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map as the body of a POST.
        return params;
    }

    @Override
    protected Response<Registration> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header; any failure, malformed
            // JSON included, becomes a ParseError, which Volley hands to the error listener
            // instead of listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new Gson().fromJson(json, Registration.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Registration response) {
        listener.onResponse(response);
    }
}
