package com.zaldetra.truesight.platform.etl.component.management.utils;

import com.zaldetra.truesight.api.auth.sso.rest.SSOACLRestFacade;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON web-service calls to the servers this one manages (and to itself, from the shell). Over
 * HTTPS, a server's certificate must be one that the JRE trusts (the javax.net.ssl.trustStore, where
 * set) and must name its host. A call made with an SSO token carries this server's SSO token in the
 * {@value #AUTH_TOKEN_HEADER} header.
 */
public final class HttpClient {

	public static final String AUTH_TOKEN_HEADER = "authToken";

	private static CloseableHttpClient client;

	private HttpClient() {
	}

	/**
	 * The shared client, which trusts the JRE's trusted certificates and checks the host name. A
	 * response's connection goes back to its pool once the body is read.
	 */
	public static synchronized CloseableHttpClient getClient()
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		if (client == null) {
			client = HttpClients.custom().build();
		}
		return client;
	}

	public static HttpResponse postWebServiceCall(String url, JSONObject data)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		return postWebServiceCall(url, data, false);
	}

	public static HttpResponse postWebServiceCall(String url, JSONObject data, boolean withSSOToken)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(data.toString(), ContentType.APPLICATION_JSON));
		return execute(post, withSSOToken);
	}

	public static HttpResponse getWebServiceCall(String url)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		return getWebServiceCall(url, false);
	}

	public static HttpResponse getWebServiceCall(String url, boolean withSSOToken)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		return execute(new HttpGet(url), withSSOToken);
	}

	public static HttpResponse deleteWebServiceCall(String url, boolean withSSOToken)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		return execute(new HttpDelete(url), withSSOToken);
	}

	/**
	 * The body as a JSON object, or null when there is no body or it is not a JSON object.
	 */
	public static @Nullable JSONObject getResponseAsJSON(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		try {
			return new JSONObject(EntityUtils.toString(entity, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			return null;
		}
	}

	private static HttpResponse execute(HttpUriRequest request, boolean withSSOToken)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
		if (withSSOToken) {
			request.setHeader(AUTH_TOKEN_HEADER, SSOACLRestFacade.getSAT());
		}
		return getClient().execute(request);
	}
}
