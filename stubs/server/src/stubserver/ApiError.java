// Stand-in for the error answers of the app's HTTP API server (envelope code + text).
package stubserver;

/** Thrown by an Action: answered as {code, text} (1 = error with text, 1000 = not signed in). */
public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String text) {
        super(text);
        this.code = code;
    }
}
