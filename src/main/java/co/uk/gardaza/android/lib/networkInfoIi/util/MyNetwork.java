/*
 * Fetches text over HTTP, validates IPv4 address strings, checks connectivity and builds the
 * User-Agent sent with requests. The constructor builds the agent once from package and build
 * details. Both fetchers send it with 5000 ms connect and read timeouts and shut down their client
 * in finally. Errors come back as message strings from resources rather than as exceptions, so
 * callers receive text either way.
 */
package co.uk.gardaza.android.lib.networkInfoIi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import co.uk.gardaza.android.lib.networkInfoIi.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MyNetwork {
	private final String TAG = this.getClass().getName();

	private Context context;
	private final String mUserAgent;

	public MyNetwork(Context ctx) {
		context = ctx;
		mUserAgent = generateUserAgent();
	}

	/**
	 * Expects a body wrapped in <pre>. Such a body has its pre tags removed, each "</br>" turned
	 * into a newline, runs of blank lines cut to one and its ends trimmed. Any other body is
	 * returned after the invalid-response message and a newline. A null newline flag throws on
	 * unboxing once a line is read, and the method then returns the generic error.
	 */
	public String getLongTextFromURLHttpClient(String Url, Boolean newline) {
		Log.d(TAG, "^ Connecting to: " + Url);
		String result = "";
		HttpClient httpclient = null;
		try {
			final HttpGet httpGet = new HttpGet(Url);
			final HttpParams httpParameters = new BasicHttpParams();

			httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, mUserAgent);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);

			httpclient = new DefaultHttpClient(httpParameters);
			final HttpResponse response = httpclient.execute(httpGet);
			final InputStream content = response.getEntity().getContent();
			final BufferedReader in = new BufferedReader(new InputStreamReader(content));

			String line;

			while ((line = in.readLine()) != null) {
				result += line;
				if (newline)
					result += "\n";
			}
			in.close();

			if (result.trim().startsWith("<pre>")) {
				result = result.replace("<pre>", "")
				.replace("</pre>", "")
				.replace("</br>", "\n");

				// Each pass turns three newlines into two, so "a\n\n\n\nb" becomes "a\n\n\nb" and
				// then "a\n\nb".
				while (result.contains("\n\n\n"))
					result = result.replace("\n\n\n", "\n\n");

				result = result.trim();
				return result;
			} else {
				result = context.getString(R.string.result_error_invalid_server_responce) +"\n"+result;
			}
		} catch (Exception e) {
			Log.e(TAG, "^ getLongTextFromURLHttpClient: " + e.toString());
			result = context.getString(R.string.result_error_generic);
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * Returns the body as read, with no pre handling; any failure returns the generic error text
	 * instead of partial content.
	 */
	public String getTextFromURLHttpClient(String url, Boolean addNewLine) {
		Log.d(TAG, "^ Connecting to: " + url);
		final StringBuffer sb = new StringBuffer(50);

		HttpClient httpclient = null;
		try {
			final HttpGet httpGet = new HttpGet(url);
			final HttpParams httpParameters = new BasicHttpParams();
			
			httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, mUserAgent);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);

			httpclient = new DefaultHttpClient(httpParameters);
			final HttpResponse response = httpclient.execute(httpGet);
			final InputStream content = response.getEntity().getContent();
			final BufferedReader in = new BufferedReader(new InputStreamReader(content));

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
				if (addNewLine) {
					sb.append("\n");
				}
			}
			in.close();

		} catch (Exception e) {
			Log.e(TAG, "^ getTextFromURLHttpClient: " + e.toString());
			return context.getString(R.string.result_error_generic);
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return sb.toString();
	}

	public boolean isValidIpV4Address(String ipResponce) {

		if (ipResponce == null || ipResponce.length() <= 0 || ipResponce.length() > 15) {
			return false;
		}

		// The limit -1 keeps trailing empty strings, so "1.2.3.4." fails. Signs such as "+1" are
		// accepted by parseInt.
		final String[] addressArray = ipResponce.split("\\.", -1);

		if (addressArray.length != 4) {
			return false;
		}

		for (String address : addressArray) {
			try {
				final int i = Integer.parseInt(address);
				if (i < 0 || i > 255) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	public boolean isOnline() {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// Only the active network counts, and only in the CONNECTED state; connecting or
				// suspended states give false, as does any exception.
				if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
					result = true;
					Log.d(TAG, "^ NET: isConnected() = true - type = " + activeNetwork.getTypeName());
				} else {
					Log.w(TAG, "^ NET: isConnected() = false");
				}
			} else {
				Log.e(TAG, "^ NET: isConnected() = false - cm is null!");
			}
		} catch (Exception e) {
			Log.e(TAG, "^ NET: isConnected() = false - error!", e);
		}


		return result;
	}
	
	/**
	 * Called from the constructor after context is set. It produces "<app_name> rv:<versionName>
	 * (Android; Android OS <release>; API <sdk>; <manufacturer> <model>; <locale>)". The version
	 * falls back to "-1" when the package is not found, and a null versionName is appended as
	 * "null".
	 */
	private String generateUserAgent(){
		final StringBuffer sb = new StringBuffer();
		String appVersion = "-1";

		try {
			final PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getApplicationInfo().packageName,
					PackageManager.GET_META_DATA);
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keep the default version
		}

		sb.append(context.getString(R.string.app_name));
		sb.append(" rv:");      
		sb.append(appVersion);
		sb.append(" (");
		sb.append("Android; ");
		sb.append("Android OS ");
		sb.append(Build.VERSION.RELEASE);
		sb.append("; ");
		sb.append("API ");
		sb.append(Build.VERSION.SDK_INT);
		sb.append("; ");
		sb.append(Build.MANUFACTURER);
		sb.append(" ");
		sb.append(Build.MODEL);
		sb.append("; ");
		sb.append(Locale.getDefault());
		sb.append(")");
		
		return sb.toString();
	}
}
