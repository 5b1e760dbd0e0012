/*
 * Hands each WebView download start to the activity's startDownload with the URL, user agent,
 * content disposition and MIME type. The URL and user agent are null-checked first, and the
 * content length is not passed on.
 */
package app.listeners;

import android.webkit.DownloadListener;

import checks.ArgChecksKt;

import com.ralvetro.app.MainActivity;

public final class DownloadStartListener implements DownloadListener {
   public final MainActivity activity;

   public DownloadStartListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
      ArgChecksKt.checkNotNull(url);
      ArgChecksKt.checkNotNull(userAgent);
      this.activity.startDownload(url, userAgent, contentDisposition, mimeType);
   }
}
