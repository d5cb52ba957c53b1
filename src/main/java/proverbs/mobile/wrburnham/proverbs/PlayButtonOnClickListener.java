/*
 * Toggles playback of one sound held in an asset file: each click starts it, or resets the player
 * if it is already playing. The single MediaPlayer is reset after a stop, a completion or an
 * error. That puts it back in the idle state, where play() can set the data source again.
 * release() frees the player and closes the descriptor.
 */
package proverbs.mobile.wrburnham.proverbs;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.io.IOException;

public class PlayButtonOnClickListener implements View.OnClickListener {

    /**
     * Created once per listener and reused across plays, since reset() rather than release() keeps
     * it usable.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private AssetFileDescriptor assetFileDescriptor;

    public PlayButtonOnClickListener(AssetFileDescriptor assetFileDescriptor) {
        this.assetFileDescriptor = assetFileDescriptor;
    }

    @Override
    public void onClick(View v) {
        if (mediaPlayer.isPlaying()) {
            stop();
        } else {
            play();
        }
    }

    public void stop() {
        mediaPlayer.reset();
    }

    public void release() {
        mediaPlayer.release();
        try {
            assetFileDescriptor.close();
        } catch (IOException e) {
            Log.d("Play: ", "Could not close the sound file");
        }
    }

    public void play() {

        //Prepare callback for when complete/error occurs
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.reset();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    PlayButtonOnClickListener.this.handleError();
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // resets the player once more.
                    return false;
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            handleError();
        }
    }

    private void handleError() {
            mediaPlayer.reset();
            Log.d("Play: ", "An error occurred");
    }
}
