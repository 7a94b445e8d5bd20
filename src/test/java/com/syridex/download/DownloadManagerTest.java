/*
 * Tests of DownloadManager, the shared singleton that downloads a URL to a path in blocks, keeps
 * progress in a path + ".info" file and can check an MD5. Each test uses a unique temp path and
 * starts a download with a listener that records event names in order. It then waits for a
 * finished or error event, or for the manager to drop the task. Resuming is tested by preparing
 * block progress by hand through DownloadInfo and saveInfo. The pause tests toggle the manager's
 * global pause flag and clear it in finally, because later tests share the singleton.
 */
package com.syridex.download;

import com.syridex.base.util.Md5Utils;
import com.syridex.test.AppTest;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadManagerTest extends AppTest {

    /**
     * Listener events in arrival order; errors carry their message, so an md5 failure can be told
     * from others.
     */
    private final List<String> events = new ArrayList<>();

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onProgress(String path, float progress) {
            events.add("progress");
        }

        @Override
        public void onFinished(String path) {
            events.add("finished");
        }

        @Override
        public void onError(String path, int code, String msg) {
            events.add("error " + msg);
        }
    };

    /**
     * Done when the download finished or any error arrived; the list's string form is searched
     * because error entries have a suffix.
     */
    private Callable<Boolean> ended() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("finished") || events.toString().contains("error");
            }
        };
    }

    private Callable<Boolean> noTask(final String path) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !DownloadManager.getInstance().hasTask(path);
            }
        };
    }

    private String path(String name) {
        // A nanosecond prefix gives every test its own file in the shared temp directory, so no
        // info file from another run is picked up.
        return new File(System.getProperty("java.io.tmpdir"), System.nanoTime() + name).getPath();
    }

    @Test
    public void downloadsInBlocksAndChecksMd5() {
        String path = path("a.mp3");
        DownloadManager.getInstance().downloadWithMd5(path, server.fileUrl("dl_a.mp3"), Media.md5("dl_a.mp3"), listener);
        waitFor(ended());
        // Progress comes first, so at least one block reported before completion.
        assertEquals("progress", events.get(0));
        assertTrue(events.contains("finished"));
        assertEquals(Media.md5("dl_a.mp3"), Md5Utils.getFileMd5(path));
        // On success the info file is removed and the task is dropped.
        assertFalse(new File(path + ".info").exists());
        assertFalse(DownloadManager.getInstance().hasTask(path));

        events.clear();
        // A second request for a file already on disk with a matching md5 must report finished
        // exactly once, before the call returns and without progress.
        DownloadManager.getInstance().downloadWithMd5(path, server.fileUrl("dl_a.mp3"), Media.md5("dl_a.mp3"), listener);
        assertEquals("[finished]", events.toString());
    }

    @Test
    public void md5MismatchDeletesTheFileAndReportsAnError() {
        String path = path("b.mp3");
        // The check must fail, and both the file and its info file must be deleted.
        DownloadManager.getInstance().downloadWithMd5(path, server.fileUrl("dl_b.mp3"), "0123", listener);
        waitFor(ended());
        assertTrue(events.contains("error md5"));
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".info").exists());
    }

    @Test
    public void resumesFromItsInfoFile() {
        String path = path("c.mp3");
        long length = Media.bytes("dl_c.mp3").length;
        // Three blocks cover the whole length. Every block is marked done by setting finished to
        // end + 1, then block 0 is reset to its start, so only block 0 has to be fetched.
        DownloadInfo info = new DownloadInfo(path, 3, length, null);
        for (int i = 0; i < info.blockCount; i++) {
            info.blocks[i].finished = info.blocks[i].end + 1;
        }
        info.blocks[0].finished = info.blocks[0].start;
        info.saveInfo();
        DownloadManager.getInstance().download(path, server.fileUrl("dl_c.mp3"), listener);
        waitFor(ended());
        assertTrue(events.contains("finished"));
        assertEquals(info.blocks[0].end + 1, new File(path).length());
    }

    @Test
    public void theLastByteAloneCompletesTheFile() throws Exception {
        String path = path("d.mp3");
        byte[] bytes = Media.bytes("dl_d.mp3");
        // The file holds every byte but the last, and the single block's finished is end, one
        // short of end + 1, so only the final byte remains.
        FileOutputStream out = new FileOutputStream(path);
        out.write(bytes, 0, bytes.length - 1);
        out.close();
        DownloadInfo info = new DownloadInfo(path, bytes.length, Media.md5("dl_d.mp3"));
        info.blocks[0].finished = info.blocks[0].end;
        info.saveInfo();
        DownloadManager.getInstance().downloadWithMd5(path, server.fileUrl("dl_d.mp3"), Media.md5("dl_d.mp3"), listener);
        waitFor(ended());
        assertTrue(events.contains("finished"));
        assertEquals(Media.md5("dl_d.mp3"), Md5Utils.getFileMd5(path));
    }

    @Test
    public void withNoListenerTheInfoFileGoesOnceDone() {
        String path = path("e.mp3");
        // With a null listener there are no events, so the test waits for the task to disappear
        // instead.
        DownloadManager.getInstance().download(path, server.fileUrl("dl_e.mp3"), null);
        waitFor(noTask(path));
        assertEquals(Media.md5("dl_e.mp3"), Md5Utils.getFileMd5(path));
        assertFalse(new File(path + ".info").exists());
    }

    @Test
    public void aBlockRequestThatFailsLeavesNoTaskBehind() {
        // Closes the connection for any request with a Range header, so a request without one is
        // answered while every block request fails.
        server.on("/app", "cut_file", new stubserver.Action() {
            @Override
            public Object handle(stubserver.Call c) {
                if (c.exchange.getRequestHeaders().containsKey("Range")) {
                    c.exchange.close();
                }
                return "cut";
            }
        });
        String path = path("f.txt");
        DownloadManager.getInstance().download(path, server.baseUrl() + "/app?action=cut_file", listener);
        // The failed download must leave no task; cancel then runs for a path that has none.
        waitFor(noTask(path));
        DownloadManager.getInstance().cancel(path);
    }

    @Test
    public void aSavedInfoWithEveryBlockDoneFetchesTheFileAgain() {
        String path = path("g.mp3");
        // One block marked complete, with nothing on disk at the path; the manager must still
        // deliver the whole file with the right md5.
        DownloadInfo info = new DownloadInfo(path, Media.bytes("dl_g.mp3").length, null);
        info.blocks[0].finished = info.blocks[0].end + 1;
        info.saveInfo();
        DownloadManager.getInstance().download(path, server.fileUrl("dl_g.mp3"), listener);
        waitFor(ended());
        assertTrue(events.contains("finished"));
        assertEquals(Media.md5("dl_g.mp3"), Md5Utils.getFileMd5(path));
    }

    @Test
    public void pausedWorkersHoldADownloadUntilResumed() throws Exception {
        String path = path("h.mp3");
        // The sleeps give the workers time to see the pause before the download is queued, and
        // then time to show nothing finishes while paused.
        DownloadManager.getInstance().setPaused(true);
        try {
            Thread.sleep(200);
            DownloadManager.getInstance().download(path, server.fileUrl("dl_h.mp3"), listener);
            Thread.sleep(500);
            assertFalse(events.contains("finished"));
        } finally {
            DownloadManager.getInstance().setPaused(false);
        }
        waitFor(ended());
        assertTrue(events.contains("finished"));
    }

    @Test
    public void aPauseAskedWhileABlockDownloadsHoldsTheNextDownload() throws Exception {
        // asked opens when the slow file's block request reaches the server; answer holds that
        // request until the pause is set, so the pause arrives while a block is in flight.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        server.on("/app", "slow_file", new stubserver.Action() {
            @Override
            public Object handle(stubserver.Call c) {
                if (c.exchange.getRequestHeaders().containsKey("Range")) {
                    asked.countDown();
                    try {
                        answer.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return "slow";
            }
        });
        String slowPath = path("i.txt");
        String path = path("j.mp3");
        DownloadManager.getInstance().download(slowPath, server.baseUrl() + "/app?action=slow_file", null);
        try {
            assertTrue(asked.await(5, TimeUnit.SECONDS));
            Thread.sleep(200);
            DownloadManager.getInstance().setPaused(true);
            answer.countDown();
            Thread.sleep(300);
            // This download must wait behind the pause. The finally block releases the slow
            // request, clears the pause and cancels the slow download, so later tests inherit
            // neither.
            DownloadManager.getInstance().download(path, server.fileUrl("dl_j.mp3"), listener);
            Thread.sleep(500);
            assertFalse(events.contains("finished"));
        } finally {
            answer.countDown();
            DownloadManager.getInstance().setPaused(false);
            DownloadManager.getInstance().cancel(slowPath);
        }
        waitFor(ended());
        assertTrue(events.contains("finished"));
    }
}
