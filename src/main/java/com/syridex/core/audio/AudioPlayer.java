/*
 * Plays audio from a url through one Android MediaPlayer, using a cached copy on disk when it is
 * usable and otherwise streaming the url while the same url downloads into the cache. Every play
 * and preload call goes through downloadAudio, whose work runs on RxJava io threads and hands
 * either a local path or the url to the synchronized playSource. A ProgressThread polls the player
 * while it plays, reports position and duration to the listener, and waits when nothing plays
 * until playSource or resume notifies it. initPlayer has to run before the first play or resume so
 * that thread exists, and reset tears down the player and stops it. The playState, mediaPlayer,
 * duration and listener fields are shared between calling threads, io threads and the progress
 * thread.
 */
package com.syridex.core.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.syridex.base.UrlSet;
import com.syridex.base.http.HttpClient;
import com.syridex.base.http.HttpRequest;
import com.syridex.base.log.AppLogger;
import com.syridex.base.util.FileUtils;
import com.syridex.base.util.IoUtils;
import com.syridex.base.util.Md5Utils;
import com.syridex.core.listener.PlaybackListener;
import com.syridex.core.util.AudioCacheUtils;

import okhttp3.Response;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;

public class AudioPlayer
{
    /**
     * Urls with a download in progress; the cache check skips files of these urls, and the add
     * happens under the AudioPlayer.class lock so two callers cannot both start a download of one
     * url.
     */
    private UrlSet<String> loadingUrls = new UrlSet<>();

    /**
     * playState holds one of these: pause acts only from STATE_PLAYING, resume only from
     * STATE_PAUSED, and seekTo does nothing in STATE_STOPPED.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private MediaPlayer mediaPlayer;
    private ProgressThread progressThread;
    private PlaybackListener listener;
    /**
     * Length in milliseconds read after the last successful prepare; seekTo scales it and
     * onProgress reports it.
     */
    private int duration;
    private int playState;

    AudioPlayer()
    {
    }

    public void setListener(PlaybackListener listener)
    {
        this.listener = listener;
    }

    public void clearListener()
    {
        listener = null;
    }

    int getState()
    {
        return playState;
    }

    /**
     * Stops any earlier progress thread first so a single thread polls the player, then starts a
     * new one and replaces the player reference with a fresh MediaPlayer.
     */
    void initPlayer()
    {
        if (progressThread != null)
        {
            progressThread.requestStop();
        }
        progressThread = new ProgressThread();
        progressThread.start();
        createMediaPlayer();
    }

    /**
     * Passes a null md5, so any non-empty cached file for the url plays without a checksum test.
     */
    void playUrl(final String url)
    {
        loadUrl(url, true);
    }

    void playUrlWithMd5(final String url, final String md5)
    {
        downloadAudio(url, true, md5);
    }

    /**
     * With play false the call only fills the cache and nothing is played.
     */
    void loadUrl(final String url, final boolean play)
    {
        downloadAudio(url, play, null);
    }

    /**
     * A cached file plays locally when its md5 matches, or when md5 is empty and the file is
     * non-empty, unless its url is still downloading. Otherwise the url is streamed from the
     * network while it downloads into the cache. An empty url does nothing.
     */
    void downloadAudio(final String url, final boolean play, final String md5)
    {
        if (TextUtils.isEmpty(url))
            return;

        // subscribeOn runs this body on an io thread, so the md5 hash, the file check and the
        // download do not block the caller.
        Flowable.create(new FlowableOnSubscribe<String>()
        {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception
            {
                // The cache file name is derived from the url, so repeated calls with one url look
                // at the same file.
                String fileName = AudioCacheUtils.getCachePath(url);
                File file = new File(fileName);
                // A zero-length cache file, or one still being written by a download, counts as
                // missing.
                if (file.exists() && file.length() > 0 && !loadingUrls.contains(url))
                {
                    if (!TextUtils.isEmpty(md5))
                    {
                        // The comparison is a case-sensitive equals, so the given md5 must be
                        // written in the same form as the string getFileMd5 returns.
                        String cacheFileMd5 = Md5Utils.getFileMd5(fileName);
                        if (md5.equals(cacheFileMd5))
                        {
                            if (play)
                                playSource(fileName, true);
                            return;
                        }
                        file.delete(); // md5不相同 删除重新下载
                    }
                    else
                    {
                        if (play)
                            playSource(fileName, true);
                        return;
                    }
                }
                // 准备开始下载 同一url同一时刻只能有一个下载任务
                synchronized (AudioPlayer.class)
                {
                    // Another thread is already downloading this url: the caller streams it from
                    // the network but starts no second download.
                    if (loadingUrls.contains(url))
                    {
                        emitter.onNext(url);
                        return;
                    }
                    loadingUrls.add(url);
                }
                // Emitted before the download starts; observeOn hands the url to another io
                // worker, so streaming playback begins while this thread keeps writing the file.
                emitter.onNext(url);
                try
                {
                    HttpRequest request = HttpRequest.create("GET", url);
                    Response response = HttpClient.getInstance().execute(request);
                    // When response.isSuccessful() is false or the request throws, the url is released in
                    // finally and the failure logged below.
                    if (response.isSuccessful())
                    {
                        // The url stays in loadingUrls until finally, so calls made meanwhile
                        // stream instead of reading the half-written file.
                        IoUtils.saveToFile(response.body().byteStream(), fileName);
                        // Returning here still runs the finally block, which releases the url
                        // after a complete save.
                        return;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    loadingUrls.remove(url);
                }
                AppLogger.error("fail to load audio：" + url);
            }
        }, BackpressureStrategy.BUFFER)//
                .subscribeOn(Schedulers.io()) //
                .observeOn(Schedulers.io()) //
                .subscribe(new Consumer<String>()
                {
                    @Override
                    public void accept(String streamUrl) throws Exception
                    {
                        // Only network urls reach this consumer, since cached files are played
                        // inside the subscribe body; when play is false the emission is ignored
                        // and only the download matters.
                        if (play)
                            playSource(streamUrl, false);
                    }

                });
    }

    /**
     * prepare() blocks on the calling thread, and calls from several io threads take turns on the
     * one player. On failure a local file is deleted so the next call downloads it again. The
     * listener gets null as the source for local files and the url for network ones.
     */
    private synchronized void playSource(final String source, final boolean isLocal)
    {
        FileInputStream fileInputStream = null;
        try
        {
            // The player is null after reset, so a play after reset builds a new one here.
            if (mediaPlayer == null)
            {
                createMediaPlayer();
            }
            // reset returns the player to its idle state, where setDataSource is allowed whatever
            // state the last playback left it in.
            mediaPlayer.reset();
            if (!isLocal)
            {
                AppLogger.info("play net");
                mediaPlayer.setDataSource(source);
            }
            else
            {
                AppLogger.info("play local ");
                fileInputStream = new FileInputStream(new File(source));
                // The file is handed over as a descriptor; the stream is closed in finally once
                // prepare and start have run.
                mediaPlayer.setDataSource(fileInputStream.getFD());
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
            duration = mediaPlayer.getDuration();
            playState = STATE_PLAYING;
        }
        catch (Exception e)
        {
            if (isLocal)
            {
                FileUtils.deleteFile(source);
            }
            if (listener != null)
            {
                listener.onError(e, isLocal ? null : source);
            }
            e.printStackTrace();
        }
        finally
        {
            IoUtils.closeQuietly(fileInputStream);
        }
        // Wakes the progress thread after both success and failure. initPlayer must have run
        // first, or progressThread is null here.
        synchronized (progressThread)
        {
            progressThread.notify();
        }
    }

    /**
     * Setting STATE_STOPPED makes the progress thread wait on its next pass instead of reporting;
     * a later play goes through reset in playSource, so the stopped player can be reused.
     */
    void stop()
    {
        if (mediaPlayer != null)
        {
            playState = STATE_STOPPED;
            mediaPlayer.stop();
        }
    }

    /**
     * Pausing from any state other than STATE_PLAYING is ignored; once paused, the progress thread
     * stops reporting and waits until resume notifies it.
     */
    void pause()
    {
        if (mediaPlayer != null)
        {
            if (playState == STATE_PLAYING)
            {
                playState = STATE_PAUSED;
                mediaPlayer.pause();
            }
        }
    }

    void resume()
    {
        if (mediaPlayer != null)
        {
            if (playState == STATE_PAUSED)
            {
                try
                {
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                    mediaPlayer.start();
                    playState = STATE_PLAYING;
                    // The progress thread went to waiting when playback paused, so it has to be
                    // woken here to report again; progressThread must already exist through
                    // initPlayer.
                    synchronized (progressThread)
                    {
                        progressThread.notify();
                    }
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    void seekTo(float position)
    {
        if (mediaPlayer != null && playState != STATE_STOPPED)
        {
            // position is a fraction of the length: with duration 200000 ms and position 0.25 the
            // player seeks to 50000 ms, and the cast drops any fractional millisecond.
            mediaPlayer.seekTo((int) (duration * position));
        }
    }

    /**
     * Drops the listener, player and in-flight url list. initPlayer is needed again to restart
     * progress reporting.
     */
    void reset()
    {
        clearListener();
        playState = STATE_STOPPED;
        try
        {
            releasePlayer();
            if (progressThread != null)
            {
                progressThread.requestStop();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Cleared after the player is released; a download still running removes its own url again
        // in its finally block.
        loadingUrls.clear();
    }

    private void releasePlayer()
    {
        if (mediaPlayer != null)
        {
            // Removed before stop and release so no completion callback from this player reaches
            // the listener during teardown.
            mediaPlayer.setOnCompletionListener(null);
            try
            {
                // After a failed play the player is idle or in error, where stop throws.
                mediaPlayer.stop();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void createMediaPlayer()
    {
        mediaPlayer = new MediaPlayer();
        // The listener field is read when playback completes, not when the player is created, so a
        // listener set later still receives the call.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (listener != null)
                {
                    listener.onCompletion(mp);
                }
            }
        });
    }

    /**
     * Runs until requestStop; each pass either reports progress and sleeps, or waits on its own
     * monitor, which playSource and resume notify.
     */
    private class ProgressThread extends Thread
    {

        /**
         * Read only after an interrupt or an exception, so the thread ends at the wakeup
         * requestStop causes rather than on a flag poll.
         */
        private boolean stopRequested;

        private void requestStop()
        {
            stopRequested = true;
            // The interrupt breaks a sleep or wait at once, so the loop reaches the stopRequested
            // check without needing another notify.
            this.interrupt();
        }

        @Override
        public void run()
        {
            while (true)
            {
                try
                {
                    if (playState == STATE_PLAYING && mediaPlayer != null)
                    {
                        if (mediaPlayer.isPlaying())
                        {
                            if (listener != null)
                                listener.onProgress(mediaPlayer.getCurrentPosition(), duration);
                            // With the 100 ms sleep the listener gets about ten reports a second.
                            ProgressThread.sleep(100);
                        }
                        else
                            synchronized (this)
                            {
                                AppLogger.trace("not play  wait");
                                // Checked again under the lock that playSource and resume notify
                                // under, so a start in between is not missed.
                                if (mediaPlayer != null && !mediaPlayer.isPlaying())
                                    this.wait();
                            }
                    }
                    else
                    {
                        synchronized (this)
                        {
                            AppLogger.trace("player == null wait");
                            // Checked again under the lock; if playback started after the outer
                            // test, the thread loops instead of waiting.
                            if (playState != STATE_PLAYING || mediaPlayer == null)
                                this.wait();
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt without a stop request just starts the next pass.
                    if (stopRequested)
                        break;
                }
                catch (Exception e)
                {
                    // Any other failure from the player is printed and the loop carries on unless
                    // a stop was requested.
                    e.printStackTrace();
                    if (stopRequested)
                        break;
                }
            }
        }
    }
}
