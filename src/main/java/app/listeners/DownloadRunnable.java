/*
 * Runs one of two download steps chosen by mode. Mode 0 checks the storage permission, then either
 * hands a DownloadStarter to the activity's permission launcher or invokes it at once. That
 * starter runs this class again in mode 1 on a new thread, which calls FileSaver.download and
 * posts the outcome to the UI thread.
 */
package app.listeners;

import android.os.Build;

import com.ralvetro.app.MainActivity;

import files.FileSaver;
import tasks.PermissionGrantTask;

public final class DownloadRunnable implements Runnable {
  public final int mode;
  public final MainActivity activity;

  public final String data;
  public final String name;
  public final String path;

  public DownloadRunnable(MainActivity activity, String data, String name, String path, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.data = data;
    this.name = name;
    this.path = path;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        DownloadStarter task = new DownloadStarter(activity, data, name, path);
        // Up to API 28 writing to shared storage needs the runtime permission first
        if (Build.VERSION.SDK_INT <= 28 && androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
          activity.pendingPermissionAction = task;
          activity.permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
          task.invoke();
        }
        break;
      default:
        Object o;
        try {
          // Any throwable is wrapped in Result.Failure, so the UI-thread task receives either the
          // download result or the failure.
          o = FileSaver.download(activity, data, name, path);
        } catch (Throwable t) {
          o = new kotlin.Result.Failure(t);
        }
        activity.runOnUiThread(new PermissionGrantTask(activity, o, 13));
    }
  }
}
