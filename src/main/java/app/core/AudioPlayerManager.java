/*
 * Singleton holding at most one MediaPlayer. stopPlayback releases the player and clears the
 * field, so a second call does nothing.
 */
package app.core;

import android.media.MediaPlayer;

/**
 * Owner of the one MediaPlayer used for chat audio; the chat stops it when it goes to the
 * background. Only stopping is offered.
 */
public class AudioPlayerManager {
    private static final AudioPlayerManager instance = new AudioPlayerManager();
    private MediaPlayer player;

    public static AudioPlayerManager getInstance() {
        return instance;
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
