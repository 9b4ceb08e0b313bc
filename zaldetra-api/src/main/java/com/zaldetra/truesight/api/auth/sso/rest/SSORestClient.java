/*
 * Sends HTTP requests to the SSO server through a lazily created singleton. On the first
 * getInstance call the base URL is read once through SsoServerUtility, and every request appends
 * its relative path to that base. Each request builds a fresh HttpClient from createHttpClient,
 * reads the whole response and closes the client in a finally block. The GET and JSON POST calls
 * parse the body as one JSON object. webServiceGetCallAttrib reads the body as a sequence of
 * identity objects through StreamingIterator, and executePostRequestNonJson sends form fields and
 * returns the raw text.
 */
package com.zaldetra.truesight.api.auth.sso.rest;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.truesight.api.auth.sso.SsoServerParametersKeys;
import com.zaldetra.truesight.api.auth.sso.SsoServerUtility;
import com.zaldetra.truesight.api.auth.sso.rest.model.SSOAtributes;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SSORestClient {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed client,
     * so concurrent first callers create only one instance.
     */
    private static volatile SSORestClient instance;
    private static final Log mLogger = LogManager.getInstance().getLogger("UserAccount");
    /**
     * Set once in the constructor and never refreshed, so property changes made after the first
     * getInstance are not seen. An empty value leaves each request URL as the bare relative path.
     */
    private String baseSSOUrl;

    private SSORestClient() {
        initialize();
    }

    public static SSORestClient getInstance() {
        if (instance == null) {
            synchronized (SSORestClient.class) {
                if (instance == null) {
                    instance = new SSORestClient();
                }
            }
        }
        return instance;
    }

    private void initialize() {
        final EnumMap<SsoServerParametersKeys, String> serverArgs = SsoServerUtility.fetchAndConstructSsoServerParametersFromProperties();
        baseSSOUrl = serverArgs.get(SsoServerParametersKeys.SSO_SERVER_URL);
    }

    public Optional<JSONObject> webServiceGetCall(String wsURL, final Map<String, Object> params) throws ClientProtocolException,
            IOException, JSONException, AtriumSSOException {
        if (wsURL != null) {
            // Plain concatenation: a base ending in /atriumsso and a path of /x give
            // .../atriumsso/x, so wsURL must carry its own leading slash.
            wsURL = this.baseSSOUrl + wsURL;
            HttpClient client = null;
            final CloseableHttpClient httpClient;
            try {
                httpClient = this.createHttpClient();
            } catch (final Exception e) {
                mLogger.error("Error in getting client " + e.getMessage(), e);
                // Here a client creation failure becomes an AtriumSSOException carrying this code,
                // whereas webServiceGetCallAttrib and executePostRequest only log it.
                throw new AtriumSSOException("BMCSSG1350E");
            }

            final HttpGet get = new HttpGet(wsURL);

            try {
                final HttpResponse response = httpClient.execute(get);

                // Lines are joined without separators. The whole body must form a single JSON
                // object, or JSONException is thrown.
                final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String line = "";
                final StringBuffer responseBuffer = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    responseBuffer.append(line);
                }
                final JSONObject jsonResp = new JSONObject(responseBuffer.toString());
                return Optional.of(jsonResp);
            } finally {
                httpClient.close();
            }
        }
        return Optional.empty();
    }

    /**
     * Returns an empty list for a null wsURL. Otherwise it returns one SSOAtributes per JSON
     * object in the body, in order. JSON errors surface as RuntimeException from
     * StreamingIterator, not as the declared JSONException.
     */
    public List<SSOAtributes> webServiceGetCallAttrib(String wsURL, final Map<String, Object> params) throws ClientProtocolException,
            IOException, JSONException {
        final List<SSOAtributes> attributes = new ArrayList<>();
        if (wsURL != null) {
            wsURL = this.baseSSOUrl + wsURL;
            CloseableHttpClient client = null;

            try {
                client = this.createHttpClient();
            } catch (final Exception e) {
                mLogger.error("Error in getting client " + e.getMessage(), e);
            }

            final HttpGet get = new HttpGet(wsURL);
            try {
                final HttpResponse response = client.execute(get);
                final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                if (rd != null) {
                    // The response is a stream of identity objects, each read one at a time
                    final StreamingIterator itr = new StreamingIterator(rd);

                    while (itr.hasNext()) {
                        final SSOAtributes attrib = itr.next();
                        attributes.add(attrib);
                    }
                }
            } finally {
                if (client != null) {
                    client.close();
                }
            }
        }
        return attributes;

    }

    /**
     * Reads consecutive JSON values from one reader without loading the whole body first. next
     * relies on hasNext having returned true and consumes exactly one value.
     */
    private class StreamingIterator implements Iterator<SSOAtributes> {
        private final JSONTokener tokener;

        public StreamingIterator(final Reader paramReader) {
            this.tokener = new JSONTokener(paramReader);
        }

        @Override
        public boolean hasNext() {
            try {
                return this.tokener.more();
            } catch (final JSONException e) {
                // Iterator methods cannot throw checked exceptions, so JSON read errors are
                // wrapped in an unchecked one.
                throw new RuntimeException("Failed to read identity stream: " + e, e);
            }
        }

        @Override
        public SSOAtributes next() {
            try {
                // Each value must be an object with an attributes array whose entries carry string
                // name and value keys. An entry {"name":"a","value":"1"} becomes a map with
                // exactly the keys name and value. A value that is not an object fails the cast.
                final JSONObject identity = (JSONObject) this.tokener.nextValue();

                final JSONArray returnedAttrs = identity.getJSONArray("attributes");
                final SSOAtributes attributes = new SSOAtributes();
                attributes.setAttributes(new ArrayList<Map<String, String>>());
                for (int i = 0; i < returnedAttrs.length(); i++) {
                    final JSONObject attr = returnedAttrs.getJSONObject(i);
                    final Map<String, String> attrib = new HashMap<>();
                    attrib.put("name", attr.getString("name"));
                    attrib.put("value", attr.getString("value"));
                    attributes.getAttributes().add(attrib);
                }

                return attributes;
            } catch (final JSONException e) {
                // Unlike in hasNext, the cause is not attached; only its text goes into the
                // message.
                throw new RuntimeException("Failed to get identity: " + e);
            }
        }
    }

    public Optional<JSONObject> executePostRequest(final String wsURL, final JSONObject jsonObj) throws ClientProtocolException, IOException,
            JSONException {
        // A null path or null body returns an empty Optional without sending anything.
        if (wsURL != null && jsonObj != null) {
            final String wsURLFinal = this.baseSSOUrl + wsURL;
            CloseableHttpClient client = null;

            try {
                client = this.createHttpClient();
            } catch (final Exception e) {
                mLogger.error("error in executing post request " + e.getMessage(), e);
            }

            final HttpPost post = new HttpPost(wsURLFinal);
            // The serialised JSON is sent as UTF-8 with an application/json content type, and the
            // response is parsed the same way as in webServiceGetCall.
            final StringEntity input = new StringEntity(jsonObj.toString(), "UTF-8");

            input.setContentType("application/json");
            post.setEntity(input);

            try {
                final HttpResponse response = client.execute(post);
                final BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

                String line = "";
                final StringBuffer responseBuffer = new StringBuffer();
                while ((line = rd.readLine()) != null) {
                    responseBuffer.append(line);
                }

                final JSONObject jsonResp = new JSONObject(responseBuffer.toString());

                return Optional.of(jsonResp);
            } finally {
                if (client != null) {
                    client.close();
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Each map entry becomes a form field whose value is the string form of the object, so a null
     * value is sent as the text null. The fields are URL-encoded as UTF-8. Any exception,
     * including one from a null params map or a null wsURL, is logged and rethrown as
     * AtriumSSOException with the shared code.
     */
    public String executePostRequestNonJson(String wsURL, final Map<String, Object> params) throws AtriumSSOException {
        String result = "";

        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;
        if (wsURL != null) {
            wsURL = this.baseSSOUrl + wsURL;
        }
        try {
            final HttpPost httpPost = new HttpPost(wsURL);
            final List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            for (final Map.Entry<String, Object> param : params.entrySet()) {
                nvps.add(new BasicNameValuePair(param.getKey(), "" + param.getValue()));
            }

            httpPost.setEntity(new UrlEncodedFormEntity(nvps, Charset.forName("UTF-8")));

            client = this.createHttpClient();
            response = client.execute(httpPost);

            final HttpEntity entity = response.getEntity();
            final StringBuilder sb = new StringBuilder();
            // Unlike the other calls, this body is decoded with the platform default charset, and
            // its line breaks are dropped.
            final BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()), 65728);

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            final String responseText = sb.toString();

            result = responseText;

        } catch (final Exception e) {
            mLogger.error(e.getMessage(), e);
            throw new AtriumSSOException("BMCSSG1350E");
        } finally {
            // Response and client are closed in separate try blocks, so a failure closing one
            // still lets the other close; close errors are only logged.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (final IOException e) {
                mLogger.error(e.getMessage(), e);
            }
            try {
                if (client != null) {
                    client.close();
                }
            } catch (final IOException e) {
                mLogger.error(e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * Builds a new client on each call. Its trust material keeps the default trust store and also
     * accepts self-signed certificate chains. Creation errors reach the caller as a plain
     * Exception.
     */
    private CloseableHttpClient createHttpClient() throws Exception {

        final SSLContextBuilder builder = new SSLContextBuilder();
        builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
        final SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(builder.build());

        final CloseableHttpClient httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

        return httpclient;
    }
}
