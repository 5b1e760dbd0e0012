/*
 * A deferred download action: invoking it starts a new thread running DownloadRunnable in mode 1,
 * so FileSaver.download runs off the calling thread, and it returns the Unit value at once.
 */
package app.listeners;

import com.ralvetro.app.MainActivity;

public final class DownloadStarter implements functions.NoArgFunction {
  public final MainActivity activity;

  public final String data;
  public final String name;
  public final String path;

  public DownloadStarter(MainActivity activity, String data, String name, String path) {
    this.activity = activity;
    this.data = data;
    this.name = name;
    this.path = path;
  }

  @Override
  public final Object invoke() {
    new Thread(new DownloadRunnable(activity, data, name, path, 1)).start();
    return units.UnitValue.INSTANCE;
  }
}
