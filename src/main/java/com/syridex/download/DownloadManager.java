/*
 * Runs downloads keyed by save path. downloadWithMd5 asks the server for the file's length, builds
 * or resumes a DownloadInfo, records it with its listener in concurrent maps, and queues one
 * DownloadTask per unfinished block on a TaskDispatcher. Worker threads report back through
 * onTaskProgress, which forwards progress and, once every block is done, checks the MD5, deletes
 * the .info file and forgets the path. saveTaskProgress writes that info file. One instance is
 * shared, and release clears everything until init creates a fresh dispatcher.
 */
package com.syridex.download;

import android.text.TextUtils;

import com.syridex.base.http.HttpClient;
import com.syridex.base.log.AppLogger;
import com.syridex.base.util.Md5Utils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载器
 * 负责下载任务的网络请求
 */
public class DownloadManager {
    private TaskDispatcher dispatcher;
    // 根据保存路径记录下载文件进度
    private ConcurrentHashMap<String, DownloadInfo> infos = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, DownloadListener> listeners;
    // 任务处理的先后顺序
    private AtomicInteger taskSeq = new AtomicInteger();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DownloadManager instance;

    private DownloadManager() {
        listeners = new ConcurrentHashMap<>();
        // listeners is created first because init starts the worker threads right away.
        init();
    }


    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化下载器，重新开始下载
     */
    public void init() {
        // 在重启时释放之前的下载内容
        if (dispatcher != null) {
            // The old dispatcher's workers are told to quit and its task set is dropped; infos and
            // listeners are kept.
            dispatcher.release();
        }
        dispatcher = new TaskDispatcher(this);
        dispatcher.start();
    }


    /**
     * 开始下载
     * 不需要md5校验
     *
     * @param path     文件保存路径
     * @param url      下载路径
     * @param listener 回调函数
     */
    public void download(String path, String url, DownloadListener listener) {
        // A null md5 skips both the early file check and the check after completion.
        downloadWithMd5(path, url, null, listener);
    }

    /**
     * 开始下载
     * 需要md5校验
     *
     * @param path     文件保存路径
     * @param url      下载路径
     * @param md5      文件MD5码
     * @param listener 回调函数
     */
    public void downloadWithMd5(String path, String url, String md5, DownloadListener listener) {
        // 此处添加限制
        if (infos.size() > dispatcher.workerCount()) {
            // The limit counts paths, not blocks. With 4 workers and 4 active paths, 4 > 4 is
            // false, so a fifth is taken and the next call is refused.
            if (listener != null) {
                listener.onError(path, -1, "任务数量太多,请稍等");
            }
            return;
        }

        File file = new File(path);
        // 如果文件存在，验证一下MD5
        if (!TextUtils.isEmpty(md5) && file.exists() && md5.equals(Md5Utils.getFileMd5(path))) {
            // A file already on disk with the expected MD5 counts as done without any network
            // request.
            if (listener != null) {
                listener.onFinished(path);
            }
        } else {
            // 根据网址获取下载页面状态
            Request.Builder requestBuilder = new Request.Builder().url(url).get();
            try {
                // A plain GET is sent only to read the body's content length; the body is closed
                // unread.
                Response response = HttpClient.getInstance().execute(requestBuilder.build());
                if (response.isSuccessful()) {
                    long fileLength = response.body().contentLength();
                    response.close();

                    // Loads any saved .info for this path, so a partly fetched file resumes from
                    // its saved block offsets.
                    DownloadInfo downloadInfo = new DownloadInfo(path, fileLength, md5);
                    if (downloadInfo.isComplete()) {
                        // A saved .info with every block done leaves nothing to fetch, so it is
                        // dropped and the file is fetched again.
                        downloadInfo.deleteInfo();
                        downloadInfo = new DownloadInfo(path, fileLength, md5);
                    }
                    if (listener != null) {
                        listener.onProgress(path, downloadInfo.getProgress()); // 通知目前的下载进度
                        // With no listener, onTaskProgress still forgets this path once it is
                        // complete.
                        listeners.put(path, listener);
                    }
                    // 将下载信息写入全局字典中
                    infos.put(path, downloadInfo);
                    // 开始下载
                    // 因为下载任务是按照文件块来分发的,
                    // 所以需要为每个未完成的文件块创建一个下载任务
                    for (int i = 0; i < downloadInfo.blockCount; i++) {
                        // Only unfinished blocks get a task.
                        if (downloadInfo.blocks[i].finished <= downloadInfo.blocks[i].end) {
                            // The task holds the same DownloadBlock object as downloadInfo, so the
                            // worker's progress updates the info directly.
                            DownloadTask task = new DownloadTask(path, url, downloadInfo.blocks[i]);
                            task.setRetryPolicy(RetryPolicy.DEFAULT_POLICY);
                            // 优先级表示添加的顺序,越早加入的越先加入执行队列
                            task.setPriority(taskSeq.getAndIncrement());
                            dispatcher.addTask(task);
                        }
                    }
                } else {
                    response.close();
                    if (listener != null) {
                        // The HTTP status code is passed as statusCode; the I/O failure below uses
                        // -1.
                        listener.onError(path, response.code(), "获取下载文件大小失败");
                    } else {
                        AppLogger.warn(path + " : 获取下载文件大小失败");
                    }
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.onError(path, -1, "获取下载文件大小失败");
                } else {
                    AppLogger.warn(path + " : 获取下载文件大小失败");
                }
            }
        }
    }

    /**
     * 根据路径取消对应的下载任务
     *
     * @param path
     */
    public void cancel(String path) {
        // Marks this path's tasks disabled (status 4) and removes them. Neither the partial file
        // nor its .info file is deleted, so a later download of the same path can resume.
        dispatcher.cancel(path);
        infos.remove(path);
        listeners.remove(path);
    }

    public void pause(String path) {
        // 暂未实现
    }

    /**
     * 释放下载任务及下载保存的详细信息
     */
    public void release() {
        // Afterwards dispatcher is null, so init() must run before downloadWithMd5, cancel,
        // hasTask or retryTask is used again.
        infos.clear();
        listeners.clear();
        if (dispatcher != null) {
            dispatcher.release();
            dispatcher = null;
        }
    }

    /**
     * 清除监听器
     */
    public void clearListeners() {
        // Downloads keep running; only their callbacks stop.
        listeners.clear();
    }

    /**
     * 删除监听器
     *
     * @param path
     */
    public void removeListener(String path) {
        listeners.remove(path);
    }


    /**
     * 更新下载进度
     *
     * @param task
     */
    synchronized void onTaskProgress(DownloadTask task) {
        // Called from worker threads after each buffer is written. It is synchronized so
        // completion is handled by one thread at a time, and once a path is removed below, later
        // reports for it find no info and do nothing.
        if (listeners != null) {
            String path = task.path;
            // 下载进度
            // With no listener the callbacks are skipped, but a complete path is still forgotten.
            DownloadListener listener = listeners.get(path);
            DownloadInfo info = infos.get(path);
            if (info != null) {
                if (info.isComplete()) {
                    // On an md5 mismatch the downloaded file and its .info are deleted and
                    // the listener gets an error. Either way, once complete the path is
                    // forgotten. info.url holds the save path.
                    if (!TextUtils.isEmpty(info.md5)) {
                        // Hashes the whole saved file on the calling worker thread.
                        String md5 = Md5Utils.getFileMd5(info.url);
                        if (md5.equals(info.md5)) { // 下载完成
                            info.deleteInfo();
                            if (listener != null) {
                                listener.onFinished(info.url);
                            }
                        } else { //下载失败
                            new File(info.url).delete();
                            info.deleteInfo();
                            if (listener != null) {
                                listener.onError(info.url, -1, "md5");
                            }
                        }
                    } else {
                        info.deleteInfo();
                        if (listener != null) {
                            listener.onFinished(info.url);
                        }
                    }
                    infos.remove(path);
                    listeners.remove(path);
                } else if (listener != null) {
                    listener.onProgress(info.url, info.getProgress()); //通知目前的下载进度
                }
            }
        }
    }


    /**
     * 当任务下载失败时，尝试重新下载
     * 如果任务重试失败，就不再尝试
     *
     * @param task
     */
    void retryTask(DownloadTask task) {
        // shouldRetry counts this attempt and allows only tasks in failed status 3 that have a
        // policy. reset then clears the status and retry count before the task is queued again.
        // The task keeps its old priority, so it goes ahead of tasks queued after it.
        if (task.shouldRetry()) {
            task.reset(); // 重置任务的下载状态以便于再次下载
            dispatcher.addTask(task);
        }
    }


    public boolean hasTask(String path){
        // True while any task for the path is still tracked by the dispatcher, that is, added and
        // not yet finished, failed or cancelled.
        return dispatcher.hasTask(path);
    }


    /**
     * 为下载任务设置回调
     *
     * @param path     文件保存路径
     * @param listener 回调函数
     */
    public void setListener(String path, DownloadListener listener) {
        if (listeners != null) {
            // Replaces any listener already set for the path.
            listeners.put(path, listener);
        }
    }


    public void setPaused(boolean paused) {
        if (dispatcher != null) {
            // paused true parks every worker thread; false wakes the parked ones.
            dispatcher.setPaused(paused);
        }
    }

    /**
     * 更新文件下载进度
     */
    public void saveTaskProgress(DownloadTask task) {
        // Writes the whole DownloadInfo of the task's path, covering every block and not just this
        // task's. Does nothing once the path has been forgotten.
        DownloadInfo info = infos.get(task.path);
        if (info != null) {
            info.saveInfo();
        }
    }
}
