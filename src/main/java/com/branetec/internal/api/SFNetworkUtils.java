/*
 * Sends HTTP requests over HttpURLConnection to a session's REST and upload endpoints and to OAuth
 * token URLs, and turns the answers into JSON or typed exceptions. Public entry points build a
 * URL, either from a session endpoint plus a suffix or as given, and pick an IRequestSetup that
 * writes headers and body. They run it through performRequestWithBackoff, which retries only
 * IOExceptions, with doubling sleeps between attempts. Session calls go through
 * performRequestWithBackoffAutoRefresh, which refreshes the session token once on an OAuth error
 * asking for it and reissues the request. Failed statuses are mapped to exceptions by
 * asErrorException, which inspects the JSON error body and then the status code.
 */
package com.branetec.internal.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.event.SFProgressManager;
import com.branetec.internal.exception.SFInvalidLoginCredentialException;
import com.branetec.internal.exception.SFNetworkUnavailableException;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.internal.exception.SFServerErrorResponseException;
import com.branetec.internal.exception.SFServerInvalidResponseException;
import com.branetec.internal.exception.SFServerNetworkException;
import com.branetec.internal.exception.SFServerOAuthException;
import com.branetec.internal.exception.SFServerRedirectResponseException;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.internal.network.SFNetworkManager;
import com.branetec.util.SFLogger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public class SFNetworkUtils {

	private static final SFLogger sLogger = SFLogger.getInstance(SFNetworkUtils.class.getName());

	/**
	 * Attempt limit for multipart uploads; with the doubling backoff from 10000 ms, five attempts
	 * sleep 10, 20, 40 and 80 seconds in between, 150 s in all.
	 */
	private static final int UPLOAD_RETRY_COUNT = 5;

	/**
	 * Attempt limit for other requests: three attempts, with sleeps of 10 s and then 20 s between
	 * them.
	 */
	private static final int RETRY_COUNT = 3;

	/**
	 * Read and connect timeouts in milliseconds, set on each new connection by
	 * setConnectionTimeout; a read timeout surfaces as SocketTimeoutException and counts as one
	 * failed attempt.
	 */
	private static final int READ_TIMEOUT_MSEC = 30000;

	private static final int CONNECT_TIMEOUT_MSEC = 15000;

	private static final String CONTENT_TYPE = "Content-Type";

	private static final String AUTHORIZATION_HEADER = "Authorization";

	/**
	 * Prefix of the Authorization header value; the trailing space separates it from the access
	 * token appended in prepareConnectionCommonProperties.
	 */
	private static final String AUTHORIZATION_OAUTH = "OAuth ";

	private static final String JSON_TYPE = "application/json";

	/**
	 * Used both in the Content-type header and to open and close the single part written by
	 * UploadRequestSetup.
	 */
	private static final String BOUNDARY = "PART_AeNohk3x";

	private static final String CRNL = "\r\n";

	private static final String TWO_DASH = "--";

	/**
	 * Wait after the first failed attempt; doubled after each sleep.
	 */
	private static final long INIT_BACKOFF_MSEC = 10000;

	/**
	 * True for transport-level problems rather than server rejections: unavailable network, server
	 * network errors, refused connections, redirect responses and SSL failures.
	 */
	public static final boolean isRecoverableNetworkException(Throwable ex) {
		return ex instanceof SFNetworkUnavailableException
		    || ex instanceof SFServerNetworkException || ex instanceof ConnectException
		    || ex instanceof SFServerRedirectResponseException || ex instanceof SSLException;
	}

	/**
	 * Narrower than isRecoverableNetworkException: it leaves out SFServerNetworkException and
	 * SSLException.
	 */
	public static final boolean isClientConnectionError(Throwable ex) {
	    return ex instanceof SFNetworkUnavailableException
	        || ex instanceof ConnectException
	        || ex instanceof SFServerRedirectResponseException;
	}

	/**
	 * Uses the session only for its Authorization header against an absolute URL, with no token
	 * refresh; returns null instead of throwing when the status is 300 or above. IOExceptions that
	 * outlast the retries still escape as SFServerNetworkException.
	 */
	public static final String getResourceAsString(SFCSession session, URL target) {
		Response res = performRequestWithBackoff(target, RETRY_COUNT, new StringRequestSetup(
		    session, HttpRequestMethod.GET, null, null));
		return res.isSuccess() ? res.getResponseString() : null;
	}

	/**
	 * The target is joined to the session's API endpoint by plain concatenation; error statuses
	 * become exceptions, and a body that is not a JSON object becomes
	 * SFServerInvalidResponseException.
	 */
	public static final JSONObject getResourceAsJSON(SFCSession session, String target) {
		Response resp = performRequestWithBackoffAutoRefresh(session, createRestEndpoint(session,
		    target), RETRY_COUNT, new StringRequestSetup(session, HttpRequestMethod.GET, null, null));

		return asJSONObject(resp.getResponseString());
	}

	/**
	 * Unauthenticated GET of an absolute URL; despite the name it returns the raw body string, or
	 * null for a status of 300 or above.
	 */
	public static final String getResourceAsJSON(URL url) {
		Response res = performRequestWithBackoff(url, RETRY_COUNT,
		    new StringRequestSetup(HttpRequestMethod.GET, null, null));
		return res.isSuccess() ? res.getResponseString() : null;
	}

	/**
	 * Serializes post with JSONObject.toString and sends it as an application/json body to the
	 * REST endpoint plus target.
	 */
	public static final JSONObject postResourceAsJSON(SFCSession session, String target,
	    JSONObject post) {
		Response resp = performRequestWithBackoffAutoRefresh(session, createRestEndpoint(session,
		    target), RETRY_COUNT, new StringRequestSetup(session, HttpRequestMethod.POST, post
		    .toString(), JSON_TYPE));
		return asJSONObject(resp.getResponseString());
	}

	public static final JSONObject postRemoteImageAsJSON(SFCSession session, String target,
	    JSONObject post) {
		// post using the upload endpoint instead of the rest endpoint
		Response resp = performRequestWithBackoffAutoRefresh(session, createUploadEndpoint(
		    session, target), RETRY_COUNT, new StringRequestSetup(session, HttpRequestMethod.POST,
		    post.toString(), JSON_TYPE));
		return asJSONObject(resp.getResponseString());
	}

	/**
	 * Same flow as postResourceAsJSON, with method PUT.
	 */
	public static final JSONObject putResourceAsJSON(SFCSession session, String target,
	    JSONObject put) {
		Response resp = performRequestWithBackoffAutoRefresh(session, createRestEndpoint(session,
		    target), RETRY_COUNT, new StringRequestSetup(session, HttpRequestMethod.PUT, put
		    .toString(), JSON_TYPE));
		return asJSONObject(resp.getResponseString());
	}

	/**
	 * Takes a full URL rather than a suffix and, despite the name, sends the body with POST, not
	 * PUT.
	 */
	public static final JSONObject putResourceAsJSONForAlipay(SFCSession session,
	    URL url, JSONObject put) {
		Response resp = performRequestWithBackoffAutoRefresh(session, url, RETRY_COUNT,
		    new StringRequestSetup(session, HttpRequestMethod.POST, put.toString(), JSON_TYPE));

		return asJSONObject(resp.getResponseString());
	}

	/**
	 * DELETE with no body, so no output stream is opened; the response body must still parse as a
	 * JSON object.
	 */
	public static final JSONObject deleteResourceAsJSON(SFCSession session,
	    String target) {
		Response resp = performRequestWithBackoffAutoRefresh(session, createRestEndpoint(session,
		    target), RETRY_COUNT, new StringRequestSetup(session, HttpRequestMethod.DELETE, null,
		    null));
		return asJSONObject(resp.getResponseString());
	}

	/**
	 * Returns only a response with status below 300; otherwise it throws the exception built by
	 * asErrorException. first limits the token refresh to one, so a second OAuth error after
	 * refreshing is thrown. The same setup object is reused, and it reads the access token inside
	 * doSetup, so the reissued request carries whatever token the session holds after
	 * refreshToken.
	 */
	private static final Response performRequestWithBackoffAutoRefresh(
	    SFCSession session, URL target, int retry_count, IRequestSetup setup) {
		boolean first = true;

		sLogger.debug("Execute request " + target + " with session " + session.getId());

		while (true) {
			Response resp = performRequestWithBackoff(target, retry_count, setup);

			if (resp.isSuccess()) {
				return resp;
			}

			RuntimeException ree = asErrorException(resp);
			// Only the first failure may trigger a refresh, and only an SFServerOAuthException
			// whose isRefreshRequired is true; every other error, a redirect included, is thrown
			// to the caller.
			if (first && ree instanceof SFServerOAuthException) {
				SFServerOAuthException oae = (SFServerOAuthException) ree;

				if (oae.isRefreshRequired()) {
					// try to refresh the token
					first = false;
					sLogger.debug("Token expired, refreshing...");
					session.refreshToken();
					sLogger.debug("Reissue request after getting new token...");
					continue;
				}
			}

			throw ree;
		}
	}

	/**
	 * Source of connections for the retry loop; performRequestWithBackoff supplies one that opens
	 * the URL directly.
	 */
	interface ConnectionFactory {
		HttpURLConnection createConnection(URL url) throws IOException;
	}

	/**
	 * Retries only on IOException from connecting, setup or reading; any HTTP status, 4xx and 5xx
	 * included, returns a Response at once. Each attempt gets a fresh connection and doSetup
	 * writes the whole body again. Runtime exceptions from setup or parsing are not caught and end
	 * the loop immediately.
	 */
	final static Response performRequestWithBackoffInternalUse(URL target,
			int retry_count, IRequestSetup setup, ConnectionFactory cc) {

		long backoffMsec = INIT_BACKOFF_MSEC;

		int curRetry = 0;

		while (true) {
			HttpURLConnection con = null;
			try {
				con = cc.createConnection(target);
				setup.doSetup(con);

				sLogger.debug(con.getRequestMethod() + " request URL:  "
						+ con.getURL());

				return handleServerResponse(con);

			} catch (IOException ex) {

				// curRetry counts failed attempts; with retry_count 3 the third failure throws, so
				// at most three attempts are made.
				curRetry++;
				// Network availability for uploads is checked only after a failure, so the first
				// attempt runs regardless of it.
				if (((setup instanceof UploadRequestSetup) && (!SFNetworkManager
						.isNetworkAvailableForUpload(setup.getContext())))) {

					// for upload, give up right away when the network is not
					// available for uploading
					throw new SFServerNetworkException(ex);
				}
				if (curRetry >= retry_count) {
					sLogger.debug("Retry has reached its limit " + retry_count
							+ " times");
					// The last IOException becomes the cause, so callers see a runtime
					// SFServerNetworkException rather than a checked exception.
					throw new SFServerNetworkException(ex);
				}
			} finally {
				// Runs on success too, but only after handleServerResponse has read the whole body
				// into a string, so the returned Response does not depend on the open connection.
				if (con != null) {
					try {
						con.disconnect();
					} catch (Throwable ex) {
						// ignore
					}
				}
			}

			try {
				sLogger.debug("Timeout -- sleep for " + backoffMsec
						+ "ms");
				// Sleeps happen only between attempts, never after the last one, because the limit
				// check throws before reaching here.
				Thread.sleep(backoffMsec);
			} catch (InterruptedException e) {
				// an interrupted sleep just goes on with the next attempt
			}
			// Doubles the wait: 10000, 20000, 40000 ms and so on.
			backoffMsec <<= 1;
		}
	}

	private final static Response performRequestWithBackoff(URL target,
			int retry_count, IRequestSetup setup) {

		return performRequestWithBackoffInternalUse(target, retry_count, setup,
				new ConnectionFactory() {
					@Override
					public HttpURLConnection createConnection(URL url)
							throws IOException {
						return _createConnection(url);
					}
				});

	}

	/**
	 * Requires an http or https URL, since only those give an HttpURLConnection for the cast.
	 */
	private final static HttpURLConnection _createConnection(URL url)
			throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * Adds the header value 'OAuth ' plus the session's access token when isOauth is false, then
	 * sets timeouts. The token is read on each call, so every retry attempt sends the current one.
	 */
	private static void prepareConnectionCommonProperties(
	    URLConnection con, boolean isOauth, SFCSession session) {
		if (!isOauth) {
			con.setRequestProperty(AUTHORIZATION_HEADER, AUTHORIZATION_OAUTH
			    + session.getAccessToken());
		}
		setConnectionTimeout(con);
	}

	/**
	 * Token-endpoint requests get timeouts only, with no Authorization header.
	 */
	private static void prepareConnectionPropertiesForAuth(URLConnection con) {
		setConnectionTimeout(con);
	}

	private static void setConnectionTimeout(URLConnection con) {
		con.setConnectTimeout(CONNECT_TIMEOUT_MSEC);
		con.setReadTimeout(READ_TIMEOUT_MSEC);
	}

	/**
	 * A body that is not a JSON object fails parsing and becomes SFServerInvalidResponseException,
	 * carrying the raw text.
	 */
	private final static JSONObject asJSONObject(String v) {
		try {

			return new JSONObject(v);

		} catch (JSONException jse) {
			throw new SFServerInvalidResponseException(v, jse);
		}
	}

	/**
	 * Maps a failed response to an exception, checking JSON error shapes in a fixed order before
	 * falling back to the status code. For example, {"error_code":"INVALID_LOGIN_CREDENTIALS"}
	 * gives SFInvalidLoginCredentialException, {"errorid":1,"error":"x"} gives
	 * SFServerRestErrorException, and {"errorCode":1,"statusCode":401} gives the
	 * SFServerOAuthException that the auto-refresh loop inspects.
	 */
	private final static RuntimeException asErrorException(Response resp) {
		try {
			// The problem is we don't really know which service returned error, but
			// from the Rest call, it used multiple different way to report error. So
			// try them all.
			//
			JSONObject js = new JSONObject(resp.getResponseString());

			if (js.has("error_code") && "INVALID_LOGIN_CREDENTIALS".equals(js.opt("error_code"))) {
				return new SFInvalidLoginCredentialException(
						"Invalid Login credential", js);
			}

			// Bodies with both errorid and error are REST errors; the named error values below are
			// reported as network errors, so isRecoverableNetworkException treats them as
			// transport problems.
			if (js.has("errorid") && js.has("error")) {
				String error = js.optString("error");
				String errorDescription = js.optString("error_description");
				if ("upload_error".equals(error)
						&& errorDescription.indexOf("Connection refused") > 0) {
					return new SFServerNetworkException(error + " - "
							+ errorDescription);
				}
				if ("unknown_error".equals(error)
						&& errorDescription.indexOf("Transfer Error") > 0) {
					return new SFServerNetworkException(error + " - "
							+ errorDescription);
				}
				if ("http_service_unavailable".equals(error)) {
					throw new SFServerNetworkException(error + " - "
							+ errorDescription);
				}

				return new SFServerRestErrorException("Rest server error", js);
			}

			// Checked only after the errorid shape, so a body carrying both shapes is reported as
			// a REST error, never as an OAuth error.
			if (js.has("errorCode") && js.has("statusCode")) {
				return new SFServerOAuthException("OAuth Exception", js);
			}

			// Any other JSON body with an error field ends here, with the code and body in the
			// message.
			if (js.has("error")) {
				return new SFSDKRuntimeException(
				    ("To be classified error - code=" + resp.getResponseCode() + " response=" + resp
				        .getResponseString()));
			}
		} catch (JSONException ex) {
			//
		}

		// Reached when the body is not JSON or matches no shape; only 3xx statuses become
		// SFServerRedirectResponseException. For example, an HTML page with status 302 gives a
		// redirect exception, and with status 503 an SFServerErrorResponseException.
		if (resp.getResponseCode() < 300 || resp.getResponseCode() >= 400) {
			return new SFServerErrorResponseException(resp.getResponseCode(), resp
			    .getResponseString());
		} else {
			return new SFServerRedirectResponseException(resp.getResponseCode(), resp
			    .getResponseString());
		}
	}

	/**
	 * TODO make it able to handle non-string response
	 */
	private final static Response handleServerResponse(HttpURLConnection con)
	    throws IOException {
		// Returns every readable HTTP status as a Response and throws IOException only when no
		// status is available, which the retry loop counts as a failed attempt.
		int rcode = 0;
		try {
			rcode = con.getResponseCode();
		} catch (SocketTimeoutException ste) {
			// this is notable enough to be thrown directly
			throw ste;
		} catch (IOException ex) {
			// some http implementation will throw IOException while rcode is still
			// -1. In that case, rethrow it
			rcode = con.getResponseCode();
			if (rcode == -1) {
				// rethrow
				throw ex;
			}
		}
		sLogger.debug("Response code = " + rcode);

		// a response code of -1 is treated as a failure to connect
		if (rcode == -1) {
			// Turning -1 into an IOException makes the retry loop try again instead of returning a
			// Response with code -1.
			throw new IOException("Unable to connect to server");
		}

		// HttpURLConnection serves 4xx and 5xx bodies only through getErrorStream, so statuses of
		// 400 and up read from it and lower ones from getInputStream; 404 reads the error stream,
		// 304 the input stream.
		final Response ret = (rcode >= 400) ? new Response(rcode, asString(con
		    .getErrorStream())) : new Response(rcode, asString(con.getInputStream()));

		return ret;

	}

	/**
	 * Reads the stream to its end and decodes it as UTF-8; the stream is not closed here, and the
	 * disconnect in the retry loop releases the connection.
	 */
	private final static String asString(InputStream in) throws IOException {
		final ByteArrayOutputStream baout = new ByteArrayOutputStream();
		copy(in, baout, null);
		baout.close();
		final String ret = new String(baout.toByteArray(), "utf-8");
		// only the length is logged, the body may carry tokens
		sLogger.debug("as-string: " + ret.length() + " chars");
		return ret;
	}

	/**
	 * Copies in 4096-byte chunks and returns the byte count; the listener gets the running total,
	 * for example 4096, 8192, then 9000 for a 9000-byte source. The loop ends when read returns -1
	 * at end of stream.
	 */
	private final static long copy(InputStream inp, OutputStream out,
	    IProgressListener listener) throws IOException {
		long cum = 0;
		byte[] buf = new byte[4096];
		int nread = 0;
		while ((nread = inp.read(buf)) > 0) {
			cum += nread;
			out.write(buf, 0, nread);
			if (listener != null) {
				listener.onProgress(cum);
			}
		}
		return cum;
	}

	/**
	 * Receives the cumulative byte count after each chunk, not the chunk size.
	 */
	interface IProgressListener {
		void onProgress(long completed);
	}

	/**
	 * Joins the API endpoint and suffix by string concatenation; a malformed result throws
	 * IllegalArgumentException instead of a checked exception.
	 */
	private final static URL createRestEndpoint(SFCSession session, String suffix) {
		return createTargetURL(session.getApiEndpoint() + suffix);
	}

	private final static URL createTargetURL(String target) {
		try {
			return new URL(httpOrHttps(target));
		} catch (MalformedURLException mue) {
			throw new IllegalArgumentException(mue);
		}
	}

	/**
	 * TODO need to watch out for the after or during token expired case. Where,
	 * we are partially uploads
	 * @param target
	 * @param source
	 * @return response json object
	 */
	public final static JSONObject doMultipartUpload(final SFCSession session, final String target,
			final Uri source, final SFProgressManager.SFUploadImageState uploadState) {
		// Uploads go to the upload endpoint with up to five attempts; each attempt reopens the
		// source and streams it from the start, and a failure while the network is unavailable for
		// uploading stops retrying at once.
		final URL targetURL = createUploadEndpoint(session, target);

		// Note - this automatically retry in case of the session has been
		// invalidated
		final Response resp =
		    performRequestWithBackoffAutoRefresh(session, targetURL, UPLOAD_RETRY_COUNT,
		        new UploadRequestSetup(session, source, uploadState));

		return asJSONObject(resp.getResponseString());
	}

	// the target is used unchanged
	private final static String httpOrHttps(String target) {
		return target;
	}

	/**
	 * Same as createRestEndpoint, but based on the session's upload endpoint.
	 */
	private final static URL createUploadEndpoint(SFCSession session,
	    String suffix) {

		try {

			return new URL(httpOrHttps(session.getUploadEndpoint() + suffix));

		} catch (MalformedURLException mue) {
			throw new IllegalArgumentException(mue);
		}
	}

	/**
	 * Posts a JSON body to an absolute URL with no session and no Authorization header; ctx is not
	 * used. Any status of 300 or above becomes an exception, since there is no refresh loop here.
	 */
	public final static JSONObject doGuestOAuth(final Context ctx, final String target, JSONObject post) {
		Response resp = performRequestWithBackoff(
				createTargetURL(target),
				RETRY_COUNT,
			    new StringRequestSetup(HttpRequestMethod.POST, post.toString(),JSON_TYPE));
		if (!resp.isSuccess()) {
			throw asErrorException(resp);
		}
		return asJSONObject(resp.getResponseString());

	}

	public final static JSONObject doPasswordOAuth(final String target,
			final String appKey, final String appSecret, final String userName,
			final String password) {


	    // Form fields for the password grant: client_id, client_secret, grant_type=password,
	    // username and password.
	    RequestParams params = new RequestParams();
	    addKeyAndSecret(params, appKey, appSecret);
	    addGrantType(params, "password");

	    // for password
	    params.addParameter("username", userName);
	    params.addParameter("password", password);


	    String req = params.toStringRepresentation();

		// The form body is posted with contentType null, so no Content-Type header is set here.
		final Response resp = performRequestWithBackoff(
				createTargetURL(target), RETRY_COUNT,
				new StringRequestSetup(HttpRequestMethod.POST, req.toString(),null));

		if (!resp.isSuccess()) {
			throw asErrorException(resp);
		}

		return asJSONObject(resp.getResponseString());

	}

	public final static JSONObject doClientOAuth(final String target,
			final String appKey, final String appSecret) {

	    // Client credentials grant: only client_id, client_secret and grant_type are sent.
	    RequestParams params = new RequestParams();
	    addKeyAndSecret(params, appKey, appSecret);
	    addGrantType(params, "client_credentials");

	    String req = params.toStringRepresentation();

		final Response resp = performRequestWithBackoff(
				createTargetURL(target), RETRY_COUNT,
				new StringRequestSetup(HttpRequestMethod.POST, req.toString(),null));

		if (!resp.isSuccess()) {
			throw asErrorException(resp);
		}

		return asJSONObject(resp.getResponseString());

	}


    /**
     * Collects form fields in a HashMap, so adding a key twice keeps the last value, and the
     * encoded order is not the insertion order.
     */
    private static class RequestParams {
        private Map<String, String> m_params = new HashMap<String, String>();
        void addParameter(String key, String value) {
            m_params.put(key, value);
        }
        String toStringRepresentation() {
            return mapToFormEncoded(m_params);
        }
    }

    private static void addKeyAndSecret(RequestParams params, String appKey, String appSecret){
        params.addParameter("client_id", appKey);
        params.addParameter("client_secret", appSecret);
    }

    private static void addGrantType(RequestParams params, String grantType)    {
        params.addParameter("grant_type", grantType);
    }

	/**
	 * Requests a new token using the refresh token.
	 * @param targetUrl the token endpoint
	 * @return the token response
	 */
	public final static JSONObject refreshToken(final String targetUrl,
			final String appKey, final String appSecret, final String refreshToken) {

		// Each value is checked before any request is made; a null app key, secret or refresh
		// token throws IllegalStateException.
		final String appKeyChecked = checkOauthDataNotNull(appKey);
		final String appSecretChecked = checkOauthDataNotNull(appSecret);
		final String refreshTokenChecked = checkOauthDataNotNull(refreshToken);


	    RequestParams params = new RequestParams();
	    addKeyAndSecret(params, appKeyChecked, appSecretChecked);
	    addGrantType(params, "refresh_token");

	    // for refresh token
	    params.addParameter("refresh_token", refreshTokenChecked);

	    String req = params.toStringRepresentation();

		final Response resp = performRequestWithBackoff(
				createTargetURL(targetUrl), RETRY_COUNT,
				new StringRequestSetup(HttpRequestMethod.POST, req.toString(), null));

		if (!resp.isSuccess()) {
			throw asErrorException(resp);
		}

		return asJSONObject(resp.getResponseString());
	}

	private final static String checkOauthDataNotNull(String v) {
		if (v == null) {
			throw new IllegalStateException("OAuth not initialized");
		}
		return v;
	}

	/**
	 * Replaces each double quote with a space so the value can sit inside the quoted filename
	 * parameter; for example a"b.jpg becomes a b.jpg.
	 */
	private final static String safeName(String s) {
		final StringBuilder sb = new StringBuilder();

		for (char c : s.toCharArray()) {
			if (c == '"') {
				sb.append(" ");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Swallows any close failure, so it never replaces an exception already thrown by the write.
	 */
	private final static void closeOutputStream(OutputStream os) {
		if (os != null) {
			try{
				os.close();
			}catch(Throwable t){
				//
			}
		}
	}

	/**
	 * A Uri without a scheme is taken as a file path, must be readable now, and becomes a file
	 * Uri; file, content and android.resource Uris pass unchanged, and any other scheme throws
	 * IllegalArgumentException. It runs in the UploadRequestSetup constructor, so a bad source
	 * fails before any request is sent.
	 */
	private final static Uri normalize(Uri in) {
		if (in.getScheme() == null) {
			sLogger.debug("uri " + in + " doesn't have a scheme, treat as file path");
			final File target = new File(in.getPath());
			if (!target.canRead()) {
				throw new IllegalArgumentException("Unable to read " + in);
			}
			in = Uri.fromFile(target);
		} else if ("file".equals(in.getScheme())
				|| "content".equals(in.getScheme())
				|| "android.resource".equals(in.getScheme())) {
			// no need to normalize
		} else {
			throw new IllegalArgumentException("I cannot handle " + in);
		}
		return in;
	}

	/**
	 * Holds the status code and the whole body as text; isSuccess accepts any status below 300, so
	 * 3xx counts as failure.
	 */
	private final static class Response {
		private final String m_response;
		private final int m_responseCode;

		private Response(int responseCode, String response) {
			this.m_response = response;
			this.m_responseCode = responseCode;
		}

		private String getResponseString() {
			return m_response;
		}

		private int getResponseCode() {
			return m_responseCode;
		}

		private boolean isSuccess() {
			return m_responseCode < 300;
		}
	}

	public enum HttpRequestMethod {
		GET,
		PUT,
		POST,
		DELETE
	}

	/**
	 * doSetup configures a fresh connection and writes the body; it runs once per attempt, so it
	 * must be repeatable. getContext is called only by the upload check in the retry loop.
	 */
	interface IRequestSetup {
		public void doSetup(HttpURLConnection con) throws IOException;
		public Context getContext();
	}

	/**
	 * Sends an optional text body as UTF-8 with the given method; m_isOauth true marks a request
	 * without a session, sent with no Authorization header.
	 */
	private final static class StringRequestSetup implements IRequestSetup {
		private final HttpRequestMethod m_method;

		private final String m_data;

		private final String m_contentType;

		private final boolean m_isOauth;

		private SFCSession m_session;

		/**
		 * Session requests require a session and always send the access token header.
		 */
		private StringRequestSetup(SFCSession session,HttpRequestMethod method, String data,
				String contentType) {

			if(session==null){
				throw new IllegalArgumentException("Session cannot be null");
			}

			this.m_method = method;
			this.m_data = data;
			this.m_contentType = contentType;
			this.m_isOauth = false;
			m_session = session;
		}

		/**
		 * No session is kept in this form, so getContext must not be called on it; the retry loop
		 * calls getContext only for UploadRequestSetup.
		 */
		private StringRequestSetup(HttpRequestMethod method, String data,
				String contentType) {
			this.m_method = method;
			this.m_data = data;
			this.m_contentType = contentType;
			this.m_isOauth = true;
		}

		@Override
		public Context getContext() {
			return m_session.getContext();
		}

		@Override
		public void doSetup(HttpURLConnection con) throws IOException {
			if (m_isOauth) {
				prepareConnectionPropertiesForAuth(con);
			}else{
				prepareConnectionCommonProperties(con, m_isOauth, m_session);
			}


			// Headers and doOutput must be set before getOutputStream opens the connection, which
			// is why they come first.
			if (m_data != null) {
				if (m_contentType != null) {
					con.setRequestProperty(CONTENT_TYPE, m_contentType);
				}
				con.setDoOutput(true);
				// OAuth bodies carry credentials and are not logged
				if (!m_isOauth) {
					sLogger.debug("String request body:'" + m_data + "'");
				}
			}
			// The method is also set before the body is written, because HttpURLConnection rejects
			// changes once connected.
			con.setRequestMethod(m_method.toString());

			OutputStream os = null;
			// No output stream is opened without a body, so GET and DELETE send none.
			if (m_data != null) {
				try {
					os = con.getOutputStream();
					os.write(m_data.getBytes("utf-8"));
				} finally {
					closeOutputStream(os);
				}
			}
		}
	}

	/**
	 * Builds a multipart/form-data POST with one part named upload, holding the source bytes as
	 * image/jpeg, and reports progress through SFProgressManager.
	 */
	final static class UploadRequestSetup implements IRequestSetup {

		private final Uri m_source;

		final SFProgressManager.SFUploadImageState m_uploadState;

		SFCSession m_session;

		private UploadRequestSetup(SFCSession session,Uri file,SFProgressManager.SFUploadImageState uploadState){
			m_source = normalize(file);
			m_uploadState = uploadState;
			m_session = session;
		}

		@Override
		public Context getContext() {
			return m_session.getContext();
		}

		@Override
		public void doSetup(HttpURLConnection con) throws IOException{

			// Part header: boundary line, disposition with the sanitized source Uri as filename,
			// content type, then the blank line that ends the headers.
			final StringBuilder pre = new StringBuilder();
			pre.append(TWO_DASH).append(BOUNDARY).append(CRNL);
			pre.append(
					"Content-disposition: form-data; name=\"upload\";filename=\"")
					.append(safeName(m_source.toString())).append("\"").append(
							CRNL);
			pre.append("Content-Type: image/jpeg").append(CRNL);
			pre.append(CRNL);

			// Closing delimiter: a line break, then the boundary followed by two dashes.
			final StringBuilder sfx = new StringBuilder();
			sfx.append(CRNL).append(TWO_DASH).append(BOUNDARY).append(TWO_DASH)
					.append(CRNL);

			// the content size is taken from the upload state
			final long contentSize = m_uploadState.getTotalSize();
			// Fixed-length mode needs the exact byte total of prefix, source and suffix, so
			// getTotalSize must equal the number of bytes the source yields; a 100000-byte image
			// gives 100000 plus both header lengths.
			final long totalSize = pre.length() + contentSize + sfx.length();
			sLogger.debug("uploading file " + m_source.toString() + "; fileSize: "
			    + contentSize + "; total size with sfx and pfx:" + totalSize);

			prepareConnectionCommonProperties(con, false, m_session);

			con.setRequestProperty("Content-type", "multipart/form-data; boundary="
					+ BOUNDARY);
			con.setRequestMethod(HttpRequestMethod.POST.toString());
			con.setDoOutput(true);

			// stream with a fixed length of prefix, content and suffix
			con.setFixedLengthStreamingMode((int) totalSize);

			// Opening the output stream commits the headers, so every property above must already
			// be set; the body then goes out in three writes.
			final OutputStream out = con.getOutputStream();
			out.write(pre.toString().getBytes("utf-8"));
			InputStream fin = null;
			final ContentResolver cr = m_session.getContext().getContentResolver();
			try {

				fin = cr.openInputStream(m_source);
				// Progress counts source bytes only, cumulatively, leaving out the prefix and
				// suffix.
				copy(fin, out, new IProgressListener() {
						@Override
						public void onProgress(long completed){
							 SFProgressManager.updateCompleted(m_session.getContext(), m_uploadState, completed);
						}
				});
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (Throwable ex) {
						//
					}
				}
			}

			// The output stream is flushed, not closed; handleServerResponse reads the response
			// after doSetup returns.
			out.write(sfx.toString().getBytes("utf-8"));
			out.flush();
		}
	}

	/**
	 * Drops all bytes, so copy can count a stream's length without keeping its data.
	 */
	private final static class DiscardOutputStream extends OutputStream {

		@Override
		public void write(int oneByte) {
		}

		@Override
		public void write(byte[] buffer, int offset, int count) {
		}
	}

	/**
	 * file Uris use File.length without opening the file; content and android.resource Uris are
	 * read to the end to count bytes, a full pass over the data.
	 */
	public final static long getSize(Context ctx, Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return getFileResourceSize(new File(uri.getPath()));
		} else if ("content".equals(uri.getScheme())
		    || "android.resource".equals(uri.getScheme())) {
			return getContentResourceSize(ctx, uri);
		} else
			throw new IllegalArgumentException("Url scheme " + uri.getScheme()
			    + " is not supported.");
	}

	private final static long getFileResourceSize(File file) {
		return file.length();
	}

	private final static long getContentResourceSize(Context ctx, Uri uri)
	    throws IOException {
		InputStream inp = null;
		try {
			inp = ctx.getContentResolver().openInputStream(uri);
			return copy(inp, new DiscardOutputStream(), null);
		} finally {
			if (inp != null) {
				try {
					inp.close();
				} catch (IOException ex) {
					//
				}
			}
		}
	}

	/**
	 * True for socket timeouts, socket errors, early end of stream and SSL errors.
	 */
	public final static boolean shouldRetryRightAway(IOException ioe) {
		return ioe instanceof SocketTimeoutException ||
				ioe instanceof SocketException ||
				ioe instanceof EOFException || ioe instanceof SSLException;
	}

	/**
	 * map string requesst param to form encoding query string. 
	 * Eg: param1=value1&param2=value2&param3=value3
	 */
	final static String mapToFormEncoded(Map<String, String> params) {
		// Values are URL-encoded as UTF-8 while keys are appended as given; for example, the pair
		// username and a b gives username=a+b.
		StringBuilder sb = new StringBuilder();
		try {
			boolean first = true;
			for (String k : params.keySet()) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(k + "=" + URLEncoder.encode(params.get(k), "UTF-8"));
			}
			return sb.toString();

		} catch (UnsupportedEncodingException ex) {
			// according to java doc, UTF-8 is standard encoding
			throw new IllegalArgumentException("Request param encoding error. ",ex);
		}
	}

	/**
	 * Same GET flow as getResourceAsJSON with a session, with the response body logged at info
	 * level before parsing.
	 */
	public final static JSONObject getResourceAsJSONForPromotion(SFCSession session,
	    String target) {
		Response resp =
		    performRequestWithBackoffAutoRefresh(session,
		        createRestEndpoint(session, target), RETRY_COUNT, new StringRequestSetup(
		        session, HttpRequestMethod.GET, null, null));

		sLogger.info("response:" + resp.getResponseString());

		sLogger.info(resp.getResponseString());
		return asJSONObject(resp.getResponseString());
	}

}
