package com.ixtavio.mobad.adpresenter;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.cmn.func.adhandler.AdHandler;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdDataContext;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.report.MockEventReporter;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.web.WebClickCallback;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

import java.util.Map;

/**
 * 模板广告表现层，负责埋点和数据处理
 */

public class TemplatePresenter  implements TemplateView.ClickAction {
    private Context context;
    private AdServerClient adClient;
    private AdParams adParams;
    private String slotId;
    private TemplateView template;
    private int sourceType;
    private AdData adData;
    private int templateType;//模板类型
    private AdHandler adHandler;
    private WebShowController actionListener;
    /**
     * 进度条上报的进度
     */
    protected long lastProgress = -1;
    private int clickMode;
    private boolean clicked;
    private long showTime;


    public TemplatePresenter(Context context, AdServerClient adClient, AdHandler adHandler, AdParams adParams){
        this.context = context;
        this.adClient = adClient;
        this.adHandler = adHandler;
        this.adParams = adParams;
    }

    /**
     * 赋值当前来源
     * @param sourceType
     */
    public void setSourceType(int sourceType){
        this.sourceType = sourceType;
    }

    /**
     * Both return 0 until bind has supplied adData.
     */
    public int getEcpm(){
        if(null == this.adData) return 0;
        return this.adData.getCacheType();
    }

    public int getAdLevel(){
        if(null == this.adData) return 0;
        return this.adData.getRetryCount();
    }

    /**
     * 外界只能通过该方法设置广告的内容
     */
    public void bind(AdData adData, String slotId, int templateType, TemplateView template,WebShowController actionListener,int clickMode){
        // Clears the previous ad's click flag, show time and video position so clicks and progress
        // are judged against this ad.
        LogUtil.debug("Ads-TemplatePresenter", "reset adData:"+adData);
        this.adData = adData;
        this.clicked = false;
        this.showTime = 0;
        this.lastProgress = -1;
        this.slotId = slotId;
        this.template = template;
        this.actionListener = actionListener;
        this.clickMode = clickMode;
        this.templateType = templateType;
    }

    public void onBidResult(int price) {
    }

    public void onNotifyEvent(int event, String message, int realStyle) {

    }


    @Override
    public void onExtraInfo(Map<String, String> recordInfo) {
        if(null == this.template){
            LogUtil.debug("Ads-TemplatePresenter", "onShow but null template");
            return  ;
        }
        LogUtil.debug("Ads-TemplatePresenter", "onShow "+this.template.getStyle());
        // Start of the click window used by isValidClick.
        this.showTime = SystemClock.elapsedRealtime();
        reportShow(this.template.getView(), this.template.getStyle());
    }

    protected void reportShow(final View showView, int stype){
        LogUtil.debug("Ads-TemplatePresenter", "onShow "+showView);
        if(null == showView){
            return ;
        }

        // Size and screen position are converted from pixels to dp before reporting. curCoords is
        // reused to carry the dp values.
        int[] curCoords={0,0};
        Context context = showView.getContext();
        showView.getLocationOnScreen(curCoords);
        int adHeight = ScreenUtil.pxToDp(context, showView.getHeight());
        int adWidth = ScreenUtil.pxToDp(context, showView.getWidth());
        int screenLacationLeft = ScreenUtil.pxToDp(context, curCoords[0]);
        int screenLacationTop = ScreenUtil.pxToDp(context, curCoords[1]);
        curCoords[0] = screenLacationLeft;
        curCoords[1] = screenLacationTop;
        AdEventReporter.reportShow(this.adClient, AdSessionFactory.create(this.adParams),slotId, templateType, adData, stype, sourceType, curCoords, adWidth, adHeight);
    }

    /**
     * Icon, description, video, close, empty and area clicks are not reported.
     */
    @Override
    public void onIconClick(View view,int[] curCoords) {
    }

    /**
     * Area codes passed to reportClickArea are 1 button, 2 image, 3 title and 4 blank.
     */
    @Override
    public void onBlankClick(final int[] curCoords) {
        //埋点
        reportClickArea(4, curCoords);
    }

    @Override
    public void onTitleClick(View view, final int[] curCoords) {
        //埋点
        reportClickArea(3, curCoords);
    }

    @Override
    public void onImageClick(View view,final int[] curCoords) {
        //埋点

        reportClickArea(2, curCoords);
    }

    @Override
    public void onButtonClick(View view,final int[] curCoords) {
        reportClickArea(1, curCoords);
    }

    @Override
    public void onDescClick(View view,final int[] curCoords) {
    }

    @Override
    public void onVideoClick(View view,int[] curCoords) {

    }

    @Override
    public void onCloseClick(View view,int[] curCoords) {

    }

    @Override
    public void onClick(final int[] curCoords) {

    }

    @Override
    public void onAreaClick(int type, final int[] curCoords) {

    }

    /**
     * 点击广告数据
     */
    @Override
    public void onViewClick(View view,final int[] curCoords) {
        AdEventReporter.reportOtherClick(this.adClient, slotId, templateType, adData, curCoords, AdSessionFactory.create(this.adParams));
    }

    @Override
    public void onError(int code, String msg) {
        LogUtil.debug("Ads-TemplatePresenter", "onError fail "+code+","+msg);
    }

    @Override
    public void onVideoPause(long duration, long currentDuration) {

    }

    @Override
    public void onVideoResume(long duration, long currentDuration) {

    }

    @Override
    public void onVideoProgress(long currentDuration, long duration) {
        // Only the lowest milestone crossed since the last call is reported. For example, with
        // duration 10000, last 2000 and current 3000, the percent goes from 0.2 to 0.3, so 25 is
        // reported.
        if(isProgressReached(duration,currentDuration,0.25f)){
            reportProgress(duration,currentDuration,25);
        }else if(isProgressReached(duration,currentDuration,0.5f)){
            reportProgress(duration,currentDuration,50);
        }else if(isProgressReached(duration,currentDuration,0.75f)){
            reportProgress(duration,currentDuration,75);
        }else if(this.lastProgress == -1){
            reportProgress(duration,currentDuration,0);
        }
        // Stored after the checks so the next call compares against this position.
        this.lastProgress = currentDuration;
    }

    @Override
    public void onVideoComplete(long duration, long currentDuration) {
        LogUtil.debug("Ads-TemplatePresenter","onComplete "+duration+","+currentDuration);
        // Reported on every completion call, with no check against earlier reports.
        reportProgress(duration,currentDuration,100);
    }

    protected void reportProgress(final long totalduration, final long currentDuration, final int percent){
        AdEventReporter.reportVideoProgress(this.adClient, slotId, templateType, adData, percent, totalduration, currentDuration, this.isClickAllowed(), AdSessionFactory.create(this.adParams));
    }

    /**
     * 判断当前的百分比是否达到进度条是否达到需要的百分比
     *
     * @param percent
     * @return
     */
    protected boolean isProgressReached(long totalTime,long curTime,float percent) {
        boolean result = false;
        // Crossing means the previous position was below percent and the current one is at or
        // above it. A zero duration never reports. A lastProgress of -1 gives a negative previous
        // percent, so it counts as below.
        try {
            //当lastPercent到percent之前，percent>=传入的percent才进行上报
            if (0 != totalTime && getVideoPercent(totalTime, this.lastProgress) < percent
                    && getVideoPercent(totalTime, curTime) >= percent) {
                result = true;
            }
        } catch(Exception e) {
            LogUtil.warn("Ads-TemplatePresenter", "", e);
        }
        LogUtil.debug("Ads-TemplatePresenter","meetVideoPercent percent="+percent+",result="+result);
        return result;
    }

    /**
     * summary 获取当前视频播放的百分比
     */
    protected float getVideoPercent(long totalTime,long curTime) {
        float percent = 0;
        try {
            if (0 != totalTime) {
                // 1.0f forces float division, so 3000 of 10000 gives 0.3 rather than the integer
                // 0.
                percent = 1.0f * curTime / totalTime;
            }
        } catch(Exception e) {
            LogUtil.warn("Ads-TemplatePresenter", "", e);
        }
        LogUtil.debug("Ads-TemplatePresenter","getVideoPercent="+percent);
        return percent;
    }

    @Override
    public void onRenderSuccess() {
        LogUtil.debug("Ads-TemplatePresenter","onRenderSuccess");
        AdEventReporter.reportRenderSuccess(this.adClient, AdSessionFactory.create(this.adParams), slotId, this.templateType, this.adData, this.currentStyle());
    }

    @Override
    public void onRenderFail(int code) {
        LogUtil.debug("Ads-TemplatePresenter","onRender fail");
        AdEventReporter.reportFailure(this.adClient, AdSessionFactory.create(this.adParams), slotId, templateType, this.adData,this.currentStyle(), "4", AdErrorMessages.getMessage(code));
    }

    @Override
    public void onPrivacyClick(View view,int[] curCoords) {
        // onPrivacyClick, onPermissionClick and onAppDescClick pause, resume and destroy the web page for this
        // session. Bridge errors are only logged.
        if(null!=actionListener) {
            try {
                actionListener.pauseWeb(context,new AdDataContext(slotId, adData.getSessionId(),AdSessionFactory.create(this.adParams)));
            } catch (BridgeExecuteException | BridgeDispatchException e) {
                LogUtil.debug("Ads-TemplatePresenter","on App safe click",e);
            }
        }

    }

    @Override
    public void onPermissionClick(View view,int[] curCoords) {

        if(null!=actionListener) {
            try {
                actionListener.resumeWeb(context,new AdDataContext(slotId, adData.getSessionId(),AdSessionFactory.create(this.adParams)));
            } catch (BridgeExecuteException | BridgeDispatchException e) {
                LogUtil.debug("Ads-TemplatePresenter","on App per click",e);
            }
        }
    }

    @Override
    public void onAppDescClick(View view,int[] curCoords) {
        if(null!=actionListener) {
            try {
                actionListener.destroyWeb(context,new AdDataContext(slotId, adData.getSessionId(),AdSessionFactory.create(this.adParams)));
            } catch (BridgeExecuteException | BridgeDispatchException e) {
                LogUtil.debug("Ads-TemplatePresenter","on App desc click",e);
            }
        }
    }


    @Override
    public void onClickGuard(final View view, final int[] curCoords, final boolean disAllowClick) {

    }

    @Override
    public void onVisibilityChanged(final View view, final int clickMockEvent, final boolean disAllowClick){
        String viewName=" unknown";
        if(null!=view){
            viewName=view.getClass().getName();
        }
        LogUtil.debug("Ads-TemplatePresenter","onViewMockEventIntercept->view:"+viewName+";clickMockEvent:"+clickMockEvent+";disAllowClick:"+disAllowClick);
        MockEventReporter.report(context,this.slotId,String.valueOf(currentStyle()),clickMockEvent,disAllowClick);

    }

    @Override
    public void onDecodeFailed(int stype) {
        LogUtil.debug("Ads-TemplatePresenter", "onDecodeBitmapFailed "+stype);
        AdEventReporter.reportFailure(this.adClient, AdSessionFactory.create(this.adParams), slotId, this.templateType, this.adData, this.currentStyle(), "5", AdErrorMessages.getMessage(stype));
    }
    /**
     * 点击上报
     *
     * @param clickType
     */
    public void reportClickArea(int clickType, int[] curCoords){
        if(null == this.template){
            LogUtil.debug("Ads-TemplatePresenter","click but null template");
            return ;
        }
        // The last video position goes with the click, and isValidClick decides whether the click
        // counts as effective.
        reportClick(clickType, curCoords, this.template.getView(), this.template.getStyle(), null,  this.lastProgress, isValidClick(this.adData));
    }

    protected boolean reportClick(int clickType, int[] curCoords, final View showView, int stype, final WebClickCallback callback, long processTime, boolean isClickEffect){
        LogUtil.debug("Ads-TemplatePresenter", "click:"+clickType);
        // Marked as clicked before the null view check, so the flag is set even when nothing is
        // reported. The report carries whether an earlier click had set it.
        boolean clickedBefore = this.clicked;
        this.clicked  = true;
        if(null == showView){
            return false;
        }
        // curCoords is passed through unchanged, while viewCoords receives the view's own screen
        // position in dp.
        int viewCoords[]={0,0};
        Context context = showView.getContext();
        //获取当前view的坐标
        showView.getLocationOnScreen(viewCoords);
        int adHeight = ScreenUtil.pxToDp(context, showView.getHeight());
        int adWidth = ScreenUtil.pxToDp(context, showView.getWidth());
        int screenLacationLeft = ScreenUtil.pxToDp(context, viewCoords[0]);
        int screenLacationTop = ScreenUtil.pxToDp(context, viewCoords[1]);
        viewCoords[0] = screenLacationLeft;
        viewCoords[1] = screenLacationTop;
        AdEventReporter.reportClick(this.adClient, this.adHandler, AdSessionFactory.create(this.adParams), slotId, templateType, adData, stype, this.context, clickType, processTime, curCoords, viewCoords, adWidth, adHeight, callback, showView, isClickEffect, clickedBefore,this.clickMode == 1);
        return true;
    }

    /**
     * 当前默认允许点击
     * @return
     */
    protected boolean isClickAllowed(){
        return true;
    }

    protected boolean isValidClick(AdData adData){
        if(null == adData){
            return false;
        }
        boolean result = false;
        // cInterval is in minutes, so 30 gives a window of 30*60*1000 = 1,800,000 ms after onShow.
        // The product is computed in long.
        long cInterval = adData.getClickInterval(); //单位分钟
        long curElapse = SystemClock.elapsedRealtime();
        try {
            // A click is valid only if showTime is earlier than now and within that window. If
            // onShow never ran, showTime is 0 and the window is measured from device boot, as
            // elapsedRealtime is.
            if(this.showTime < curElapse && (curElapse - this.showTime) <= (cInterval*60*1000)){ //证明当前有效
                result = true;
            }

        } catch(Exception e) {
            LogUtil.warn("Ads-TemplatePresenter", "", e);
        }
        LogUtil.debug("Ads-TemplatePresenter","isValidClick="+result);
        return result;
    }

    /**
     * Returns -1 when no template is bound.
     */
    private int currentStyle(){
        if(null == this.template){
            return -1;
        }
        return this.template.getStyle();
    }
}
