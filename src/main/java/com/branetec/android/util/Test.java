/*
 * Runs a command-line check against the REST service: it posts password-grant credentials to a
 * token endpoint, reads the access token and the REST base address from the JSON reply, then
 * fetches three resources with that token. Each reply is parsed into OpenSocialResponseType, and
 * its entries are cast to the bean type expected for that resource and printed. The token call
 * must come first because every later URL and header is built from its reply.
 */
package com.branetec.android.util;

import com.branetec.android.generated.bean.AppMrchInfoType;
import com.branetec.android.generated.bean.Entry;
import com.branetec.android.generated.bean.GenericProjectDetail;
import com.branetec.android.generated.bean.MediaItem;
import com.branetec.android.generated.bean.MrchInfoType;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.android.generated.bean.SurfaceCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

public class Test {

	public static void main(String[] args) throws Exception {

		final URL url = new URL("https://openapi.qa.example/services/access_token/v2");
		System.out.println("open " + url);
		final URLConnection connection = url.openConnection();
		// Enabling output makes the connection send the form body, which for HTTP turns the
		// request into a POST.
		connection.setDoOutput(true);
		final OutputStreamWriter os = new OutputStreamWriter(connection.getOutputStream());
		os.write("username=test.user%40mail.example" +
				"&client_secret=CLIENT_SECRET" +
				"&client_id=CLIENT_ID" +
				"&grant_type=password" +
				"&password=PASSWORD");
		os.flush();
// Asking for the input stream sends the request, and an HTTP connection throws an IOException here
// if the server rejects it.
final JSONObject inFile = asJSON(connection.getInputStream());
		// getString throws JSONException if either key is missing, stopping the run before any
		// resource call.
		final String token = inFile.getString("access_token");
		final String endPoint = inFile.getString("rest_end_point");
		System.out.println("access_token received");
		
		readAsGenericProjectDetail(getResourceAsJSON(endPoint, token, "/project/@me/@self/10080322005"));
		readAsAppMrchInfo(getResourceAsJSON(endPoint, token, "/appMrchInfo"));
		readAsMediaItem(getResourceAsJSON(endPoint, token, "/mediaItems/@me/@self"));
	}

	private static final JSONObject getResourceAsJSON(final String endPoint, final String token, final String resource) throws Exception {
		final URL projectUrl = new URL(endPoint + resource);
		System.out.println(projectUrl);
		final URLConnection projectConnection = projectUrl.openConnection();
		// The token goes in an Authorization header with the OAuth scheme, and no body is written,
		// so this is a plain GET.
		projectConnection.addRequestProperty("Authorization", "OAuth " + token);
		final InputStream is = projectConnection.getInputStream();
		return asJSON(is);
	}

	private static final JSONObject asJSON(final InputStream is) throws Exception {
		return new JSONObject(asString(is));
	}
	static final String asString(InputStream is) throws Exception {
		BufferedReader br = null;
		try {
			StringBuilder sb = new StringBuilder();
			// InputStreamReader decodes with the platform default charset here.
			br = new BufferedReader(new InputStreamReader(is));
			boolean first = true;
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				// A newline is added only between lines, so a trailing line break is dropped:
				// "a\nb\n" comes back as "a\nb".
				if (first) {
					first = false;
				} else {
					sb.append("\n");
				}
				sb.append(line);
			}
			return sb.toString();
		} finally {
			if (br != null) {
				try {
					// Closing the reader also closes the underlying stream, and a failure to close
					// is ignored so it cannot hide the returned text or an earlier exception.
					br.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
	
	private static final void readAsGenericProjectDetail(final JSONObject inFile) throws Exception {
		final OpenSocialResponseType openSocialResponse = OpenSocialResponseType.newFromJSON(inFile);

		System.out.println(openSocialResponse);
		System.out.println(openSocialResponse.getEntryList());
		// Only the first entry is read, so an empty entry list or a different entry type ends the
		// run with an exception.
		final GenericProjectDetail gp = (GenericProjectDetail) openSocialResponse.getEntryList().get(0);
		System.out.println(gp.getProjectName());
		System.out.println("\tprivate_rendering=" + gp.getIsPrivateRendering());
		System.out.println("\tproject_id=" + gp.getProjectId());
		System.out.println("\tstatus=" + gp.getStatus());
		System.out.println("\tcarturl=" + gp.getShoppingCartUrl());
		final List<SurfaceCategory> surfaceCategoryList = gp.getSurfaceCategoriesList();
		for (final SurfaceCategory sc : surfaceCategoryList) {
			System.out.println("\tscat=" + sc.getCategoryName());
		}
	}

	private static final void readAsMediaItem(final JSONObject inFile) throws Exception {
		final OpenSocialResponseType openSocialResponse = OpenSocialResponseType.newFromJSON(inFile);
		System.out.println(openSocialResponse);
		System.out.println(openSocialResponse.getEntryList());
		for (final Entry e : openSocialResponse.getEntryList()) {
			// Every entry must be a MediaItem, otherwise the cast throws ClassCastException.
			final MediaItem mediaItem = (MediaItem) e;
			System.out.println("\ttitle=" + mediaItem.getTitle());
			System.out.println("\turl=" + mediaItem.getUrl());
			System.out.println();
		}
	}

	private static final void readAsAppMrchInfo(final JSONObject inFile) throws Exception {
		final OpenSocialResponseType openSocialResponse = OpenSocialResponseType.newFromJSON(inFile);
		System.out.println(openSocialResponse);
		System.out.println(openSocialResponse.getEntryList());
		final AppMrchInfoType appMrchInfo = (AppMrchInfoType) openSocialResponse.getEntryList().get(0);
		System.out.println(appMrchInfo.getAppName());
		System.out.println(appMrchInfo.getStatus());
		// The loop needs getMrchInfoList to return a non-null list.
		for (final MrchInfoType mrch : appMrchInfo.getMrchInfoList()) {
			System.out.println("\t" + mrch.getMrchId() + " " + mrch.getMrchDescription());
		}
	}
}
