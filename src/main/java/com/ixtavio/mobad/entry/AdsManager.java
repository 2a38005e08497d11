/*
 * Tracks the installed ads package: its version code and name and whether one of its signing
 * certificates matches three expected digests. The singleton keeps one cached AdsVerInfo; init
 * stores the application context and triggers a PeriodicTask that rebuilds the cache on the thread
 * pool. getVerInfo loads on the calling thread when the cache is empty, otherwise returns it and
 * triggers a refresh. isVersionValid and isPackageTrusted read through getVerInfo, and reset
 * empties the cache so the next read loads again; loading uses the context stored by init.
 */
package com.ixtavio.mobad.entry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.text.TextUtils;

import com.ixtavio.cmn.an.codec.StringCodec;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.sys.pkg.PkgUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.common.util.PeriodicTask;
import com.ixtavio.mobad.common.util.SignatureUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理ads包的信息
 */
public class AdsManager {

    private static final String TAG = "Ads-Info";

    /**
     * Decoded once at class load; every lookup here targets this package, and isPackageTrusted
     * accepts no other name.
     */
    public static final String adsPackageName = StringCodec.decode("Y29tLm9wb3MuYWRz");

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AdsManager instance;

    /**
     * Application context stored by init and used by every load.
     */
    private Context context;
    /**
     * Null until the first load and whenever the package is missing or reset ran; volatile because
     * the pool thread writes it while callers read it.
     */
    private volatile AdsVerInfo adsVerInfo;

    /**
     * Each run reloads on the thread pool and tells the RenderRequest whether it worked;
     * loadVerInfo writes the cache itself, and an exception is logged and reported as failure.
     */
    private final PeriodicTask initTask = new PeriodicTask(new PeriodicTask.Callback() {

        @Override
        public void onRun(final PeriodicTask.RenderRequest request) {
            LogUtil.debug(TAG, "init");
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdsManager.this.loadVerInfo();
                        if (null != request) {
                            request.onSuccess();
                        }
                    }
                    catch(Exception e0) {
                        LogUtil.e(TAG,"init error"+e0);
                        if (null != request) {
                            request.onFail();
                        }
                    }
                }
            });
        }
    }, Integer.MAX_VALUE, /* 2min */ 2 * 60 * 1000);


    public static AdsManager getInstance() {
        if (null == instance) {
            synchronized(AdsManager.class) {
                if (null == instance) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    private AdsManager() {

    }

    /**
     * Keeps the application context so the singleton does not hold an Activity, then starts a
     * background load.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        initTask.trigger();
    }

    /**
     * An empty cache is filled synchronously with PackageManager calls on the caller's thread; a
     * filled cache is returned as is, possibly stale, while a background refresh is triggered.
     * Because a missing package is cached as null, every call then loads synchronously again.
     */
    public AdsVerInfo getVerInfo() {
        AdsVerInfo cache = this.adsVerInfo;
        if (null == cache) {
             this.adsVerInfo = cache = this.loadVerInfo();
        } else {
            initTask.trigger();
        }
        return cache;
    }

    /**
     * False when the package is missing; otherwise true only for version code 200 or higher.
     */
    public boolean  isVersionValid() {
        AdsVerInfo cache = getVerInfo();
        if (null == cache) {
            return false;
        }
        return cache.isSupported();
    }

    /**
     * True only for exactly adsPackageName, installed, with a signature matching all three
     * expected digests.
     */
    public boolean  isPackageTrusted(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (!packageName.equals(adsPackageName)) {
            return false;
        }
        AdsVerInfo cache = getVerInfo();
        if (null == cache) {
            return false;
        }
        return cache.trusted;
    }

    /**
     * Reads the version and signatures again each time and replaces the cached value. Returns (and
     * caches) null when the ads package is not installed.
     */
    private AdsVerInfo loadVerInfo() {
        if (!PkgUtil.isInstalled(context, adsPackageName)) {
            return this.adsVerInfo = null;
        }
        this.adsVerInfo = new AdsVerInfo(
                PkgUtil.getVersionCode(context, adsPackageName),
                PkgUtil.getVersionName(context, adsPackageName),
                verifySignatures(getSignatures(context))
        );
        return this.adsVerInfo;
    }

    /**
     * The next getVerInfo then loads synchronously instead of returning the old value.
     */
    public void reset() {
        this.adsVerInfo = null;
    }


    /**
     * Returns true as soon as one signature matches all three expected digests; null entries are
     * skipped, and a null or empty list returns false. The elapsed time of the check is logged on
     * success.
     */
    public static final boolean verifySignatures(List<SignatureInfo> signatures) {
        if ((null != signatures) && (signatures.size() > 0)) {
            long start = System.currentTimeMillis();
            for(SignatureInfo sig : signatures) {
                if (null == sig) {
                    continue;
                }
                if (!isSameHash(sig.getMd5(), expectedMd5)) {
                    continue;
                }
                if (!isSameHash(sig.getSha1(), expectedSha1)) {
                    continue;
                }
                if (!isSameHash(sig.getSha256(), expectedSha256)) {
                    continue;
                }
                LogUtil.debug(TAG, "sign " + sig+","+(System.currentTimeMillis()-start));
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison; an empty value on either side never matches, so a digest
     * that failed to compute counts as a mismatch.
     */
    private static final boolean isSameHash(String actual, String expected) {
        if (TextUtils.isEmpty(actual) || TextUtils.isEmpty(expected)) {
            return false;
        }
        return actual.equals(expected);
    }

    /**
     * Immutable snapshot of one load; toString leaves out trusted.
     */
    public static final class AdsVerInfo {
        public final int verCode;
        public final String verName;
        public final boolean trusted;

        public AdsVerInfo(int verCode, String verName, boolean trusted){
            this.verCode = verCode;
            this.verName = verName;
            this.trusted = trusted;
        }

        /**
         * Example: version code 199 is unsupported, 200 and above supported.
         */
        public boolean isSupported(){
            return (verCode >= 200);
        }

        @Override
        public String toString() {
            return "AdsVerInfo{" +
                    "verCode=" + verCode +
                    ", verName='" + verName + '\'' +
                    '}';
        }
    }

    /**
     * All three must match the same signature in verifySignatures.
     */
    private static final  String expectedMd5 = StringCodec.decode( "OTc5RTU1NTgzQUU3MzFDMjdENjFFOUZCRjc2NzMzOTY");
    private static final  String expectedSha1 = StringCodec.decode( "N0NDOEY1QTg5NEYxQUEyNjczOEMwMDA0NEE2QTc0MkFGMTkyQzdFNA==");
    private static final  String expectedSha256 = StringCodec.decode( "M0UwMkU0OEJBRjRBMjQ0RTZGRTc4NzdGODZERDcxNDBBQTAxODYyODEzNzEwQTJCNTc2RkZGNjhCMEEyRTIxOQ==");

    /**
     * A null context gives null, which verifySignatures treats as untrusted.
     */
    private static final List<SignatureInfo> getSignatures(Context context) {
        if (null == context) {
            return null;
        }
        return querySignatures(context, adsPackageName);
    }

    /**
     * Reads the signing certificates of an installed package.
     */
    public static final List<SignatureInfo>  querySignatures(Context cxt, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pkgManager = cxt.getPackageManager();
        Signature[] sigs;
        try {
            sigs = null;
            // API 28 and later read the current APK signers from SigningInfo; older releases use
            // the signatures field.
            if (Build.VERSION.SDK_INT >= 28 ) { // Android-9 (Pie)
                PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_META_DATA);
                if (null == packageInfo) {
                    LogUtil.debug(TAG, "pkg not install");
                    return null;
                }
                SigningInfo signingInfo = packageInfo.signingInfo;
                sigs = signingInfo.getApkContentsSigners();
            } else {
                PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
                if (null == packageInfo) {
                    LogUtil.debug(TAG, "pkg not install");
                    return null;
                }
                sigs = packageInfo.signatures;
            }
        } catch (PackageManager.NameNotFoundException ee0) {
            LogUtil.debug(TAG, "fail not install");
            return null;
        } catch (Exception e) {
            LogUtil.debug(TAG, "fail", e);
            return null;
        }
        // One SignatureInfo per certificate; digests are computed later, on first request.
        List<SignatureInfo> results = new ArrayList<SignatureInfo>(sigs.length);
        for(Signature sig : sigs) {
            results.add(new SignatureInfo(sig));
        }
        return results;
    }

    /**
     * Lazily computes and caches each digest of one certificate; a failed digest is logged, left
     * uncached, and retried on the next call.
     */
    static class SignatureInfo {

        private final Signature signature;

        private String md5Cache;
        private String sha1Cache;
        private String sha256Cache;

        public SignatureInfo(Signature sig) {
            this.signature = sig;
        }

        public String getMd5() {
            if (!TextUtils.isEmpty(md5Cache)) {
                return md5Cache;
            }
            try {
                md5Cache = SignatureUtil.digest("md5", signature);
            } catch (Exception e0) {
                LogUtil.debug(TAG, "", e0);
            }
            return md5Cache;
        }

        public String getSha1() {
            if (!TextUtils.isEmpty(sha1Cache)) {
                return sha1Cache;
            }
            try {
                sha1Cache = SignatureUtil.digest("sha1", signature);
            } catch (Exception e0) {
                LogUtil.debug(TAG, "", e0);
            }
            return sha1Cache;
        }

        public String getSha256() {
            if (!TextUtils.isEmpty(sha256Cache)) {
                return sha256Cache;
            }
            try {
                sha256Cache = SignatureUtil.digest("sha256", signature);
            } catch (Exception e0) {
                LogUtil.debug(TAG, "", e0);
            }
            return sha256Cache;
        }

    }
}
