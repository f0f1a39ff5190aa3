// Stand-in for the platform's URL utility: URL text as it is, anything else as a file path.
package com.allavan.system.utility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtil {

	public static URL getURL(String location) {
		try {
			return new URL(location);
		} catch (MalformedURLException e) {
			try {
				return new File(location).toURI().toURL();
			} catch (MalformedURLException ex) {
				throw new IllegalArgumentException(location, ex);
			}
		}
	}
}
