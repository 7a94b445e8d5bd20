/*
 * Robolectric test of the cartoon screen. It waits for the first page of cartoons and pages to the
 * end of the list, then opens a cartoon's episodes and pages those too. Last it taps an episode
 * and checks that the player screen starts and loads that episode's video. Paging and tapping use
 * helpers from SongsTest.
 */
package com.syridex.anime;

import android.content.Intent;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.anime.activity.AnimeMenuActivity;
import com.syridex.core.activity.HimiVideoActivity_1;
import com.syridex.songs.R;
import com.syridex.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.vov.vitamio.widget.VideoView;

import static com.syridex.songs.SongsTest.pullUpAtEnd;
import static com.syridex.songs.SongsTest.pullUpTo;
import static com.syridex.songs.SongsTest.rows;
import static com.syridex.songs.SongsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AnimeTest extends AppTest {

    @Test
    public void cartoonsPageTheirEpisodesPageAndAnEpisodePlays() {
        AnimeMenuActivity a = Robolectric.buildActivity(AnimeMenuActivity.class).setup().get();
        PullToRefreshListView cartoons = a.findViewById(R.id.anime_lv_cartoons);
        waitFor(() -> rows(cartoons).getCount() == 3);
        pullUpTo(cartoons, 4);
        pullUpAtEnd(cartoons);

        PullToRefreshListView episodes = a.findViewById(R.id.anime_lv_episodes);
        rows(cartoons).getView(0, null, cartoons.getRefreshableView()).performClick();
        // The episode list has no adapter until a cartoon is tapped, so the wait checks the
        // adapter before counting rows.
        waitFor(() -> episodes.getRefreshableView().getAdapter() != null && rows(episodes).getCount() == 2);
        assertEquals("Pebble Owl 1", ((TextView) rows(episodes).getView(0, null, episodes.getRefreshableView())
                .findViewById(R.id.song_tv_episode_name)).getText().toString());
        pullUpTo(episodes, 3);
        pullUpAtEnd(episodes);

        Intent play = tap(a, episodes, 1);
        assertEquals(HimiVideoActivity_1.class.getName(), play.getComponent().getClassName());
        // 2 is SongDetailAdapter.TYPE_CARTOON, the extra_type that marks a cartoon episode for
        // video_play_info.
        assertEquals(2, play.getIntExtra("extra_type", 0));
        HimiVideoActivity_1 player = Robolectric.buildActivity(HimiVideoActivity_1.class, play).setup().get();
        VideoView video = player.findViewById(R.id.buffer);
        // The player gets its URI asynchronously, so the test waits until the video view has one
        // before comparing it.
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        assertEquals(server.fileUrl("video_2_202.mp3"), shadowOf(video).getVideoURIString());
    }
}
