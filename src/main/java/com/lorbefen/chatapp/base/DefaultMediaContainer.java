/*
 * Records microphone audio into a private app file, and plays or measures a clip: either that
 * recorded file or the filename used directly as a data source. startRecord and stopRecord share
 * the recorder field and the recording flag. stopRecord is the only place that sets audioFile, and
 * play and getLength use the local file only once audioFile is set and the file exists. play and
 * stop share the player field and the playing flag, which is also cleared on completion. The
 * filename given at construction names both the recorded file and, when no recording exists, the
 * source to play.
 */
package com.lorbefen.chatapp.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DefaultMediaContainer {
    private Context context;
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * True only between a successful start and stopRecord, which relies on it to ignore stray
     * calls.
     */
    private boolean recording;
    /**
     * Set once prepareAsync has been issued, not when sound begins, and cleared by stop or on
     * completion.
     */
    private boolean playing;
    /**
     * Null until the first stopRecord, which points it at the recording inside getFilesDir.
     */
    private File audioFile;
    private String filename;

    public DefaultMediaContainer(Context context, String filename) {
        setContext(context);
        setFilename(filename);
    }

    public void startRecord() {
        try {
            recorder = new MediaRecorder();
            // openFileOutput writes into getFilesDir under this filename and replaces any existing
            // file; stopRecord later stores that same path in audioFile.
            FileOutputStream fos = getContext().openFileOutput(getFilename(), Context.MODE_PRIVATE);

            // MediaRecorder requires this order: source, then format, then encoder, then output,
            // then prepare and start. If the order is changed, the call throws and the exception
            // is caught below, leaving recording false and the recorder released.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(fos.getFD());

            recorder.prepare();
            // prepare has taken its own copy of the descriptor.
            fos.close();
            recorder.start();
            setRecording(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    public void stopRecord() {
        // Only a running recording is stopped: a second stopRecord, or one after a failed start, does
        // nothing.
        if (recorder != null && isRecording()) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            setRecording(false);
            // audioFile is set only here, so play and getLength treat the filename as a data
            // source until a recording stops in this instance, even if the private file already
            // exists.
            setAudioFile(new File(getContext().getFilesDir(), getFilename()));
        }
    }

    public void play(final MediaPlayer.OnCompletionListener onCompletionListener) {
        // A clip still playing is stopped and released before the new player replaces it.
        stop();
        // A locally recorded file is played from app storage, otherwise the filename is used as the data source
        if (getAudioFile() != null && getAudioFile().exists()) {
            try {
                FileInputStream fis = getContext().openFileInput(getFilename());
                player = new AutoPlayOnPrepareAsyncMediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        onCompletionListener.onCompletion(mediaPlayer);
                        setPlaying(false);
                        // Released here with playing already false, so a later stop, which checks
                        // that flag, does not release this player a second time.
                        player.release();
                    }
                });
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(fis.getFD());
                fis.close();
                // Preparation runs in the background and no start call is made here; playing turns
                // true as soon as preparation is queued.
                player.prepareAsync();
                setPlaying(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (getFilename() != null) {
            try {
                player = new AutoPlayOnPrepareAsyncMediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        onCompletionListener.onCompletion(mediaPlayer);
                        setPlaying(false);
                        player.release();
                    }
                });
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(getFilename());
                player.prepareAsync();
                setPlaying(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Acts only while playing is set, so a finished or never-started clip is not stopped or
     * released again.
     */
    public void stop() {
        if (isPlaying()) {
            player.stop();
            player.release();
            setPlaying(false);
        }
    }

    /**
     * Returns the duration in whole seconds, truncated, so 2,900 ms gives 2. Returns -1 when there
     * is nothing to measure or preparation fails.
     */
    public int getLength() {
        if (getAudioFile() != null && getAudioFile().exists()) {
            // A player of its own, so a clip playing through the player field is left as it is.
            MediaPlayer player = new MediaPlayer();
            try {
                FileInputStream fis = getContext().openFileInput(getFilename());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(fis.getFD());
                fis.close();
                // Synchronous, unlike prepareAsync in play, so getDuration is valid as soon as
                // this returns.
                player.prepare();
                int sec = player.getDuration() / 1000;
                player.release();
                return sec;
            } catch (Exception ex) {
                ex.printStackTrace();
                player.release();
            }
        } else if (getFilename() != null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(getFilename());
                player.prepare();
                int sec = player.getDuration() / 1000;
                player.release();
                return sec;
            } catch (Exception ex) {
                ex.printStackTrace();
                player.release();
            }
        }

        // Also the result when audioFile is unset and filename is null.
        return -1;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public MediaRecorder getRecorder() {
        return recorder;
    }

    public void setRecorder(MediaRecorder recorder) {
        this.recorder = recorder;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public File getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(File audioFile) {
        this.audioFile = audioFile;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
