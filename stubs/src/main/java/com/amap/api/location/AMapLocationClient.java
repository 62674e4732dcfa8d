package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

// Stand-in for the AMap location client over android's LocationManager: the freshest last known fix
// of the enabled providers (cached fixes only when the option allows), else one fresh fix within the
// option's timeout; the address from android's Geocoder when one is present. Failures carry
// AMap's codes (12: no permission or provider, 4: no fix in time).
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationListener pending;
    private Runnable timeout;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Each call delivers at most one result, whatever isOnceLocation says, whereas AMap's client
     * keeps reporting at its interval until stopped when onceLocation is false; the location mode
     * is not read either.
     */
    public void startLocation() {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            fail(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
            return;
        }
        try {
            List<String> providers = lm.getProviders(true);
            if (providers.isEmpty()) {
                fail(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
                return;
            }
            if (option.isLocationCacheEnable()) {
                Location best = null;
                for (String provider : providers) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
                if (best != null) {
                    deliver(best);
                    return;
                }
            }
            String provider = providers.contains(LocationManager.NETWORK_PROVIDER) && !option.isGpsFirst()
                    ? LocationManager.NETWORK_PROVIDER : providers.get(0);
            pending = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    cancelPending(lm);
                    deliver(location);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            lm.requestSingleUpdate(provider, pending, Looper.getMainLooper());
            timeout = new Runnable() {
                @Override
                public void run() {
                    cancelPending(lm);
                    fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
                }
            };
            // AMap uses this value as its network request timeout, here it bounds the whole wait
            // for a fix.
            handler.postDelayed(timeout, option.getHttpTimeOut());
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
        }
    }

    private void cancelPending(LocationManager lm) {
        if (pending != null) {
            lm.removeUpdates(pending);
            pending = null;
        }
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
    }

    public void stopLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            cancelPending(lm);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix) {
        // The fix keeps android's coordinates as reported, while AMap's client gives GCJ-02
        // coordinates for points in mainland China, so the two can differ by hundreds of metres
        // there.
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    location.setCountry(nonNull(a.getCountryName()));
                    location.setProvince(nonNull(a.getAdminArea()));
                    location.setCity(nonNull(a.getLocality()));
                    location.setDistrict(nonNull(a.getSubLocality()));
                    location.setStreet(nonNull(a.getThoroughfare()));
                    location.setStreetNum(nonNull(a.getSubThoroughfare()));
                }
            } catch (Exception e) {
                // no address: the fix is still given back
            }
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void fail(int code) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
