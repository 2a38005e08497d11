/*
 * Routes a user's click on an ad to one outcome: a video or web landing page, a deep link, a
 * small-app launch, a download, or a conversion already handled by ConvertHelper. performAdClick
 * is the main entry and reads everything from an AdClickParams built by the caller; handleAdClick
 * is a simpler path that takes its inputs as arguments, and performAdClick hands off to it when
 * skipConvert is set. Both reset the static ConvertHelper converted flag first and set it again
 * only when checkConvert returns 1. Click notifications go to the caller's AdClickListener and, in
 * performAdClick only, to a static list of weakly held AdClickActionHandler listeners.
 */
package com.kwad.components.core.convert;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.kwad.components.convert.api.ConvertComponent;
import com.kwad.components.core.page.AdWebViewActivityProxy;
import com.kwad.components.core.page.AdWebViewVideoActivityProxy;
import com.kwad.components.core.webview.bridge.handler.AdClickActionHandler;
import com.kwad.sdk.commercial.ErrorCodeMapper;
import com.kwad.sdk.commercial.KCLogReporter;
import com.kwad.sdk.components.ComponentsManager;
import com.kwad.sdk.core.config.SdkConfigHelper;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.report.ReportAction;
import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.helper.AdUrlHelper;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.utils.DeepLinkUtils;
import com.kwai.adclient.kscommerciallogger.model.BusinessType;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class AdClickHandler {

	/**
	 * Returns 0 for every page, deep-link or convert outcome and for a download-type ad with no
	 * downloader; only a download started through the given downloader returns that downloader's
	 * status. The listener is called directly here, so the registered weak listeners are not
	 * notified and no click report is sent.
	 */
	public static int handleAdClick(
			@NonNull Context context,
			@NonNull AdTemplate adTemplate,
			@NonNull AdClickHandler.AdClickListener clickListener,
			@Nullable AdDownloader downloader,
			boolean isShowAppInfo,
			boolean interactive,
			boolean skipConvert
	) {
		// The template is marked converted before any routing, so it stays marked even when
		// nothing is launched.
		adTemplate.converted = true;
		// Cleared first so that only a successful checkConvert in this call leaves the flag set.
		ConvertHelper.setConverted(false);
		final AdInfo adInfo = AdTemplateHelper.getAdInfo(adTemplate);
		ComponentsManager.get(ConvertComponent.class);
		// These params carry only the context and template, so appStatus is 0 and clickDirect is
		// false; in practice the click-action branch depends on skipConvert and on a non-empty
		// convert URL.
		final AdClickParams params = new AdClickParams(context)
				.setAdTemplate(adTemplate);
		int clickAction = AdInfoHelper.getClickActionType(adInfo);
		// app status 1 and 2 bypass the click action of the ad
		boolean useClickAction = !skipConvert && params.getAppStatus() != 2
				&& params.getAppStatus() != 1;
		if (useClickAction && !TextUtils.isEmpty(AdInfoHelper.getConvertUrl(adInfo)) && !params.isClickDirect()) {
			// Action type 1 always opens a landing page: the video page when the ad has one,
			// otherwise the web page with launch type 1.
			if (clickAction == 1) {
				if (AdInfoHelper.isVideoLandingPage(adInfo)) {
					clickListener.onAdClicked();
					launchVideoPage(params.getContext(), adTemplate);
				} else {
					clickListener.onAdClicked();
					AdWebViewActivityProxy.LaunchParams launchParams = new AdWebViewActivityProxy.LaunchParams
							.Builder()
							.setUrl(AdUrlHelper.getLandingPageUrl(adTemplate))
							.setAdTemplate(adTemplate)
							.setLaunchType(1)
							.build();
					launchWebPage(params.getContext(), launchParams);
				}
				return 0;
			}
			if (clickAction == 2) {
				// Action type 2 lets ConvertHelper handle the click first; a result of 1 means it
				// was handled, and no page is opened.
				int opResult = runConvertCheck(params, 1);
				if (opResult == 1) {
					ConvertHelper.setConverted(true);
					clickListener.onAdClicked();
					return 0;
				}
				if (AdInfoHelper.isVideoLandingPage(adInfo)) {
					clickListener.onAdClicked();
					launchVideoPage(params.getContext(), adTemplate);
				} else {
					clickListener.onAdClicked();
					AdWebViewActivityProxy.LaunchParams launchParams = new AdWebViewActivityProxy.LaunchParams
							.Builder()
							.setUrl(AdUrlHelper.getLandingPageUrl(adTemplate))
							.setAdTemplate(adTemplate)
							.setLaunchType(1)
							.build();
					launchWebPage(params.getContext(), launchParams);
				}
				return 0;
			}
		}
		// Reached when the click-action branch does not apply or the action type is neither 1 nor
		// 2.
		int opResult = runConvertCheck(params, 1);
		if (opResult == 1) {
			ConvertHelper.setConverted(true);
			clickListener.onAdClicked();
			return 0;
		}
		// A non-download ad tries its deep link with the app package name and falls back to the
		// landing web page if the link is not handled.
		if (!AdInfoHelper.isDownloadType(adInfo)) {
			clickListener.onAdClicked();
			final boolean handleResult = DeepLinkUtils.handleDeepLink(context, AdInfoHelper.getDeepLinkUrl(adInfo), adTemplate, AdInfoHelper.getAppPackageName(adInfo));
			if (!handleResult) {
				AdWebViewActivityProxy.LaunchParams launchParams = new AdWebViewActivityProxy.LaunchParams
						.Builder()
						.setUrl(AdUrlHelper.getLandingPageUrl(adTemplate))
						.setAdTemplate(adTemplate)
						.setLaunchType(1)
						.build();
				launchWebPage(context, launchParams);
			} else {
				// A deep link that opens is reported with result 0.
				AdReportManager.reportDeepLinkResult(adTemplate, 0);
			}
			return 0;
		}
		if (downloader != null) {
			// Fresh params are built so the downloader sees showAppInfo and interactive from the
			// arguments, with downloadStarted cleared.
			AdClickParams downloadParams = new AdClickParams(context)
					.setShowAppInfo(isShowAppInfo)
					.setAdTemplate(adTemplate)
					.setInteractive(interactive)
					.setDownloadStarted(false);
			int downloadResult = downloader.download(downloadParams);
			// The listener is not told about the click when the ad's status is 2 or 3.
			if (adInfo.status != 2 && adInfo.status != 3) {
				clickListener.onAdClicked();
			}
			return downloadResult;
		}
		return 0;
	}

	/**
	 * Per-click settings read by performAdClick and passed on to AdDownloader and ConvertHelper.
	 * Each setter returns this, so a caller can chain the calls and then pass the object in.
	 */
	public static final class AdClickParams {
		private final Context context;
		private AdTemplate adTemplate;
		private int clickArea;
		private int clickPosition;
		private AdClickListener clickListener;
		private AdDownloader downloader;
		private boolean forceDownload;
		private boolean showAppInfo;
		/**
		 * performAdClick divides this by 1000 and rounds up before reporting the convert duration;
		 * for example 2500 becomes 2.5 and then 3.
		 */
		private long clickTime;
		private boolean interactive;
		/**
		 * Picks which bar type getBarType reads from the ad's region config: 2 selects
		 * describeBarType, 3 selects materialJumpType, and any other value selects actionBarType.
		 */
		private int barType;
		private boolean reportEnabled;
		private ReportAction.ClientParams clientParams;
		private boolean downloadStarted = false;
		private JSONObject extraJson;
		private boolean videoPageEnabled;
		private boolean clickDirect;
		private boolean skipConvert;
		/**
		 * When true, a download-type ad is not stopped by the downloader state check in
		 * tryHandleClick.
		 */
		private boolean skipCheck;
		private int actionType;
		/**
		 * Values 1 and 2 skip the click-action branch, and for a download ad they start the
		 * download at once with downloadStarted false.
		 */
		private int appStatus;
		private String keyword;
		private Callable<String> keyProvider;

		public AdClickParams(Context context) {
			this.context = context;
		}

		public final String getKeyword() {
			return keyword;
		}

		public final AdClickParams setKeyword(String keyword) {
			this.keyword = keyword;
			return this;
		}

		public final AdClickParams setKeyProvider(@Nullable Callable<String> keyProvider) {
			this.keyProvider = keyProvider;
			return this;
		}

		public final Callable<String> getKeyProvider() {
			return keyProvider;
		}

		public final Context getContext() {
			return context;
		}

		public final AdTemplate getAdTemplate() {
			return adTemplate;
		}

		public final AdClickParams setAdTemplate(AdTemplate adTemplate) {
			this.adTemplate = adTemplate;
			return this;
		}

		public final AdClickListener getClickListener() {
			return clickListener;
		}

		public final boolean isForceDownload() {
			return forceDownload;
		}

		public final AdClickParams setClickListener(AdClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		public final int getClickArea() {
			return clickArea;
		}

		public final AdClickParams setClickArea(int clickArea) {
			this.clickArea = clickArea;
			return this;
		}

		public final AdClickParams setClickPosition(int clickPosition) {
			this.clickPosition = clickPosition;
			return this;
		}

		public final int getClickPosition() {
			return clickPosition;
		}

		public final AdDownloader getDownloader() {
			return downloader;
		}

		public final AdClickParams setDownloader(AdDownloader downloader) {
			this.downloader = downloader;
			return this;
		}

		public final AdClickParams setForceDownload(boolean forceDownload) {
			this.forceDownload = forceDownload;
			return this;
		}

		public final boolean isShowAppInfo() {
			return showAppInfo;
		}

		public final AdClickParams setShowAppInfo(boolean showAppInfo) {
			this.showAppInfo = showAppInfo;
			return this;
		}

		public final long getClickTime() {
			return clickTime;
		}

		public final AdClickParams setClickTime(long clickTime) {
			this.clickTime = clickTime;
			return this;
		}

		public final boolean isInteractive() {
			return interactive;
		}

		public final AdClickParams setInteractive(boolean interactive) {
			this.interactive = interactive;
			return this;
		}

		public final int getBarType() {
			return barType;
		}

		public final AdClickParams setBarType(int barType) {
			this.barType = barType;
			return this;
		}

		public final boolean isReportEnabled() {
			return reportEnabled;
		}

		public final AdClickParams setReportEnabled(boolean reportEnabled) {
			this.reportEnabled = reportEnabled;
			return this;
		}

		public final ReportAction.ClientParams getClientParams() {
			return clientParams;
		}

		public final AdClickParams setClientParams(ReportAction.ClientParams clientParams) {
			this.clientParams = clientParams;
			return this;
		}

		public final boolean isDownloadStarted() {
			return downloadStarted;
		}

		public final AdClickParams setDownloadStarted(boolean downloadStarted) {
			this.downloadStarted = downloadStarted;
			return this;
		}

		public final JSONObject getExtraJson() {
			return extraJson;
		}

		public final AdClickParams setExtraJson(JSONObject extraJson) {
			this.extraJson = extraJson;
			return this;
		}

		public final boolean isVideoPageEnabled() {
			return videoPageEnabled;
		}

		public final AdClickParams setVideoPageEnabled(boolean videoPageEnabled) {
			this.videoPageEnabled = videoPageEnabled;
			return this;
		}

		public final boolean isClickDirect() {
			return clickDirect;
		}

		/**
		 * Sets clickDirect to true whatever value is passed, and no method here resets it, so once
		 * marked these params skip the click-action branch of performAdClick.
		 */
		public final AdClickParams markClickDirect(boolean clickOnly) {
			this.clickDirect = true;
			return this;
		}

		public final boolean isSkipConvert() {
			return skipConvert;
		}

		public final AdClickParams setSkipConvert(boolean skipConvert) {
			this.skipConvert = skipConvert;
			return this;
		}

		public final boolean isSkipCheck() {
			return skipCheck;
		}

		public final AdClickParams setSkipCheck(boolean skipCheck) {
			this.skipCheck = skipCheck;
			return this;
		}

		public final int getActionType() {
			return actionType;
		}

		public final AdClickParams setActionType(int actionType) {
			this.actionType = actionType;
			return this;
		}

		public final int getAppStatus() {
			return appStatus;
		}

		public final AdClickParams setAppStatus(int appStatus) {
			this.appStatus = appStatus;
			return this;
		}
	}

	/**
	 * In performAdClick this is called from notifyAdClicked after the weak listeners and the click
	 * report; in handleAdClick it is called directly.
	 */
	public interface AdClickListener {
		void onAdClicked();
	}

	/**
	 * The routing is ordered: skipConvert hand-off, tryHandleClick short-circuit, click action 1
	 * or 2, ConvertHelper check, small app, video-page fallback, non-download deep link, and last
	 * the download. The first step that applies returns. The result is 0 unless a download is
	 * started, in which case it is the download status.
	 */
	public static int performAdClick(AdClickParams params) {
		ConvertHelper.setConverted(false);
		BusinessType bizType = null;
		if (params.adTemplate != null) {
			bizType = ErrorCodeMapper.getBusinessType(params.getAdTemplate());
		}
		// The business type stays null when the template is null, and the "adClick" check is still
		// reported.
		KCLogReporter.ReportClient.CORE_CONVERT.buildMethodCheck(bizType, "adClick").report();
		if (params.isSkipConvert()) {
			// skipConvert is passed on as false, so handleAdClick itself may still take the
			// click-action branch. Its download status is dropped, and this method returns 0.
			handleAdClick(params.getContext(), params.getAdTemplate(), params.getClickListener(), params.getDownloader(), params.showAppInfo, params.isInteractive(), false);
			return 0;
		}
		// A click that tryHandleClick accepts ends here with no page, download or notification.
		if (tryHandleClick(params)) {
			return 0;
		}
		params.getAdTemplate().converted = true;
		AdInfo adInfo = AdTemplateHelper.getAdInfo(params.getAdTemplate());
		ComponentsManager.get(ConvertComponent.class);
		int clickAction = AdInfoHelper.getClickActionType(adInfo);
		// app status 1 and 2 bypass the click action of the ad
		boolean useClickAction = params.getAppStatus() != 2
				&& params.getAppStatus() != 1;
		// Unlike handleAdClick, appStatus and clickDirect come from the caller and can disable
		// this branch.
		if (useClickAction && !TextUtils.isEmpty(AdInfoHelper.getConvertUrl(adInfo)) && !params.isClickDirect()) {
			if (clickAction == 1) {
				if (AdInfoHelper.isVideoLandingPage(adInfo)) {
					notifyAdClicked(params);
					launchVideoPage(params.getContext(), params.getAdTemplate());
				} else {
					notifyAdClicked(params);
					AdWebViewActivityProxy.LaunchParams launchParams = new AdWebViewActivityProxy.LaunchParams
							.Builder()
							.setUrl(AdUrlHelper.getLandingPageUrl(params.getAdTemplate()))
							.setAdTemplate(params.getAdTemplate())
							.setLaunchType(1)
							.build();
					launchWebPage(params.getContext(), launchParams);
				}
				return 0;
			}
			if (clickAction == 2) {
				int opResult = runConvertCheck(params, 1);
				if (opResult == 1) {
					if (AdInfoHelper.isReportPlayDuration(adInfo)) {
						// Only the isReportPlayDuration flag triggers the duration report on this
						// path; the general path below also accepts isReportPlayDurationOnConvert.
						AdReportManager.reportConvertDuration(params.getAdTemplate(), (int) Math.ceil(params.getClickTime() / 1000f));
					}
					ConvertHelper.setConverted(true);
					notifyAdClicked(params);
					return 0;
				}
				if (AdInfoHelper.isVideoLandingPage(adInfo)) {
					notifyAdClicked(params);
					launchVideoPage(params.getContext(), params.getAdTemplate());
				} else {
					notifyAdClicked(params);
					AdWebViewActivityProxy.LaunchParams launchParams = new AdWebViewActivityProxy.LaunchParams
							.Builder()
							.setUrl(AdUrlHelper.getLandingPageUrl(params.getAdTemplate()))
							.setAdTemplate(params.getAdTemplate())
							.setLaunchType(1)
							.build();
					launchWebPage(params.getContext(), launchParams);
				}
				return 0;
			}
		}
		int opResult = runConvertCheck(params, 1);
		if (opResult == 1) {
			if (AdInfoHelper.isReportPlayDuration(adInfo) || AdInfoHelper.isReportPlayDurationOnConvert(adInfo)) {
				AdReportManager.reportConvertDuration(params.getAdTemplate(), (int) Math.ceil(params.getClickTime() / 1000f));
			}
			ConvertHelper.setConverted(true);
			notifyAdClicked(params);
			return 0;
		}

		// Reached only when ConvertHelper did not handle the click; a small-app open that returns
		// 1 ends the click.
		opResult = SmallAppHelper.tryOpen(params.getContext(), params.getAdTemplate());
		if (opResult == 1) {
			notifyAdClicked(params);
			KCLogReporter.ReportClient.CORE_CONVERT.buildMethodCheck(bizType, "smallAppSuccess").report();
			return 0;
		}

		// With the video page enabled, a non-download ad goes through handleFallbackClick, which
		// can still pick a deep link or the web page.
		if (params.isVideoPageEnabled() && !AdInfoHelper.isDownloadType(adInfo)) {
			notifyAdClicked(params);
			handleFallbackClick(params);
			return 0;
		}

		if (!AdInfoHelper.isDownloadType(adInfo)) {
			// A template flagged for web-view download is downloaded even though the ad is not a
			// download type, and the listeners are not notified on this path.
			if (params.getAdTemplate().isWebViewDownload) {
				return startDownload(params);
			}
			final boolean handleResult = DeepLinkUtils.handleDeepLink(params.getContext(), AdInfoHelper.getDeepLinkUrl(adInfo), params.getAdTemplate(), AdInfoHelper.getAppPackageName(adInfo));
			if (!handleResult) {
				notifyAdClicked(params);
				// The web fallback here also carries forceDownload from the params.
				AdWebViewActivityProxy.LaunchParams launchParams = new AdWebViewActivityProxy.LaunchParams
						.Builder()
						.setUrl(AdUrlHelper.getLandingPageUrl(params.getAdTemplate()))
						.setAdTemplate(params.getAdTemplate())
						.setForceDownload(params.isForceDownload())
						.setLaunchType(1)
						.build();
				launchWebPage(params.getContext(), launchParams);
			} else {
				notifyAdClicked(params);
				AdReportManager.reportDeepLinkResult(params.getAdTemplate(), 0);
			}
			return 0;
		}
		if (AdInfoHelper.isDownloadType(adInfo)) {
			// At this point the ad is always a download type, because the non-download case has
			// already returned.
			if (params.getAppStatus() == 2
					|| params.getAppStatus() == 1) {
				params.setDownloadStarted(false);
				notifyAdClicked(params);
				return startDownload(params);
			} else {
				notifyAdClicked(params);
				// The video page is tried first; the download starts only when no video page was
				// launched, and then downloadStarted is set to true.
				if (!tryLaunchVideoPage(params)) {
					params.setDownloadStarted(true);
					return startDownload(params);
				}
			}
		}
		// Reached when tryLaunchVideoPage opened the video page, so no download status is
		// returned.
		return 0;
	}

	/**
	 * Returns true to swallow the click. A download-type ad is swallowed when skipCheck is off and
	 * the downloader state is 3; any other ad is swallowed when its resolved bar type is 1.
	 */
	private static boolean tryHandleClick(AdClickParams params) {
		if (AdInfoHelper.isDownloadType(AdTemplateHelper.getAdInfo(params.getAdTemplate()))) {
			if (params.isSkipCheck() || AdDownloader.getState(params) != 3) {
				return false;
			}
		} else {
			if (getBarType(params) != 1) {
				return false;
			}
		}
		return true;
	}

	private static boolean tryLaunchVideoPage(AdClickParams params) {
		AdTemplate adTemplate = params.getAdTemplate();
		AdInfo adInfo = AdTemplateHelper.getAdInfo(adTemplate);
		// All four must hold: the video page is enabled, the config allows it for this ad, there
		// is a convert URL, and no video page activity is already showing.
		if (params.isVideoPageEnabled()
				&& AdInfoHelper.canShowVideoPage(adInfo, SdkConfigHelper.getVideoPageConfig())
				&& !TextUtils.isEmpty(AdInfoHelper.getConvertUrl(adInfo))
				&& !AdWebViewVideoActivityProxy.showingAdWebViewVideoActivity) {
			// A missing downloader has no download running, as in startDownload.
			if (null == params.getDownloader() || !params.getDownloader().isRunning()) {
				launchVideoPage(params.getContext(), adTemplate);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 when the ad has no region config, and 0 never matches the value 1 that
	 * tryHandleClick looks for, so such a click is not swallowed.
	 */
	private static int getBarType(AdClickParams params) {
		AdInfo adInfo = AdTemplateHelper.getAdInfo(params.getAdTemplate());
		if (adInfo.unDownloadConf.unDownloadRegionConf != null) {
			switch (params.getBarType()) {
				case 2:
					return adInfo.unDownloadConf.unDownloadRegionConf.describeBarType;
				case 3:
					return adInfo.unDownloadConf.unDownloadRegionConf.materialJumpType;
				default:
					return adInfo.unDownloadConf.unDownloadRegionConf.actionBarType;
			}
		}
		return 0;
	}

	/**
	 * The order is fixed: weak listeners, then the click report, then the caller's listener if one
	 * is set.
	 */
	private static void notifyAdClicked(AdClickParams params) {
		notifyListeners(params);
		reportClickLog(params);
		if (params.getClickListener() != null) {
			params.getClickListener().onAdClicked();
		}
	}

	/**
	 * The click is reported only when the caller enabled reporting; clientParams and extraJson go
	 * into the report as they are.
	 */
	private static void reportClickLog(AdClickParams params) {
		if (params.isReportEnabled()) {
			AdReportManager.reportAdClick(params.adTemplate, params.clientParams, params.getExtraJson());
		}
	}

	/**
	 * Created lazily by addListener and shared by every click in the process. Weak references let
	 * a listener be collected without calling removeListener.
	 */
	private static List<WeakReference<AdClickActionHandler.ClickListener>> clickListeners;

	/**
	 * The same listener can be added twice and is then notified twice.
	 */
	public static void addListener(AdClickActionHandler.ClickListener listener) {
		if (clickListeners == null) {
			clickListeners = new CopyOnWriteArrayList<>();
		}
		WeakReference<AdClickActionHandler.ClickListener> ref = new WeakReference<>(listener);
		clickListeners.add(ref);
	}

	/**
	 * Removes only the first live reference that holds this exact listener. Cleared references are
	 * skipped but stay in the list.
	 */
	public static void removeListener(AdClickActionHandler.ClickListener listener) {
		if (clickListeners == null) {
			return;
		}
		int removeIndex = -1;
		// Identity comparison with == is used, so an equal but separate listener object is not
		// removed.
		for (int i = 0; i < clickListeners.size(); i++) {
			WeakReference<AdClickActionHandler.ClickListener> ref = clickListeners.get(i);
			if (ref == null || ref.get() == null) {
				continue;
			}
			if (listener == ref.get()) {
				removeIndex = i;
				break;
			}
		}
		if (removeIndex != -1) {
			clickListeners.remove(removeIndex);
		}
	}

	/**
	 * Nothing is sent when the template is null, because the callback data is built from it.
	 */
	private static void notifyListeners(AdClickParams params) {
		if (clickListeners == null || clickListeners.isEmpty()) {
			return;
		}
		if (params.adTemplate == null) {
			return;
		}
		// Iterating a CopyOnWriteArrayList uses a snapshot, so adding or removing listeners during
		// a callback does not disturb this loop.
		for (WeakReference<AdClickActionHandler.ClickListener> ref : clickListeners) {
			if (ref == null) {
				continue;
			}
			AdClickActionHandler.ClickListener listener = ref.get();
			if (listener != null) {
				listener.onAdClickAction(AdTemplateHelper.getClickCallbackData(params.adTemplate));
			}
		}
	}

	// the action argument is not used; the check always runs for action 1
	private static int runConvertCheck(AdClickParams params, int action) {
		// Callers treat a result of 1 as "handled by ConvertHelper", which also sets the converted
		// flag.
		return ConvertHelper.checkConvert(params, 1);
	}

	/**
	 * Every launch of the video page also reports a "toVideoH5Web" check for the ad's business
	 * type.
	 */
	private static void launchVideoPage(Context context, AdTemplate adTemplate) {
		AdWebViewVideoActivityProxy.launch(context, adTemplate);
		BusinessType bizType = ErrorCodeMapper.getBusinessType(adTemplate);
		KCLogReporter.ReportClient.CORE_CONVERT.buildMethodCheck(bizType, "toVideoH5Web").report();
	}

	private static void launchWebPage(Context context, AdWebViewActivityProxy.LaunchParams launchParams) {
		AdWebViewActivityProxy.launch(context, launchParams);
	}

	/**
	 * The downloader is created on first use and stored back in the params, so later calls with
	 * the same params reuse it.
	 */
	private static int startDownload(AdClickParams params) {
		AdDownloader downloader = params.getDownloader();
		if (downloader == null) {
			downloader = new AdDownloader(params.adTemplate);
			params.setDownloader(downloader);
		}
		int status = downloader.download(params);
		BusinessType bizType = ErrorCodeMapper.getBusinessType(params.getAdTemplate());
		KCLogReporter.ReportClient.CORE_CONVERT.buildMethodCheck(bizType, "toDownload").report();
		return status;
	}

	/**
	 * Tries the deep link first. If the link is not handled, it opens the video page when the
	 * config allows and the template is not already showing one, and otherwise opens the web page.
	 */
	private static void handleFallbackClick(AdClickParams params) {
		AdTemplate adTemplate = params.getAdTemplate();
		Context context = params.getContext();
		final AdInfo adInfo = AdTemplateHelper.getAdInfo(adTemplate);
		final boolean handleResult = DeepLinkUtils.handleDeepLink(context, AdInfoHelper.getDeepLinkUrl(adInfo), adTemplate, AdInfoHelper.getAppPackageName(adInfo));
		if (handleResult) {
			AdReportManager.reportDeepLinkResult(adTemplate, 0);
			return;
		}
		// mAdWebVideoPageShowing stops a second video page from opening for a template that is
		// already showing one.
		if (AdInfoHelper.canShowVideoPage(adInfo, SdkConfigHelper.getVideoPageConfig()) && !adTemplate.mAdWebVideoPageShowing) {
			launchVideoPage(context, adTemplate);
		} else {
			AdWebViewActivityProxy.LaunchParams launchParams = new AdWebViewActivityProxy.LaunchParams
					.Builder()
					.setUrl(AdUrlHelper.getLandingPageUrl(params.getAdTemplate()))
					.setAdTemplate(params.getAdTemplate())
					.setLaunchType(1)
					.build();
			launchWebPage(context, launchParams);
		}
	}
}
