/*
 * Turns a URL into bytes in memory, either by decoding a data: URL or by fetching an http(s) one,
 * then writes them as one file into the public Downloads. download is save with the type left to
 * the source. The whole body is read before any file is created, so a failed fetch leaves nothing
 * behind. The answer is a short folder-and-name text for messages.
 */
package files;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Saves what a page offers into the public Downloads. */
public final class FileSaver {
  private FileSaver() {
  }

  /** A download the page started: the type comes from the response. */
  public static String download(Context context, String url, String name, String userAgent) throws IOException {
    return save(context, url, name, null, userAgent);
  }

  /**
   * Fetches an http(s) URL with the page's user agent, or decodes a data: URL, and writes the bytes
   * under name into Downloads (MediaStore from API 29, the Downloads folder before). A null
   * mimeType takes the source's own. Returns where the file went.
   */
  public static String save(Context context, String url, String name, String mimeType, String userAgent) throws IOException {
    byte[] bytes;
    if (url.startsWith("data:")) {
      int comma = url.indexOf(',');
      // For "data:text/plain,a%20b", meta is "text/plain" and the payload "a%20b" is
      // percent-decoded to "a b", then stored as UTF-8. A meta ending in ";base64" selects Base64
      // instead.
      String meta = url.substring(5, comma);
      String payload = url.substring(comma + 1);
      bytes = meta.endsWith(";base64")
          ? Base64.decode(payload, Base64.DEFAULT)
          : Uri.decode(payload).getBytes(StandardCharsets.UTF_8);
      // The meta doubles as the type, so "text/plain;base64" is later cut back to "text/plain".
      if (mimeType == null) mimeType = meta;
    } else {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      try {
        connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        // Any 4xx or 5xx status fails before the body is read. getResponseCode sends the request,
        // so the User-Agent has to be set before it.
        if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
        bytes = readAll(connection.getInputStream());
        // A response type such as "text/html; charset=utf-8" is later reduced to "text/html"; a
        // null or empty type becomes application/octet-stream.
        if (mimeType == null) mimeType = connection.getContentType();
      } finally {
        // Runs even when the status check throws.
        connection.disconnect();
      }
    }
    // Parameters such as ";base64" or "; charset=utf-8" are not part of the type.
    mimeType = mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType.split(";")[0].trim();
    if (Build.VERSION.SDK_INT >= 29) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
      values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
      values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
      ContentResolver resolver = context.getContentResolver();
      Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
      // insert answers null when the provider refuses the row, and this turns that into an
      // IOException so callers see one kind of failure.
      if (uri == null) throw new IOException("Downloads refused " + name);
      try (OutputStream out = resolver.openOutputStream(uri)) {
        out.write(bytes);
      }
    } else {
      // Before API 29 the file is written straight into the shared Downloads folder, and
      // FileOutputStream truncates any existing file of that name.
      File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
      dir.mkdirs();
      try (OutputStream out = new FileOutputStream(new File(dir, name))) {
        out.write(bytes);
      }
    }
    // Built from the requested name alone, not read back from the stored row or file.
    return Environment.DIRECTORY_DOWNLOADS + "/" + name;
  }

  /**
   * Reads to the end of the stream in 8 KB chunks and closes the stream even when a read fails.
   */
  private static byte[] readAll(InputStream in) throws IOException {
    try (InputStream input = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = input.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    }
  }
}
