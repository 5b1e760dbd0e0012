/*
 * Intercepts navigation in a WebView and routes only the first navigation it sees. Internal URIs
 * load into the activity's web view, http and https open in a browser, and other schemes open
 * externally. Both callbacks share the handled flag, so every later navigation is stopped but
 * otherwise ignored.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvetro.app.MainActivity;

import tasks.ViewRunnable;

public final class WebNavigationClient extends WebViewClient {
  public final MainActivity activity;
  public boolean handled;

  public WebNavigationClient(MainActivity activity) {
    this.activity = activity;
  }

  // Handles only the first navigation of this view
  public final void handleNavigation(WebView web, Uri uri) {
    if (handled) return;
    handled = true;
    if (MainActivity.isInternalUri(uri)) {
      // Loads into the activity's web field, which need not be the view passed in.
      WebView web1 = activity.web;
      if (web1 == null) {
        checks.ArgChecksKt.throwUninitialized("web");
        throw null;
      }
      web1.loadUrl(uri.toString());
    } else if (kotlin.jvm.internal.Intrinsics.areEqual(uri.getScheme(), "http") || kotlin.jvm.internal.Intrinsics.areEqual(uri.getScheme(), "https")) {
      activity.openInBrowser(uri);
    } else {
      activity.openExternal(uri);
    }
    web.post(new ViewRunnable(10, web));
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    checks.ArgChecksKt.checkNotNullParameter(view, "v");
    checks.ArgChecksKt.checkNotNullParameter(url, "url");
    // about:blank is let through; any other page start is stopped before routing.
    if (!url.equals("about:blank")) {
      view.stopLoading();
      Uri uri = Uri.parse(url);
      checks.ArgChecksKt.checkNotNullValue(uri, "parse(...)");
      handleNavigation(view, uri);
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    checks.ArgChecksKt.checkNotNullParameter(view, "v");
    checks.ArgChecksKt.checkNotNullParameter(request, "request");
    Uri url = request.getUrl();
    checks.ArgChecksKt.checkNotNullValue(url, "getUrl(...)");
    handleNavigation(view, url);
    // Returning true cancels the WebView's own load for every request, including those ignored
    // after the first.
    return true;
  }
}
