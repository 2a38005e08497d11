// STAND-IN: the ads app's show and landing-page activities (com.ixtavio.mobad.core.AdShowActivity,
// ids 1/2, and com.ixtavio.mobad.core.WebExportActivity, ids 1-9), which cannot be had here. It
// reads the process-bridge call from its intent, records it with AdsAppService's calls, and calls
// back the callbacks it was given: an ad the stand-in server handed out is shown
// (onShowWithInvoker, with an invoker for the interactive show), a tap on it is its click
// (onAdClick) and the activity going is its close (onClose), after, for the interactive show,
// its video's end (onProcessComplete) and reward (onReward); any other session gets onShowError.
// Landing pages report video start (9), show on resume (7), close on destroy (8).
package com.ixtavio.ads.standin;

import android.app.Activity;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.ixtavio.mobad.core.AddShowCallback;
import com.ixtavio.mobad.core.ShowInvoker;
import com.ixtavio.mobad.core.WebShowCallback;
import com.ixtavio.mobad.core.WebVideoShowCallback;
import com.ixtavio.process.bridge.provider.BridgeWire;

public class AdsAppActivity extends Activity {

    public static final String SHOW_ACTION = "com.ixtavio.ads.mobad.show";
    public static final String SHOW_TARGET = "com.ixtavio.mobad.core.AdShowActivity";
    public static final String WEB_ACTION = "com.ixtavio.ads.mobad.web";
    public static final String WEB_TARGET = "com.ixtavio.mobad.core.WebExportActivity";
    public static final int NOT_FOUND = 1002;

    private AddShowCallback showCallback;
    private boolean interactive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle call = getIntent().getBundleExtra(BridgeWire.EXTRA_CALL);
        if (null == call) {
            finish();
            return;
        }
        int methodId = BridgeWire.getMethodId(call);
        Object[] args = BridgeWire.readArgs(call, getClass().getClassLoader());
        AdsAppService.record(methodId, args);
        try {
            if (SHOW_TARGET.equals(BridgeWire.getTarget(call))) {
                show(methodId, (String) args[1], (IBinder) args[5]);
            } else if (WEB_TARGET.equals(BridgeWire.getTarget(call))) {
                web(methodId, args);
            }
        } catch (RemoteException e) {
            finish();
        }
    }

    private void show(int methodId, String sessionId, IBinder callback) throws RemoteException {
        AddShowCallback addShow = AddShowCallback.Stub.asInterface(callback);
        if (!AdsAppService.isSession(sessionId)) {
            addShow.onShowError(NOT_FOUND, "no ad for session " + sessionId);
            finish();
            return;
        }
        showCallback = addShow;
        interactive = methodId == 2;
        View ad = new View(this);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showCallback.onAdClick();
                } catch (RemoteException ignored) {
                    // the caller is gone
                }
            }
        });
        setContentView(ad);
        addShow.onShowWithInvoker(methodId == 2 ? new ShowInvoker.Stub() {
        } : null, sessionId);
    }

    private void web(int methodId, Object[] args) throws RemoteException {
        if (methodId == 9 && null != args[2]) {
            WebVideoShowCallback.WebVideoShowCallbackStub.asInterface((IBinder) args[2]).onVideoStart();
        } else if (methodId == 7) {
            WebShowCallback.WebShowCallbackStub.asInterface((IBinder) args[1]).onWebShow(new ShowInvoker.Stub() {
            });
        } else if (methodId == 8) {
            WebShowCallback.WebShowCallbackStub.asInterface((IBinder) args[1]).onWebClose();
            finish();
        } else if (methodId == 5) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != showCallback) {
            try {
                if (interactive) {
                    showCallback.onProcessComplete();
                    showCallback.onReward();
                }
                showCallback.onClose();
            } catch (RemoteException ignored) {
                // the caller is gone
            }
        }
    }
}
