/*
 * Retry settings read by DownloadTask.shouldRetry: a mode, either unlimited or limited, and a
 * retry cap.
 */
package com.syridex.download;

public class RetryPolicy {
    /**
     * The default number of retries.
     */
    public static final int DEFAULT_RETRIES = 4;

    public static final RetryPolicy DEFAULT_POLICY = new RetryPolicy(RetryPolicy.NO_RETRY, DEFAULT_RETRIES);
    public static final int NO_RETRY = 0;
    public static final int INFINITE_RETRY = -1;

    public int maxRetries;

    public int retryMode;


    public RetryPolicy(int retryMode) {
        this(retryMode, DEFAULT_RETRIES);
    }

    public RetryPolicy(int retryMode, int maxTryCount) {
        // Any mode other than INFINITE_RETRY is stored as NO_RETRY, which shouldRetry still treats
        // as limited by maxRetries.
        if (retryMode != INFINITE_RETRY) {
            this.retryMode = NO_RETRY;
        } else {
            this.retryMode = INFINITE_RETRY;
        }
        this.maxRetries = maxTryCount;
    }
}
