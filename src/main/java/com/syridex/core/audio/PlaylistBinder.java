package com.syridex.core.audio;

import android.os.Binder;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.AudioStartEvent;
import com.syridex.core.constant.PrefKeys;
import com.syridex.core.listener.PlaybackListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Playlist control on top of one AudioPlayer. Episode details are cached by episode id, and the
 * index of the last started episode is saved under AUDIO_INDEX unless skipIndexSave is set.
 */
public class PlaylistBinder extends Binder implements Serializable
{
    /**
     * Keyed by episode id, not list position, so entries still match if the list is reordered.
     * Only reset() clears it.
     */
    private SparseArray<LCXEpisode> episodeCache = new SparseArray<>();
    private ArrayList<Episodes.EpisodeID> episodes;
    private LCXEpisode currentEpisode;
    private int currentIndex;
    private AudioPlayer audioPlayer;
    private boolean skipIndexSave;

    PlaylistBinder(AudioPlayer audioPlayer)
    {
        this.audioPlayer = audioPlayer;
    }

    /**
     * 设置播放列表
     *
     * @param episodes 播放列表
     */
    public void setEpisodes(ArrayList<Episodes.EpisodeID> episodes)
    {
        this.episodes = episodes;
    }

    /**
     * 停止播放
     */
    public void stop()
    {
        audioPlayer.stop();
    }

    /**
     * 暂停播放
     */
    public void pause()
    {
        audioPlayer.pause();
    }

    /**
     * 恢复播放
     */
    public void resume()
    {
        audioPlayer.resume();
    }

    /**
     * 拖动进度条
     *
     * @param progress 当前进度
     */
    public void seekTo(float progress)
    {
        audioPlayer.seekTo(progress);
    }

    /**
     * 播放音频
     *
     * @param url url
     */
    public void playUrl(String url)
    {
        audioPlayer.playUrl(url);
    }

    /**
     * 预加载音频
     *
     * @param url url
     */
    public void preloadUrl(String url)
    {
        audioPlayer.loadUrl(url, false);
    }

    /**
     * 播放音频
     *
     * @param url url
     * @param md5 md5
     */
    public void playUrlWithMd5(String url, String md5)
    {
        audioPlayer.playUrlWithMd5(url, md5);
    }

    /**
     * 预加载音频
     *
     * @param url url
     * @param md5 md5
     */
    public void preloadUrlWithMd5(String url, String md5)
    {
        audioPlayer.downloadAudio(url, false, md5);
    }

    /**
     * 获取状态
     */
    public int getState()
    {
        return audioPlayer.getState();
    }

    /**
     * 设置播放监听器
     */
    public void setListener(PlaybackListener listener)
    {
        audioPlayer.setListener(listener);
    }

    /**
     * reset
     */
    public void reset()
    {
        audioPlayer.reset();
        currentEpisode = null;
        episodes = null;
        episodeCache.clear();
    }

    /**
     * 读取保存的索引并播放
     */
    public void playSavedIndex()
    {
        // Without a playlist, or with an empty one, playCurrent plays nothing. A saved index beyond
        // the current list size wraps to 0 in playCurrent.
        currentIndex = PrefsManager.getInstance().getInt(PrefKeys.AUDIO_INDEX, 0);
        playCurrent();
    }

    /**
     * 从索引加载
     *
     * @param index 索引
     */
    public void playIndex(int index)
    {
        playEpisode(index);
    }

    /**
     * playStory
     *
     * @param index index
     */
    public void playEpisode(int index)
    {
        // An index at or past the list size is ignored, and the current index and playback stay
        // unchanged.
        if (episodes != null && episodes.size() > index)
        {
            currentIndex = index;
            playCurrent();
        }
    }

    /**
     * playCurrent
     */
    public void playCurrent()
    {
        if (episodes == null || episodes.isEmpty())
        {
            return;
        }
        // Wraps rather than fails. For example, a saved index of 5 with 3 episodes plays index 0.
        if (currentIndex >= episodes.size())
        {
            currentIndex = 0;
        }

        // The id and index are captured here so the async callback caches under the episode that
        // was requested, and plays it only while its index is still the current one.
        final int episodeId = episodes.get(currentIndex).id;
        final int index = currentIndex;
        LCXEpisode episode = episodeCache.get(episodeId);
        if (episode != null)
        {
            currentEpisode = episode;
            playLoadedEpisode();
        }
        else
        {
            // Cache miss: fetch the episode detail by id, then play once it arrives.
            ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl) //
                    .setUseCache(true) //
                    .setDeferEmit(true) //
                    .setResponseType(new TypeToken<LCXEpisode>()
                    {
                    }.getType()) //
                    .addParams(PrefKeys.ACTION, PrefKeys.STORY_EPISODE_DETAIL, //
                            PrefKeys.ID, String.valueOf(episodeId)) //
                    .subscribe(new LoadingSubscriber()
                    {
                        @Override
                        public void onSuccess(Object data)
                        {
                            final LCXEpisode lcxEpisode = (LCXEpisode) data;
                            // Later plays of the same id skip the request until reset().
                            episodeCache.put(episodeId, lcxEpisode);
                            // A late answer after next or previous moved on is only cached.
                            if (index == currentIndex)
                            {
                                currentEpisode = lcxEpisode;
                                playLoadedEpisode();
                            }
                        }
                    });
        }
    }

    private void playLoadedEpisode()
    {
        if (currentEpisode != null)
        {
            // Posted before playback starts, so listeners get it even if the download or prepare
            // then fails.
            RxBus.getInstance().post(new AudioStartEvent());
            playUrlWithMd5(currentEpisode.episode.play_url, currentEpisode.episode.file_md5);
            // The index is saved after playback is started, so the stored value is the last
            // episode begun, not the last one finished.
            if (!skipIndexSave)
            {
                PrefsManager.getInstance().putInt(PrefKeys.AUDIO_INDEX, currentIndex);
            }
        }
    }

    /**
     * hasNext
     *
     * @return 是否有下一首
     */
    public boolean hasNext()
    {
        // False on the last index. With 3 episodes, only indices 0 and 1 have a next.
        return episodes != null && currentIndex < episodes.size() - 1;
    }

    /**
     * hasPrev
     *
     * @return 是否有上一首
     */
    public boolean hasPrev()
    {
        return episodes != null && currentIndex > 0;
    }

    /**
     * nextEpisode
     *
     * @return 是否有下一首可播放
     */
    public boolean next()
    {
        boolean playNext = false;
        if (hasNext())
        {
            // Incremented first; playEpisode then re-checks the bound before playing.
            currentIndex++;
            playEpisode(currentIndex);
            playNext = true;
        }
        return playNext;
    }

    /**
     * prevEpisode
     *
     * @return 是否有上一首可播放
     */
    public boolean previous()
    {
        boolean playPrev = false;
        if (hasPrev())
        {
            currentIndex--;
            playEpisode(currentIndex);
            playPrev = true;
        }
        return playPrev;
    }

    /**
     * 获取当前索引
     */
    public int getCurrentIndex()
    {
        return currentIndex;
    }

    /**
     * 设置当前索引
     *
     * @param index 索引
     */
    public void setCurrentIndex(int index)
    {
        // Moves the index without playing. An out-of-range index is ignored.
        if (episodes != null && episodes.size() > index)
        {
            currentIndex = index;
        }
    }

    /**
     * currentEpisode
     *
     * @return 获取当前播放 Episode
     */
    public LCXEpisode getCurrentEpisode()
    {
        return currentEpisode;
    }

    /**
     * 跳过index保存
     */
    public void setSkipIndexSave(boolean skipIndexSave)
    {
        // While true, playback does not overwrite the saved AUDIO_INDEX.
        this.skipIndexSave = skipIndexSave;
    }

}
