package com.app.http;

/**
 * URI schemes that are handled specially.
 */
enum Scheme {
	/**
	 * Secure HTTP, opened with an SSL socket
	 */
	HTTPS;
}
