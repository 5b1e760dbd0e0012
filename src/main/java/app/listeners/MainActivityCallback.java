/*
 * Completes whichever request the activity left pending when a permission or activity result
 * arrives. Kind 0 reopens a saved file chooser, 1 answers a WebView camera request, and 2 runs a
 * stored action after a storage grant. Any other kind hands picked file URIs to the WebView's file
 * path callback. Each branch clears the activity field it used, so one result answers a request at
 * most once.
 */
package app.listeners;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import callbacks.BackPressCallback;
import callbacks.DownloadCallback;

import checks.ArgChecksKt;

import com.ralvetro.app.MainActivity;
import com.ralvetro.app.R;

import functions.NoArgFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import results.ActivityResultData;
import results.ResultCallback;

// kind selects which pending activity request the result completes.
public final class MainActivityCallback implements ResultCallback, DownloadCallback, BackPressCallback {
   public final int kind;
   public final MainActivity activity;

   public MainActivityCallback(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public void apply(Object value) {
      int kind = this.kind;
      MainActivity activity = this.activity;
      switch (kind) {
         case 0: {
            ((Boolean)value).booleanValue();
            // The Boolean is unboxed but ignored: the saved chooser opens whether or not
            // permission was granted.
            WebChromeClient.FileChooserParams params = activity.pendingFileChooserParams;
            if (params != null) {
               activity.openFileChooser(params);
            }

            activity.pendingFileChooserParams = null;
            break;
         }
         case 1: {
            boolean granted = (Boolean)value;
            PermissionRequest req = activity.permissionRequest;
            if (req != null) {
               // The request is cleared before grant or deny, so a second result finds nothing to
               // answer; a grant covers only the video capture resource.
               activity.permissionRequest = null;
               if (granted) {
                  String[] grantList = new String[]{"android.webkit.resource.VIDEO_CAPTURE"};
                  req.grant(grantList);
               } else {
                  req.deny();
               }
            }
            break;
         }
         case 2: {
            if ((Boolean)value) {
               NoArgFunction pending = activity.pendingPermissionAction;
               if (pending != null) {
                  pending.invoke();
               }
            } else {
               // A denial shows the storage_denied string as a toast instead of running the
               // action; the action is dropped either way.
               String message = activity.getString(R.string.storage_denied);
               ArgChecksKt.checkNotNullValue(message, "getString(...)");
               activity.showToast(message);
            }

            activity.pendingPermissionAction = null;
            break;
         }
         default: {
            ActivityResultData result = (ActivityResultData)value;
            ArgChecksKt.checkNotNullParameter(result, "result");
            ValueCallback callback = activity.filePathCallback;
            // With no waiting callback, the result is ignored and cameraUri is left as it is.
            if (callback != null) {
               activity.filePathCallback = null;
               Intent data = result.intent;
               List<Uri> uris = new ArrayList<Uri>();
               // -1 is Activity.RESULT_OK; any other code leaves the list empty, so the callback
               // gets null.
               if (result.resultCode == -1) {
                  if (data != null) {
                     ClipData clip = data.getClipData();
                     // Multiple selections arrive as ClipData items and are added in order.
                     if (clip != null) {
                        int count = clip.getItemCount();
                        int i = 0;

                        while(i < count) {
                           ClipData.Item item = clip.getItemAt(i);
                           Uri uri = item.getUri();
                           uris.add(uri);
                           ++i;
                        }
                     }
                  }

                  if (data != null) {
                     Uri dataUri = data.getData();
                     // A single selection comes as the intent's data URI, added only if ClipData
                     // did not already list it.
                     if (dataUri != null && !uris.contains(dataUri)) {
                        uris.add(dataUri);
                     }
                  }

                  // Fall back to the camera capture when a non-empty file was written.
                  Uri captureUri = activity.cameraUri;
                  // Any file in the cache's camera folder with nonzero length qualifies, not only
                  // the one behind cameraUri, and this check runs only when nothing was selected.
                  if (uris.isEmpty() && captureUri != null) {
                     boolean captured = false;
                     File dir = new File(activity.getCacheDir(), "camera");
                     File[] files = dir.listFiles();
                     if (files != null) {
                        int fileCount = files.length;

                        for(int j = 0; j < fileCount; ++j) {
                           File file = files[j];
                           if (file.length() > 0L) {
                              captured = true;
                              break;
                           }
                        }
                     }

                     if (captured) {
                        uris.add(captureUri);
                     }
                  }
               }

               // An empty result is sent as null rather than as an empty array.
               callback.onReceiveValue(uris.isEmpty() ? null : uris.toArray(new Uri[0]));
               // cameraUri is cleared after delivery whether or not it was used.
               activity.cameraUri = null;
            }
            break;
         }
      }

   }
}
