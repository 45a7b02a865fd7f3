package app.download.ui;

/**
 * A page that handles the back key itself: true when it used the press, so the host stays open.
 */
public interface BackHandler {
    boolean onBackPressed();
}
