/*
 * Stand-in for the APK Expansion Zip library's provider, which no registry serves: it serves each
 * entry of the main expansion file, <obb dir>/main.<versionCode>.<package>.obb, by its path.
 */
package dordalor.whoppingfiretrucks.SD;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class APEZProvider extends ContentProvider {

	public abstract String getAuthority();

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		Context context = getContext();
		String path = uri.getPath().substring(1);
		// The entry is copied out of the zip into the cache, and that copy is served.
		File file = new File(context.getCacheDir(), path.replace('/', '_'));
		try {
			// Only the main file is read; the library's provider also looks up a patch expansion
			// file.
			File obb = new File(context.getObbDir(), "main." + context.getPackageManager()
				.getPackageInfo(context.getPackageName(), 0).versionCode + "." + context.getPackageName() + ".obb");
			ZipFile zip = new ZipFile(obb);
			try {
				ZipEntry entry = zip.getEntry(path);
				if (entry == null)
					throw new FileNotFoundException(path + " is not in " + obb);
				Files.copy(zip.getInputStream(entry), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			throw new FileNotFoundException(uri + ": " + e);
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
	}

	@Override public boolean onCreate() { return true; }
	/**
	 * Gives null in this stub, whereas the library's provider answers with a cursor describing the
	 * zip entries.
	 */
	@Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
