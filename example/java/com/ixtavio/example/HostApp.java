package com.ixtavio.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.io.Reader;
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
