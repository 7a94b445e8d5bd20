/*
 * Exercises ApiRequest and its helpers against the `server` supplied by AppTest. It covers app
 * startup config, login in MODE_LOGIN, session queries, server-side errors, a query whose stale
 * session triggers logout, cache-then-network answers, an HTTP error status, URL rebuilding from
 * `ApiConfig.baseUrl`, and `RxUtils.runInBackground`. Each request subscribes with collect(). That
 * subscriber appends every success, every error and a "complete" marker to the shared `results`
 * list in arrival order. resultCount(n) then lets a test wait until n entries have arrived before
 * it inspects them by index.
 */
package com.syridex.net;

import com.google.gson.reflect.TypeToken;
import com.syridex.base.cache.CacheManager;
import com.syridex.base.http.HttpRequest;
import com.syridex.base.http.SessionManager;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.bus.event.LogoutEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.Selfinfo;
import com.syridex.net.error.ApiException;
import com.syridex.net.error.ServerException;
import com.syridex.test.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApiRequestTest extends AppTest {

    /**
     * JUnit 4 builds a new test instance for every test method, so this list starts empty in each
     * test.
     */
    private final List<Object> results = new ArrayList<>();

    private LoadingSubscriber<Object> collect() {
        return new LoadingSubscriber<Object>() {
            @Override
            public void onSuccess(Object o) {
                results.add(o);
            }

            @Override
            public void onError(Throwable t) {
                // LoadingSubscriber's own error handling runs first; the throwable is then
                // recorded so tests can check its type and message.
                super.onError(t);
                results.add(t);
            }

            @Override
            public void onComplete() {
                results.add("complete");
            }
        };
    }

    private Callable<Boolean> resultCount(final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses >= rather than ==, so a wait still ends if more entries arrive than
                // expected.
                return results.size() >= n;
            }
        };
    }

    /**
     * With "123456" the sign-in succeeds and stores a session; with "wrong" it ends in a
     * ServerException.
     */
    private void signIn(String password) {
        ApiRequest.create(ApiRequest.MODE_LOGIN, ApiConfig.userUrl)
                .setResponseType(Selfinfo.class)
                .addParams("action", "signin", "identity", "13800138000", "password", password)
                .subscribe(collect());
    }

    @Test
    public void appStartLoadsConfigAndSdks() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CoreApplication.config != null;
            }
        });
        // The loaded config must carry at least one avatar, so an empty config object does not
        // pass.
        assertTrue(CoreApplication.config.avatars.size() > 0);
        assertNotNull(CoreApplication.tencent);
        assertNotNull(CoreApplication.wxApi);
        assertTrue(com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized());
    }

    @Test
    public void loginStoresSessionAndProfileThenQueriesAreTyped() {
        signIn("123456");
        waitFor(resultCount(1));
        Selfinfo self = (Selfinfo) results.get(0);
        assertEquals(120, self.getStars());
        // The login response's cookie is saved through SessionManager.
        assertTrue(SessionManager.getCookie().startsWith("session="));
        // The profile is also stored as JSON under "selfinfo", so its serialized form contains the
        // stars count of 120.
        assertTrue(PrefsManager.getInstance().getString("selfinfo", "").contains("\"stars\":120"));

        // MODE_SESSION reuses the cookie saved by the login; matching user_id shows the same
        // account answered.
        ApiRequest.create(ApiRequest.MODE_SESSION, ApiConfig.himiUrl)
                .setResponseType(Selfinfo.class)
                .addParams("action", "stu_profile")
                .subscribe(collect());
        waitFor(resultCount(2));
        assertEquals(self.user_id, ((Selfinfo) results.get(1)).user_id);
    }

    @Test
    public void serverErrorReachesOnErrorWithItsText() {
        signIn("wrong");
        waitFor(resultCount(1));
        assertTrue(results.get(0) instanceof ServerException);
        // The server's error text becomes the exception message unchanged.
        assertEquals("手机号或密码错误", ((Throwable) results.get(0)).getMessage());
    }

    @Test
    public void notSignedInClearsCookieAndPostsLogout() {
        // A stale cookie is stored first so the test can see it cleared afterwards.
        SessionManager.saveCookie("session=stale; Path=/");
        final List<Object> events = new ArrayList<>();
        Disposable d = RxBus.getInstance().toObservable(LogoutEvent.class).subscribe(new Consumer<LogoutEvent>() {
            @Override
            public void accept(LogoutEvent e) {
                events.add(e);
            }
        });
        // Sent in MODE_QUERY with the stale cookie, this request ends with neither a success nor
        // an error: "complete" is its first and only recorded entry.
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                .setResponseType(Selfinfo.class)
                .addParams("action", "stu_profile")
                .subscribe(collect());
        waitFor(resultCount(1));
        // Disposed before asserting, so a failed assertion cannot leave this subscription on the
        // bus.
        d.dispose();
        assertEquals("complete", results.get(0));
        assertEquals(1, events.size());
        assertNull(SessionManager.getCookie());
    }

    @Test
    public void cachedRequestAnswersFromCacheAndSendsItsHash() {
        server.on("/app", "probe", new stubserver.Action() {
            @Override
            public Object handle(stubserver.Call c) {
                // Echoes back the "hash" parameter the request sent, so the answer shows which
                // hash the client supplied.
                return java.util.Collections.singletonMap("hash", c.param("hash"));
            }
        });
        // Built with the same URL and action as the request below, so its URL is the cache key the
        // request looks up.
        HttpRequest key = HttpRequest.create("GET", ApiConfig.himiUrl).addParams("action", "probe");
        // The cached envelope has code 0, hash "h1" and an empty object as its detail, so the
        // first delivered result is an empty map.
        CacheManager.getInstance().put(key.getUrl(), "{\"code\":0,\"hash\":\"h1\",\"detail\":\"{}\"}");
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                .setUseCache(true)
                .setResponseType(new TypeToken<java.util.Map<String, String>>() {
                }.getType())
                .addParams("action", "probe")
                .subscribe(collect());
        // Two results are expected: the cached one first, then the network answer carrying the
        // sent hash "h1".
        waitFor(resultCount(2));
        assertTrue(((java.util.Map) results.get(0)).isEmpty());
        assertEquals("h1", ((java.util.Map) results.get(1)).get("hash"));
        assertTrue(CacheManager.getInstance().get(key.getUrl()).contains("h1"));
    }

    @Test
    public void httpErrorStatusReachesOnError() {
        // A path the server has no handler for, which answers with an error status.
        ApiRequest.create(ApiRequest.MODE_QUERY, "http://127.0.0.1:" + server.port() + "/none")
                .setResponseType(Selfinfo.class)
                .subscribe(collect());
        waitFor(resultCount(1));
        assertTrue(results.get(0) instanceof ApiException);
    }

    @Test
    public void refreshUrlsFollowsTheBaseUrl() {
        // baseUrl is static and shared, so it is restored in the finally block and the derived
        // URLs are rebuilt for the other tests.
        String base = ApiConfig.baseUrl;
        ApiConfig.baseUrl = "http://other/api/v1.2";
        ApiConfig.refreshUrls();
        try {
            assertEquals("http://other/api/v1.2/app/plan", ApiConfig.planUrl);
            assertEquals("http://other/api/v1.2/android/prebuy/app_diamonds", ApiConfig.prebuyUrl);
            assertEquals("http://other/api/v1.2/android/buy/app_diamonds", ApiConfig.buyUrl);
        } finally {
            ApiConfig.baseUrl = base;
            ApiConfig.refreshUrls();
        }
    }

    @Test
    public void backgroundRunnerHandsOverToTheConsumer() {
        // The runnable's entry comes first and the consumer's second, so the consumer runs only
        // after the runnable.
        RxUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                results.add("ran");
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                results.add("consumed");
            }
        });
        waitFor(resultCount(2));
        assertEquals("consumed", results.get(1));
    }
}
