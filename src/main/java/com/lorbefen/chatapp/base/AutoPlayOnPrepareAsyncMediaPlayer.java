/*
 * Starts playback by itself once preparation completes, because the constructor registers a
 * prepared listener that calls start on this same player.
 */
package com.lorbefen.chatapp.base;

import android.media.MediaPlayer;

public class AutoPlayOnPrepareAsyncMediaPlayer extends MediaPlayer {
    public AutoPlayOnPrepareAsyncMediaPlayer(){
        super();
        this.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                AutoPlayOnPrepareAsyncMediaPlayer.this.start();
            }
        });
    }
}
