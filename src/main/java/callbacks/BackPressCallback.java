package callbacks;

/** Marks a callback that may complete a request while the screen handles back. */
public interface BackPressCallback {
}
