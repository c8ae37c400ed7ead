/*
 * Stand-in for the Dropbox SDK v1 Android session (see DropboxAPI). Sign-in is a plain stand-in:
 * starting it approves it at once, and finishing it issues a new token pair.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession extends Session {

	private boolean approved;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {}

	public void startAuthentication(Context context) {
		approved = true;
	}

	public boolean authenticationSuccessful() {
		return approved;
	}

	public void finishAuthentication() {
		if (!approved)
			throw new IllegalStateException("sign-in not approved");
		setAccessTokenPair(new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
	}
}
