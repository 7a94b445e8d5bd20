/*
 * Plays a video through the Aliyun VOD player with a custom overlay of title, time labels, seek
 * bar and play/pause button. onCreate sets up the views and player listeners, then requests play
 * info for the intent's id and type. The response supplies the video id and play auth that
 * prepareAsync needs, and the prepared callback starts playback and a one-second handler loop that
 * refreshes the time labels and seek bar. Lifecycle callbacks pause playback on stop, restore it
 * on resume and release the player on destroy. When the video finishes and a task id was passed,
 * the task screen is opened in place of this one.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.aliyun.vodplayerview.utils.ScreenUtils;
import com.google.gson.reflect.TypeToken;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.core.R;
import com.syridex.core.bean.AliyunVideo;
import com.syridex.core.util.IntentUtils;
import com.syridex.core.util.TimeUtils;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import org.reactivestreams.Subscription;

public class AliyunVideoActivity extends BaseActivity implements View.OnClickListener {
    private SurfaceView surfaceView;
    private TextView currentTimeView;
    private SeekBar progressBar;
    private TextView totalTimeView;
    private ImageView actionButton;
    private View optionsLayout;
    private View titleLayout;
    /**
     * Player state recorded in onStop and applied in onResume; null until the first stop.
     */
    private PlayerState savedState;
    private AliyunVodPlayer player;
    /**
     * Each message refreshes the progress display, and updateProgress posts the next message,
     * which keeps a one-second refresh loop running.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_aliyun_vedio);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(this);

        optionsLayout = findView(R.id.options_layout);
        currentTimeView = (TextView) findView(R.id.currentPosition);
        totalTimeView = (TextView) findView(R.id.totalDuration);
        progressBar = (SeekBar) findView(R.id.progress);
        actionButton = (ImageView) findView(R.id.action);
        actionButton.setOnClickListener(this);

        titleLayout = findView(R.id.video_title_layout);
        View backButton = findView(R.id.iv_back);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findView(R.id.tv_title);
        titleView.setText(getIntent().getStringExtra("extra_name"));

        player = new AliyunVodPlayer(this);
        player.enableNativeLog();
        // Fires after prepareAsync in playVideo; the first progress update here also starts the
        // refresh loop.
        player.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                hideLoading();
                updateProgress();
                player.start();
            }
        });
        player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
                hideLoading();
            }
        });

        // The refresh loop is stopped first so the handler stops reading from a finished player.
        player.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                stopProgressUpdates();
                int task_id = getIntent().getIntExtra("task_id", 0);
                // A task id of 0, the default when the extra is absent, means the activity just
                // stays open on the finished video.
                if (task_id != 0) {
                    finish();
                    startActivity(IntentUtils.getTaskIntent(getApplicationContext(), task_id));
                }
            }
        });

        player.setOnBufferingUpdateListener(new IAliyunVodPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                updateBufferProgress(percent);
            }
        });

        // The display is set now and again in surfaceCreated, because the surface can be recreated
        // and must be handed to the player again.
        player.setDisplay(surfaceView.getHolder());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                player.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                player.surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; updateProgress also calls setProgress every second, which
                // reports fromUser as false.
                if (fromUser) player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Intent intent = getIntent();
        // Both extras default to -1 when missing and are sent unchanged as request parameters.
        int id = intent.getIntExtra("extra_id", -1);
        int type = intent.getIntExtra("extra_type", -1);
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                .setResponseType(new TypeToken<AliyunVideo>() {
                }.getType())
                .setUseCache(true)
                .addParams("action", "video_play_info",
                        "id", String.valueOf(id),
                        "type", String.valueOf(type))
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onNext(Object t) {
                        playVideo((AliyunVideo) t);
                    }

                    // The loading indicator is shown as soon as the request is subscribed; it is
                    // hidden by the prepared or error listener.
                    @Override
                    public void onSubscribe(Subscription s) {
                        super.onSubscribe(s);
                        AliyunVideoActivity.this.showLoading();
                    }

                    // Sets the auth info from the response's video id and play auth with quality
                    // "OD", then prepares asynchronously; playback starts in the prepared
                    // listener.
                    public void playVideo(AliyunVideo video) {
                        super.onNext(video);
                        String playAuth = video.getPlay_auth();
                        String videoId = video.getVideo_id();

                        AliyunPlayAuth.AliyunPlayAuthBuilder builder =
                                new AliyunPlayAuth.AliyunPlayAuthBuilder();
                        builder.setVid(videoId);
                        builder.setQuality("OD");
                        builder.setPlayAuth(playAuth);
                        player.setAuthInfo(builder.build());
                        player.prepareAsync();
                    }
                });
    }

    private void updateBufferProgress(int percent) {
        // For example, a duration of 200000 with percent=30 gives a secondary
        // progress of 60000.
        int maxProgress = (int) player.getDuration();
        int value = (int) (maxProgress * percent * 1.0f / 100);
        progressBar.setSecondaryProgress(value);
    }

    /**
     * The seek bar maximum is the player duration, so its progress values use the same units that
     * seekTo receives.
     */
    private void updateProgress() {
        int currentPosition = (int) player.getCurrentPosition();
        currentTimeView.setText(TimeUtils.formatTime(currentPosition));
        int duration = (int) player.getDuration();
        totalTimeView.setText(TimeUtils.formatTime(duration));

        progressBar.setMax(duration);
        progressBar.setProgress(currentPosition);
        scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        // Pending ticks are cleared first so only one delayed message is ever queued, however
        // often this is called.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void stopProgressUpdates() {
        handler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        restorePlayerState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseAndSaveState();
    }

    /**
     * Only the Paused and Started states are restored; a null or other saved state leaves the
     * player alone.
     */
    private void restorePlayerState() {
        if (savedState == PlayerState.Paused) {
            player.pause();
        } else if (savedState == PlayerState.Started) {
            player.start();
        }
    }

    /**
     * The state is read before pausing so a video that was playing is recorded as Started and
     * resumes on return.
     */
    private void pauseAndSaveState() {
        savedState = player.getPlayerState();
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        stopProgressUpdates();
        handler = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.height = (int) (ScreenUtils.getWight(this) * 9.0f / 16);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;


        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN//软件内全屏
            );
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.surfaceView == id) {
            int visibility = View.VISIBLE;
            if (optionsLayout.getVisibility() == View.VISIBLE) {
                visibility = View.GONE;
            }
            optionsLayout.setVisibility(visibility);
            titleLayout.setVisibility(visibility);
        } else if (R.id.action == id) {
            PlayerState state = player.getPlayerState();
            if (PlayerState.Started == state) {
                player.pause();
                actionButton.setImageResource(R.drawable.ic_play);
            } else if (PlayerState.Paused == state) {
                player.start();
                actionButton.setImageResource(R.drawable.ic_pause);
            }
        } else if (R.id.iv_back == id) {
            onBackPressed();
        }
    }
}
