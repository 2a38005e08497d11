/*
 * Drives CloudConfigCtrl through its builder against a local cloud-config server that each test
 * creates in a fresh folder. start builds an instance for a product id, with local packages, the
 * test's network flag, HTTP client and statistics recorder. drain then waits on the shared task
 * thread, so the version, state, request and event checks see finished work. The tests cover
 * loading signed local packages, forced and throttled checks, an offline start followed by a
 * notice, service emissions per version, signature refusal, deletion, damaged downloads and
 * recovery from a failing client.
 */
package com.heytap.nearx.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.heytap.nearx.cloudconfig.a.ConfigProvider;
import com.heytap.nearx.cloudconfig.a.ContentSource;
import com.heytap.nearx.cloudconfig.anotation.FieldIndex;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;
import com.heytap.nearx.cloudconfig.executor.TaskExecutor;
import com.heytap.nearx.cloudconfig.observable.Observable;
import com.heytap.nearx.cloudconfig.store.prefs.ConfigPreferences;
import com.heytap.nearx.net.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import stub.cloudconfig.CloudConfigServer;

/** The jobs of CloudConfigCtrl as a host uses it, against the local cloud-config server. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigCtrlTest {

    /**
     * Service interface given to the builder and to createService; its Observable emits the
     * config's rows as Host lists, and the config is published and traced under the name
     * HostsConfig.
     */
    public interface HostsConfig {
        Observable<List<Host>> hosts();
    }

    public static final class Host {
        final String url;
        final int weight;

        /**
         * FieldIndex 1 and 2 bind the first and second column of a row, so the row a.com, 1
         * becomes url a.com with weight 1.
         */
        public Host(@FieldIndex(1) String url, @FieldIndex(2) int weight) {
            this.url = url;
            this.weight = weight;
        }

        @Override
        public String toString() {
            // Gives url=weight, the same form that hosts takes its rows in, so emitted lists
            // compare as text.
            return url + "=" + weight;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read by the network callback the builder gets, so a test can take the network down or bring
     * it up.
     */
    private final AtomicBoolean online = new AtomicBoolean(true);
    /**
     * Each statistic is kept as event, config_id and error_code joined by colons, such as
     * 10011:HostsConfig:0.
     */
    private final List<String> events = new ArrayList<>();
    private CloudConfigServer server;
    /**
     * Not final: the builder takes whatever client is set when start runs, which the last test
     * relies on.
     */
    private HttpClient client = HttpClient.Companion.defaultClient();

    @Before
    public void setUp() throws Exception {
        server = new CloudConfigServer(folder.newFolder("server"));
        System.setProperty("heytap.cloudconfig.url", server.getUrl());
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Each row string splits on = into its columns, so a.com=1 becomes [a.com, 1], and the rows
     * are packed as the server's config data.
     */
    private static byte[] hosts(String... rows) {
        List<List<String>> list = new ArrayList<>();
        for (String row : rows) list.add(Arrays.asList(row.split("=")));
        return CloudConfigServer.database(list.toArray(new List[0]));
    }

    /** Builds the product's instance, given [local] packages, and waits for its start and first check. */
    private CloudConfigCtrl start(String productId, byte[]... local) throws Exception {
        CloudConfigCtrl ctrl = new CloudConfigCtrl.Builder()
                .setProductId(productId)
                .setEnv(Environment.TEST)
                .setNetworkCallback(online::get)
                .setHttpClient(client)
                .setStatisticHandler((context, appId, category, event, map) ->
                        events.add(event + ":" + map.get("config_id") + ":" + map.get("error_code")))
                .setAreaHost(new ConfigProvider() {
                    @Override
                    public String getUrl() {
                        return Environment.TEST.getCheckUpdateUrl();
                    }

                    @Override
                    public void configure(CloudConfigCtrl cloudConfig) {
                        // Each local package is offered as its own content source when the
                        // instance configures itself.
                        for (byte[] bytes : local) {
                            cloudConfig.addDataSource((ContentSource) () -> bytes);
                        }
                    }
                })
                .setServiceRegistry(null, HostsConfig.class)
                .build(app);
        drain();
        return ctrl;
    }

    /** Waits until the task thread has run everything queued so far, twice over. */
    private static void drain() throws InterruptedException {
        // A second round covers tasks queued by the first; each latch waits at most 20 s, and a
        // timeout fails the test instead of hanging it.
        for (int i = 0; i < 2; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            TaskExecutor.INSTANCE.execute(latch::countDown);
            assertTrue(latch.await(20, TimeUnit.SECONDS));
        }
    }

    private static ConfigTrace trace(CloudConfigCtrl ctrl) {
        return ctrl.getConfigBean("HostsConfig");
    }

    @Test
    public void startLoadsSignedLocalConfigsAndChecksServer() throws Exception {
        server.publish("HostsConfig", 1, 1, hosts("a.com=1"));
        CloudConfigCtrl ctrl = start("start", CloudConfigServer.pack("HostsConfig", 1, 1, hosts("a.com=1")));

        assertEquals(1, trace(ctrl).getConfigVersion());
        assertEquals(-5, trace(ctrl).getState()); // the server holds no newer version
        List<String> seen = new ArrayList<>();
        ctrl.createService(HostsConfig.class).hosts().subscribe(list -> {
            seen.add(list.toString());
            return Unit.INSTANCE;
        });
        assertEquals(Arrays.asList("[a.com=1]"), seen);
        assertEquals(1, server.getChecks().get());
        assertSame(ctrl, new CloudConfigCtrl.Builder().setProductId("start").build(app)); // one per product
        CheckUpdateConfigRequest request = server.getLastRequest();
        assertEquals("start", request.getProductId());
        // The request lists each known config with the version held, alongside the device's model
        // and SDK level.
        assertEquals("[CheckUpdateConfigItem{config_code=HostsConfig, version=1}]", request.getItemList().toString());
        assertEquals(Build.MODEL, request.getSystemCondition().getModel());
        assertEquals((Integer) Build.VERSION.SDK_INT, request.getSystemCondition().getPlatform_android_version());
    }

    @Test
    public void checkUpdateDownloadsNewerConfigsAndStoresVersions() throws Exception {
        server.publish("HostsConfig", 1, 2, hosts("a.com=1"));
        CloudConfigCtrl ctrl = start("update");
        // Nothing is given locally, so version 2 can only come from the download during start.
        assertEquals(2, trace(ctrl).getConfigVersion());
        assertEquals(new kotlin.Pair<>("update", 2), ctrl.getIdentity());
        // The last check time is stored under the product id followed by -lastCheckUpdateTime.
        assertTrue(ConfigPreferences.INSTANCE.getLong("update-lastCheckUpdateTime") > 0);

        server.publish("HostsConfig", 1, 3, hosts("a.com=2"));
        assertFalse(ctrl.checkUpdateNow()); // within 120 s of the last check
        ctrl.notifyUpdate(3); // within 90 s
        drain();
        // drain lets any queued work run, so the count still at 1 shows that neither call reached
        // the server.
        assertEquals(1, server.getChecks().get());

        // Forcing skips the interval, and the newer download is recorded as an event with error
        // code 0.
        assertTrue(ctrl.checkUpdate(true));
        drain();
        assertEquals(3, trace(ctrl).getConfigVersion());
        assertEquals(new kotlin.Pair<>("update", 3), ctrl.getIdentity());
        assertTrue(events.contains("10011:HostsConfig:0"));
    }

    @Test
    public void notifyUpdateChecksOnceOnlineWithNewerVersion() throws Exception {
        online.set(false);
        server.publish("HostsConfig", 1, 4, hosts("a.com=1"));
        CloudConfigCtrl ctrl = start("notify");
        // The network is off at start, so no check is sent and the config sits in state -4.
        assertEquals(0, server.getChecks().get());
        assertEquals(-4, trace(ctrl).getState());

        online.set(true);
        // Once the network is back, a notice naming version 4 starts a check that downloads it.
        ctrl.notifyUpdate(4);
        drain();
        assertEquals(4, trace(ctrl).getConfigVersion());
        assertEquals(new kotlin.Pair<>("notify", 4), ctrl.getIdentity());
    }

    @Test
    public void createServiceEmitsEntitiesAndAgainOnNewVersion() throws Exception {
        server.publish("HostsConfig", 1, 1, hosts("a.com=1", "b.com=2"));
        CloudConfigCtrl ctrl = start("service");
        List<String> seen = new ArrayList<>();
        ctrl.createService(HostsConfig.class).hosts().subscribe(list -> {
            seen.add(list.toString());
            return Unit.INSTANCE;
        });
        assertEquals(Arrays.asList("[a.com=1, b.com=2]"), seen);

        server.publish("HostsConfig", 1, 2, hosts("c.com=3"));
        ctrl.checkUpdate(true);
        drain();
        assertEquals(Arrays.asList("[a.com=1, b.com=2]", "[c.com=3]"), seen);
    }

    @Test
    public void wronglySignedPackagesAreRefused() throws Exception {
        // Changing one run of characters in the test key gives a key the client does not accept;
        // both the server package and the local package are signed with it.
        String otherKey = CloudConfigServer.TEST_PRIVATE_KEY.replace("3b736c18", "3b736c19");
        server.publish("HostsConfig", 1, 2, hosts("evil.com=1"), otherKey);
        CloudConfigCtrl ctrl = start("signature", CloudConfigServer.pack("HostsConfig", 1, 1, hosts("x.com=1"), otherKey));

        assertEquals(0, trace(ctrl).getConfigVersion());
        assertEquals(-7, trace(ctrl).getState());
        // Version stays 0 because neither package is taken, and the refusal is reported with error
        // code -7.
        assertTrue(events.contains("10011:HostsConfig:-7"));
    }

    @Test
    public void deletedAndUnknownConfigsAreReported() throws Exception {
        CloudConfigCtrl unknown = start("unknown");
        // Nothing is published yet, so the server does not know the config.
        assertEquals(-2, trace(unknown).getState());

        server.publish("HostsConfig", 1, 1, hosts("a.com=1"));
        CloudConfigCtrl ctrl = start("delete");
        assertEquals(1, trace(ctrl).getConfigVersion());

        server.delete("HostsConfig");
        ctrl.checkUpdate(true);
        drain();
        assertEquals(5, trace(ctrl).getState()); // ConfigState.DELETED
        assertEquals(new kotlin.Pair<>("delete", 2), ctrl.getIdentity());
        // The product's directory, named after the product id and TEST, keeps only its tmp entry
        // once the config is deleted.
        assertEquals(Arrays.asList("tmp"), Arrays.asList(new File(app.getFilesDir(), "CloudConfig/delete_TEST").list()));
        ctrl.checkUpdate(true);
        drain();
        assertEquals(-8, trace(ctrl).getState()); // nothing left to delete

    }

    @Test
    public void damagedDownloadsAreNotTakenAsConfigs() throws Exception {
        byte[] data = hosts("a.com=1");
        // The first half of a valid database, so the download arrives but cannot be read.
        byte[] damaged = Arrays.copyOf(data, data.length / 2);
        for (int type : new int[] {2, 1}) {
            server.publish("HostsConfig", type, 1, damaged);
            // A new product id each round, since the builder keeps one instance per product.
            CloudConfigCtrl ctrl = start("damaged" + type);
            assertEquals(0, trace(ctrl).getConfigVersion());
            // The forced check still runs and returns true after the earlier failed download.
            assertTrue(ctrl.checkUpdate(true));
            drain();
            assertEquals(-6, trace(ctrl).getState()); // fetched and refused again, not held at version 1
        }
    }

    @Test
    public void aCheckThatThrowsDoesNotHoldBackLaterChecks() throws Exception {
        server.publish("HostsConfig", 1, 1, hosts("a.com=1"));
        AtomicBoolean down = new AtomicBoolean(true);
        client = request -> {
            // While down, every request throws before reaching the server, as the 0 checks after
            // start show.
            if (down.get()) throw new UncheckedIOException(new IOException("network is unreachable"));
            return HttpClient.Companion.defaultClient().execute(request);
        };
        CloudConfigCtrl ctrl = start("unreachable");
        assertEquals(0, server.getChecks().get());
        down.set(false);
        // The failure at start leaves nothing blocking, so a forced check succeeds and fetches
        // version 1.
        assertTrue(ctrl.checkUpdate(true));
        drain();
        assertEquals(1, server.getChecks().get());
        assertEquals(1, trace(ctrl).getConfigVersion());
    }
}
