// Stand-in for the outside OkHttp progress library's listener (obfuscated in the app as c.a.a.a.b.a.a_2).
package okhttp.progress;

public abstract class ProgressListener {
    public abstract void onResponseProgress(long bytesRead, long contentLength, boolean done);

    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
    }
}
