package com.heytap.nearx.taphttp.core;

import android.content.Context;

import com.heytap.common.Logger;
import com.heytap.common.EventType;
import com.heytap.common.api.RequestHeaderHandler;
import com.heytap.common.api.ResponseHeaderInterceptor;
import com.heytap.common.event.EventCall;
import com.heytap.common.event.EventListener2;
import com.heytap.common.interceptor.LookupInterceptor;
import com.heytap.common.model.Request2;
import com.heytap.common.model.Response2;
import com.heytap.httpdns.dnsList.DnsIndex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function1;
import okhttp3.httpdns.IpInfo;

/**
 * The hub of one network client: its context and logger, the components its parts register, the
 * host-lookup interceptor chain (run in registration order, ending in the local DNS) and the
 * request/response header hooks, and the listeners of its events. Services the whole process shares (request handler, app info...)
 * and the IO pool are static.
 */
public class HeyCenter {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static volatile ExecutorService ioPool;

    private final Context context;
    private final Logger logger;
    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();
    private final List<LookupInterceptor> lookupInterceptors = new CopyOnWriteArrayList<>();
    private final List<RequestHeaderHandler> requestHeaderHandlers = new CopyOnWriteArrayList<>();
    private final List<ResponseHeaderInterceptor> responseHeaderInterceptors = new CopyOnWriteArrayList<>();
    private final List<EventListener2> eventListeners = new CopyOnWriteArrayList<>();
    private final EventListener2 dispatcher = new EventListener2() {
        @Override
        public void onEvent(EventType event, EventCall call, Object... args) {
            for (EventListener2 listener : eventListeners) {
                listener.onEvent(event, call, args);
            }
        }
    };

    public HeyCenter(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }

    public <T> void regComponent(Class<T> type, T component) {
        components.put(type, component);
    }

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public static <T> void regService(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    /** The shared pool for the parts' background IO. */
    public static ExecutorService getIOExcPool() {
        if (ioPool == null) {
            synchronized (HeyCenter.class) {
                if (ioPool == null) {
                    ioPool = Executors.newCachedThreadPool();
                }
            }
        }
        return ioPool;
    }

    public void addLookupInterceptors(LookupInterceptor interceptor) {
        lookupInterceptors.add(interceptor);
    }

    public void addRequestHeaderHandle(RequestHeaderHandler handler) {
        requestHeaderHandlers.add(handler);
    }

    public void addResponseHeaderInterceptors(ResponseHeaderInterceptor interceptor) {
        responseHeaderInterceptors.add(interceptor);
    }

    public void registerEvent(EventListener2 listener) {
        eventListeners.add(listener);
    }

    /** Sends an event to every registered listener. */
    public EventListener2 dispatcher() {
        return dispatcher;
    }

    /**
     * The addresses of {@code host} for a request to {@code url}: the first link of the chain that
     * answers, else {@code localDns}. {@code retry} says the request is being retried.
     */
    public List<IpInfo> lookup(String host, int port, boolean retry, String url,
                               Function1<String, List<IpInfo>> localDns) {
        Request2 request = new Request2(new DnsIndex(host, port), url);
        return new Chain(0, request, localDns).proceed(request).ipInfoList();
    }

    /** The headers every request handler adds to a request for {@code url} (a null value: none). */
    public Map<String, String> buildRequestHeaders(String url) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (RequestHeaderHandler handler : requestHeaderHandlers) {
            headers.putAll(handler.buildHeaders(url));
        }
        return headers;
    }

    /** Hands a response's headers to every response interceptor. */
    public void applyResponseHeaders(String url, Function1<String, String> headerGet) {
        for (ResponseHeaderInterceptor interceptor : responseHeaderInterceptors) {
            interceptor.applyGslbHeaders(url, headerGet);
        }
    }

    private final class Chain implements LookupInterceptor.Chain {
        private final int index;
        private final Request2 request;
        private final Function1<String, List<IpInfo>> localDns;

        Chain(int index, Request2 request, Function1<String, List<IpInfo>> localDns) {
            this.index = index;
            this.request = request;
            this.localDns = localDns;
        }

        @Override
        public Request2 request() {
            return request;
        }

        @Override
        public Response2 proceed(Request2 request) {
            if (index < lookupInterceptors.size()) {
                return lookupInterceptors.get(index).intercept(new Chain(index + 1, request, localDns));
            }
            List<IpInfo> local = localDns.invoke(request.getAddress().getHost());
            return new Response2.Builder(request).setIpList(new ArrayList<>(local)).build();
        }
    }
}
