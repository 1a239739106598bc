/*
 * Lazily built singleton that holds one Retrofit ApiService. It runs over an OkHttp client that
 * retries connection failures and times out connecting after 6 seconds.
 */
package com.renbera.libs.net;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

public class ApiClient {
	private static ApiClient instance;
	private ApiService api;

	private ApiClient() {
		OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(true)
				.connectTimeout(6L, TimeUnit.SECONDS)
				.build();
		api = new Retrofit.Builder().baseUrl("http://api.service.example")
				.client(client)
				.build().create(ApiService.class);
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}

		return instance;
	}

	public ApiService getApi() {
		return api;
	}
}
