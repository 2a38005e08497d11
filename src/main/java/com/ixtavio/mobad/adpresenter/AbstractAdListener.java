package com.ixtavio.mobad.adpresenter;

import android.os.RemoteException;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.core.AddShowCallback;
import com.ixtavio.mobad.core.ShowInvoker;
import com.ixtavio.mobad.base.AdState;

/**
 * 基础广告监听事件
 */
public abstract class AbstractAdListener extends AddShowCallback.Stub {
    /**
     * Set after the first click is dispatched and never cleared, so only the first click on this
     * listener reaches dispatchClick with false.
     */
    private boolean clicked=false;
    protected final AdState adState;
    protected final String tag;

    /**
     * 设置广告状态与打印log的tag标识
     */
    public AbstractAdListener(AdState adState, String tag) {
        this.adState = adState;
        this.tag = tag;
    }


    @Override
    public void onShowWithInvoker(final ShowInvoker invoker, final String msg) throws RemoteException {
        LogUtil.debug(this.tag, "onShow:"+msg);
        // 3 表示正在展示
        if(adState.getState() != 3){
            LogUtil.debug(this.tag,"onShow but not Showing");
            return ;
        }
        // Only state 3 lets the show through, and runOnUiThread also drops it in state 5. Only the
        // state 5 check is repeated when the task later runs on the main thread.
        runOnUiThread(adState, new Runnable() {
            @Override
            public void run() {

                dispatchShow(invoker, msg);
            }
        });
    }

    /**
     * Runs on the main thread, and only if the state was 3 when the callback arrived.
     */
    abstract void dispatchShow(ShowInvoker invoker, String msg);

    @Override
    public void onShowError(final int code, final String msg) throws RemoteException {
        LogUtil.debug(this.tag, "onShow fail:", code, msg);

        AdState state = adState;
        if(state.getState() != 3){
            LogUtil.debug(this.tag,"onShowFail but not Showing");
            return ;
        }
        runOnUiThread(state, new Runnable() {
            @Override
            public void run() {
                dispatchShowFail(code, msg);
            }
        });

    }

    abstract void dispatchShowFail(int code, String msg);

    @Override
    public void onClose() throws RemoteException {

        LogUtil.debug(tag,"on close");
        AdState state = adState;
        // Show, error and click require state 3, but this does not: it posts dispatchClose in any
        // state except 5.
        runOnUiThread(state, new Runnable() {
            @Override
            public void run() {
                dispatchClose();
            }
        });
    }

    abstract void dispatchClose();

    @Override
    public void onAdClick() throws RemoteException {
        LogUtil.debug(tag,"onClick");
        AdState state = adState;
        //判断成功的广告的状态是否为正在show的状态
        if(state.getState() != 3){
            LogUtil.debug(tag,"onClick but not Showing");
            return ;
        }
        runOnUiThread(state, new Runnable() {
            @Override
            public void run() {

                // clicked is read and written only inside this posted task, so first and repeat
                // clicks are told apart in the order the tasks run.
                dispatchClick(clicked);
                clicked=true;

            }
        });
    }

    abstract void dispatchClick(boolean isReClick);

    @Override
    public void onReward() throws RemoteException {
        LogUtil.debug(tag,"onReward");

    }

    @Override
    public void onProcessStart() throws RemoteException {
        LogUtil.debug(tag,"onProcessStart");

    }

    @Override
    public void onProcessComplete() throws RemoteException {
        LogUtil.debug(tag,"onProcessComplete");

    }

    @Override
    public void onProcessError(final String msg) throws RemoteException {
        LogUtil.debug(tag,"onProcessError");
    }


    @Override
    public void onProcessClose(final long progress) throws RemoteException {
        LogUtil.debug(tag,"onProcessClose:"+progress);

    }


    /**
     * 在主线程执行任务，广告状态为5时不执行
     */
    protected void runOnUiThread(final AdState adState,final Runnable task){
        // A null task or null state is logged and ignored.
        if ( null == task || null == adState) {
            LogUtil.debug(tag,"runOnUIThreadWithAdState but null");
            return;
        }
       // State 5 is checked when the task is posted and again when it runs.
       if(adState.getState() == 5) return;
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (adState.getState() != 5) {
                    task.run();
                }
            }
        });
    }
}
