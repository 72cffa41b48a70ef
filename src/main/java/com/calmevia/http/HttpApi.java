package com.calmevia.http;

import com.calmevia.error.ApiException;
import com.calmevia.error.ApiParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;
import org.xml.sax.Parser;

/**
 * Builds and runs HTTP requests. The create methods only build a request; the do methods also
 * execute it and turn the status code into a result or an exception.
 */
public interface HttpApi {


	/**
	 * Create the GET request.
	 *
	 * @param url the server url to get
	 * @param nameValuePairs any additional key-value pairs for the get request
	 */
	public HttpGet createHttpGet(String url, List<NameValuePair> nameValuePairs);

	/**
	 * Create a HTTP DELETE request
	 */
	public HttpDelete createHttpDelete(String url,
			List<NameValuePair> nameValuePairs);

	/**
	 * Create a HTTP PUT request
	 */
	public HttpPut createHttpPut(String url, List<NameValuePair> nameValuePairs);

	/**
	 * When tokenValuePair is non-null it goes in the query string; the remaining pairs form the
	 * request body.
	 */
	public HttpPost createHttpPost(String url, NameValuePair tokenValuePair,
			NameValuePair... nameValuePairs);

	public HttpPost createHttpPost(String url, JSONObject jsonObject);

	/**
	 * The token goes both in the query string and into the given JSON body.
	 */
	public HttpPost createHttpPost(String url, NameValuePair tokenValuePair,
			JSONObject json);

	/**
	 * The boundary becomes part of the multipart Content-Type header, so the body written later
	 * must use the same boundary.
	 */
	public HttpURLConnection createHttpURLConnectionPost(URL url, String boundary)
			throws IOException;

	/**
	 * Executes the http request and returns the response body.
	 * 
	 * @param httpRequest
	 * @param parser
	 * @return the response body.
	 * @throws ApiException
	 * @throws ApiParseException
	 * @throws IOException
	 */
	public String doHttpRequest(HttpRequestBase httpRequest, Parser parser)
			throws ApiException, ApiParseException, IOException;

	public String doHttpDelete(String url, NameValuePair... nameValuePairs)
			throws ApiException, ApiParseException, IOException;

	/**
	 * Executes the http request
	 * 
	 * @param httpRequest
	 * @return the http response.
	 * @throws IOException
	 */
	public HttpResponse executeHttpRequest(HttpRequestBase httpRequest)
			throws IOException;

	/**
	 * Executes the http request.
	 * 
	 * @param httpRequest the request to execute
	 * @param parser
	 * @return a stream over the response body
	 * @throws ApiException
	 * @throws ApiParseException
	 * @throws IOException
	 */
	public InputStream doHttpReaderRequest(HttpRequestBase httpRequest,
			Parser parser) throws ApiException, ApiParseException,
			IOException;

	/**
	 * Sends the raw bytes as the request body and returns a stream over the reply, which the
	 * caller must close.
	 */
	public InputStream doHttpPostWriteByte(String url, byte[] bytes)
			throws IOException, ApiException;

	/**
	 * Returns the response body, or the literal "401" on 401 instead of throwing.
	 */
	public String doHttpPost(String url, NameValuePair... nameValuePairs)
			throws ApiException, ApiParseException, IOException;

}
