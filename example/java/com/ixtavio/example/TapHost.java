/*
 * Stands up local cloud-config, HTTP-DNS and MockWebServer servers and points JVM system
 * properties at the first two. It publishes GSLB and IP-strategy rows, registers components and
 * static services on a HeyCenter, and builds an OkHttpClient whose Dns and event listener factory
 * are wrapped by that center. It runs the init tasks, then waits on the shared SharedPreferences
 * and on a single-thread executor until background config work has landed. Next comes a call to
 * the down host, whose error and the center's follow-up lookup are printed. Three calls to host
 * follow, the DNS table changing before the third, and the recorded statistics are printed last.
 */
package com.ixtavio.example;

import static com.ixtavio.example.HostApp.print;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.common.LogLevel;
import com.heytap.common.Logger;
import com.heytap.common.api.HttpDnsService;
import com.heytap.common.api.IpAddressVerifier;
import com.heytap.common.api.NetworkInfoProvider;
import com.heytap.common.iinterface.IApkInfo;
import com.heytap.common.iinterface.IRequestHandler;
import com.heytap.common.interfaces.DnsResultReporter;
import com.heytap.common.util.IpUtil;
import com.heytap.httpdns.HttpDnsCore;
import com.heytap.httpdns.HttpDnsDao;
import com.heytap.httpdns.allnet.AllnetConfig;
import com.heytap.httpdns.combine.DnsTimeConfig;
import com.heytap.httpdns.device.EnvType;
import com.heytap.httpdns.device.EnvVariant;
import com.heytap.httpdns.device.HttpDnsConfig;
import com.heytap.ipswitcher.IpSwitcher;
import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.heytap.nearx.cloudconfig.Environment;
import com.heytap.nearx.okhttp.extension.HeyConfig;
import com.heytap.nearx.okhttp.extension.api.IPv6Config;
import com.heytap.nearx.okhttp.extension.util.CallExtFunc;
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc;
import com.heytap.nearx.okhttp3.Call;
import com.heytap.nearx.okhttp3.Dns;
import com.heytap.nearx.okhttp3.EventListener;
import com.heytap.nearx.okhttp3.OkHttpClient;
import com.heytap.nearx.okhttp3.Request;
import com.heytap.nearx.okhttp3.Response;
import com.heytap.nearx.tap.OkHttpRequestExecutor;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.okhttp.bridge.AppConfigListener;
import com.heytap.okhttp.bridge.CloudConfigFactory;
import com.heytap.okhttp.bridge.ConnectionEvictor;
import com.heytap.okhttp.bridge.HeaderProvider;
import com.heytap.okhttp.bridge.HeyDns;
import com.heytap.okhttp.bridge.InitTask;
import com.heytap.okhttp.bridge.ListenerFactory;
import com.heytap.okhttp.bridge.ServiceInitTask;
import com.heytap.trace.TraceConfig;
import com.oplus.nearx.track.TrackApi;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.httpdns.IpInfo;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stub.cloudconfig.CloudConfigServer;
import stub.httpdns.HttpDnsServer;

/**
 * The OkHttp fork's part (its client builder) for the HeyTap extras, then the app's calls: against
 * the local cloud-config and HTTP-DNS servers (stubs/) and an app server on 127.0.0.1, it builds a
 * client whose DNS, events and headers go through a HeyCenter, runs the start tasks, sends requests
 * (a failing host first, so HTTP DNS and the IP switcher learn a bad address), and changes a host's
 * addresses.
 */
class TapHost {

    static void run(Properties in) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String product = in.getProperty("tap.product");
        String host = in.getProperty("tap.host");
        String down = in.getProperty("tap.down");
        // Maps each host to the IPs given as a comma-separated property. The HttpDnsServer answers
        // lookups for the two hosts listed next to this table.
        Map<String, List<String>> table = new HashMap<>();
        table.put(host, Arrays.asList(in.getProperty("tap.host.ips").split(",")));
        table.put(down, Arrays.asList(in.getProperty("tap.down.ips").split(",")));
        File packages = Files.createTempDirectory("tap").toFile();
        // try-with-resources closes all three servers when run leaves the block, even when a step
        // throws.
        try (CloudConfigServer configServer = new CloudConfigServer(packages);
             HttpDnsServer dnsServer = new HttpDnsServer(table, Arrays.asList(host, down));
             MockWebServer appServer = new MockWebServer()) {
            // Both URLs are set JVM-wide before anything below is constructed, and nothing here
            // clears them after run returns.
            System.setProperty("heytap.cloudconfig.url", configServer.getUrl());
            System.setProperty("heytap.httpdns.url", dnsServer.getUrl());
            configServer.publish("GslbConfigSource", 1, 1, rows(in.getProperty("tap.gslb")));
            configServer.publish("IpStrategyConfig", 1, 1, rows(in.getProperty("tap.strategy")));
            // Port 0 binds a free port on the loopback address, which is read back with getPort
            // when the URLs are built.
            appServer.start(InetAddress.getByName("127.0.0.1"), 0);

            // The client builder's part: the center, its services, the wrapped Dns and listener factory.
            Logger logger = new Logger(LogLevel.LEVEL_WARNING, "tap");
            HeyCenter center = new HeyCenter(app, logger);
            center.regComponent(NetworkInfoProvider.class, new NetworkInfoProvider(app));
            center.regComponent(HttpStatHelper.class, new HttpStatHelper(logger));
            // regService is static, unlike regComponent, so these registrations are not tied to
            // this center instance.
            HeyCenter.regService(IRequestHandler.class, new OkHttpRequestExecutor(new DnsTimeConfig()));
            HeyCenter.regService(IApkInfo.class, new IApkInfo() {
                @Override
                public String getPackageName() {
                    return app.getPackageName();
                }
            });
            HeyCenter.regService(IpAddressVerifier.class, IpUtil.INSTANCE);
            IpSwitcher ipSwitcher = IpSwitcher.IpSwitcherHolder.createIpSwitcher();
            ipSwitcher.registerInterceptors(center);
            // io is a single-thread executor, so tasks run one at a time in submission order. The
            // empty tasks submitted and awaited below therefore finish only after everything
            // queued before them.
            ExecutorService io = Executors.newSingleThreadExecutor();
            SharedPreferences prefs = app.getSharedPreferences("tap-httpdns", Context.MODE_PRIVATE);
            HttpDnsDao dao = HttpDnsDao.Companion.create(app);
            HttpDnsCore core = new HttpDnsCore(center, new EnvVariant(EnvType.TEST, "CN"),
                    new HttpDnsConfig(true, true, "tap-app", "1.0", "store"), new AllnetConfig(false, "CN", "", ""),
                    dao, prefs, null, io);
            // One HttpDnsCore serves as both the DNS service and the DNS result reporter on the
            // center.
            center.regComponent(HttpDnsService.class, core);
            center.regComponent(DnsResultReporter.class, core);
            HeyConfig config = new HeyConfig(app, product, new IPv6Config(true), new TraceConfig(true), false, null,
                    true, Environment.TEST);
            Dns dns = HeyDns.wrap(Dns.SYSTEM, center);
            OkHttpClient client = new OkHttpClient.Builder()
                    .dns(dns)
                    .eventListenerFactory(ListenerFactory.wrap(call -> EventListener.NONE, center))
                    .heyCenter(center)
                    .build();
            // ConnectionEvictor needs the finished client, so it can only be registered after
            // build().
            center.regComponent(ConnectionEvictor.class, new ConnectionEvictor(client));
            CloudConfigCtrl cloudConfig = CloudConfigFactory.INSTANCE.create(center, config);
            center.addRequestHeaderHandle(new HeaderProvider(cloudConfig));
            center.addResponseHeaderInterceptors(new AppConfigListener(cloudConfig, center, product));
            // run() is called directly on each task, so both bodies execute on this thread, in
            // this order, before the first print.
            new InitTask(core, config, center, dao, prefs, config.getAppTraceConfig(), HeyCenter.getIOExcPool(), logger).run();
            new ServiceInitTask(config, center, ipSwitcher, logger).run();
            print("tap: client built for product " + product + "; " + host + " white-listed: " + core.isWhiteListed(host));
            // Polls the per-host GSLB update time up to 100 times at 100 ms, about 10 s in all,
            // stopping as soon as it is non-zero.
            for (int i = 0; i < 100 && prefs.getLong("gslb_last_update_time_" + host, 0) == 0; i++) Thread.sleep(100);
            // Three empty round trips through io also drain tasks that earlier tasks queued onto
            // it, up to two levels deep.
            for (int i = 0; i < 3; i++) io.submit(() -> { }).get();
            print("tap: GSLB entries from cloud config gave " + host + " update time "
                    + prefs.getLong("gslb_last_update_time_" + host, 0) + ", global " + prefs.getLong("gslb_last_update_time", 0));

            String path = ":" + appServer.getPort() + "/hello";
            // This call is expected to fail; its exception is caught and printed, and the call
            // object is kept to read its recorded error.
            Call failed = client.newCall(new Request.Builder().url("http://" + down + path).build());
            try {
                failed.execute();
            } catch (Exception e) {
                print("tap: GET " + down + " -> " + e);
            }
            print("tap: error recorded for that call: " + CallExtFunc.INSTANCE.getCallStat(failed).getHttpStat().getErrorMessage());
            for (int i = 0; i < 3; i++) io.submit(() -> { }).get();
            List<String> left = new ArrayList<>();
            // The local DNS function returns an empty list, so only addresses from the center's
            // own sources appear in left.
            for (IpInfo ipInfo : center.lookup(down, appServer.getPort(), false, "http://" + down + path, name -> new ArrayList<>())) {
                left.add(ipInfo.getIp());
            }
            print("tap: next lookup of " + down + " (no local DNS) after HeyDns reported the refused address: " + left);
            print("tap: IP switcher order of " + host + ": " + dns.lookup(host));
            for (int i = 1; i <= 3; i++) {
                if (i == 3) {
                    dnsServer.getTable().put(host, Arrays.asList("127.0.0.1"));
                    print("tap: HTTP DNS now gives " + host + " only 127.0.0.1; refreshed: " + core.refreshHostSync(host, true));
                }
                // One past the current identity's second value. For example, product "demo" with
                // second value 3 gives "demo:4", sent back as the response's TAP-APP-CONF-VER
                // header.
                String version = product + ":" + (cloudConfig.getIdentity().getSecond() + 1);
                appServer.enqueue(new MockResponse().setBody("hello " + i).setHeader("TAP-APP-CONF-VER", version));
                Request request = new Request.Builder().url("http://" + host + path).build();
                Call call = client.newCall(request);
                Response response = call.execute();
                String body = new String(response.body.bytes());
                // MockWebServer numbers requests per connection from 0, so sequence number 0 means
                // this request opened a new connection.
                RecordedRequest recorded = appServer.takeRequest();
                print("tap: GET " + host + " -> " + response.code + " \"" + body + "\" from "
                        + RequestExtFunc.INSTANCE.getTargetIp(request) + (recorded.getSequenceNumber() == 0
                        ? " on a new connection" : " on a pooled connection"));
                // Headers are printed only for the first request, the one sent before the DNS
                // change.
                if (i == 1) {
                    List<String> sent = new ArrayList<>();
                    for (String name : new String[] {"TAP-APP-CONF-VER", "GSLB-OKHTTP", "TAP-SET", "TAP-GSLB"}) {
                        sent.add(name + "=" + recorded.getHeader(name));
                    }
                    print("tap: request headers " + sent + "; response TAP-APP-CONF-VER=" + version);
                }
            }
            print("tap: statistics reported:");
            for (String event : TrackApi.getInstance(HttpStatHelper.APP_CODE).events) print("  " + event);
        }
    }

    /** A config database from rows "a|b;c|d". */
    private static byte[] rows(String text) {
        List<List<String>> rows = new ArrayList<>();
        for (String row : text.split(";")) rows.add(Arrays.asList(row.split("\\|")));
        return CloudConfigServer.database(rows.toArray(new List[0]));
    }
}
