/*
 * Stand-in for the device's MediaStore.Images.Media.getBitmap(ContentResolver, Uri), whose
 * Robolectric shadow returns a blank 100x100 bitmap without opening the stream: a Robolectric
 * shadow that decodes what the content resolver opens for the URI, as the device does. Registered
 * in robolectric.properties.
 */
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class MediaBitmap {
	@Implementation
	protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}
}
