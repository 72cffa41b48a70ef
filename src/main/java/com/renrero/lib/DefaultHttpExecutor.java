package com.renrero.lib;

import android.util.Log;

import com.renrero.lib.errors.LibException;
import com.renrero.lib.errors.LibStateException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.UnsupportedCharsetException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xml.sax.Parser;

/**
 * A class that will execute http Get and Post requests. It also contains
 * functions for adding necessary headers that the RenreRo API might require.
 */
class DefaultHttpExecutor implements HttpExecutor{
	/**
     * Class logger.
     */
    private static Logger LOG = Logger.getLogger(DefaultHttpExecutor.class.getCanonicalName());

    /**
     * Default HttpClient for making HTTP requests.
     */
    private final HttpClient httpClient;

    /**
     * User agent for requests.
     */
    private String userAgent;

    /**
     * A null userAgent falls back to a fixed default. Every GET and POST built here carries the
     * resulting User-Agent header.
     */
    public DefaultHttpExecutor(HttpClient httpClient, String userAgent) {
        this.httpClient = httpClient;
        if (userAgent != null) {
            this.userAgent = userAgent;
        } else {
            this.userAgent = "cn.lightway";
        }
    }

    /**
     * Executes an HTTP request without interpreting the response code or
     * result.
     *
     * @param request request for the target representation from the server.
     * @return HttpResponse response from the server.
     * @throws IOException connection failed.
     */
    private HttpResponse executeRaw(HttpRequestBase request) throws IOException {
        // Because gzip is requested, readResponseBody must sniff the first bytes before decoding
        // instead of trusting the body to be plain text.
        request.addHeader("Accept-Encoding", "gzip");
        try {
            // Pooled connections past their keep-alive are dropped first, so a stale socket is
            // less likely to fail this request.
            this.httpClient.getConnectionManager().closeExpiredConnections();
            return httpClient.execute(request);
        } catch (IOException e) {
            // Aborting releases the connection back to the manager before the exception reaches
            // the caller.
            request.abort();
            throw e;
        }
    }

    @Override
    public final HttpGet createGet(String url, List<NameValuePair> params) {
        HttpGet httpget = null;
        // Null params means no query string. An empty list still appends "?" with nothing after
        // it.
        if (params != null) {
            String query = URLEncodedUtils.format(params, HTTP.UTF_8);
            httpget = new HttpGet(url + "?" + query);
        } else {
            httpget = new HttpGet(url);
        }
        httpget.addHeader("User-Agent", this.userAgent);
        return httpget;
    }


    /**
     * Executes an HTTP request and returns the response body.
     * <ul>
     * <li>200, 201, 203: return the body.</li>
     * <li>401: return "401".</li>
     * <li>400, 404, 500 and others: throw a {@link LibException}.</li>
     * </ul>
     *
     * @param request      the request to be executed.
     * @param parser         unused.
     * @return String response from the server.
     * @throws com.renrero.lib.errors.LibException    generic RenreRo API error.
     * @throws IOException IO error.
     */
    @Override
    public final String execute(HttpRequestBase request, Parser parser)
            throws LibException, LibStateException, IOException {
        String ret = null;
        HttpResponse response = executeRaw(request);
        int responseCode = response.getStatusLine().getStatusCode();

        String responseJSON = null;
        // 200, 201 and 203 return the body. 401 returns "401" so RenreRoClient can refresh the
        // token and resend. 400, 404, 500 and any other code throw LibException.
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:  // 203
                ret = readResponseBody(response);
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:   // 400
                responseJSON = readResponseBody(response);
                throw new LibException("400:" + responseJSON);

            case HttpURLConnection.HTTP_UNAUTHORIZED:   // 401
                responseJSON = readResponseBody(response);
                ret="401";
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:    // 404
                responseJSON = readResponseBody(response);
                // The body is already read, and consuming the entity lets the connection be
                // reused.
                response.getEntity().consumeContent();
                throw new LibException("404:" + responseJSON);

            case HttpURLConnection.HTTP_INTERNAL_ERROR: // 500
                responseJSON = readResponseBody(response);
                response.getEntity().consumeContent();
                throw new LibException("500:" + responseJSON);

            default:
                // any other status code
                response.getEntity().consumeContent();
                if ("".equals("" + response.getStatusLine())) {
                    throw new LibException("http exception");

                }
                throw new LibException(response.getStatusLine().toString());
        }

        return ret;
    }

    private String readResponseBody(final HttpResponse response) throws IOException {
        InputStream inputStream = null;
        String result = null;
        try {
            inputStream = response.getEntity().getContent();
            BufferedInputStream buffInputStream = new BufferedInputStream(inputStream);
            // mark/reset lets the decoder read the two sniffed bytes again.
            buffInputStream.mark(2);
            byte b[] = new byte[2];
            int count = buffInputStream.read(b);
            buffInputStream.reset();
            // For the bytes 0x1f, 0x8b this gives 0x1f00 | 0x8b = 0x1f8b. A first byte at or above
            // 0x80 sign-extends to a negative int and never matches. A one-byte body leaves b[1]
            // at 0.
            int gzipHeader = b[0] << 8 | b[1] & 0xFF;
            // gzip streams start with the bytes 0x1f 0x8b
            if (count != -1 && gzipHeader == 0x1f8b) {
                inputStream = new GZIPInputStream(buffInputStream);
            } else {
                inputStream = buffInputStream;
            }

            // buffer the stream and assume UTF-8
            Reader reader = null;
            // The body is always decoded as UTF-8, whatever charset the response declares.
            reader = new InputStreamReader(inputStream, "utf-8");
            char[] buffer = new char[100];
            StringBuffer buf = new StringBuffer();

            int sz;
            while ((sz = reader.read(buffer)) > 0) {
                buf.append(buffer, 0, sz);
            }
            result = buf.toString();
            buffInputStream.close();
            reader.close();
        } catch (Exception e) {
            Log.e("HttpTask", e.toString(), e);
            // The connection goes back to the manager, and the failed read reaches the caller.
            EntityUtils.consumeQuietly(response.getEntity());
            throw e;
        }

        return result;
    }

    @Override
    public final HttpPost createPost(String url, JSONObject json) {
        HttpPost post = new HttpPost(url);
        post.addHeader("User-Agent", this.userAgent);
        // setHeader replaces any existing Content-Type, while User-Agent above is added.
        post.setHeader("Content-Type", "application/json");
        try {
            // The JSON body is sent as UTF-8. An unsupported encoding surfaces as
            // IllegalArgumentException rather than a checked exception.
            post.setEntity(new StringEntity(json.toString(), "UTF8"));
        } catch (UnsupportedCharsetException ex) {
            throw new IllegalArgumentException("Unable to encode http parameters.");
        }
        return post;
    }

}
