// Stand-in for one action of the app's HTTP API server: what ApiServer runs for a path and an `action` parameter.
package stubserver;

/** Handles one request; the returned object is Gson-serialised into the envelope's detail (null gives ""). */
public interface Action {
    Object handle(Call c) throws ApiError;
}
