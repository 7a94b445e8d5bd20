/*
 * Callbacks a download reports, each keyed by the file's save path.
 */
package com.syridex.download;

/**
 * 下载内容监听
 */
public interface DownloadListener {
    public void onProgress(String path, float progress);

    public void onFinished(String path);

    public void onError(String path, int statusCode, String msg);
}
