/*
 * A unit of work: one block of one file, with its URL, save path, status and priority. The
 * dispatcher sets itself on the task when queueing it, and a worker sets itself when it takes the
 * task. The worker then advances the shared block and reports through notifyProgress, saveProgress
 * and updateStatus, which reach the dispatcher and the manager. Tasks order by ascending priority.
 */
package com.syridex.download;

import android.support.annotation.NonNull;

/**
 * 下载任务的最小分割单元
 */

public class DownloadTask implements Comparable {
    /**
     * Same object as the entry in the path's DownloadInfo, so advancing finished here is what the
     * info saves and reports.
     */
    DownloadInfo.DownloadBlock block;

    private DownloadWorker worker;

    // 下载文件的链接
    String url;
    // 下载文件的保存路径
    String path;

    // 当前下载任务的优先级
    private int priority;

    // 下载失败后的重试策略
    private RetryPolicy retryPolicy;
    // 下载失败后的重试次数
    private int retryCount;

    //下载状态: 0 准备下载, 1 正在下载, 2 下载完成, 3 下载失败, 4 禁用此任务,需要释放worker.
    private int status;

    private TaskDispatcher dispatcher;


    @Override
    public int compareTo(@NonNull Object o) {
        // Cast without a check: comparing to anything but a DownloadTask throws
        // ClassCastException.
        DownloadTask task = (DownloadTask) o;
        return comparePriority(task);
    }


    /**
     * 下载任务执行者
     *
     * @return
     */
    public DownloadWorker getWorker() {
        return this.worker;
    }

    /**
     * 设置下载任务执行者
     *
     * @param worker
     */
    public void setWorker(DownloadWorker worker) {
        this.worker = worker;
    }

    /**
     * 添加下载失败的回调策略
     *
     * @param policy
     */
    public void setRetryPolicy(RetryPolicy policy) {
        this.retryPolicy = policy;
    }

    public String getPath() {
        return path;
    }

    public DownloadInfo.DownloadBlock getBlock() {
        return block;
    }

    /**
     * 取得对应的优先级
     *
     * @return
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 设置优先级
     *
     * @param priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }


    public DownloadTask(String path, String url, DownloadInfo.DownloadBlock block) {
        this.path = path;
        this.url = url;
        this.block = block;
    }

    /**
     * 取得对应任务的dispatcher
     *
     * @param dispatcher
     */
    public void setDispatcher(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * 重置当前任务
     */
    public void reset() {
        // Leaves the block untouched, so a requeued task resumes from block.finished.
        status = 0;
        retryCount = 0;
    }


    /**
     * 返回当前任务的状态:
     * 0 准备下载, 1 正在下载
     * 2 下载完成, 3 下载失败
     * 4 禁用此任务, 需要释放worker
     *
     * @return
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置任务下载状态
     *
     * @param status 0 准备下载, 1 正在下载
     *               2 下载完成, 3 下载失败
     *               4 禁用此任务, 需要释放worker
     */
    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * 更新任务的下载状态，并移除对应的下载任务
     *
     * @param status
     */
    public void updateStatus(int status) {
        // Also removes the task from the dispatcher's tracked set and wakes its worker, so a
        // worker calling this on its own task interrupts itself.
        this.status = status;
        if (dispatcher != null) {
            dispatcher.removeTask(this);
        }
    }

    /**
     * 是否需要重试
     *
     * @return
     */
    public boolean shouldRetry() {
        if (status != 3 || retryPolicy == null) { //下载任务未出错或未指定重试策略
            return false;
        }
        // The count rises on each call made while failed, before the comparison. With maxRetries 4
        // the first three calls return true and the fourth returns false, unless reset zeroes the
        // count in between.
        retryCount++;
        return retryPolicy.retryMode == RetryPolicy.INFINITE_RETRY || //重试不限次数
                retryCount < retryPolicy.maxRetries; // 之前的重试次数小于接口设置的重试次数
    }

    /**
     * 比较优先级
     *
     * @param another
     */
    public int comparePriority(DownloadTask another) {
        // Example: priorities 3 and 7 give -4, so the task with 3 is taken first from a priority
        // queue.
        return this.getPriority() - another.getPriority();
    }

    // 以下回调函数需要在此类中附带书写&设置，
    // 供文件下载进度增加后调用，保存下载进度

    /**
     * 通知下载进度更新
     */
    public void notifyProgress() {
        if (dispatcher != null) {
            // Does nothing until addTask has set the dispatcher.
            dispatcher.dispatchProgress(this);
        }
    }

    /**
     * 下载出错
     */
    public void onFailed(int errorNo, String strMsg) {
    }

    public void saveProgress() {
        if (dispatcher != null) {
            dispatcher.saveProgress(this);
        }
    }
}
