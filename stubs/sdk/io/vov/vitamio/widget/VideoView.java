// Stand-in for Vitamio's VideoView: the platform VideoView taking Vitamio's listener types; like
// Vitamio's it plays once the set video is ready.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                MediaPlayer player = new MediaPlayer(mp);
                if (bufferingListener != null) player.setOnBufferingUpdateListener(bufferingListener);
                if (preparedListener != null) preparedListener.onPrepared(player);
            }
        });
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    /**
     * Unlike Vitamio's VideoView, which skips a null completion listener, this stub wraps l
     * unchecked, so a null l throws NullPointerException once playback ends; setOnInfoListener
     * below does the same.
     */
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                l.onCompletion(new MediaPlayer(mp));
            }
        });
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return l.onInfo(new MediaPlayer(mp), what, extra);
            }
        });
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        start();
    }
}
