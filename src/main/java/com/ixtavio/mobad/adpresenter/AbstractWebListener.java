/*
 * Moves web show and close callbacks onto the main thread. Each callback logs, then passes its
 * subclass hook to runOnUiThread. That method drops the event if the ad state is 5, checking once
 * before posting and again when the posted task runs.
 */
package com.ixtavio.mobad.adpresenter;

import android.os.RemoteException;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.base.AdState;
import com.ixtavio.mobad.core.ShowInvoker;
import com.ixtavio.mobad.core.WebShowCallback;
import com.ixtavio.mobad.common.util.MainThreadPoster;

/**
 * Web Listener抽象类，封装runOnUIThreadWithAdState
 *
 */
public abstract class AbstractWebListener extends WebShowCallback.WebShowCallbackStub {

    protected final AdState adState;
    protected final String tag;
    private boolean shown = false;

    public AbstractWebListener(AdState adState, String tag) {
        this.adState = adState;
        this.tag = tag;
    }

    @Override
    public void onWebShow(final ShowInvoker showInvoker) throws RemoteException {
        LogUtil.debug(tag, "onWebShow");

        runOnUiThread(adState, new Runnable() {
            @Override
            public void run() {
                handleWebShow(showInvoker);
            }
        });
    }

    /**
     * Subclasses get this on the main thread, and only while the ad state is not 5 at run time.
     */
    abstract void handleWebShow(ShowInvoker showInvoker);

    @Override
    public void onWebClose() throws RemoteException {
        LogUtil.debug(tag, "on web close");
        runOnUiThread(adState, new Runnable() {
            @Override
            public void run() {
                handleWebClose();
            }
        });
    }

    /**
     * Same delivery rule as handleWebShow.
     */
    abstract void handleWebClose();

	/**
	 * 保证在UI线程上，抛给该线程的事件，ad可能已经调用destroy掉了，所以如果AdState为5（已销毁）的时候将事件过滤掉
	 */
	protected void runOnUiThread(final AdState adState, final Runnable runnable) {
		if (null == runnable || null == adState) {
			LogUtil.debug(tag, "runOnUIThreadWithAdState but null");
			return;
		}

		// This first check avoids posting anything for an ad already destroyed. The check inside
		// the task covers a destroy that lands between posting and running.
		if (adState.getState() == 5) {
			return;
		}
		MainThreadPoster.post(new Runnable() {
			@Override
			public void run() {
				if (adState.getState() != 5) {
					runnable.run();
				}
			}
		});
	}
}
