/* Stand-in for the Dropbox SDK v1 exception for a session with no valid token (see DropboxAPI). */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
	public DropboxUnlinkedException() {
		super("unlinked");
	}
}
