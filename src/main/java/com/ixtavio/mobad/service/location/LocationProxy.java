/*
 * Wraps a host-supplied LocationProvider in one process-wide instance; each flag query answers
 * false unless the proxy is enabled and a delegate is set. Region, country code and location are
 * kept in volatile caches: the first read loads them on the caller's thread, and later reads
 * return the cached value and trigger a PeriodicTask that reloads all three on a ThreadPool
 * thread. The scheduler exists only after init, so before that the getters still load directly but
 * nothing is refreshed. Location comes from LocationUtils when available, otherwise from the
 * delegate truncated to four decimals.
 */
package com.ixtavio.mobad.service.location;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.ad.LocationProvider;
import com.ixtavio.mobad.common.util.PeriodicTask;
import com.ixtavio.mobad.service.LocationUtils;
import com.ixtavio.mobad.service.region.RegionInfoManager;

public class LocationProxy implements LocationProvider {

    private LocationProvider delegate;

    private Context context;

    private boolean enabled;

    private PeriodicTask scheduler;

    /**
     * 缓存的国家码
     */
    private volatile String cachedCountryCode = null;

    /**
     * 缓存的地理区域编码
     */
    private volatile String cachedRegion = null;

    /**
     * 缓存的地理位置
     */
    private volatile LatLng cachedLocation = null;

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    private static volatile LocationProxy instance ;

    public static LocationProxy getInstance(){
        if(null == instance){
            synchronized (LocationProxy.class){
                if(null == instance){
                    instance = new LocationProxy();
                }
            }
        }
        return instance;
    }

    private LocationProxy(){
    }

    public void init(Context context,LocationProvider provider,boolean enabled){
        this.context = context;
        this.delegate = provider;
        this.enabled = enabled;
        // Each run reloads region, country code and location in that order. If one load throws,
        // the fields assigned before it keep their new values and the later ones keep their old
        // values.
        this.scheduler = new PeriodicTask(new PeriodicTask.Callback() {
            @Override
            public void onRun(final PeriodicTask.RenderRequest request) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cachedRegion = loadRegion();
                            cachedCountryCode = loadCountryCode();
                            cachedLocation = fetchLocation();
                        } catch (Exception e) {
                            LogUtil.debug("", "",e);
                        }
                        // Sits outside the try, so the request is completed whether or not a load
                        // threw.
                        request.onSuccess();
                    }
                });
            }
        }, Integer.MAX_VALUE, 10000);
    }

    /**
     * Clears only the delegate, context and switch. Cached values and the scheduler are left in
     * place, so the cached getters keep returning their last values.
     */
    public void release(){
        this.context = null;
        this.delegate = null;
        this.enabled = false;
    }

    @Override
    public String getAppId(){
        // Read from RegionInfoManager without checking the enabled switch; returns "" when no
        // region info exists.
        RegionInfoManager.RegionInfo info = RegionInfoManager.getInstance().getRegionInfo();
        if(null != info){
            return info.appId;
        }
        return "";
    }

    @Override
    public boolean isLocationAvailable() {
        if(!this.enabled){
            return false;
        }
        // Copied to a local so that a concurrent release between the null check and the call
        // cannot cause a NullPointerException.
        LocationProvider delegate = this.delegate;
        if(null == delegate){
            return false;
        }
        return delegate.isLocationAvailable();
    }

    @Override
    public LatLng getLocation() {
        // fetchLocation can return null, in which case the next call loads again synchronously
        // instead of triggering a refresh.
        if(null == cachedLocation){
            cachedLocation = fetchLocation();
        }else{
            if (null != scheduler) scheduler.trigger();
        }
        return cachedLocation;
    }

    private LatLng fetchLocation(){
        // 高精度
        if(isLocationAvailable()){
            // Uses the context stored by init. The anonymous LatLng reads the captured array on
            // every call.
            if(!LocationUtils.isInitialized()){
                LocationUtils.init(context);
            }
            final double[] locationArr = LocationUtils.getLatLng();
            return new LatLng() {
                @Override
                public double getLatitude() {
                    return locationArr[0];
                }

                @Override
                public double getLongitude() {
                    return locationArr[1];
                }
            };
        }
        // 低精度
        LocationProvider delegate = this.delegate;
        // Low-precision fallback; the delegate's coordinates are truncated before being returned.
        LatLng latLng = null != delegate ? delegate.getLocation() : null;
        if(null != latLng){
            return translateLocation(latLng);
        }
        return null;
    }

    /**
     * 将坐标截断到小数点后四位
     */
    private LatLng translateLocation(LatLng latLng){
        final double[] location = new double[]{0,0};
        try{
            // Multiplies by 10000, casts to long (truncating toward zero), then divides. For
            // example, 39.987654 becomes 399876.54, then 399876, then 39.9876, and -116.30789
            // becomes -116.3078. If latitude throws, both coordinates stay 0; if longitude throws,
            // latitude is kept.
            location[0] = ((long) (latLng.getLatitude() * 10000)) / 10000d;
            location[1] = ((long) (latLng.getLongitude() * 10000)) / 10000d;
        }catch(Exception e){
            LogUtil.warn("", "translateLocation", e);
        }
        return new LatLng() {
            @Override
            public double getLatitude() {
                return location[0];
            }

            @Override
            public double getLongitude() {
                return location[1];
            }
        };
    }

    @Override
    public boolean hasPrecisePermission() {
        if(!this.enabled){
            return false;
        }
        LocationProvider delegate = this.delegate;
        if(null == delegate){
            return false;
        }
        return delegate.hasPrecisePermission();
    }

    @Override
    public boolean isOverseas() {
        if(!this.enabled){
            return false;
        }
        LocationProvider delegate = this.delegate;
        if(null == delegate){
            return false;
        }
        return delegate.isOverseas();
    }

    @Override
    public String getRegion() {
        if(null == cachedRegion){
            cachedRegion = loadRegion();
        }else{
            if (null != scheduler) scheduler.trigger();
        }
        return cachedRegion;
    }

    public String loadRegion(){
        // 如果是境外地区。
        if(isOverseas()){
            return RegionInfoManager.getInstance().getRegion();
        }
        // 否则走到境内地区查询。
        LocationProvider delegate = this.delegate;
        if(null == delegate){
            return "";
        }
        String region = delegate.getRegion();
        if(TextUtils.isEmpty(region)){
            region = "";
        }
        return region;
    }

    @Override
    public boolean hasWifi() {
        if(!this.enabled){
            return false;
        }
        LocationProvider delegate = this.delegate;
        if(null == delegate){
            return false;
        }
        return delegate.hasWifi();
    }

    @Override
    public String getCountryCode() {
        // loadCountryCode returns null while no delegate is set, so each call reloads
        // synchronously until one exists; with a delegate the value is at least "".
        if(null == cachedCountryCode){
            cachedCountryCode = loadCountryCode();
        }else{
            if (null != scheduler) scheduler.trigger();
        }
        return cachedCountryCode;
    }

    public String loadCountryCode(){
        LocationProvider delegate = this.delegate;
        if(null == delegate){
            return null;
        }
        String countryCode = delegate.getCountryCode();
        if(TextUtils.isEmpty(countryCode)){
            countryCode = "";
        }
        return countryCode;
    }

    @Override
    public boolean isVpnActive() {
        if(!this.enabled){
            return false;
        }
        LocationProvider delegate = this.delegate;
        if(null == delegate){
            return false;
        }
        return delegate.isVpnActive();
    }

    @Override
    public boolean isProxyActive() {
        if(!this.enabled){
            return false;
        }
        LocationProvider delegate = this.delegate;
        if(null == delegate){
            return false;
        }
        return delegate.isProxyActive();
    }

    /**
     * Bit values: 1 precise permission, 2 location available, 4 overseas, 8 Wi-Fi, 16 VPN, 32
     * proxy. For example, permission plus Wi-Fi gives 1|8 = 9. When the proxy is disabled or has
     * no delegate, the mask is 0.
     */
    public long buildStatusMask(){
        long status = 0;
        if(hasPrecisePermission()){
            status |= 1;
        }
        if(isLocationAvailable()){
            status |= 2;
        }
        if(isOverseas()){
            status |= 4;
        }
        if(hasWifi()){
            status |= 8;
        }
        if(isVpnActive()){
            status |= 16;
        }
        if(isProxyActive()){
            status |= 32;
        }
        return status;
    }
}
