package com.ixtavio.mobad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavio.mobad.sdk.SdkManager;
import com.ixtavio.mobad.sdk.StatRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the network-adapter tests share: an image to serve, the SDK's records and settings, taps on views. */
public final class AdapterTests {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    private AdapterTests() {
    }

    /** Writes a one-pixel PNG into the cache folder; its file URL. */
    public static String writeImage(Context context, String name) throws IOException {
        File image = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        return image.toURI().toString();
    }

    /** Clears the price floor, the reports, the VIP exercises and the VIP status. */
    public static void resetSdk() {
        SdkManager.getSettings().setBiddingThreshold(0);
        SdkManager.getStatReporter().getRecords().clear();
        SdkManager.getPolicyService().getVipExercises().clear();
        for (int type = 1; type <= 4; type++) {
            SdkManager.getPolicyService().setVipEnabled(type, false);
        }
    }

    /** Runs the main looper until done holds, for 5 s at most, waiting for image downloads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static StatRecorder.Record record(String event) {
        for (StatRecorder.Record record : SdkManager.getStatReporter().getRecords()) {
            if (event.equals(record.event)) {
                return record;
            }
        }
        throw new AssertionError("no " + event + " in " + SdkManager.getStatReporter().getRecords());
    }

    /** The first text view under view (itself included) that shows or describes text. */
    public static View find(View view, String text) {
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

    /** Taps the view as a user would: the nearest view, itself or up, that takes taps. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
