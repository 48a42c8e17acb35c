/*
 * Callback receiving an HTTP status code and response body for parsing.
 */
package com.mimeno.blogs;

public interface OAuthInterface {
	public void paserSuggest(final int status,final String s);
}
