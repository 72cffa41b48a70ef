/*
 * Talks to the RenreRo API over HTTPS: it requests auth tokens and fetches an interactive index
 * for a tag, sending every request through a DefaultHttpExecutor. The token lives in the static
 * TokenFetchTask.accessToken, which this class shares with that task. When the executor reports a
 * 401 as the string "401", the client posts to the auth_tokens endpoint, stores the parsed token
 * there and resends. GET requests are retried once, with the refreshed token substituted for the
 * auth_token parameter.
 */
package com.renrero.lib;

import com.renrero.lib.support.PropertyLoader;
import com.renrero.lib.errors.LibException;
import com.renrero.lib.errors.LibStateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class RenreRoClient{
	/**
	 * These fields are static, so each constructor call rewrites them for every instance from the
	 * "environment" property.
	 */
	private static String apiHost = "api.tagwave.example";
    private static String interactiveIndexUrl = "https://" + apiHost + "/v2/interactive_index";
    private static String authTokensUrl = "https://" + apiHost + "/v2/auth_tokens";

    /**
     * Default HttpClient for making HTTP requests.
     */
    private final HttpClient httpClient = RenreRoUtil.createHttpClient();

    /**
     * Abstraction for common http request functionality.
     */
    private final HttpExecutor httpExecutor;

    public RenreRoClient(String deviceId) {
    	Properties properties = PropertyLoader.getProperties();
    	apiHost = properties.getProperty("environment");
    	interactiveIndexUrl = "https://" + apiHost + "/v2/interactive_index"; 
    	authTokensUrl = "https://" + apiHost + "/v2/auth_tokens";
        // The executor shares this client's HttpClient and sends "v2.0" as its User-Agent.
        httpExecutor = new DefaultHttpExecutor(httpClient, "v2.0");
    }

    /**
     * Goes through executePost; a 401 answer from the token endpoint comes back as "401".
     */
    public final String requestAuthToken(String appKey, String uuid) throws LibStateException, LibException, IOException, JSONException{
     	JSONObject json = new JSONObject();
    	json.put("app_key", appKey);
    	json.put("platform","android");
    	json.put("uuid" , uuid);
        return executePost(authTokensUrl,json);
    }
    
    /**
     * Exceptions are printed and swallowed. The caller gets the raw token JSON, or "" when the
     * post failed, and the shared token is replaced only when a response came back. Posting to
     * authTokensUrl cannot loop, because executePost returns a "401" from that URL as is.
     */
    private String refreshAccessToken(){
    	JSONObject json = new JSONObject();
    	String accessTokenJson = "";
    	try {
			json.put("app_key", RenreRoInterface.getAppKey());
			json.put("platform","android");
			json.put("uuid" , RenreRoService.uuid);
			accessTokenJson = executePost(authTokensUrl,json);
			if(accessTokenJson != null){
				TokenFetchTask.accessToken = RenreRoUtil.parseAccessToken(accessTokenJson);
			}
		} catch (LibStateException e) {
            e.printStackTrace();
        } catch (LibException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		}
		
    	return accessTokenJson;
    }

    public final String fetchInteractiveIndex(String tagId, String appKey, String authToken) throws LibStateException, LibException, IOException, JSONException {
    	NameValuePair appKeyParam = new BasicNameValuePair("app_key",appKey);
    	NameValuePair applyCodeParam = new BasicNameValuePair("apply_code",tagId);
    	NameValuePair authTokenParam = new BasicNameValuePair("auth_token",authToken);
    	return executeGet(interactiveIndexUrl, appKeyParam, applyCodeParam, authTokenParam);
    }


    /**
     * On a "401" refreshes the shared token and rebuilds the request once. A second "401" and any
     * other result, including null, is returned as is.
     */
    private String executeGet(String url, NameValuePair ... params) throws LibStateException, LibException, IOException, JSONException {
    	// tries counts attempts. A first "401" with tries at 0 refreshes the token and loops once,
    	// and the second pass returns whatever comes back, so at most two GETs are sent.
    	for (int tries = 0; ; tries++) {
    		if(TokenFetchTask.accessToken == null){
    			refreshAccessToken();
    		}
    		List<NameValuePair> actualParams = new ArrayList<>();
    		if (params != null) {
	    		for(int i = 0; i < params.length; i++){
	    			NameValuePair param = params[i];	
	    			// A refreshed token replaces the one the request was first built with.
	    			if (param.getName().equals("auth_token")) { param = new BasicNameValuePair("auth_token", TokenFetchTask.accessToken); }
	    			// Parameters with a null value are left out of the query, for example the
	    			// auth_token when the shared token is still null after a failed refresh.
	    			if (param.getValue() != null) { actualParams.add(param); }
	    		}
    		}
    		HttpGet httpGet = this.httpExecutor.createGet(url, actualParams);
	    	String result = this.httpExecutor.execute(httpGet, null);
	    	if(result != null &&  (result.equals("401")) && tries == 0){
	    		refreshAccessToken();
	    	}else{
	    		return result;
	    	}
    	}
    }

    /**
     * For any other URL, each "401" triggers a refresh and the same JSON body is posted again.
     */
    private String executePost(String url, JSONObject parameters)throws LibStateException, LibException, IOException, JSONException{
    	while (true) {
	    	HttpPost httpPost = this.httpExecutor.createPost(url, parameters);
	        String result = this.httpExecutor.execute(httpPost, null);
	    	// A 401 from the token endpoint itself is final: refreshing would post to it again.
	    	if(result != null && result.equals("401") && !url.equals(authTokensUrl)){
	    		refreshAccessToken();
	    	}else{
	    		return result;
	    	}
    	}
    }

}
