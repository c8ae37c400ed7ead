/* Stand-in for the Dropbox SDK v1 session (see DropboxAPI): holds the access token pair. */
package com.dropbox.client2.session;

public abstract class Session {

	public enum AccessType { APP_FOLDER }

	private AccessTokenPair accessTokenPair;

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	public boolean isLinked() {
		return accessTokenPair != null;
	}
}
