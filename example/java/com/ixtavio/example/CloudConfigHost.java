/*
 * Runs CloudConfigCtrl against a local CloudConfigServer that keeps its packages in a temp
 * directory. The server publishes HostsConfig version 2, while the app supplies version 1 through
 * its own data source. The controller's HostsConfig service streams host lists into a queue. The
 * code waits for the server's rows and the matching product version. It then publishes version 3,
 * forces a check and waits for those rows. The server is closed by try-with-resources once the run
 * ends.
 */
package com.ixtavio.example;

import static com.ixtavio.example.HostApp.print;

import android.content.Context;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.heytap.nearx.cloudconfig.Environment;
import com.heytap.nearx.cloudconfig.a.ConfigProvider;
import com.heytap.nearx.cloudconfig.a.ContentSource;
import com.heytap.nearx.cloudconfig.anotation.FieldIndex;
import com.heytap.nearx.cloudconfig.observable.Observable;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import stub.cloudconfig.CloudConfigServer;

/**
 * The host's part for cloud config ({@link CloudConfigCtrl}): against the local cloud-config server
 * (stubs/), given a config package of its own, it starts an instance, reads a typed config and sees
 * a changed config arrive.
 */
class CloudConfigHost {

    /** The host's typed view of its config: rows of (host, weight). */
    public interface HostsConfig {
        /**
         * Each emission is the full list of Host rows at that time, not only the rows that
         * changed.
         */
        Observable<List<Host>> hosts();
    }

    public static final class Host {
        private final String name;
        private final int weight;

        /**
         * FieldIndex ties a constructor parameter to a row column: column 1 is the name, column 2
         * the weight.
         */
        public Host(@FieldIndex(1) String name, @FieldIndex(2) int weight) {
            this.name = name;
            this.weight = weight;
        }

        @Override
        public String toString() {
            // Host("a", 3) prints "a(3)", the same form await builds from the text "a,3".
            return name + "(" + weight + ")";
        }
    }

    static void run(Properties in) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The config code is "HostsConfig", used both for the server's package and for the app's
        // own package.
        String code = HostsConfig.class.getSimpleName();
        File packages = Files.createTempDirectory("cloudconfig").toFile();
        try (CloudConfigServer server = new CloudConfigServer(packages)) {
            // The server URL is put into a system property before the controller is built.
            System.setProperty("heytap.cloudconfig.url", server.getUrl());
            server.publish(code, 1, 2, rows(in.getProperty("cloudconfig.server")));
            // pack builds the version 1 package in memory rather than publishing it; the data
            // source below returns these bytes.
            byte[] own = CloudConfigServer.pack(code, 1, 1, rows(in.getProperty("cloudconfig.local")));
            print("cloud config server at " + server.getUrl() + " holds " + code + " v2; the app ships v1");

            CloudConfigCtrl ctrl = new CloudConfigCtrl.Builder()
                    .setProductId(in.getProperty("cloudconfig.product"))
                    .setEnv(Environment.TEST)
                    .setNetworkCallback(() -> true)
                    .setServiceRegistry(null, HostsConfig.class)
                    .setAreaHost(new ConfigProvider() {
                        @Override
                        public String getUrl() {
                            return Environment.TEST.getCheckUpdateUrl();
                        }

                        @Override
                        public void configure(CloudConfigCtrl cloudConfig) {
                            // The cast picks ContentSource as the lambda's target type; the source
                            // always returns the same version 1 bytes.
                            cloudConfig.addDataSource((ContentSource) () -> own);
                        }
                    })
                    .build(app);
            LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();
            // The subscriber returns Unit.INSTANCE because it is a Kotlin function type; each
            // emission's toString goes into the queue.
            ctrl.createService(HostsConfig.class).hosts().subscribe(list -> {
                seen.add(list.toString());
                return Unit.INSTANCE;
            });
            await(seen, in.getProperty("cloudconfig.server"));
            identity(ctrl, 2);
            // Prints what an immediate check returns right after the start's own check.
            print("checkUpdateNow (within 120 s of the start's check): " + ctrl.checkUpdateNow());

            server.publish(code, 1, 3, rows(in.getProperty("cloudconfig.changed")));
            // A forced check is made right after publishing version 3.
            print("server now holds " + code + " v3; checkUpdate(force): " + ctrl.checkUpdate(true));
            await(seen, in.getProperty("cloudconfig.changed"));
            identity(ctrl, 3);
        }
    }

    private static byte[] rows(String text) {
        List<List<String>> rows = new ArrayList<>();
        // Splits rows on ";" and columns on ",": "a,1;b,2" gives [[a, 1], [b, 2]].
        for (String row : text.split(";")) rows.add(Arrays.asList(row.split(",")));
        return CloudConfigServer.database(rows.toArray(new List[0]));
    }

    /** Prints the product version once the check that brought [version] has stored it. */
    private static void identity(CloudConfigCtrl ctrl, int version) throws InterruptedException {
        // Polls the second part of the identity up to 100 times at 100 ms, about ten seconds,
        // until it reaches version, then prints whatever it holds.
        for (int i = 0; i < 100 && ctrl.getIdentity().getSecond() < version; i++) Thread.sleep(100);
        print("getIdentity: " + ctrl.getIdentity());
    }

    /** Prints what the service emits until the rows of [text] arrive. */
    private static void await(LinkedBlockingQueue<String> seen, String text) throws InterruptedException {
        List<String> hosts = new ArrayList<>();
        // The regex is greedy, so "a,1" becomes "a(1)" and "a,b,1" becomes "a,b(1)"; the list's
        // toString then matches a Host list, for example "[a(1), b(2)]".
        for (String row : text.split(";")) hosts.add(row.replaceAll("(.*),(.*)", "$1($2)"));
        while (true) {
            // Lists before the expected one, such as the app's version 1 rows, are printed and
            // skipped; a null after 20 seconds with nothing new also ends the wait.
            String list = seen.poll(20, TimeUnit.SECONDS);
            print("hosts(): " + list);
            if (list == null || list.equals(hosts.toString())) return;
        }
    }
}
