// Stand-in for the platform's cache settings: the name of one cache.
package com.allavan.common.cache;

public class CacheProperty {
	private final String cacheName;

	public CacheProperty(String cacheName) {
		this.cacheName = cacheName;
	}

	public String getCacheName() {
		return cacheName;
	}
}
