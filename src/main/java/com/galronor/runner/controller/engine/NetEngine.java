/*
 * Holds one shared networking object that sends requests to the app's server and hands results
 * back to the caller. getInstance builds it lazily on first call, with a FinalHttp client for GET
 * calls and a Volley queue running on an Apache HttpClient, whose cookie store requestServer2 and
 * clearCookie both use. requestServer2 turns a string map into a JSON body, posts it to one
 * endpoint and routes Volley's success or error to a NetworkInterface; the activities pick the
 * server command with the map's "cno" entry.
 */
package com.galronor.runner.controller.engine;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie2;
import org.json.JSONObject;

public class NetEngine {
	private static NetEngine instance = null;
	private FinalHttp http = null;
	private RequestQueue requestQueue = null;
	private DefaultHttpClient mHttpClient = null;

	/**
	 * The first caller's Context is the one the Volley queue is built with; later calls ignore
	 * their context and return the same instance.
	 */
	public static NetEngine getInstance(Context context) {
		if (instance == null) {
			instance = new NetEngine();
			instance.http = new FinalHttp();
			instance.http.addHeader("accept", "application/json");
			instance.http.addHeader("Content-Type","application/json;charset=UTF-8");
			
			// Volley's dispatcher threads share this client, so its connections come from a
			// thread-safe pool rather than the default single connection.
			instance.mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
			instance.requestQueue = Volley.newRequestQueue(context, new HttpClientStack(instance.mHttpClient));
		}
		return instance;
	}

	/**
	 * Sends a plain GET through FinalHttp with the two headers set in getInstance, and reports to
	 * the afinal callback rather than to a NetworkInterface.
	 */
	public void requstServer(String urlStr, AjaxCallBack<? extends Object> callback) {

		instance.http.get(urlStr, callback);
	}

	public void requestServer2(Map<String, String> map, final NetworkInterface networkInterface) {
		
		JSONObject jsonObject = new JSONObject(map);
		// The endpoint is read from the "runner.server" system property, falling back to the fixed
		// URL, and the map converted to JSON is the POST body.
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
				Request.Method.POST, System.getProperty("runner.server", "https://www.runner-service.example/pedometer/"), jsonObject,
				new Response.Listener<JSONObject>() { 

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response.toString());
                        
						// With a null networkInterface the reply is only printed and then dropped.
						if (networkInterface != null) {
							networkInterface.networkSucc(response); 
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (networkInterface != null) {
							// The caller gets only the error's message text, which a Throwable may
							// leave null.
							networkInterface.networkErr(error.getMessage());
						}
					}
				}){
			
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Cookie", "");
				return headers;
			}
		};
		
		// When "cno" is "login", a cookie is put into the shared HttpClient's cookie store before
		// the request is queued.
		if(map != null){
			if("login".equals(map.get("cno"))) {
				CookieStore cs = mHttpClient.getCookieStore();
				BasicClientCookie2 cooike = new BasicClientCookie2("cookie", "spooky");
				cs.addCookie(cooike);
			}
		}
			
		// The request runs on Volley's worker threads, and the listeners above are called back on
		// the main thread.
		requestQueue.add(jsonRequest);
	}
	
	/**
	 * Empties the cookie store of the client behind the Volley queue only; FinalHttp's client is
	 * not touched here.
	 */
	public void clearCookie() {
		if(mHttpClient != null) {
			CookieStore cs = mHttpClient.getCookieStore();
			cs.clear();
		}
	}

}
