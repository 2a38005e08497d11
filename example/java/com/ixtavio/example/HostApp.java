package com.ixtavio.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavio.ads.standin.AdsAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Properties;

/**
 * The example host app, run under Robolectric by the README's start command. It reads its input
 * (app id, channel, position ids) from the file named by the system property {@code example.input}
 * and drives each part of the SDK as an app would, printing each result and callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HostApp {

    static void print(String line) {
        System.out.println("[host] " + line);
    }

    /** Taps a view as a user would: the nearest view, itself or up, that takes taps. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first text view under view (itself included) that shows or describes text. */
    static View find(View view, String text) {
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || text.equals(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gives the stand-in ads app's position what the input line {@code key.pos} has for its ads:
     * price, level, icon URL, logo URL, app name, app version, developer (a field left out: none).
     */
    static void detail(Properties in, String key, String pos) {
        String[] d = in.getProperty(key + "." + pos, "0,0").split(",");
        String[] f = Arrays.copyOf(d, 7);
        AdsAppService.detail(pos, Integer.parseInt(d[0]), Integer.parseInt(d[1]), f[2], f[3], f[4], f[5], f[6]);
    }

    @Test
    public void run() throws Exception {
        Properties input = new Properties();
        try (Reader reader = new FileReader(System.getProperty("example.input", "example/input.properties"))) {
            input.load(reader);
        }
        MobAdHost.run(input);
        TemplateHost.run(input);
        BiddingHost.run(input);
        AdsAppHost.run(input);
        CloudConfigHost.run(input);
        GdtHost.run(input);
        TemplateRenderHost.run(input);
        TtHost.run(input);
        KsHost.run(input);
        HttpDnsHost.run(input);
        NativeHost.run(input);
        TapHost.run(input);
        AdCreatorHost.run(input);
    }
}
