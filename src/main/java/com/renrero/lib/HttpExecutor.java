package com.renrero.lib;

import com.renrero.lib.errors.LibException;
import com.renrero.lib.errors.LibStateException;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;
import org.xml.sax.Parser;

/**
 * RenreRoClient builds and sends all its requests through this interface, using
 * DefaultHttpExecutor. Status handling, including 401 returned as the string "401" rather than
 * thrown, belongs to the implementation.
 */
public interface HttpExecutor {
    /**
     * Executes a request and returns the response body.
     *
     * @param request  http request.
     * @param parser may be null.
     * @throws LibException generic RenreRo API error.
     * @throws java.io.IOException             IO error.
     */
    String execute(HttpRequestBase request, Parser parser)
            throws LibException, LibStateException, IOException;

    /**
     * Creates a POST with a JSON body.
     *
     * @param url  URL.
     * @param body JSON body.
     */
    HttpPost createPost(String url, JSONObject body);

    /**
     * Creates a HttpGet request
     *
     * @param url    URL
     * @param params GET params
     */
    HttpGet createGet(String url, List<NameValuePair> params);

}
