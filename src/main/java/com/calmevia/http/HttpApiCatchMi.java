/*
 * Builds requests and reads responses for a JSON-over-HTTP API, using the Apache HttpClient passed
 * to the constructor and, for raw byte or multipart uploads, plain HttpURLConnection. The create*
 * builders put form-encoded pairs in the query string and JSON in POST bodies. executeHttpRequest
 * stamps the client version header and sends the request. The status-dispatch methods then turn
 * the response into a string, a stream, the marker "401" or an ApiException. Both body readers
 * detect gzip by its two magic bytes. createHttpClient builds a thread-safe client, which can be
 * handed to the constructor so that a single instance serves all callers.
 */
package com.calmevia.http;

import android.util.Log;

import com.calmevia.error.ApiException;
import com.calmevia.error.ApiParseException;
import com.calmevia.error.CustomExceptionHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Parser;

public class HttpApiCatchMi implements HttpApi {

	protected static final Logger LOG =
			Logger.getLogger(HttpApiCatchMi.class.getCanonicalName());

	protected static final boolean DEBUG = false;

	private final HttpClient mHttpClient;

	/**
	 * Sent as the User-Agent value on every request from this class, both through
	 * executeHttpRequest and on each HttpURLConnection built here.
	 */
	public final String mClientVersion;

	private static final String CLIENT_VERSION_HEADER = "User-Agent";

	private static final String DEFAULT_CLIENT_VERSION = "cn.quguang";

	private static CookieStore cookieStore;

	/**
	 * Seconds, multiplied by 1000 wherever it is used, so every timeout derived from it is 40000
	 * ms.
	 */
	private static final int TIMEOUT = 40;

	/**
	 * HttpApi using apache's HttpClient.
	 * 
	 * @param httpClient the client to use for HTTP requests
	 * @param clientVersion the value for the {@value #CLIENT_VERSION_HEADER}
	 *            header
	 */
	public HttpApiCatchMi(final HttpClient httpClient, final String clientVersion) {
		mHttpClient = httpClient;
		// A null version falls back to the default, so mClientVersion is never null and setHeader
		// never receives a null value.
		if (clientVersion != null) {
			mClientVersion = clientVersion;
		} else {
			mClientVersion = DEFAULT_CLIENT_VERSION;
		}
		// These keys are the ones HttpConnectionParams writes, so on a client from
		// createHttpClient they replace its 40-second connect and read timeouts with 10 seconds.
		mHttpClient.getParams().setParameter("http.connection.timeout", 10000);
		mHttpClient.getParams().setParameter("http.socket.timeout", 10000);
	}

	/**
	 * Returns the decoded body for 200, 201 and 203. For 401 it writes the body to the log and
	 * then returns the literal "401" in place of the body, so callers must compare against that
	 * string and not expect an exception.
	 */
	public String executeHttpRequest(HttpRequestBase httpRequest, Parser parser) throws IOException,
			ParseException, ApiException {
		String content = "";
		HttpResponse response = executeHttpRequest(httpRequest);
		int status = response.getStatusLine().getStatusCode();
		switch (status) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_CREATED:
		case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
			content = getJsonStringFromGZIP(response);
			break;
		// Bad request, not found and server error all read the body first, so the thrown message
		// carries the server's text, for example "404:{...}".
		case HttpStatus.SC_BAD_REQUEST:
			content = getJsonStringFromGZIP(response);
			CustomExceptionHandler.saveToSD(
					CustomExceptionHandler.getDate() + "HTTP Code:" + status + ":" + content + "\n",
					"UCubeLog.txt");
			throw new ApiException(status + ":" + content);

		case HttpStatus.SC_UNAUTHORIZED:
			content = getJsonStringFromGZIP(response);
			CustomExceptionHandler.saveToSD(
					CustomExceptionHandler.getDate() + "HTTP Code:" + status + ":" + content + "\n",
					"UCubeLog.txt");
			content = "401";
			break;

		case HttpStatus.SC_NOT_FOUND:
			content = getJsonStringFromGZIP(response);
			CustomExceptionHandler.saveToSD(
					CustomExceptionHandler.getDate() + "HTTP Code:" + status + ":" + content + "\n",
					"UCubeLog.txt");
			throw new ApiException(status + ":" + content);
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			content = getJsonStringFromGZIP(response);
			CustomExceptionHandler.saveToSD(
					CustomExceptionHandler.getDate() + "HTTP Code:" + status + ":" + content + "\n",
					"UCubeLog.txt");
			throw new ApiException(status + ":" + content);
		// Covers every other status, including 3xx, because redirects are turned off in
		// createHttpClient. Only the status line is logged, and the body is discarded unread.
		default:
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "HTTP Code:"
					+ response.getStatusLine().toString() + "\n", "UCubeLog.txt");
			EntityUtils.consume(response.getEntity());
			throw new ApiException(response.getStatusLine().toString());
		}
		return content;
	}

	/**
	 * Streaming version of the dispatch above: on success the caller gets an open body stream and
	 * must close it to release the pooled connection.
	 */
	public InputStream executeHttpReaderRequest(HttpRequestBase httpRequest, Parser parser)
			throws IOException, ParseException, ApiException {
		InputStream istream = null;
		HttpResponse response = executeHttpRequest(httpRequest);
		int status = response.getStatusLine().getStatusCode();
		switch (status) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_CREATED:
		case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
			istream = getJsonReaderFromGZIP(response);
			break;
		// The body text becomes the exception's second argument, separate from the status line.
		case HttpStatus.SC_BAD_REQUEST:
			throw new ApiException(response.getStatusLine().toString(), EntityUtils.toString(response.getEntity()));
		// Whichever branch runs, 401 ends in the same ApiException as 404, carrying only the
		// status line.
		case HttpStatus.SC_UNAUTHORIZED:
			EntityUtils.toString(response.getEntity(), "UTF-8");
			response.getEntity().consumeContent();
			// falls through
		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			throw new ApiException(response.getStatusLine().toString());
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			response.getEntity().consumeContent();
			throw new ApiException("Foursquare is down. Try again later.");
		default:
			response.getEntity().consumeContent();
			throw new ApiException("Error connecting to Foursquare: " + status
					+ ". Try again later.");
		}
		return istream;
	}

	@Override
	public String doHttpPost(String url, NameValuePair... nameValuePairs) throws IOException,
			ApiException {
		String rs = "";
		// A null token means no query string is added, so the URL is used as given and the pairs
		// travel only as a JSON body.
		HttpPost httpPost = createHttpPost(url, null, nameValuePairs);
		HttpResponse response = executeHttpRequest(httpPost);

		int status = response.getStatusLine().getStatusCode();
		switch (status) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_CREATED:
		case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
			try {
				rs = getJsonStringFromGZIP(response);
			} catch (ParseException e) {
				throw new ApiParseException(e.getMessage());
			}
			break;

		// Unlike 404 and the default branch, 401 does not throw; the body is discarded and "401"
		// is returned as a marker.
		case HttpStatus.SC_UNAUTHORIZED:
			response.getEntity().consumeContent();
			rs = "401";
			break;
		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			throw new ApiException(response.getStatusLine().toString());
		default:
			response.getEntity().consumeContent();
			throw new ApiException(response.getStatusLine().toString());
		}
		return rs;
	}

	/**
	 * Same request as doHttpPost, but success returns the body stream unread, and 401 throws
	 * instead of returning a marker.
	 */
	public InputStream doHttpReaderPost(String url, NameValuePair... nameValuePairs)
			throws IOException, ApiException {
		InputStream istream = null;
		HttpPost httpPost = createHttpPost(url, null, nameValuePairs);

		HttpResponse response = executeHttpRequest(httpPost);

		int status = response.getStatusLine().getStatusCode();
		switch (status) {
		case HttpStatus.SC_OK:
		case HttpStatus.SC_CREATED:
		case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
			try {
				istream = getJsonReaderFromGZIP(response);
			} catch (ParseException e) {
				throw new ApiParseException(e.getMessage());
			}
			break;

		case HttpStatus.SC_UNAUTHORIZED:
			response.getEntity().consumeContent();
			// falls through
		case HttpStatus.SC_NOT_FOUND:
			response.getEntity().consumeContent();
			throw new ApiException(response.getStatusLine().toString());
		default:
			response.getEntity().consumeContent();
			throw new ApiException(response.getStatusLine().toString());
		}

		return istream;
	}

	@Override
	public InputStream doHttpPostWriteByte(String url, byte[] bt) throws IOException,
			ApiException {
		InputStream istream = null;
		// The one-argument overload is used because it sets the method to POST and leaves
		// Content-Type unset for the next line.
		HttpURLConnection conn = createHttpURLConnectionPost(new URL(url));
		conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		// The length is taken from the array, so it matches exactly the bytes written below; a
		// null array fails here before any connection is opened.
		conn.setRequestProperty("Content-Length", String.valueOf(bt.length));
		OutputStream outputStream = conn.getOutputStream();
		outputStream.write(bt);
		outputStream.flush();
		outputStream.close();

		// The body has to be written and closed before this call, because getResponseCode sends
		// the request and waits for the reply.
		int res = conn.getResponseCode();
		switch (res) {
		case HttpStatus.SC_OK:
			try {
				istream = conn.getInputStream();
			} catch (ParseException e) {
				throw new ApiParseException(e.getMessage());
			}
			break;
		// Every status takes the same path; for 400 and above HttpURLConnection.getInputStream
		// throws IOException, so those statuses reach the caller as IOException.
		default:
			istream = conn.getInputStream();
			break;
		}

		return istream;
	}

	/**
	 * Executes the HTTP request in the given {@code httpRequest}.
	 */
	@Override
	public HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws IOException {
		// The header is set at execution time, so requests built by hand still carry the client
		// version, and those built here carry it once.
		httpRequest.setHeader(CLIENT_VERSION_HEADER, mClientVersion);

		try {
			// Close expired connections before executing
			mHttpClient.getConnectionManager().closeExpiredConnections();

			// The response entity is left open; each caller has to read or consume it to return
			// the connection to the pool.
			return mHttpClient.execute(httpRequest);
		} catch (IOException e) {
			// Aborting releases the connection held by the failed request before the exception is
			// passed on.
			httpRequest.abort();
			throw e;
		}
	}

	@Override
	public HttpGet createHttpGet(String url, List<NameValuePair> nameValuePairs) {
		HttpGet method;
		if (nameValuePairs != null) {
			// Pairs are form-encoded in UTF-8, so [a=1, b="x y"] becomes url?a=1&b=x+y; a null
			// list gives the bare URL.
			String queryString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
			method = new HttpGet(url + "?" + queryString);
		} else {
			method = new HttpGet(url);
		}
		method.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
		return method;
	}

	@Override
	public HttpPost createHttpPost(String url, NameValuePair tokenValuePair,
			NameValuePair... nameValuePairs) {
		JSONObject jsonObject = new JSONObject();
		// Pairs with null values are skipped, so the JSON body carries no null keys; with
		// ("name","x") and ("age",null) the body is {"name":"x"}.
		if (nameValuePairs != null) {
			try {
				for (int i = 0; i < nameValuePairs.length; i++) {
					NameValuePair p = nameValuePairs[i];
					if (p.getValue() != null) {
						jsonObject.put(p.getName(), p.getValue());
					}
				}
			} catch (Exception ex) {
			}
		}

		HttpPost method;
		// The token goes only into the query string, never into the body, so with token
		// ("token","abc") the request is url?token=abc.
		if (tokenValuePair != null) {
			List<NameValuePair> pValuePairs = new ArrayList<NameValuePair>();
			pValuePairs.add(tokenValuePair);
			String queryString = URLEncodedUtils.format(pValuePairs, "UTF-8");
			method = new HttpPost(url + "?" + queryString);
		} else {
			method = new HttpPost(url);
		}
		method.setHeader("Content-Type", "application/json");
		try {
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF8");
			method.setEntity(stringEntity);
			return method;
		} catch (UnsupportedCharsetException e) {
			throw new IllegalArgumentException("Unable to encode http parameters.");
		}
	}

	@Override
	public HttpPost createHttpPost(String url, NameValuePair tokenValuePair, JSONObject jsonObject) {
		HttpPost method;
		List<NameValuePair> pValuePairs = new ArrayList<NameValuePair>();
		// The token is required: it is added to the query string and also written into the
		// caller's JSON object, replacing any key there with the same name.
		pValuePairs.add(tokenValuePair);
		try {
			jsonObject.put(tokenValuePair.getName(), tokenValuePair.getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String queryString = URLEncodedUtils.format(pValuePairs, "UTF-8");
		method = new HttpPost(url + "?" + queryString);
		method.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
		method.setHeader("Content-Type", "application/json");
		try {
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF8");
			method.setEntity(stringEntity);
			return method;
		} catch (UnsupportedCharsetException e) {
			throw new IllegalArgumentException("Unable to encode http parameters.");
		}
	}

	@Override
	public HttpURLConnection createHttpURLConnectionPost(URL url, String boundary)
			throws IOException {

		// No request method is set; setDoOutput(true) makes HttpURLConnection send a POST once the
		// caller opens the output stream.
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		// Only the connect timeout is set, so reads wait for as long as the connection's default
		// read timeout allows.
		con.setConnectTimeout(TIMEOUT * 1000);
		con.setRequestProperty(CLIENT_VERSION_HEADER, mClientVersion);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Charset", "UTF-8");
		// The caller must separate the parts of the body with the same boundary string passed
		// here.
		con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
		con.setRequestProperty("Authorization", "");
		
		return con;
	}

	public HttpURLConnection createHttpURLConnectionPost(URL url) throws IOException {

		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setConnectTimeout(TIMEOUT * 1000);
		con.setRequestMethod("POST");
		con.setRequestProperty(CLIENT_VERSION_HEADER, mClientVersion);
		con.setRequestProperty("Connection", "Keep-Alive");

		return con;
	}

	/**
	 * Returns the pairs whose values are not null, in their original order; a null array throws
	 * NullPointerException at the length check.
	 */
	private List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
		List<NameValuePair> pValuePairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValuePairs.length; i++) {
			NameValuePair p = nameValuePairs[i];
			if (p.getValue() != null) {
				pValuePairs.add(p);
			}
		}
		return pValuePairs;
	}

	/**
	 * Create a thread-safe http client
	 */
	public static final DefaultHttpClient createHttpClient() {

		// Sets up the http part of the service.
		final SchemeRegistry supportedSchemes = new SchemeRegistry();

		// Register the "http" and "https" protocol schemes.
		final SocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));
		supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		final HttpParams httpParams = createHttpParams();

		// Don't handle redirects -- return them to the caller.
		HttpClientParams.setRedirecting(httpParams, false);

		// The thread-safe manager pools connections, so one client built here can run requests
		// from several threads at once.
		final ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams,
				supportedSchemes);

		return new DefaultHttpClient(ccm, httpParams);
	}

	private static final HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();

		// Turn off stale checking.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);

		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);

		// Each socket gets an 8192-byte buffer.
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		return params;
	}

	@Override
	public String doHttpRequest(HttpRequestBase httpRequest, Parser parser) throws ApiException,
			ApiParseException, IOException {
		// The parser argument is passed along; the result comes from the status dispatch,
		// including its "401" marker.
		return executeHttpRequest(httpRequest, parser);
	}

	@Override
	public InputStream doHttpReaderRequest(HttpRequestBase httpRequest, Parser parser)
			throws ApiException, ApiParseException, IOException {
		return executeHttpReaderRequest(httpRequest, parser);
	}

	@Override
	public String doHttpDelete(String url, NameValuePair... nameValuePairs)
			throws ApiException, ApiParseException, IOException {
		return null;
	}

	@Override
	public HttpDelete createHttpDelete(String url, List<NameValuePair> nameValuePairs) {
		// Always appends "?", so an empty list gives a URL ending in a bare "?".
		String queryString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
		HttpDelete method = new HttpDelete(url + "?" + queryString);
		method.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
		return method;
	}

	@Override
	public HttpPut createHttpPut(String url, List<NameValuePair> nameValuePairs) {
		// Builds the URL the same way as createHttpDelete; the request carries no body.
		String queryString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
		HttpPut method = new HttpPut(url + "?" + queryString);
		method.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
		return method;
	}

	/**
	 * Gzip is detected from the first two body bytes, not from Content-Encoding, so compressed
	 * bodies are unwrapped even without that header. Failures are logged and thrown.
	 */
	private InputStream getJsonReaderFromGZIP(HttpResponse response) throws IOException {
		InputStream bodyStream = null;

		try {
			bodyStream = response.getEntity().getContent();
			BufferedInputStream inBuff = new BufferedInputStream(bodyStream);
			// Marking before the two-byte peek lets reset rewind, so GZIPInputStream still sees
			// the full header it needs.
			inBuff.mark(2);
			byte[] head = new byte[2];
			// An empty body returns -1 and goes down the plain-stream branch unchanged.
			int result = inBuff.read(head);
			inBuff.reset();
			int headerData = getShort(head);

			// 0x1f8b is the GZIP magic number
			if ((result != -1) && (headerData == 0x1f8b)) {
				// The decompressing stream wraps the buffered stream, so the two peeked bytes are
				// read again as part of the gzip header.
				bodyStream = new GZIPInputStream(inBuff);
			} else {
				bodyStream = inBuff;
			}
		} catch (Exception e) {
			Log.e("HttpTask", e.toString(), e);
			EntityUtils.consumeQuietly(response.getEntity());
			throw e;
		}
		return bodyStream;
	}

	/**
	 * A null response gives "". Any failure while reading is logged and thrown, not partial
	 * text. The body is always decoded as UTF-8.
	 */
	public static String getJsonStringFromGZIP(HttpResponse response) throws IOException {
		InputStream bodyStream = null;
		String jsonString = null;
		// A response with no entity is not covered by this check and fails when the content is
		// read.
		if (response == null) {
			jsonString = "";
		} else {
			try {
				bodyStream = response.getEntity().getContent();
				BufferedInputStream inBuff = new BufferedInputStream(bodyStream);
				inBuff.mark(2);
				byte[] head = new byte[2];
				// A single-byte body leaves head[1] at zero, which cannot match the magic number,
				// so it is read as plain text.
				int result = inBuff.read(head);
				inBuff.reset();
				int headerData = getShort(head);
				if ((result != -1) && (headerData == 0x1f8b)) {
					bodyStream = new GZIPInputStream(inBuff);
				} else {
					bodyStream = inBuff;
				}
				InputStreamReader isr = new InputStreamReader(bodyStream, "utf-8");
				char[] tmp = new char[100];
				StringBuffer sb = new StringBuffer();
				// The reader is drained 100 chars at a time until read reports end of stream (-1).
				while (true) {
					int l = isr.read(tmp);
					if (l <= 0) {
						break;
					}
					sb.append(tmp, 0, l);
				}
				jsonString = sb.toString();
				// Closing the reader also closes the underlying streams. On a failure the entity is
				// consumed below instead.
				inBuff.close();
				isr.close();
			} catch (Exception e) {
				Log.e("HttpTask", e.toString(), e);
				EntityUtils.consumeQuietly(response.getEntity());
				throw e;
			}
		}
		return jsonString;
	}

	/**
	 * Joins two bytes big-endian: {0x1f, 0x8b} gives 0x1f00 | 0x8b = 0x1f8b. The mask stops the
	 * second byte from sign-extending, while a negative first byte gives a negative result that
	 * never equals the magic number.
	 */
	private static int getShort(byte[] data) {
		return (data[0] << 8) | (data[1] & 0xff);
	}

	/**
	 * Unlike getJsonStringFromGZIP, this trusts the Content-Encoding header rather than the magic
	 * bytes, and any failure returns "" after printing the stack trace instead of throwing.
	 */
	public static String read(HttpResponse response) {
		String result = "";
		HttpEntity entity = response.getEntity();

		InputStream inputStream;
		try {
			inputStream = entity.getContent();
			// 然后把输入流转换成字符串
			// GZIP解压

			ByteArrayOutputStream content = new ByteArrayOutputStream();
			// Read response into a buffered stream
			Header header = response.getFirstHeader("Content-Encoding");
			// The match is case-insensitive and on a substring, so "x-gzip" also triggers
			// decompression.
			if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
				inputStream = new GZIPInputStream(inputStream);
			}
			byte[] sBuffer = new byte[512];
			int readBytes = 0;
			while ((readBytes = inputStream.read(sBuffer)) != -1) {
				content.write(sBuffer, 0, readBytes);
			}
			// Return result from buffered stream
			result = new String(content.toByteArray());
			return result;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public HttpPost createHttpPost(String url, JSONObject jsonObject) {
		HttpPost method;
		// No query string is added here; the whole object becomes the UTF-8 JSON body, and a null
		// object throws when it is converted to a string.
		method = new HttpPost(url);
		method.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
		method.setHeader("Content-Type", "application/json");
		try {
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF8");
			method.setEntity(stringEntity);
			return method;
		} catch (UnsupportedCharsetException e) {
			throw new IllegalArgumentException("Unable to encode http parameters.");
		}
	}

}
