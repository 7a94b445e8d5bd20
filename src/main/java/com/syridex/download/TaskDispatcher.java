/*
 * Owns the shared priority queue and one DownloadWorker thread per available processor, all taking
 * tasks from that queue. addTask links a task back to this dispatcher, records it in allTasks and
 * queues it. removeTask, reached through a task's updateStatus, drops it from allTasks and wakes
 * its worker. Progress and save requests from tasks are forwarded to the DownloadManager, and
 * cancel, hasTask and setPaused act on the tracked tasks and workers.
 */
package com.syridex.download;

import com.syridex.base.UrlSet;
import com.syridex.base.log.AppLogger;

import java.util.concurrent.PriorityBlockingQueue;

public class TaskDispatcher {
    // 将所有的下载任务放在优先队列中
    private PriorityBlockingQueue<DownloadTask> waitingQueue = new PriorityBlockingQueue<>();
    // 下载控制
    private UrlSet<DownloadTask> allTasks = new UrlSet<>();
    private DownloadWorker[] workers;
    private DownloadManager manager;

    protected TaskDispatcher(DownloadManager manager) {
        // The worker count follows the processor count and also caps the number of concurrent
        // paths in DownloadManager.
        workers = new DownloadWorker[Runtime.getRuntime().availableProcessors()];
        this.manager = manager;
    }


    int workerCount(){
        return workers!=null?workers.length:0;
    }

    // 线程启动，立即执行
    public void start() {
        //停掉各个线程,准备启动
        stopWorkers();
        // 根据CPU的核数创建对应数量的线程执行下载任务
        for (int i = 0; i < workers.length; i++) {
            // Every worker holds this same queue, so tasks are shared among them by priority.
            DownloadWorker worker = new DownloadWorker(waitingQueue);
            workers[i] = worker;
            worker.start();
        }
    }

    /**
     * 将下载任务写入优先队列
     *
     * @param task
     */
    void addTask(DownloadTask task) {
        // The dispatcher is set before queueing so that any worker taking the task can report back
        // at once.
        task.setDispatcher(this);
        allTasks.add(task);
        waitingQueue.add(task);
    }


    /**
     * 根据保存路径取消下载任务
     *
     * @param path
     */
    void cancel(String path) {
        for (DownloadTask task : allTasks) {
            if (task.path.equals(path)) {
                // Removes the task from allTasks and wakes the worker holding it, if any; a task
                // still waiting in the queue stays there.
                task.updateStatus(4);
            }
        }
    }

    boolean hasTask(String path) {
        for (DownloadTask task : allTasks) {
            if (task.path.equals(path)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 释放下载资源
     */
    void release() {
        if (allTasks != null) {
            synchronized (allTasks) {
                // Later removeTask calls from workers skip allTasks because of its null check;
                // addTask, cancel and hasTask need a new dispatcher.
                allTasks.clear();
                allTasks = null;
            }
        }
        if (waitingQueue != null) {
            // Workers keep their own reference to the queue; only this field is dropped.
            waitingQueue = null;
        }
        if (workers != null) {
            stopWorkers();
            workers = null;
        }
    }


    /**
     * 停掉所有的下载线程
     */
    private void stopWorkers() {
        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                // quit() does not wait for the thread to end.
                workers[i].quit();
                workers[i] = null;
            }
        }
    }


    /**
     * 移除对应的下载任务
     * 需要删除对应的内存
     *
     * @param task
     */
    void removeTask(DownloadTask task) {
        if (allTasks != null) {
            allTasks.remove(task);
        }

        DownloadWorker worker = task.getWorker();
        if (worker != null) {
            // The interrupt sends the worker back through its run loop, where it takes the next
            // task, or pauses or quits if one was asked for.
            worker.wake();
        }
    }

    /**
     * 通知下载器更新任务的下载进度
     *
     * @param task
     */
    void dispatchProgress(DownloadTask task) {
        if (manager != null) {
            manager.onTaskProgress(task);
        }
    }


    void setPaused(boolean paused) {
        AppLogger.info(waitingQueue == null ? "null" : "waiting mission size:" + waitingQueue.size());
        // The flag is inverted here: in DownloadWorker, true resumes a paused worker and false
        // pauses it.
        for (int i = 0; i < workers.length; i++) {
            if (workers[i] != null) {
                workers[i].setRunning(!paused);
            }
        }
    }

    public void saveProgress(DownloadTask task) {
        if (manager != null) {
            manager.saveTaskProgress(task);
        }
    }
}
