package com.renbera.libs.net;

import a.x;

import c.m;

import java.util.concurrent.TimeUnit;

public class ApiClient {
	/**
	 * Built on first use and shared by all callers.
	 */
	private static ApiClient instance;
	private ApiService api;

	private ApiClient() {
		x client = new x.a_2().a(true)
				.a(6L, TimeUnit.SECONDS)
				.a();
		api = new m.a_2().a("http://api.service.example")
				.a(client)
				.a().a(ApiService.class);
	}

	/**
	 * Synchronized so concurrent first calls create only one ApiClient.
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
