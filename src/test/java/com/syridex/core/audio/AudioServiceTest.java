/*
 * Tests of the audio service's PlaylistBinder: playing a URL and caching it, moving through an
 * episode list, ignoring an episode detail that arrives late, and an empty playlist. Each test
 * creates a fresh service and binds to it. The Callable helpers are polled by waitFor until player
 * state changes land.
 */
package com.syridex.core.audio;

import android.content.Intent;
import android.os.Looper;

import com.syridex.core.util.AudioCacheUtils;
import com.syridex.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AudioServiceTest extends AppTest {

    /**
     * Creates the service through Robolectric's lifecycle and returns the binder from its onBind;
     * each call makes a new service.
     */
    private PlaylistBinder bind() {
        return (PlaylistBinder) Robolectric.buildService(AudioService.class).create().get().onBind(new Intent());
    }

    private Callable<Boolean> state(final PlaylistBinder binder, final int state) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return binder.getState() == state;
            }
        };
    }

    /**
     * True only once an episode is chosen and the player reports playing.
     */
    private Callable<Boolean> episodePlaying(final PlaylistBinder binder) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return binder.getCurrentEpisode() != null && binder.getState() == AudioPlayer.STATE_PLAYING;
            }
        };
    }

    /**
     * EpisodeID is an inner class, so each one is built through an Episodes instance; calling with
     * no ids gives an empty list.
     */
    private static ArrayList<Episodes.EpisodeID> episodes(int... ids) {
        Episodes episodes = new Episodes();
        ArrayList<Episodes.EpisodeID> list = new ArrayList<>();
        for (int id : ids) {
            Episodes.EpisodeID episode = episodes.new EpisodeID();
            episode.id = id;
            list.add(episode);
        }
        return list;
    }

    @Test
    public void playUrlPlaysAndCachesTheFile() {
        final PlaylistBinder binder = bind();
        final String url = server.fileUrl("word_apple.mp3");
        binder.playUrl(url);
        waitFor(state(binder, AudioPlayer.STATE_PLAYING));
        // The cache file is waited for separately from playback; a non-empty file at the URL's
        // cache path shows the audio was kept.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(AudioCacheUtils.getCachePath(url)).length() > 0;
            }
        });
        binder.pause();
        assertEquals(AudioPlayer.STATE_PAUSED, binder.getState());
        binder.resume();
        assertEquals(AudioPlayer.STATE_PLAYING, binder.getState());
    }

    @Test
    public void episodesPlayByIndexWithTheirDetails() {
        final PlaylistBinder binder = bind();
        binder.setEpisodes(episodes(11, 12));
        binder.playIndex(0);
        waitFor(episodePlaying(binder));
        assertEquals(11, binder.getCurrentEpisode().episode.id);
        // Index 0 is first, so there is no previous; after next, index 1 is last, so there is no
        // next; previous then returns to index 0.
        assertFalse(binder.hasPrev());
        binder.next();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return binder.getCurrentEpisode().episode.id == 12;
            }
        });
        assertFalse(binder.hasNext());
        binder.previous();
        assertEquals(0, binder.getCurrentIndex());
    }

    @Test
    public void aLateDetailDoesNotPlayOverTheEpisodeChosenSince() throws InterruptedException {
        final PlaylistBinder binder = bind();
        binder.setEpisodes(episodes(11, 12));
        binder.playIndex(0);
        waitFor(episodePlaying(binder));
        binder.next(); // asks for the detail of 12
        binder.previous(); // 11 is cached and plays at once
        for (int i = 0; i < 50; i++) { // the answer for 12 comes meanwhile
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After about a second of looper runs and real waiting, 11 must still be current, so the
        // answer for 12 did not switch playback.
        assertEquals(11, binder.getCurrentEpisode().episode.id);
    }

    @Test
    public void savedIndexWithAnEmptyPlaylistPlaysNothing() {
        PlaylistBinder binder = bind();
        binder.setEpisodes(episodes());
        // With no episodes, playing the saved index must select nothing, whatever index was
        // stored.
        binder.playSavedIndex();
        assertNull(binder.getCurrentEpisode());
    }
}
