/*
 * Builds one HTTP call to the API and delivers its parsed result to a reactive-streams Subscriber.
 * create picks the HTTP verb from a mode, the chained setters set parameters, response type,
 * caching and threads, and subscribe runs the call on an io thread. The body is parsed as an
 * ApiResponse envelope, and on success its detail is turned into the response type with Gson and
 * emitted. Login-like and logout modes also save or clear the session cookie and stored self info.
 * Auth failure codes post bus events instead of raising errors.
 */
package com.syridex.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syridex.base.cache.CacheManager;
import com.syridex.base.http.HttpClient;
import com.syridex.base.http.HttpRequest;
import com.syridex.base.http.SessionManager;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.LogoutEvent;
import com.syridex.bus.event.ReloginEvent;
import com.syridex.net.error.ApiException;
import com.syridex.net.error.ServerException;
import com.syridex.net.parse.ApiResponse;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;

import org.reactivestreams.Subscriber;

import java.lang.reflect.Type;

public class ApiRequest {

    /**
     * The mode picks the HTTP verb in httpMethod and decides in subscribe whether the session
     * cookie is saved or cleared.
     */
    public static final int MODE_QUERY = 1;
    public static final int MODE_SUBMIT = 2;
    public static final int MODE_LOGIN = 3;
    public static final int MODE_LOGOUT = 4;
    public static final int MODE_UPDATE = 5;
    public static final int MODE_REGISTER = 6;
    public static final int MODE_SESSION = 7;

    /**
     * When false, results are delivered on an io thread instead of the Android main thread.
     */
    private boolean observeOnMain = true;
    /**
     * When set, the model is emitted once, after the network step, instead of as soon as the cache
     * or the network result is parsed.
     */
    private boolean deferEmit;
    /**
     * When set, a cached body keyed by the request URL is parsed before the network call, and its
     * hash is sent as a parameter.
     */
    private boolean useCache;
    private String tag;

    private int mode = MODE_QUERY;

    private HttpRequest request;
    private Type responseType;

    /**
     * httpMethod supplies the verb and also stores mode as a side effect.
     */
    private ApiRequest(int mode, String url) {
        request = HttpRequest.create(httpMethod(mode), url);
    }

    /**
     * Submit, login, update and register use POST; query, logout, session and any unknown value
     * use GET, and an unknown mode is stored as is, so subscribe treats it like a query.
     */
    private String httpMethod(int mode) {
        this.mode = mode;
        String httpMethod;
        switch (mode) {
            case MODE_QUERY:
                httpMethod = "GET";
                break;
            case MODE_SUBMIT:
            case MODE_LOGIN:
            case MODE_UPDATE:
            case MODE_REGISTER:
                httpMethod = "POST";
                break;
            case MODE_LOGOUT:
            case MODE_SESSION:
            default:
                httpMethod = "GET";
        }
        return httpMethod;
    }

    public static ApiRequest create(int mode, String url) {
        return new ApiRequest(mode, url);
    }

    /**
     * Params go straight to HttpRequest.addParams; the loaders pass alternating keys and values,
     * e.g. "action", "cartoon_list", "p", "0".
     */
    public ApiRequest addParams(String... params) {
        request.addParams(params);
        return this;
    }

    /**
     * Without a response type no item is ever emitted, and an OK response just completes the
     * stream.
     */
    public ApiRequest setResponseType(Type responseType) {
        this.responseType = responseType;
        return this;
    }

    public ApiRequest setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public ApiRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ApiRequest setObserveOnMain(boolean observeOnMain) {
        this.observeOnMain = observeOnMain;
        return this;
    }

    public ApiRequest setDeferEmit(boolean deferEmit) {
        this.deferEmit = deferEmit;
        return this;
    }

    /**
     * Each call builds and subscribes a new Flowable, so each call sends one request.
     */
    public <T> void subscribe(@NonNull Subscriber<T> subscriber) {
        Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                // path stays null unless caching is on; it is reused later as the key for storing
                // the fresh body.
                String path = null;
                T model = null;
                if (useCache) {
                    // The cache key is the request URL as HttpRequest reports it at this point.
                    path = request.getUrl();
                    String cacheInfo = CacheManager.getInstance().get(path);
                    if (!TextUtils.isEmpty(cacheInfo)) {
                        ApiResponse response = ApiResponse.parse(cacheInfo);
                        // The cached hash goes out as a request parameter even when the cached
                        // envelope's code is not OK.
                        request.putParam("hash", response.hash);

                        if (response.code == ApiResponse.CODE_OK) {
                            if (responseType != null) {
                                // With deferEmit off a subscriber can get two onNext calls: the
                                // cached model first, then the fresh one.
                                model = new Gson().fromJson(response.detail, responseType);
                                if (!deferEmit) {
                                    emitter.onNext(model);
                                }
                            }
                        }
                    }
                }
                // Network exceptions are printed and swallowed here, then reported as an
                // ApiException by the null check below.
                Response httpResponse = null;
                try {
                    httpResponse = HttpClient.getInstance().execute(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (httpResponse == null) {
                    throw new ApiException("response is null,please check network");
                }

                // Only 2xx responses are parsed; any other status closes the response and fails
                // with an ApiException that carries the status code.
                if (httpResponse.isSuccessful()) {
                    String body = httpResponse.body().string();
                    ApiResponse response = ApiResponse.parse(body);
                    // The code comes from the JSON envelope, not the HTTP status: a body that is
                    // not JSON keeps CODE_FAIL and fails as a ServerException with a null message,
                    // while a JSON object with no code key reads as 0, i.e. CODE_OK.
                    switch (response.code) {
                        case ApiResponse.CODE_OK:
                            switch (mode) {
                                case MODE_LOGIN:
                                case MODE_REGISTER:
                                case MODE_SESSION:
                                    // Login, register and session responses save the Set-Cookie
                                    // header and keep the raw detail string under "selfinfo".
                                    SessionManager.saveCookie(httpResponse.header("Set-Cookie"));
                                    // store self info
                                    PrefsManager.getInstance().putString("selfinfo", response.detail);
                                    break;
                                case MODE_LOGOUT:
                                    // Logout wipes the stored self info and the cookie before any
                                    // model is emitted.
                                    PrefsManager.getInstance().putString("selfinfo", "");
                                    SessionManager.clearCookie();
                                    break;
                            }
                            if (responseType != null) {
                                model = new Gson().fromJson(response.detail, responseType);
                                if (!deferEmit) {
                                    emitter.onNext(model);
                                }
                            }
                            // Only an OK response is written to the cache, under the path read
                            // before the request.
                            if (useCache) {
                                CacheManager.getInstance().put(path, body);
                            }
                            break;
                        case ApiResponse.CODE_FAIL:
                            // Throwing inside the emitter becomes onError, which LoadingSubscriber
                            // shows as a toast.
                            throw new ServerException(response.message);
                        case ApiResponse.CODE_UNAUTHORIZED:
                        case ApiResponse.CODE_FORBIDDEN_ACCOUNT:
                        case ApiResponse.CODE_TOKEN_EXPIRED:
                            // These three codes do not fail the stream: the cookie is cleared,
                            // LogoutEvent is posted, and the stream then reaches the completion
                            // check below.
                            SessionManager.clearCookie();
                            // trigger event
                            RxBus.getInstance().post(new LogoutEvent());
                            break;
                        // Posts ReloginEvent but keeps the cookie; like unknown codes, it falls
                        // through to the completion check below.
                        case ApiResponse.CODE_REAUTH_REQUIRED:
                            // trigger event
                            RxBus.getInstance().post(new ReloginEvent());
                            break;
                        default:
                            break;
                    }
                } else {
                    httpResponse.close();
                    throw new ApiException("response code " + httpResponse.code());
                }

                // model is null when there is no response type or no OK envelope was parsed from
                // cache or network, and then the stream completes; with a model and deferEmit off
                // the item was already emitted and onComplete is not called, while with deferEmit
                // on a cached model is still emitted here even if the network returned an auth
                // code.
                if (model == null) {
                    emitter.onComplete();
                } else if (deferEmit) {
                    emitter.onNext(model);
                }
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(observeOnMain ? AndroidSchedulers.mainThread() : Schedulers.io())
                .subscribe(subscriber);
    }
}
