/*
 * Handles a menu item click by acting on the stored text according to action. Action 0, and any
 * unlisted value, copies the text to the clipboard with a string-resource label. Action 1 shares
 * it as plain text, 2 opens it as a Uri outside the app, and 3 downloads it with the web view's
 * user agent. Every branch returns true, marking the click as consumed.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ralvetro.app.MainActivity;
import com.ralvetro.app.R;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
  public final int action;
  public final MainActivity activity;
  public final String text;

  public MenuClickListener(MainActivity activity, String text, int action) {
    this.action = action;
    this.activity = activity;
    this.text = text;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem it) {
    switch (action) {
      case 0:
        checks.ArgChecksKt.checkNotNullParameter(it, "it");
        String string = activity.getString(R.string.share_content_picture);
        checks.ArgChecksKt.checkNotNullValue(string, "getString(...)");
        activity.copyToClipboard(text, string);
        return true;
      case 1:
        checks.ArgChecksKt.checkNotNullParameter(it, "it");
        Intent intent = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", text);
        checks.ArgChecksKt.checkNotNullValue(intent, "putExtra(...)");
        // A null title gives the system chooser with no heading.
        activity.startActivity(Intent.createChooser(intent, null));
        return true;
      case 2:
        checks.ArgChecksKt.checkNotNullParameter(it, "it");
        // Uri.parse does not validate its input, so any text becomes a Uri here; whether it can be
        // opened is left to openExternal.
        Uri parse = Uri.parse(text);
        checks.ArgChecksKt.checkNotNullValue(parse, "parse(...)");
        activity.openExternal(parse);
        return true;
      case 3:
        checks.ArgChecksKt.checkNotNullParameter(it, "it");
        WebView web = activity.web;
        // Action 3 needs the activity's web view to be set; otherwise the uninitialised-property
        // error is raised.
        if (web == null) {
          checks.ArgChecksKt.throwUninitialized("web");
          throw null;
        }
        String userAgentString = web.getSettings().getUserAgentString();
        checks.ArgChecksKt.checkNotNullValue(userAgentString, "getUserAgentString(...)");
        activity.startDownload(text, userAgentString, null, null);
        return true;
      default:
        checks.ArgChecksKt.checkNotNullParameter(it, "it");
        String string0 = activity.getString(R.string.share_content_picture);
        checks.ArgChecksKt.checkNotNullValue(string0, "getString(...)");
        activity.copyToClipboard(text, string0);
        return true;
    }
  }
}
