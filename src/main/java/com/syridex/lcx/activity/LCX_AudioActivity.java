/*
 * Plays story episodes through the bound audio service and mirrors its state on screen. The
 * episode list is fetched from the API, and playback starts once both that list and the service
 * connection exist, whichever arrives second. After that, the service drives the screen:
 * AudioStartEvent refreshes the name, cover and checked row; onProgress moves the seek bar;
 * onCompletion advances the playlist. A non-zero task id plays the story from its first episode
 * without saving the index, and finishing after any episode completed posts that task id as a
 * CodeEvent once.
 */
package com.syridex.lcx.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.bus.event.AudioStartEvent;
import com.syridex.bus.event.CodeEvent;
import com.syridex.core.R;
import com.syridex.core.activity.AudioBindingActivity;
import com.syridex.core.audio.AudioPlayer;
import com.syridex.core.audio.Episodes;
import com.syridex.core.audio.LCXEpisode;
import com.syridex.core.constant.PrefKeys;
import com.syridex.core.util.ImageLoader;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Story audio: the episodes of all stories (home screen; the last started episode is resumed), or
 * of the story `id` for a plan task (`task_id`, posted as a CodeEvent on finish once an episode
 * was heard to its end), played through the AudioService's PlaylistBinder.
 */
public class LCX_AudioActivity extends AudioBindingActivity {

    /**
     * Kept in the same order as the adapter's names, so a list position is also the service's
     * playlist index used by playIndex and getCurrentIndex.
     */
    private final ArrayList<Episodes.EpisodeID> episodes = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private SimpleDraweeView coverView;
    private TextView nameView;
    private TextView timeView;
    private TextView playButton;
    private View prevButton;
    private View nextButton;
    private SeekBar seekBar;
    private int storyId;
    private int taskId;
    /**
     * Set once the episode request succeeded; startPlaylist waits on this as well as on the
     * service.
     */
    private boolean loaded;
    /**
     * Guards startPlaylist so the playlist is handed to the service and started only one time,
     * even if both triggers fire again later.
     */
    private boolean started;
    /**
     * Set when any episode completes; finish only posts the task event when this is true.
     */
    private boolean heard;
    /**
     * Keeps the task event to a single post when finish runs more than once.
     */
    private boolean taskPosted;
    private Disposable startSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.lcx_activity_audio);
        storyId = getIntent().getIntExtra(PrefKeys.ID, 0);
        taskId = getIntent().getIntExtra(PrefKeys.TASK_ID, 0);
        listView = findView(R.id.lcx_lv_episodes);
        coverView = findView(R.id.lcx_sdv_cover);
        nameView = findView(R.id.lcx_tv_name);
        timeView = findView(R.id.lcx_tv_time);
        playButton = findView(R.id.lcx_btn_play);
        prevButton = findView(R.id.lcx_btn_prev);
        nextButton = findView(R.id.lcx_btn_next);
        seekBar = findView(R.id.lcx_sb_progress);
        adapter = new ArrayAdapter<>(this, R.layout.lcx_item_episode, R.id.lcx_tv_episode, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Positions match the service playlist because episodes and adapter are filled together in
        // the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (audioService != null) {
                    audioService.playIndex(position);
                }
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControlClick(v);
            }
        };
        findView(R.id.lcx_btn_back).setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The max is the duration in ms set by onProgress; while it is 0 the division
                // would give NaN or infinity, so no seek is sent. Example: progress 30000 of max
                // 120000 seeks to 0.25.
                if (audioService != null && seekBar.getMax() > 0) {
                    audioService.seekTo(seekBar.getProgress() / (float) seekBar.getMax());
                }
            }
        });
        // The service announces each newly started episode on the bus; observing on the main
        // thread lets the handler touch views directly.
        startSubscription = RxBus.getInstance().toObservable(AudioStartEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AudioStartEvent>() {
                    @Override
                    public void accept(AudioStartEvent event) throws Exception {
                        showCurrentEpisode();
                    }
                });
        loadEpisodes();
    }

    private void loadEpisodes() {
        ApiRequest request = ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.apiUrl)
                .setUseCache(true)
                .setDeferEmit(true)
                .setResponseType(Episodes.class)
                .addParams(PrefKeys.ACTION, PrefKeys.STORY_ALL_EPISODES);
        // Without an id the request asks for the episodes of all stories (home screen); with one
        // it narrows to that story.
        if (storyId != 0) {
            request.addParams(PrefKeys.ID, String.valueOf(storyId));
        }
        request.subscribe(new LoadingSubscriber<Episodes>() {
            @Override
            public void onSuccess(Episodes data) {
                // Both lists are cleared and refilled together so their indexes stay aligned; a
                // null episode list leaves both empty.
                episodes.clear();
                adapter.clear();
                if (data.episodes != null) {
                    episodes.addAll(data.episodes);
                    for (Episodes.EpisodeID episode : data.episodes) {
                        adapter.add(episode.name);
                    }
                }
                loaded = true;
                // May be the second of the two conditions to arrive, so it tries to start here
                // too.
                startPlaylist();
            }
        }.setShowLoading(true));
    }

    @Override
    protected void onAudioServiceConnected() {
        // Covers the case where the episodes loaded before the service was bound.
        startPlaylist();
    }

    /**
     * Runs once both the episodes and the service are there. A task plays its story from the
     * start without touching the saved index; the home screen resumes the saved index.
     */
    private void startPlaylist() {
        // An empty list never starts playback and leaves started false, so a later load with
        // episodes can still start it.
        if (!loaded || audioService == null || started || episodes.isEmpty()) {
            return;
        }
        started = true;
        audioService.setEpisodes(episodes);
        if (taskId != 0) {
            // Keeps task playback from overwriting the index the home screen resumes from.
            audioService.setSkipIndexSave(true);
            audioService.playIndex(0);
        } else {
            audioService.playSavedIndex();
        }
    }

    private void onControlClick(View v) {
        int id = v.getId();
        if (id == R.id.lcx_btn_back) {
            finish();
        } else if (audioService == null) {
            return;
        } else if (id == R.id.lcx_btn_play) {
            int state = audioService.getState();
            if (state == AudioPlayer.STATE_PLAYING) {
                audioService.pause();
            } else if (state == AudioPlayer.STATE_PAUSED) {
                audioService.resume();
            } else {
                audioService.playCurrent();
            }
            // Shows the pause label when the service now reports playing, or when it was stopped
            // and playCurrent was just asked to start it.
            updateControls(audioService.getState() == AudioPlayer.STATE_PLAYING || state == AudioPlayer.STATE_STOPPED);
        } else if (id == R.id.lcx_btn_prev) {
            audioService.previous();
        } else if (id == R.id.lcx_btn_next) {
            audioService.next();
        }
    }

    /**
     * Called for each AudioStartEvent; a new episode starts at zero, so the seek bar and time are
     * reset until onProgress reports real values.
     */
    private void showCurrentEpisode() {
        LCXEpisode current = audioService == null ? null : audioService.getCurrentEpisode();
        if (current == null || current.episode == null) {
            return;
        }
        nameView.setText(current.episode.name);
        ImageLoader.display(current.episode.cover, coverView);
        // In single-choice mode this highlights the playing row and clears the previous one.
        listView.setItemChecked(audioService.getCurrentIndex(), true);
        seekBar.setProgress(0);
        timeView.setText(formatTime(0, 0));
        updateControls(true);
    }

    private void updateControls(boolean playing) {
        playButton.setText(playing ? R.string.lcx_pause : R.string.lcx_play);
        // Prev and next are enabled from the service's playlist position, so they go dark at the
        // ends.
        prevButton.setEnabled(audioService != null && audioService.hasPrev());
        nextButton.setEnabled(audioService != null && audioService.hasNext());
    }

    /**
     * Formats ms as mm:ss/mm:ss; minutes are not wrapped into hours. Example: 125000 and 600000
     * give "02:05/10:00".
     */
    private static String formatTime(int position, int duration) {
        return String.format(Locale.US, "%02d:%02d/%02d:%02d", position / 60000, position / 1000 % 60,
                duration / 60000, duration / 1000 % 60);
    }

    @Override
    public void onProgress(final int position, final int duration) {
        // Progress arrives from the service; view updates are moved to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seekBar.setMax(duration);
                seekBar.setProgress(position);
                timeView.setText(formatTime(position, duration));
            }
        });
    }

    /**
     * An episode heard to its end counts for the task; the playlist then goes on to the next one.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heard = true;
                // next returns false when there is no further episode, so the controls switch to
                // play at the end of the playlist.
                if (audioService != null && !audioService.next()) {
                    updateControls(false);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The event is posted only for a task and only when at least one episode was heard to its
        // end.
        if (heard && taskId != 0 && !taskPosted) {
            taskPosted = true;
            RxBus.getInstance().post(new CodeEvent(taskId));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops AudioStartEvent updates reaching views of a destroyed activity.
        RxUtils.dispose(startSubscription);
    }
}
