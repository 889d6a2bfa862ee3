/* Replacement of OkGo (com.lzy.okgo): holds the one shared okhttp3 client and its settings (timeouts, retries, cookie
 * jar, debug log) and makes GET requests. Requests are never cached (CacheMode.NO_CACHE is the only mode). */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.lzy.okgo.request.GetRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkGo {
    private static Application context;
    private static OkGo instance;

    private OkHttpClient okHttpClient;
    private volatile int retryCount;
    private volatile Logger logger;
    private volatile Level logLevel = Level.INFO;
    private volatile boolean logException;

    private OkGo() {
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return retryAndLog(chain);
                    }
                })
                .build();
    }

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public synchronized OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Logs each request and its answer to the java.util.logging logger of this tag, at this level. */
    public OkGo debug(String tag, Level level, boolean isLogException) {
        logger = Logger.getLogger(tag);
        logLevel = level;
        logException = isLogException;
        return this;
    }

    public synchronized OkGo setConnectTimeout(long connectTimeout) {
        okHttpClient = okHttpClient.newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public synchronized OkGo setReadTimeOut(long readTimeOut) {
        okHttpClient = okHttpClient.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
        return this;
    }

    public synchronized OkGo setWriteTimeOut(long writeTimeout) {
        okHttpClient = okHttpClient.newBuilder().writeTimeout(writeTimeout, TimeUnit.MILLISECONDS).build();
        return this;
    }

    /**
     * The mode is ignored in this stub, unlike OkGo, which keeps it as the default cache mode of
     * later requests; here every request goes to the network.
     */
    public OkGo setCacheMode(CacheMode cacheMode) {
        return this;
    }

    /**
     * The time is ignored in this stub, unlike OkGo, which keeps it as the default lifetime of
     * cached responses.
     */
    public OkGo setCacheTime(long cacheTime) {
        return this;
    }

    /** A request that fails with an I/O error is sent again, up to this many more times, unless it was cancelled. */
    public OkGo setRetryCount(int retryCount) {
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount must be 0 or more");
        }
        this.retryCount = retryCount;
        return this;
    }

    public synchronized OkGo setCookieStore(PersistentCookieStore cookieStore) {
        okHttpClient = okHttpClient.newBuilder().cookieJar(cookieStore).build();
        return this;
    }

    private Response retryAndLog(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Logger log = logger;
        for (int attempt = 0; ; attempt++) {
            long start = System.nanoTime();
            if (log != null) {
                log.log(logLevel, "--> " + request.method() + " " + request.url());
            }
            try {
                Response response = chain.proceed(request);
                if (log != null) {
                    log.log(logLevel, "<-- " + response.code() + " " + request.url() + " ("
                            + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms)");
                }
                return response;
            } catch (IOException e) {
                if (log != null && logException) {
                    log.log(logLevel, "<-- HTTP FAILED: " + request.url(), e);
                }
                if (attempt >= retryCount || chain.call().isCanceled()) {
                    throw e;
                }
            }
        }
    }
}
