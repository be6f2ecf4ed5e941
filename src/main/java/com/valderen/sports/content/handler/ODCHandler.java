/*
 * Contract for turning a fetched response of type T for a request URI into stored data and
 * returning a count. HandlerException builds messages starting "Couldn't handle", naming the URI
 * or "NULL uri", and appending ": message" when given.
 */
package com.valderen.sports.content.handler;

import android.net.Uri;

import java.io.IOException;

public interface ODCHandler<T> {

	public int handleResponse(Uri requestUri, T response) throws HandlerException, IOException;

	public static class HandlerException extends Exception {

		public HandlerException(Uri data) {
			super(newMessage(data, null));
		}

		public HandlerException(Uri uri, String message) {
			super(newMessage(uri, message));
		}

		public HandlerException(Uri uri, String message, Throwable cause) {
			super(newMessage(uri, message), cause);
		}

		public HandlerException(Uri uri, Throwable cause) {
			super(newMessage(uri, null), cause);
		}

		private static String newMessage(Uri uri, String message) {
			return "Couldn't handle " + (uri == null ? "NULL uri" : uri.toString())
					+ (message == null ? "" : ": " + message);
		}

	}

}
