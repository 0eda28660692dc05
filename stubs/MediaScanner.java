/*
 * Stand-in for the device's media scanner, part of the page host (see PageHost). When an app that
 * targets an old SDK asks the camera to write a file:// URI, Android first has MediaStore.scanFile
 * turn it into a media-store URI for the same file; Robolectric's media store (FakeMediaProvider)
 * has no scanner and answers nothing, so starting the camera fails. This scanner answers with the
 * file's own URI, which names the same file; everything else goes to Robolectric's media store.
 */
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class MediaScanner extends ContentProvider {
	private final ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

	/** Puts the scanner in front of the media store; PageHost does it as the app starts. */
	public static void install() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * Whatever the method or extras, every call answers with the file URI of path; Android's media
	 * provider dispatches on the method.
	 */
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return store.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return store.getType(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return store.insert(uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return store.delete(uri, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return store.update(uri, values, selection, selectionArgs);
	}
}
