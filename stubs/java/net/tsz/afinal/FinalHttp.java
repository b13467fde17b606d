// Stand-in for the aFinal library's FinalHttp: a plain HTTP GET on a background thread whose
// body (UTF-8 text) or failure is handed back to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void get(final String url, final AjaxCallBack<? extends Object> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				HttpURLConnection conn = null;
				try {
					// aFinal's own FinalHttp applies a default timeout to every request it sends,
					// but this stub sets no connect or read timeout on the connection.
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("GET");
					for (Map.Entry<String, String> entry : headers.entrySet())
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					status = conn.getResponseCode();
					if (status < 200 || status >= 300) {
						String message = conn.getResponseMessage();
						postFailure(callBack, new IOException("HTTP " + status + (message == null ? "" : " " + message)), status, message);
						return;
					}
					String body = readBody(conn.getInputStream());
					postSuccess(callBack, body);
				} catch (Throwable t) {
					postFailure(callBack, t, status, t.getMessage());
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	private static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private void postSuccess(final AjaxCallBack<? extends Object> callBack, final String body) {
		mainHandler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				((AjaxCallBack<Object>) callBack).onSuccess(body);
			}
		});
	}

	private void postFailure(final AjaxCallBack<? extends Object> callBack, final Throwable t, final int errorNo, final String strMsg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
