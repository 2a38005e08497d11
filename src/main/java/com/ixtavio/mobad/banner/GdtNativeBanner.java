/*
 * Implements BannerAdapter with a GDT unified native ad drawn through the app's own feed
 * templates. setRequestInfo stores the request id and start time, then asks the NativeAdHolder to
 * load. LoadListener keeps the first returned ad in nativeAd and calls renderAd. renderAd
 * downloads the ad's images, then on the main thread builds a template, renders it and binds the
 * ad to the NativeAdContainer. RenderListener's onRenderSuccess puts the template view into the
 * container and calls the owner's onBidSuccess, and failures go to onLoadFail. nativeAd also backs
 * the price and win/loss reports, and most callbacks stop once the owner reports itself destroyed.
 */
package com.ixtavio.mobad.banner;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.privacy.ComplianceInfo;
import com.ixtavio.mobad.ad.privacy.ComplianceListener;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.common.image.ImageLoader;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.banner.holder.GdtAdParams;
import com.ixtavio.mobad.banner.holder.NativeAdHolder;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.feed.FeedTemplateBuilder;
import com.ixtavio.mobad.template.data.TemplateAdData;
import com.ixtavio.mobad.template.data.TemplateDescriptor;
import com.ixtavio.mobad.template.main.TemplateSize;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GdtNativeBanner implements BannerAdapter {
     private final String TAG = "GDTBigBanner";
     private Context context;
     /**
      * Returned by getView and passed to bindAdToView; the rendered template view is placed inside
      * it.
      */
     private NativeAdContainer adContainer;
     /**
      * Loads the ad. release sets it to null, after which setRequestInfo starts no load.
      */
     private NativeAdHolder bannerAd;
     private NativeUnifiedADData nativeAd;
     /**
      * The template being rendered. On success it becomes lastTemplate, the one on screen, which
      * is destroyed when a newer render succeeds.
      */
     private TemplateView currentTemplate;
     private TemplateView lastTemplate;
     private GdtBannerAd.AdCallback listener;
     /**
      * Taken from PrivacyInfo. It stays null when no PrivacyInfo is given, which makes privacy
      * clicks do nothing.
      */
     private ComplianceListener complianceHelper;
     /**
      * Built from the ad's app info in renderAd and replaced by each render whose ad has that
      * info.
      */
     private ComplianceInfo complianceInfo;
     /**
      * Empty until setRequestInfo runs. Load and exposure callbacks read it.
      */
     private String requestId = "";
     private long loadStartTime = 0L;

     public GdtNativeBanner(Context context, String appId, PrivacyInfo privacyInfo,
                     String posId, ImageLoader imageLoader,
                     final AdMaterialConfig materialConfig,
                     GdtBannerAd.AdCallback listener, AdReporter tracker) {
          this.listener = listener;
          this.context = context;
          GdtAdParams adParam = GdtAdParams.create(posId, appId);
          // The holder reports to LoadListener, which carries the image loader and material config
          // on to renderAd.
          bannerAd = new NativeAdHolder(context, appId, new LoadListener(posId, imageLoader,
                  materialConfig), tracker, adParam);
          adContainer = new NativeAdContainer(this.context);
          if (privacyInfo != null){
               complianceHelper = privacyInfo.getComplianceListener();
          }
     }

     @Override
     public View getView() {
          return adContainer;
     }

     public void renderAd(final String posId, final ImageLoader imageLoader, final AdMaterialConfig materialConfig) {
          // Works on a local copy of nativeAd, so the later callbacks keep this ad even if release
          // clears the field.
          final NativeUnifiedADData adData = nativeAd;
          if (null == adData) {
               listener.onLoadFail(posId, requestId, 10004,
                       SystemClock.elapsedRealtime() - loadStartTime, "gdt BannerAd load null");
               return;
          }
          // App info is optional. Without it, complianceInfo keeps whatever it held before.
          NativeUnifiedADAppMiitInfo info = adData.getAppMiitInfo();
          if (info != null) {
               complianceInfo = new ComplianceInfo(info.getPrivacyAgreement(), info.getPermissionsUrl(),
                       info.getDescriptionUrl());
          }
          final List<String> imageUrl = new ArrayList<>();
          // Image URLs are chosen by pattern type: 1 uses the icon, 3 the image list, 4 the single
          // image. Any other type fails with 10004.
          if (adData.getAdPatternType() == 1) {
               imageUrl.add(adData.getIconUrl());
          } else if (adData.getAdPatternType() == 3) {
               if (adData.getImgList() != null && !adData.getImgList().isEmpty()) {
                    imageUrl.addAll(adData.getImgList());
               }
          } else if (adData.getAdPatternType() == 4) {
               imageUrl.add(adData.getImgUrl());
          } else  {
               listener.onLoadFail(posId, requestId, 10004,
                       SystemClock.elapsedRealtime() - loadStartTime, "gdt banner load null");
               return;
          }
          // Only the first URL is checked here; empty later URLs are skipped in the loop below.
          // Type 3 with an empty image list fails here with 10004.
          if ((imageUrl.size() == 0) || (TextUtils.isEmpty(imageUrl.get(0)))) {
               listener.onLoadFail(posId, requestId, 10004,
                       SystemClock.elapsedRealtime() - loadStartTime, " render failed");
               return;
          }
          // Set before binding so this ad's exposure, click and error events reach
          // ExposureListener.
          adData.setNativeAdEventListener(new ExposureListener(posId));
          final List<ImageLoader.ImageInfo> imageInfos = new ArrayList<>();
          for (int i = 0; i < imageUrl.size(); i++) {
               if (!TextUtils.isEmpty(imageUrl.get(i))) {
                    imageInfos.add(new ImageLoader.ImageInfo(imageUrl.get(i), ""));
               }
          }
          imageLoader.loadImages(imageInfos, new ImageLoader.ImageLoadCallback() {
               @Override
               public void onLoadFailed(String errCode) {
               }

               @Override
               public void onLoadFailed(String errCode, int httpCode) {

               }

               @Override
               public void onLoadSuccess() {
                    // Dropped if destroyed. It is checked again on the main thread, since destroy
                    // may happen before the posted runnable runs.
                    if (listener.isDestroyed()) {
                         return;
                    }
                    MainThreadPoster.post(new Runnable() {
                         @Override
                         public void run() {
                              if (listener.isDestroyed()) {
                                   return;
                              }
                              List<String> imagePath = new ArrayList<>();
                              for (int i = 0; i < imageInfos.size(); i++) {
                                   // Any image missing from the cache fails the whole render.
                                   // Paths keep the order of imageInfos, so path 0 belongs to the
                                   // first non-empty URL.
                                   String cachePath = imageLoader.getCachePath(imageInfos.get(i));
                                   if (TextUtils.isEmpty(cachePath)) {
                                        listener.onLoadFail(posId, requestId, 10004,
                                                SystemClock.elapsedRealtime() - loadStartTime, " Render failed ");
                                        return;
                                   }
                                   imagePath.add(cachePath);
                              }
                              View renderView;
                              TemplateSize size = createTemplateSize(context);
                              // Type 1 uses the icon template and type 3 with more than two images
                              // uses the group template. Everything else, such as type 3 with two
                              // images or type 4, uses the single image template.
                              if (adData.getAdPatternType() == 1) {
                                   FeedTemplateBuilder builder = (FeedTemplateBuilder) FeedTemplateBuilder.createIconTemplate(context,
                                           size, 2047,
                                           materialConfig, false);
                                   renderView = builder.getContentView();
                                   currentTemplate = builder;
                              } else if (adData.getAdPatternType() == 3 && imagePath.size() > 2) {
                                   FeedTemplateBuilder builder = (FeedTemplateBuilder) FeedTemplateBuilder.createGroupImageTemplate(context,
                                           size, 2046,
                                           materialConfig, false);
                                   renderView = builder.getContentView();
                                   currentTemplate = builder;
                              } else {
                                   FeedTemplateBuilder builder = (FeedTemplateBuilder) FeedTemplateBuilder.createImageTemplate(context,
                                           size, 2044,
                                           materialConfig, false);
                                   renderView = builder.getContentView();
                                   currentTemplate = builder;
                              }
                              // The click action is set before render so render success or failure
                              // reaches a RenderListener holding this request's id and start time.
                              currentTemplate.setClickAction(new RenderListener(posId, requestId, loadStartTime));
                              currentTemplate.render(buildTemplateData(adData, imagePath));
                              // Both the template's content view and its root view are passed as
                              // the views bound to the ad.
                              List<View> list = new ArrayList<>();
                              list.add(renderView);
                              list.add(currentTemplate.getView());
                              adData.bindAdToView(context, adContainer, new FrameLayout.LayoutParams(0, 0), list);
                         }
                    });
               }
          });
     }

     /**
      * Holds the request id and start time captured when rendering began, so its reports refer to
      * that request even if setRequestInfo changes the fields meanwhile. Only the close, render
      * result and privacy callbacks act; the others do nothing.
      */
     private class RenderListener implements TemplateView.ClickAction {
          private String posId;
          private final String requestId;
          private final long loadStartTime;

          public RenderListener(String posId, String requestId, long loadStartTime) {
               this.posId = posId;
               this.requestId = requestId;
               this.loadStartTime = loadStartTime;
          }

          @Override
          public void onClick(int[] extra) {

          }

          @Override
          public void onExtraInfo(@Nullable Map<String, String> params) {

          }

          @Override
          public void onVideoProgress(long current, long total) {

          }

          @Override
          public void onError(int code, String msg) {

          }

          @Override
          public void onAreaClick(int area, int[] extra) {

          }

          @Override
          public void onVisibilityChanged(View view, int state, boolean inClick) {

          }

          @Override
          public void onClickGuard(View view, int[] extra, boolean disallowClick) {

          }

          @Override
          public void onViewClick(View view, int[] extra) {

          }

          @Override
          public void onBlankClick(int[] extra) {

          }

          @Override
          public void onButtonClick(View view, int[] extra) {

          }

          @Override
          public void onVideoComplete(long current, long total) {

          }

          @Override
          public void onTitleClick(View view, int[] extra) {

          }

          @Override
          public void onDecodeFailed(int code) {

          }

          @Override
          public void onVideoPause(long current, long total) {

          }

          @Override
          public void onDescClick(View view, int[] extra) {

          }

          @Override
          public void onVideoResume(long current, long total) {

          }

          @Override
          public void onIconClick(View view, int[] extra) {

          }

          @Override
          public void onImageClick(View view, int[] extra) {

          }

          @Override
          public void onVideoClick(View view, int[] extra) {

          }

          @Override
          public void onCloseClick(View view, int[] extra) {
               if (listener.isDestroyed()) {
                    LogUtil.info(TAG, "gdt banner onCloseClick is destroy");
                    return;
               }
               // onClosed reports the close and empties the owner's container.
               listener.onClosed(posId, requestId);
          }

          @Override
          public void onRenderSuccess() {
               if (listener.isDestroyed()) {
                    LogUtil.info(TAG, "gdt banner is destroy");
                    return;
               }
               // Swaps the shown template: the old lastTemplate is destroyed, and the new one
               // becomes lastTemplate and replaces the container's children. onBidSuccess comes
               // last, so the price check and the placement in the owner's container see a fully
               // rendered ad.
               if (lastTemplate != null) {
                    lastTemplate.destroy();
               }
               lastTemplate = currentTemplate;
               if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
               }
               adContainer.addView(lastTemplate.getView(), new RelativeLayout.LayoutParams(
                       RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

               // Load time runs from the captured start; a start at 10000 ms and a success at
               // 10850 ms reports 850.
               listener.onBidSuccess(posId, requestId, SystemClock.elapsedRealtime() - loadStartTime);
          }

          @Override
          public void onRenderFail(int errCode) {
               if (listener.isDestroyed()) {
                    LogUtil.info(TAG, "gdt banner onRenderFail is destroy");
                    return;
               }
               // Only the failed template is destroyed; lastTemplate, if any, stays in the
               // container.
               currentTemplate.destroy();
               listener.onLoadFail(posId, requestId, errCode, SystemClock.elapsedRealtime() - loadStartTime,
                       " render fail ");
          }

          @Override
          public void onPrivacyClick(View view, int[] extra) {
               // Privacy, permission and app description clicks map to types 0, 1 and 2 for
               // reportCompliance.
               reportCompliance(0);
          }

          @Override
          public void onPermissionClick(View view, int[] extra) {
               reportCompliance(1);
          }

          @Override
          public void onAppDescClick(View view, int[] extra) {
               reportCompliance(2);
          }
     }

     /**
      * Opens compliance info only when both the helper from PrivacyInfo and the ad's app info
      * exist. The local copy keeps the null check and the call on the same object.
      */
     private void reportCompliance(int type) {
          if (listener.isDestroyed()) {
               return;
          }
          ComplianceInfo info = complianceInfo;
          if (complianceHelper != null && info != null) {
               complianceHelper.open(context, type, info, null);
          }
     }

     /**
      * Attached to each ad in renderAd. Unlike RenderListener, it reads the current requestId
      * field when an event fires.
      */
     private class ExposureListener implements NativeADEventListener {
          private String posId;

          public ExposureListener(String posId) {
               this.posId = posId;
          }

          @Override
          public void onADExposed() {
               LogUtil.debug(TAG, "GDTBannerAd onADExposed");
               if (listener.isDestroyed()) {
                    return;
               }
               listener.onExposed(posId, requestId);
          }

          @Override
          public void onADClicked() {

               LogUtil.debug(TAG, "GDTBannerAd onADClicked");
               if (listener.isDestroyed()) {
                    return;
               }
               listener.onClicked(posId, requestId);
          }

          @Override
          public void onADError(AdError adError) {
               // Forwards the SDK's error code and message without the destroyed check that the
               // other two events make.
               listener.onLoadFail(posId, requestId, adError.getErrorCode(), SystemClock.elapsedRealtime() -
                       loadStartTime, adError.getErrorMsg());
          }

          @Override
          public void onADStatusChanged() {

          }

     }


     /**
      * Receives the holder's load result and carries the image loader and material config on to
      * renderAd.
      */
     private class LoadListener implements NativeADUnifiedListener {

          private String posId;
          private ImageLoader imageLoader;
          private AdMaterialConfig materialConfig;

          public LoadListener(String posId, ImageLoader imageLoader, final AdMaterialConfig materialConfig) {
               this.posId = posId;
               this.imageLoader = imageLoader;
               this.materialConfig = materialConfig;
          }

          @Override
          public void onADLoaded(List<NativeUnifiedADData> list) {
               LogUtil.debug(TAG, "GDTBannerAd onFeedAdLoad");
               if (listener.isDestroyed()) {
                    LogUtil.info(TAG, "onAdLoaded gdt banner destroy");
                    return;
               }
               // Only the first ad in the list is used. A null or empty list fails with -1; a null
               // first element fails with 10004.
               if (null != list && list.size() > 0) {
                    nativeAd = list.get(0);
               } else {
                    listener.onLoadFail(posId, requestId, -1,
                            SystemClock.elapsedRealtime() - loadStartTime, "gdt error msg: null list");
                    return;
               }

               if (nativeAd == null) {
                    listener.onLoadFail(posId, requestId, 10004,
                            SystemClock.elapsedRealtime() - loadStartTime, "gdt banner load null");
                    return;
               }
               renderAd(posId, imageLoader, materialConfig);
          }

          @Override
          public void onNoAD(AdError adError) {

               // Passes the SDK's own error code and message straight through.
               listener.onLoadFail(posId, requestId, adError.getErrorCode(),
                       SystemClock.elapsedRealtime() - loadStartTime, adError.getErrorMsg());
          }

     }

     /**
      * Built from the ad that the render read, not the field that release or a newer load changes.
      */
     private TemplateAdData buildTemplateData(NativeUnifiedADData nativeAd, List<String> path) {
          if (nativeAd == null) {
               LogUtil.info(TAG, "gdt BannerAd is null");
               return null;
          }
          TemplateAdData info = new TemplateAdData();
          // Title and description come from the ad, while the ad flag, label and button text are
          // fixed.
          info.setDesc(nativeAd.getDesc()).setTitle(nativeAd.getTitle()).setShowAdFlag(true).setAdLabel("广告").setButtonText("点击打开");
          // Pattern type 1 gets the first path as its icon; every other type gets all paths as
          // images, in order.
          if (nativeAd.getAdPatternType() == 1) {
               info.setIcon(path.get(0), "");
          } else {
               for (int i = 0; i < path.size(); i++) {
                    info.addImage(path.get(i), "");
               }
          }
          // App info is added only when both the version name and the author name are non-empty.
          if (null != nativeAd.getAppMiitInfo()
                  && !TextUtils.isEmpty(nativeAd.getAppMiitInfo().getVersionName())
                  && !TextUtils.isEmpty(nativeAd.getAppMiitInfo().getAuthorName())) {
               info.setAppInfo(new TemplateDescriptor(nativeAd.getAppMiitInfo().getVersionName(),
                       nativeAd.getAppMiitInfo().getAuthorName()));
          }
          return info;
     }

     private TemplateSize createTemplateSize(Context mContext) {
          // Width is the full screen width in pixels, unlike the dp width GdtBannerAd computes.
          // Height is 60% of it, truncated: 1080 gives 648, and 1081 also gives 648.
          int mFeedWidth = ScreenUtil.getScreenWidth(mContext);
          int mFeedHeight = (int) (mFeedWidth * 0.6);
          return new TemplateSize(mFeedWidth, mFeedHeight);
     }

     @Override
     public void setRequestInfo(String requestId, long loadStartTime) {
          // The id and start time are stored before the load starts, so every later callback
          // reports against them.
          this.requestId = requestId;
          this.loadStartTime = loadStartTime;
          if (bannerAd != null) {
               bannerAd.loadAd(1);
          }
     }

     @Override
     public int getPrice() {
          // Returns 0 until an ad has loaded and again after release; GdtBannerAd's threshold
          // check reads this value.
          if (null == nativeAd) {
               return 0;
          }
          return nativeAd.getECPM();
     }

     @Override
     public void reportLoss(int winEcpm, String lossReason, int adnId) {
          // Nothing is reported without a loaded ad. Only winEcpm and the ad are passed on.
          if (null == nativeAd) {
               return;
          }
          PriceUtil.notifyLoss(winEcpm, nativeAd);
     }

     /**
      * 上报竞胜信息
      */
     @Override
     public void reportWin(int secondEcpm) {
          // Nothing is reported without a loaded ad, and the second price is not passed on.
          if (null == nativeAd) {
               return;
          }
          PriceUtil.notifyWin(nativeAd);
     }

     @Override
     public void release() {
          // Destroying and clearing the ad makes getPrice return 0 and ends bidding reports.
          // Clearing bannerAd stops later setRequestInfo calls from loading.
          if (null != nativeAd) {
               nativeAd.destroy();
               nativeAd = null;
          }
          if (null != bannerAd) {
               bannerAd = null;
          }
          if (null != complianceHelper) {
               complianceHelper.release();
          }
          // Destroying a template also takes its view out of the container.
          if (null != lastTemplate) {
               lastTemplate.destroy();
          }
          if (null != currentTemplate) {
               currentTemplate.destroy();
          }
     }

}
