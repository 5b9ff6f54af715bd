/*
 * Lets other apps read PNG files from the app's cache directory through content URIs whose
 * authority is the package name plus ".provider" and whose path is a single file name. openFile
 * and query both map the URI's last segment to a cache file through resolveCachedFile, which
 * refuses paths that land outside that directory. openFile also requires the URI to match the
 * registered pattern, while query only needs the file to resolve. Writes are not supported:
 * update, delete and insert change nothing.
 */
package com.welbedex.helpers.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves PNG files from the application's cache directory.
 */
public class CachedFileProvider extends ContentProvider {

  private static final String CLASS_NAME = "CachedFileProvider";

  private UriMatcher uriMatcher;

  public CachedFileProvider() {
  }

  @Override
  public boolean onCreate() {
    // Built here rather than in a field initializer because the authority needs the context, which
    // is available only once onCreate runs.
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    //dynamically added authority
    uriMatcher.addURI(getContext().getPackageName() + ".provider", "*", 1);
    return true;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    Log.v(CLASS_NAME + " - openFile", "Called with uri: '" + uri + "'." + uri.getLastPathSegment());
    // We make sure that the URI matcher recognize the URI
    int match = uriMatcher.match(uri);
    if (match == 1) {
      File file = resolveCachedFile(uri);
      if (file == null) {
        throw new FileNotFoundException("Unsupported uri: " + uri.toString());
      }
      // The file is opened read-only whatever mode the caller asked for; a name that resolves but
      // has no file makes open throw FileNotFoundException.
      return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    } else {
      Log.v(CLASS_NAME + " - openFile", "Unsupported uri: '" + uri + "'.");
      throw new FileNotFoundException("Unsupported uri: " + uri.toString());
    }
  }

  @Override
  public String getType(Uri uri) {
    int match = uriMatcher.match(uri);
    switch (match) {
      case 1:
        return "image/png";
      default:
        return null;
    }
  }


  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // default: all fields
    if (projection == null) {
      // With no projection the row has name, size, id and MIME type.
      projection = new String[]{
          MediaStore.MediaColumns.DISPLAY_NAME,
          MediaStore.MediaColumns.SIZE,
          MediaStore.MediaColumns._ID,
          MediaStore.MediaColumns.MIME_TYPE
      };
    }

    // current time
    long now = System.currentTimeMillis();

    // alloc cursor
    MatrixCursor cursor = new MatrixCursor(projection);

    // file queried
    File fileQueried = resolveCachedFile(uri);
    if (fileQueried == null) {
      // A name that cannot be resolved gives an empty cursor rather than an error.
      return cursor;
    }


    // fill a row
    Object[] values = new Object[projection.length];
    // Columns are matched by name ignoring case, and any column not listed below stays null in the
    // row. Example: projection {_display_name, _size} for .../shot.png gives one row ["shot.png",
    // file length].
    for (int i = 0, l = projection.length; i < l; ++i) {
      if (projection[i].compareToIgnoreCase(MediaStore.MediaColumns.DISPLAY_NAME) == 0) {
        values[i] = uri.getLastPathSegment();

      } else if (projection[i].compareToIgnoreCase(MediaStore.MediaColumns.SIZE) == 0) {
        values[i] = fileQueried.length();

      } else if (projection[i].compareToIgnoreCase(MediaStore.MediaColumns.DATA) == 0) {
        values[i] = fileQueried;

      } else if (projection[i].compareToIgnoreCase(MediaStore.MediaColumns.MIME_TYPE) == 0) {
        values[i] = "image/png";

      } else if (projection[i].compareToIgnoreCase(MediaStore.MediaColumns.DATE_ADDED) == 0 ||
          projection[i].compareToIgnoreCase(MediaStore.MediaColumns.DATE_MODIFIED) == 0 ||
          projection[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.DATE_TAKEN) == 0) {
        // No file dates are read; each date column reports the time of the query.
        values[i] = now;

      } else if (projection[i].compareToIgnoreCase(MediaStore.MediaColumns._ID) == 0) {
        values[i] = 0;

      } else if (projection[i].compareToIgnoreCase(MediaStore.Images.ImageColumns.ORIENTATION) == 0) {
        // Orientation is in degrees; the PNG is saved upright.
        values[i] = 0;
      }
    }
    cursor.addRow(values);
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }


  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  private File resolveCachedFile(Uri uri) {
    File cacheDir = getContext().getCacheDir();
    // getLastPathSegment returns the decoded segment, so an encoded name can contain separators,
    // which the canonical check below catches.
    File file = new File(cacheDir + File.separator + uri.getLastPathSegment());
    try {
      String base = cacheDir.getCanonicalPath() + File.separator;
      // Canonical paths resolve ".." and links, so a name like ../files/a.png ends outside the
      // cache prefix and gives null.
      if (file.getCanonicalPath().startsWith(base)) {
        return file;
      }
    } catch (IOException e) {
      Log.v(CLASS_NAME, "Cannot resolve uri: '" + uri + "'.");
    }
    return null;
  }
}
