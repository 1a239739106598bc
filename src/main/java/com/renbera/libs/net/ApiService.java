package com.renbera.libs.net;

import a.ad;

import c.a.f;
import c.a.w;
import c.a.x;

/**
 * Endpoints created by ApiClient; fetchImage takes the image address on each call.
 */
public interface ApiService {

	@f
	@w
	public c.b_2<ad> fetchImage(@x String imageUrl);
}
