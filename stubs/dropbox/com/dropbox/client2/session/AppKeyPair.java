/* Stand-in for the Dropbox SDK v1 app key pair (see DropboxAPI): the app's keys, unused here. */
package com.dropbox.client2.session;

public class AppKeyPair {
	public AppKeyPair(String key, String secret) {}
}
