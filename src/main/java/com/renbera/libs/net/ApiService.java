/*
 * Retrofit endpoint that downloads an image from a full URL given at call time.
 */
package com.renbera.libs.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

	@GET
	@Streaming
	public Call<ResponseBody> fetchImage(@Url String imageUrl);
}
