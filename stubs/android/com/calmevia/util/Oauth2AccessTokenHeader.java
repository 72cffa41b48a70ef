/*
 * Stand-in for the Sina Weibo SDK's OAuth2 authorization header helper (no Weibo here): with it set,
 * Utility.openUrl authenticates a request by the access token it is given.
 */
package com.calmevia.util;

public class Oauth2AccessTokenHeader {
}
