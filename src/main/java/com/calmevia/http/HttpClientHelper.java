/*
 * Creates one HttpClient lazily with HttpApiCatchMi.createHttpClient on the first call and returns
 * that same instance afterwards; the method is synchronized so that two first callers cannot each
 * create one.
 */
package com.calmevia.http;

import org.apache.http.client.HttpClient;

/**
 * One shared thread-safe client for plain requests made outside HttpApiCatchMiV.
 */
public class HttpClientHelper {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = HttpApiCatchMi.createHttpClient();
		}
		return httpClient;
	}
}
