/*
 * Stand-in for the Dropbox SDK v1 client, which no registry serves. The app folder is a directory
 * on this machine, set by the system property "dropbox.stub.dir" (default: a folder under
 * java.io.tmpdir). Every put gives the file a new revision, kept beside it in "<name>.rev".
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DropboxAPI<SESS_T extends Session> {

	public static class Entry {
		public String rev;
	}

	public static class DropboxFileInfo {
		private final Entry metadata;

		DropboxFileInfo(Entry metadata) {
			this.metadata = metadata;
		}

		public Entry getMetadata() {
			return metadata;
		}
	}

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/**
	 * rev and listener are ignored, so the latest copy is always read, unlike the Dropbox SDK,
	 * which fetches the named revision and reports progress to the listener.
	 */
	public DropboxFileInfo getFile(String path, String rev, OutputStream os, Object listener) throws DropboxException {
		File f = stored(path);
		try {
			Files.copy(f.toPath(), os);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return new DropboxFileInfo(entry(f));
	}

	/**
	 * fileLimit, hash, list and rev are ignored, so only the stored file's current entry comes
	 * back, where the Dropbox SDK can list folders and look up a named revision.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		return entry(stored(path));
	}

	private static Entry entry(File f) throws DropboxException {
		Entry e = new Entry();
		try {
			File r = revFile(f);
			e.rev = r.exists() ? readRev(r) : Long.toHexString(f.lastModified());
		} catch (IOException ex) {
			throw new DropboxException(ex.toString());
		}
		return e;
	}

	public Entry putFileOverwrite(String path, InputStream is, long length, Object listener) throws DropboxException {
		File f = file(path);
		try {
			f.getParentFile().mkdirs();
			Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			File r = revFile(f);
			long next = r.exists() ? Long.parseLong(readRev(r), 16) + 1 : 1;
			Files.write(r.toPath(), Long.toHexString(next).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return entry(f);
	}

	/** "task.sqlite" and "/task.sqlite" name the same file; a call needs a linked session. */
	private File file(String path) throws DropboxException {
		AccessTokenPair pair = session.getAccessTokenPair();
		if (pair == null || pair.key == null || pair.key.isEmpty() || pair.secret == null || pair.secret.isEmpty())
			throw new DropboxUnlinkedException();
		String dir = System.getProperty("dropbox.stub.dir", System.getProperty("java.io.tmpdir") + "/dropbox-stand-in");
		return new File(dir, path.startsWith("/") ? path.substring(1) : path);
	}

	private File stored(String path) throws DropboxException {
		File f = file(path);
		if (!f.isFile())
			throw new DropboxException("not found: " + path);
		return f;
	}

	private static File revFile(File f) {
		return new File(f.getPath() + ".rev");
	}

	private static String readRev(File r) throws IOException {
		return new String(Files.readAllBytes(r.toPath()), StandardCharsets.UTF_8);
	}
}
