package com.ixtavio.mobad.service.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixtavio.mobad.ad.LocationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationProxyTest {

    /**
     * The host's provider: plain settable facts.
     */
    static class HostProvider implements LocationProvider {
        double lat = 12.345678, lng = -98.7654321;
        boolean available, precise, overseas, wifi, vpn, proxy;
        volatile String region = "440300", country = "CN";

        @Override public String getAppId() { return "host"; }
        @Override public boolean isLocationAvailable() { return available; }
        @Override public boolean hasPrecisePermission() { return precise; }
        @Override public boolean isOverseas() { return overseas; }
        @Override public String getRegion() { return region; }
        @Override public boolean hasWifi() { return wifi; }
        @Override public String getCountryCode() { return country; }
        @Override public boolean isVpnActive() { return vpn; }
        @Override public boolean isProxyActive() { return proxy; }

        @Override
        public LatLng getLocation() {
            return new LatLng() {
                @Override public double getLatitude() { return lat; }
                @Override public double getLongitude() { return lng; }
            };
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final HostProvider host = new HostProvider();
    private LocationProxy proxy;

    @Before
    public void newProxy() throws Exception {
        Field instance = LocationProxy.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        proxy = LocationProxy.getInstance();
    }

    @Test
    public void gettersBeforeInitGiveNothing() {
        assertEquals("", proxy.getRegion());
        assertEquals("", proxy.getRegion());
        assertNull(proxy.getLocation());
        assertNull(proxy.getCountryCode());
        assertEquals(0, proxy.buildStatusMask());
    }

    @Test
    public void hostLocationIsTruncatedToFourDecimals() {
        proxy.init(app, host, true);
        LocationProvider.LatLng location = proxy.getLocation();
        assertEquals(12.3456, location.getLatitude(), 0);
        assertEquals(-98.7654, location.getLongitude(), 0);
    }

    @Test
    public void availableLocationComesFromTheDevice() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.23456789);
        fix.setLongitude(2.5);
        fix.setTime(1000);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        host.available = true;
        proxy.init(app, host, true);
        assertEquals(1.23456789, proxy.getLocation().getLatitude(), 0);
    }

    @Test
    public void statusMaskHasABitPerFact() {
        host.precise = host.overseas = host.vpn = true;
        proxy.init(app, host, true);
        assertEquals(1 | 4 | 16, proxy.buildStatusMask());
        host.precise = host.overseas = host.vpn = false;
        host.available = host.wifi = host.proxy = true;
        assertEquals(2 | 8 | 32, proxy.buildStatusMask());
        proxy.init(app, host, false);
        assertEquals(0, proxy.buildStatusMask());
    }

    @Test
    public void cachedFactsAreRefreshedInTheBackground() throws Exception {
        proxy.init(app, host, true);
        assertEquals("CN", proxy.getCountryCode());
        assertEquals("440300", proxy.getRegion());
        host.country = "HK";
        host.region = null;
        proxy.getCountryCode();
        for (int i = 0; i < 100 && !"HK".equals(proxy.getCountryCode()); i++) {
            Thread.sleep(20);
        }
        assertEquals("HK", proxy.getCountryCode());
        assertEquals("", proxy.getRegion());
    }
}
