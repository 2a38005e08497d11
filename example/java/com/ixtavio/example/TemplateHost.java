/*
 * Exercises template factories with a ClickAction proxy that logs every call. It creates splash
 * templates for listed ids, and float-layer templates for each material type with its files
 * present and absent. It creates end cards per template type, then starts the video screen and
 * checks the Intent it was given. Last, it initialises LocationProxy from a LocationProvider
 * backed by the same properties and prints what it reports.
 */
package com.ixtavio.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixtavio.mobad.VideoActivityLauncher;
import com.ixtavio.mobad.ad.LocationProvider;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.FloatLayerData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.model.utils.AdHelper;
import com.ixtavio.mobad.service.location.LocationProxy;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.factory.SplashTemplateFactory;
import com.ixtavio.mobad.video.player.template.FloatLayerTemplateFactory;
import com.ixtavio.mobad.video.player.template.MaterialTemplateFactory;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import static com.ixtavio.example.HostApp.print;

/**
 * The host's part for templates, video templates, the video screen and location facts.
 */
class TemplateHost {

    static void run(Properties in) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every ClickAction method prints its name and returns null. That suits methods returning
        // void or an object; one returning a primitive would throw NullPointerException when
        // unboxing.
        TemplateView.ClickAction action = (TemplateView.ClickAction) Proxy.newProxyInstance(
                TemplateView.class.getClassLoader(), new Class<?>[]{TemplateView.ClickAction.class},
                (proxy, method, args) -> {
                    print("  ClickAction." + method.getName());
                    return null;
                });

        print("templates (splash factory, falling back to the default one):");
        SplashTemplateFactory templates = new SplashTemplateFactory();
        for (String id : in.getProperty("template.ids").split(",")) {
            // Ids are trimmed before parsing, so "1, 2" works. A null template is logged and
            // skipped, so later ids still run.
            TemplateView view = templates.createTemplate(activity, Integer.parseInt(id.trim()), context -> activity, action, null);
            if (null == view) {
                print("  " + id + " -> null");
                continue;
            }
            print("  " + id + " -> " + view.getClass().getSimpleName() + " style=" + view.getStyle()
                    + " animation=" + (null == view.getView().getAnimation() ? "none" : view.getView().getAnimation().getClass().getSimpleName()));
            // Clicks each created view; any ClickAction call this triggers shows up in the log
            // through the proxy.
            view.getView().performClick();
        }

        print("video float layers (orientation " + in.getProperty("video.orientation") + "):");
        // Writes a 16-byte file of zeros, while missing.mp4 is never created. Each material type
        // is therefore tried once with cached files and once with absent ones.
        File cached = new File(activity.getCacheDir(), "material.mp4");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[16]);
        }
        String missing = new File(activity.getCacheDir(), "missing.mp4").getPath();
        int orientation = Integer.parseInt(in.getProperty("video.orientation"));
        for (String type : in.getProperty("video.materialTypes").split(",")) {
            for (String path : Arrays.asList(cached.getPath(), missing)) {
                FloatLayerData layer = new FloatLayerData(Collections.singletonList(new MaterialFileData(path)),
                        Collections.singletonList(new MaterialFileData(path)));
                AdItemData ad = new AdItemData(Collections.singletonList(new MaterialData(Integer.parseInt(type.trim()), 0, layer)), orientation);
                TemplateView view = FloatLayerTemplateFactory.getInstance().createTemplate(activity, ad, action);
                // The reference comparison works because missing is the very String object placed
                // in the list.
                print("  material " + type + (path == missing ? " (files missing)" : " (files cached)") + " -> type "
                        + FloatLayerTemplateFactory.getTemplateType(activity, ad) + ", "
                        + (null == view ? "no layer" : view.getClass().getSimpleName() + " style=" + view.getStyle()));
            }
        }
        for (String type : in.getProperty("endcard.templateTypes").split(",")) {
            // The card is used without a null check, so a type that yields no template would throw
            // here.
            TemplateView card = MaterialTemplateFactory.getInstance().createTemplate(activity, new MaterialData(0, Integer.parseInt(type.trim()), null), action);
            print("  end card for template type " + type + " -> style " + card.getStyle());
        }

        VideoActivityLauncher launcher = new VideoActivityLauncher();
        IBinder callback = new Binder();
        boolean started = launcher.launchVideoFromActivity(activity, new AdHelper.AdHelperData(),
                Integer.parseInt(in.getProperty("video.bidPrice")), Integer.parseInt(in.getProperty("video.actionType")), () -> callback);
        // Robolectric records the started Intent instead of running it, so its extras can be
        // checked directly. The callback check compares binder identity.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        print("launchVideoFromActivity -> " + started + ": " + intent.getComponent().getShortClassName()
                + " actionType=" + intent.getIntExtra("actionType", -1) + " bidPrice=" + intent.getIntExtra("bidPrice", -1)
                + " screenMode=" + intent.getBooleanExtra("screenMode", false)
                + " callback=" + (callback == intent.getExtras().getBinder("adShowCallback")));
        // Builds VideoActivity from the recorded Intent and runs it through setup, so the screen
        // is created from the same extras.
        Robolectric.buildActivity(com.ixtavio.mobad.activity.VideoActivity.class, intent).setup();
        print("launchVideoFromActivity(null) -> " + launcher.launchVideoFromActivity(null, null, 0, 0, null));

        // The proxy is fetched with getInstance, initialised with HostLocation, queried, then
        // released at the end of run.
        LocationProxy location = LocationProxy.getInstance();
        location.init(activity.getApplicationContext(), new HostLocation(in), true);
        LocationProvider.LatLng latLng = location.getLocation();
        print("location: " + latLng.getLatitude() + "," + latLng.getLongitude() + " region=" + location.getRegion()
                + " country=" + location.getCountryCode() + " status=" + location.buildStatusMask());
        location.release();
    }

    /**
     * The facts the host knows, from the input.
     */
    private static class HostLocation implements LocationProvider {
        /**
         * Each getter reads in on every call, so the provider always reflects the current property
         * values.
         */
        private final Properties in;

        HostLocation(Properties in) {
            this.in = in;
        }

        private boolean flag(String name) {
            // parseBoolean is true only for "true" in any case; a missing or other value gives
            // false.
            return Boolean.parseBoolean(in.getProperty("location." + name));
        }

        @Override public String getAppId() { return in.getProperty("appId"); }
        @Override public boolean isLocationAvailable() { return flag("available"); }
        @Override public boolean hasPrecisePermission() { return flag("precise"); }
        @Override public boolean isOverseas() { return flag("overseas"); }
        @Override public String getRegion() { return in.getProperty("location.region"); }
        @Override public boolean hasWifi() { return flag("wifi"); }
        @Override public String getCountryCode() { return in.getProperty("location.country"); }
        @Override public boolean isVpnActive() { return flag("vpn"); }
        @Override public boolean isProxyActive() { return flag("proxy"); }

        @Override
        public LatLng getLocation() {
            // Parsed on each call. A missing lat or lng key throws NullPointerException from
            // parseDouble.
            final double lat = Double.parseDouble(in.getProperty("location.lat"));
            final double lng = Double.parseDouble(in.getProperty("location.lng"));
            return new LatLng() {
                @Override public double getLatitude() { return lat; }
                @Override public double getLongitude() { return lng; }
            };
        }
    }
}
