package com.ixtavio.mobad.adpresenter;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.libs.state.StateMachine;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.core.web.RemoteRenderView;

import java.util.concurrent.Callable;

public class TemplateListenerWrapper implements RemoteRenderView.RenderListener {
    private RemoteRenderView.RenderListener listener;
    private StateMachine stateMachine;

    /**
     * Start state is 0. The moves used below are 0 to 1 on show fail, 0 to 2 on render ready, to 3
     * on show, 3 to 4 on close, and to 4 on reset. Every state lists 4 as a target, and 4 has no
     * outgoing transitions.
     */
    protected static final StateMachine createStateMachine(){
        //构建状态
        return  new StateMachine.Builder(0)
                .addTransition(0,2,1,4)
                .addTransition(1,4)
                .addTransition(2,3,4)
                .addTransition(3,4).build();
    }

    public TemplateListenerWrapper(RemoteRenderView.RenderListener listener) {

        this.listener = listener;

        this.stateMachine = createStateMachine();
    }

    @Override
    public void onShowFail(final int code, final String msg) {

        // Checked before posting to skip needless work. Checked again on the main thread because
        // another event may have changed the state while the task was queued.
        if(this.stateMachine.getState() != 0){
            LogUtil.debug("TemplateListenerWrapper", "not init state");
            return ;
        }
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {

                if(stateMachine.getState() != 0){
                    LogUtil.debug("TemplateListenerWrapper", "not init state");
                    return ;
                }
                stateMachine.moveTo(1, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        //同步执行回调
                        RemoteRenderView.RenderListener target = listener;
                        if(null != target )
                        target.onShowFail(code, msg);
                        return true;
                    }
                });
            }
        });

    }

    @Override
    public void onRenderReady() {
        if(this.stateMachine.getState() != 0){
            LogUtil.debug("TemplateListenerWrapper", "not init state");
            return ;
        }
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if(stateMachine.getState() != 0 ){
                    return ;
                }
                stateMachine.moveTo(2, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        //同步执行回调
                        RemoteRenderView.RenderListener target = listener;
                        if(null != target )
                        target.onRenderReady();
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public void onShow() {

        // Rejects only 3 and 4. The transition table decides whether a move from 0 or 1 to 3
        // succeeds.
        if(this.stateMachine.getState() >= 3){
            LogUtil.debug("TemplateListenerWrapper", "current state has showing ,no need to onShow = " + this.stateMachine.getState());
            return ;
        }

        //需要切换到主线程执行
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                int state = stateMachine.getState();
                if(state >= 3){
                    LogUtil.debug("TemplateListenerWrapper", "current state has showing ,no need to onShow = " + stateMachine.getState());
                    return ;
                }
                stateMachine.moveTo(3, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {

                        //同步执行回调
                        RemoteRenderView.RenderListener target = listener;
                        if(null != target)
                        target.onShow();
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public void onFeedBack() {
        // Forwarded at once on the caller's thread with no state check. After close or reset the
        // listener is null, so this does nothing.
        RemoteRenderView.RenderListener target = this.listener;
        if(null != target){
            target.onFeedBack();
        }
    }

    @Override
    public void onClick() {

        // Clicks pass only in state 3 and do not change the state, so every click while showing is
        // forwarded.
        if(this.stateMachine.getState() != 3){
            LogUtil.debug("TemplateListenerWrapper", "on click but showing");
            return ;
        }
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {

                if(stateMachine.getState() != 3){
                    LogUtil.debug("TemplateListenerWrapper", "on click but showing");
                    return ;
                }
                RemoteRenderView.RenderListener target = listener;
                if(null != target)
                target.onClick();
            }
        });
    }

    @Override
    public void onClose() {
        if(this.stateMachine.getState() != 3){
            LogUtil.debug("TemplateListenerWrapper", "on click but showing");
            return ;
        }
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {

                if(stateMachine.getState() != 3){
                    LogUtil.debug("TemplateListenerWrapper", "on click but showing");
                    return ;
                }
                stateMachine.moveTo(4, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        //同步执行回调
                        RemoteRenderView.RenderListener target = listener;
                        if(null != target)
                        target.onClose();
                        // The listener is dropped after close. Later events are already blocked by
                        // state 4, and onFeedBack then finds null.
                        listener = null;
                        return true;
                    }
                });
            }
        });
    }

    /**
     * 释放对当前的引用
     */
    public void reset(){
        // Runs on the caller's thread. Tasks already queued by the callbacks re-check the state
        // when they run and stop once it is 4.
        this.stateMachine.moveTo(4, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                listener = null;
                return true;
            }
        });
    }
}
