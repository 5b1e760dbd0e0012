package callbacks;

/** Marks a callback that completes a pending download request. */
public interface DownloadCallback {
}
