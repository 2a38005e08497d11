/*
 * Starts a local HTTP-DNS server from the input's httpdns.* lines and points the system property
 * heytap.httpdns.url at it. It then builds a HeyCenter with the components and services it draws
 * on, and creates an HttpDnsCore over that center. The core is reset, then asked whether the
 * listed host is white-listed and how each of three names is resolved. Lookups go through the
 * center, with the system resolver as the local fallback. The server lives for the whole try
 * block, so every query and the header build must run inside it.
 */
package com.ixtavio.example;

import static com.ixtavio.example.HostApp.print;

import android.content.Context;

import com.heytap.common.LogLevel;
import com.heytap.common.Logger;
import com.heytap.common.api.IpAddressVerifier;
import com.heytap.common.api.NetworkInfoProvider;
import com.heytap.common.iinterface.IApkInfo;
import com.heytap.common.iinterface.IRequestHandler;
import com.heytap.common.model.DnsType;
import com.heytap.common.util.IpUtil;
import com.heytap.httpdns.HttpDnsCore;
import com.heytap.httpdns.HttpDnsDao;
import com.heytap.httpdns.allnet.AllnetConfig;
import com.heytap.httpdns.device.EnvType;
import com.heytap.httpdns.device.EnvVariant;
import com.heytap.httpdns.device.HttpDnsConfig;
import com.heytap.nearx.net.HttpClient;
import com.heytap.nearx.taphttp.core.HeyCenter;

import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.httpdns.IpInfo;
import stub.httpdns.HttpDnsServer;

/**
 * The host's part for HTTP DNS ({@link HttpDnsCore} on a {@link HeyCenter}): against the local
 * HTTP-DNS server (stubs/), it resolves a white-listed host and one that is not listed (all-net on),
 * asks how a host name and an IP literal are resolved, and shows the headers HTTP DNS adds to a request.
 */
class HttpDnsHost {

    static void run(Properties in) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String listed = in.getProperty("httpdns.listed");
        String unlisted = in.getProperty("httpdns.unlisted");
        Map<String, List<String>> table = new HashMap<>();
        // Only the listed host gets answers in the server's table: a line such as
        // httpdns.listed.ips=a,b gives it the two entries a and b, and the unlisted host has none
        // there.
        table.put(listed, Arrays.asList(in.getProperty("httpdns.listed.ips").split(",")));
        // The line needs at least two comma-separated fields; the same pair feeds the server's
        // single-entry map and the AllnetConfig below.
        String[] allnet = in.getProperty("httpdns.allnet").split(",");
        try (HttpDnsServer server = new HttpDnsServer(table, Collections.singletonList(listed),
                Collections.singletonMap(allnet[0], allnet[1]))) {
            // Set before the center and core are built, so the URL is already in place when
            // anything below runs.
            System.setProperty("heytap.httpdns.url", server.getUrl());
            HeyCenter center = new HeyCenter(app, new Logger(LogLevel.LEVEL_WARNING, "host"));
            center.regComponent(NetworkInfoProvider.class, new NetworkInfoProvider(app));
            // Every request passed to the registered request handler is executed on the default
            // HttpClient.
            HeyCenter.regService(IRequestHandler.class, request -> HttpClient.Companion.defaultClient().execute(request));
            HeyCenter.regService(IApkInfo.class, new IApkInfo() {
                @Override
                public String getPackageName() {
                    return app.getPackageName();
                }
            });
            HeyCenter.regService(IpAddressVerifier.class, IpUtil.INSTANCE);
            HttpDnsConfig config = new HttpDnsConfig(true, true, in.getProperty("httpdns.app"), "1.0",
                    in.getProperty("httpdns.channel"));
            HttpDnsCore core = new HttpDnsCore(center, new EnvVariant(EnvType.TEST, "CN"), config,
                    new AllnetConfig(true, "CN", allnet[0], allnet[1]), HttpDnsDao.Companion.create(app),
                    app.getSharedPreferences("httpdns", Context.MODE_PRIVATE), null, null);
            core.reset();
            print("httpdns white list holds " + listed + ": " + core.isWhiteListed(listed));
            // The returned lists are dropped; only the printed lines are used here.
            resolve(center, listed);
            resolve(center, unlisted);
            String literal = in.getProperty("httpdns.literal");
            print("httpdns resolveMode " + listed + "=" + core.resolveMode(listed) + ", " + unlisted + "="
                    + core.resolveMode(unlisted) + ", " + literal + "=" + core.resolveMode(literal));
            print("httpdns request headers: " + center.buildRequestHeaders("https://" + listed + "/"));
        }
    }

    /** Looks {@code host} up through the center's chain, with the system's DNS as the local one. */
    private static List<IpInfo> resolve(HeyCenter center, String host) {
        // The lambda is the local resolver: it turns each address InetAddress finds for the name
        // into an IpInfo typed TYPE_LOCAL, and on UnknownHostException prints the error and
        // returns an empty list instead of failing the lookup.
        List<IpInfo> answer = center.lookup(host, 443, false, "https://" + host + "/", name -> {
            List<IpInfo> local = new ArrayList<>();
            try {
                for (InetAddress address : InetAddress.getAllByName(name)) {
                    local.add(new IpInfo(name, DnsType.TYPE_LOCAL.getValue(), 0, "", address.getHostAddress(), 0, 0,
                            null, 0, 0, null, 0, address, new CopyOnWriteArrayList<>(Collections.singletonList(address))));
                }
            } catch (UnknownHostException e) {
                print("local dns: " + e);
            }
            return local;
        });
        List<String> shown = new ArrayList<>();
        for (IpInfo ipInfo : answer) {
            // Any type other than TYPE_HTTP is shown as local, so an answer of one HTTP-DNS entry
            // x and one system entry y prints as [x (httpdns), y (local)].
            shown.add(ipInfo.getIp() + (ipInfo.getDnsType() == DnsType.TYPE_HTTP.getValue() ? " (httpdns)" : " (local)"));
        }
        print("httpdns lookup " + host + " -> " + shown);
        return answer;
    }
}
