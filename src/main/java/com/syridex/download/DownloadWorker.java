/*
 * Worker thread that takes the lowest-priority-value task from the shared queue, requests its
 * block's remaining byte range, and writes the response into the save file at the block's current
 * offset. It advances block.finished and reports progress after each read. On success or failure
 * it sets the task status, which removes the task and interrupts this thread, and it saves
 * progress whatever the outcome. quit, wake and setRunning change state from other threads, each
 * followed by an interrupt that the run loop turns into quitting, parking in wait() or simply
 * looping again.
 */
package com.syridex.download;

import com.syridex.base.http.HttpClient;
import com.syridex.base.log.AppLogger;
import com.syridex.base.util.IoUtils;
import com.syridex.download.network.NetworkUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;

/**
 * 循环获取优先级最高的任务并按块下载
 */
public class DownloadWorker extends Thread {
    // block queue for streaming downloads;
    private final BlockingQueue<DownloadTask> taskQueue;

    // 工作状态: 0 空闲, 1 等待任务, 2 正在下载, 3 暂停, 4 退出
    private int state;

    public DownloadWorker(BlockingQueue<DownloadTask> queue) {
        taskQueue = queue;
        state = 0;
    }

    @Override
    public void run() {
        AppLogger.debug("Thread " + Thread.currentThread().getId() + " start");
        while (true) {
            DownloadTask task = null;
            try {
                // State 1 while blocked in take(); an interrupt here lands in the
                // InterruptedException handler. A quit or pause asked for meanwhile keeps its
                // state and is raised again, as its interrupt may have been used up by a read or
                // a sleep.
                if (state == 3 || state == 4) {
                    // Example: quit() called while this thread is parked in wait() in state 3 ends
                    // the wait. The loop comes back here with state 4, and take() then throws, so
                    // case 4 returns.
                    interrupt();
                } else {
                    state = 1;  //线程启动,开始等待下载
                }
                // An interrupt still pending from this thread's own updateStatus on its last task
                // makes this throw once, and the default case just loops past it.
                task = taskQueue.take();
                state = 2; //取得任务,开始下载
                task.setWorker(this);
                task.setStatus(1); // 启动Task任务，当前状态置为正在下载

                //根据网址获取下载页面状态
                Request.Builder requestPartial = new Request.Builder().url(task.url);
                //设置分段下载的头信息。  Range:做分段数据请求用的。
                requestPartial.addHeader("Range", "bytes=" + task.block.finished + "-" + task.block.end).get();

                // Example: block [0,999] with finished at 250 asks for bytes=250-999; both ends
                // are inclusive, matching the block's end.
                Response response = HttpClient.getInstance().execute(requestPartial.build());

                if (response != null && response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    RandomAccessFile randomAccessFile = null;
                    try {
                        // "rwd" writes every content update to the device synchronously, and
                        // seeking to finished puts the range where it belongs in the file.
                        randomAccessFile = new RandomAccessFile(task.path, "rwd");
                        randomAccessFile.seek(task.block.finished);
                        int len = 0;
                        byte[] buffer = new byte[1024 * 1024]; //1M

                        while ((len = is.read(buffer)) != -1) {
                            randomAccessFile.write(buffer, 0, len);
                            // Advanced only after the bytes are written, so a saved offset never
                            // skips unwritten data.
                            task.block.finished += len;
                            try {
                                task.notifyProgress();
                            } catch (Exception e) {
                                // Progress-callback exceptions are ignored unless the worker is
                                // quitting, and reading goes on.
                                if (state == 4) {
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (state == 4) {
                            return;
                        }
                        // A read or write failure marks the task failed (status 3) and moves to
                        // the next task; the finally block still saves progress first.
                        task.updateStatus(3); //下载失败
                        continue;
                    } finally {
                        if (task != null) {
                            // Runs on success, on failure and on the quit returns alike, so the
                            // .info file holds the last written offset.
                            task.saveProgress();
                        }
                        IoUtils.closeQuietly(randomAccessFile);
                        if (response != null) {
                            response.close();
                        }
                    }
                    // Status 2 removes the task and wakes this thread, just as a failure does.
                    task.updateStatus(2); //下载完成
                } else {
                    if (response != null) {
                        response.close();
                    }
                    // A null or unsuccessful response fails the task without any retry here.
                    task.updateStatus(3); //下载失败
                    continue;
                }

            } catch (InterruptedException e) {
                if (task != null) {
                    task.updateStatus(4);
                }
                switch (state) {
                    case 4:
                        return;
                    case 3:
                        // Parks until another thread interrupts it. setRunning(true) clears the
                        // pause and quit() sets 4, both checked at the top of the loop.
                        synchronized (this) {
                            try {
                                wait();
                            } catch (InterruptedException ex) {
                                AppLogger.info("Thread " + this.getId() + " inttrupt waiting");
                            }
                        }
                        break;
                    default:
                        // Interrupted by wake() with no pause or quit pending, for example after
                        // this thread's own updateStatus; the loop just goes round.
                        break;
                }
            } catch (Exception e) {
                // With the network down, the worker parks in state 3 until setRunning(true), wake()
                // or quit() interrupts it.
                if (NetworkUtils.isNetworkAvailable()) {
                    AppLogger.warn("thread task fail");
                    e.printStackTrace();
                } else {
                    //暂停当前工作线程，直到有网络可用
                    state = 3;
                    synchronized (this) {
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                            if (state == 4) {
                                return;
                            }
                        }
                    }
                    // The wait is over, so the worker is no longer paused.
                    state = 0;
                }
                if (state == 4) {
                    AppLogger.warn("thread quit");
                    return;
                }
                try {
                    // Half-second pause before the task is failed and the next one taken; an
                    // interrupt here without a quit is only logged.
                    sleep(500L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    if (state == 4) {
                        AppLogger.warn("thread quit");
                        return;
                    }
                }
                // Removes the task and interrupts this thread again through wake(), so the next
                // take() throws once and the loop goes round.
                task.updateStatus(3); //下载失败
            }
        }
    }


    /**
     * 停止当前工作线程，线程死亡
     */
    void quit() {
        // A thread blocked in take(), wait() or sleep() throws at once; otherwise the loop quits
        // when it next reaches a state 4 check.
        state = 4;
        interrupt();
    }

    /**
     * 继续当前的工作线程
     */
    void wake() {
        // A quit or pause asked for meanwhile keeps its state.
        if (state != 3 && state != 4) {
            state = 0;
        }
        interrupt();
    }

    /**
     * 取得当前线程的工作状态
     *
     * @return
     */
    int getWorkState() {
        return state;
    }

    /**
     * 暂停或继续当前任务
     *
     * @param running 为 true 时唤醒暂停中的线程, 为 false 时暂停线程
     */
    void setRunning(boolean running) {
        // State changes and the interrupt happen only when the state actually switches, so
        // repeated calls with the same flag do nothing.
        if (running) {
            if (state == 3) {
                state = 0;
                interrupt();
            }
        } else {
            if (state != 3) {
                // Example: a thread blocked in take() gets the interrupt, reaches case 3 and waits
                // until setRunning(true) or quit().
                state = 3;
                interrupt();
            }
        }
    }
}
