/*
 * Plays one video whose stream address is fetched from the server, using the id and type passed in
 * the intent. initPlayer wires a Vitamio VideoView to a media controller and then requests the
 * play info. The loading screen shown when that request is subscribed stays up until the player
 * reports it is prepared. onInfo and onBufferingUpdate drive a buffering overlay showing download
 * rate and percent, and the title bar follows the controller's shown and hidden state. On
 * completion it can chain to a follow-up task given in the intent.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.core.R;
import com.syridex.core.bean.AliyunVideo;
import com.syridex.core.util.IntentUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import org.reactivestreams.Subscription;

/**
 * 播放视频
 */
public class HimiVideoActivity_1 extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
        MediaController.OnHiddenListener, MediaController.OnShownListener {

    private VideoView videoView;
    private ProgressBar progressBar;
    private TextView downloadRateText;
    private TextView loadRateText;
    private View titleLayout;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Vitamio.isInitialized(getApplicationContext());
        inflateContent(R.layout.activity_himi_video_1);
        initPlayer();
    }

    private void initPlayer() {
        final Intent intent = getIntent();
        final int id = intent.getIntExtra("extra_id", -1);
        final int type = intent.getIntExtra("extra_type", -1);
        // Both extras default to -1, so a missing or negative id or type closes the screen before
        // any view or request is set up.
        if ((id < 0) || (type < 0)) {
            finish();
            return;
        }

        titleLayout = findView(R.id.video_title_layout);
        findView(R.id.iv_back).setOnClickListener(this);
        TextView titleView = (TextView) findView(R.id.tv_title);
        titleView.setText(getIntent().getStringExtra("extra_name"));

        videoView = (VideoView) findViewById(R.id.buffer);
        progressBar = (ProgressBar) findViewById(R.id.probar);
        downloadRateText = (TextView) findViewById(R.id.download_rate);
        loadRateText = (TextView) findViewById(R.id.load_rate);

        MediaController controller = new MediaController(this);
        controller.setOnHiddenListener(this);
        controller.setOnShownListener(this);
        videoView.setMediaController(controller);
        videoView.requestFocus();

        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(io.vov.vitamio.MediaPlayer mediaPlayer) {
                // Sets normal speed and ends the loading screen that onSubscribe started.
                mediaPlayer.setPlaybackSpeed(1.0f);
                hideLoading();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(io.vov.vitamio.MediaPlayer mediaPlayer) {
                // 播放完成之后，看看有没有下一个任务
                int nextId = getIntent().getIntExtra("task_id", 0);
                // task_id defaults to 0, which means no follow-up, and the screen then stays on
                // the finished video; a non-zero id closes this screen and opens the task screen
                // for that id.
                if (nextId != 0) {
                    finish();
                    startActivity(IntentUtils.getTaskIntent(getApplicationContext(), nextId));
                }
            }
        });

        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                  .setResponseType(new TypeToken<AliyunVideo>() {}.getType())
                  .setUseCache(true)
                  .addParams("action", "video_play_info",
                          "id", String.valueOf(id),
                          "type", String.valueOf(type))
                  .subscribe(new LoadingSubscriber<AliyunVideo>() {
                      @Override
                      public void onNext(AliyunVideo video) {
                          super.onNext(video);
                          // Opening the stream here leads to the prepared listener above, which
                          // hides the loading screen.
                          videoView.setVideoURI(Uri.parse(video.getPlay_url()));
                      }

                      @Override
                      public void onSubscribe(Subscription subscription) {
                          super.onSubscribe(subscription);
                          HimiVideoActivity_1.this.showLoading();
                      }
                  });
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Pauses only when the video was playing, and the visible progress bar records
                // that pause for the buffering-end case; the rate texts are cleared so old values
                // are not shown.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    progressBar.setVisibility(View.VISIBLE);
                    downloadRateText.setText("");
                    loadRateText.setText("");
                    downloadRateText.setVisibility(View.VISIBLE);
                    loadRateText.setVisibility(View.VISIBLE);

                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Resumes only what the buffering start paused; the progress bar shows it did.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    videoView.start();
                }
                progressBar.setVisibility(View.GONE);
                downloadRateText.setVisibility(View.GONE);
                loadRateText.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra carries the download rate, shown with a kb/s suffix; for example, 250
                // reads as 250kb/s.
                downloadRateText.setText("" + extra + "kb/s" + "  ");
                break;
        }
        // Returns true for every info code, marking each one as handled here.
        return true;
    }

    @Override
    public void onBufferingUpdate(io.vov.vitamio.MediaPlayer mp, int percent) {
        // percent is shown as it is, so 40 becomes 40%; the text is only visible while the
        // buffering overlay is up.
        loadRateText.setText(percent + "%");
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_back == v.getId()) {
            // The back icon goes through onBackPressed so it behaves like the system back key.
            onBackPressed();
        }
    }

    @Override
    public void onHidden() {
        // The title bar hides and shows together with the media controller.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void onShown() {
        titleLayout.setVisibility(View.VISIBLE);
    }
}
