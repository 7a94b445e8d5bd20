// Stand-in for the outside OkHttp progress library's listener.
package okhttp.progress;

public abstract class ProgressListener {
    public abstract void onResponseProgress(long bytesRead, long contentLength, boolean done);

    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
    }
}
