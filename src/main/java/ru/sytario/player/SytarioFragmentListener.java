package ru.sytario.player;

/**
 * Callbacks to the host; any activity attaching SytarioFragment must implement this.
 */
public interface SytarioFragmentListener {
    void exit();

    void enterFullscreen(Integer offset);

    void exitFullscreen(Integer offset);

    void nextVideo();

    void prevVideo();
}
