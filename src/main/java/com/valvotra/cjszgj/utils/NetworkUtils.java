/*
 * Sends one uncached Volley string request. The response body goes to OnResponse.onSuccess, and
 * any failure goes to onFail without error details.
 */
package com.valvotra.cjszgj.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class NetworkUtils {

	public static void access(final String urlServer, final Map<String, String> param, final RequestQueue queue,
			final OnResponse onResponse, final int method) {
		StringRequest stringRequest = new StringRequest(method, urlServer, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				onResponse.onSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onResponse.onFail();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley sends these entries as the form body for POST and PUT; for GET they are
				// not added to the URL.
				return param;
			}
		};
		// Each call goes to the network instead of reusing a cached response.
		stringRequest.setShouldCache(false);
		queue.add(stringRequest);
	}

	public interface OnResponse {
		void onSuccess(String result);

		void onFail();
	}

}
