/*
 * Process-wide holder of the device's most recent location. Construction picks an enabled
 * provider, preferring network over GPS. When a location permission is granted, it seeds
 * lastLocation from that provider's last known fix and registers a listener that overwrites
 * lastLocation on each update. getLastLocation returns whatever was stored last. The two check
 * methods query location settings and provider state without touching the stored location.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;
import androidx.core.content.ContextCompat;

/**
 * 用来获取位置
 *
 **/
public class LocationHelper {
    /**
     * Used for the location service, permission checks and settings queries.
     */
    public Context context;
    public LocationManager locationManager;
    public Location lastLocation;
    /**
     * Null until startLocationUpdates finds an enabled provider.
     */
    public String provider;
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    public static volatile LocationHelper instance = null;

    /**
     * Because updates start here, every constructed instance registers its own listener.
     */
    public LocationHelper(Context context) {
        this.context = context;
        startLocationUpdates();
    }

    public LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Runs for each update the manager delivers, replacing the stored fix.
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * The context from the first call is kept, and later calls ignore their argument. If no
     * provider or permission was available at construction, no listener is registered, and calling
     * startLocationUpdates again retries.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * requestLocationUpdates with a plain listener delivers on the calling thread's Looper, so
     * this must run on a thread that has one, such as the main thread. A minimum time of 0 and a
     * distance of 0 ask for every update the provider produces.
     */
    public final void startLocationUpdates() {
        // Initialize the LocationManager
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // getProviders(true) lists only enabled providers, so a disabled GPS or network provider
        // is never chosen.
        List<String> providers = locationManager.getProviders(true);

        // Network wins whenever it is enabled, even if GPS is enabled too; with neither enabled
        // the method returns before any permission check and registers no listener.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            // 没有可用的定位提供者
            return;
        }

        // Check for location permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0 permissions are granted at runtime; lacking both fine and coarse
            // location returns early.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Check the permissions again on every SDK version
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            // Get last known location
            Location lastKnownLocation = locationManager.getLastKnownLocation(provider);

            // A null last-known fix leaves lastLocation unchanged until the first update arrives.
            if (lastKnownLocation != null) {
                // Use the last known location
                updateLocation(lastKnownLocation);
            }

            // Request location updates
            locationManager.requestLocationUpdates(provider, 0, 0, listener);
        }
    }

    /**
     * The newest call always wins; there is no comparison of accuracy or age.
     */
    public final void updateLocation(Location location) {
        lastLocation = location;
    }


    public boolean isLocationServiceEnabled() {
        // From KitKat on, the LOCATION_MODE setting decides, and any mode but off counts as
        // enabled; a missing setting is logged and treated as off. Earlier versions count any
        // non-empty list of allowed providers as enabled.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // For Android versions below KitKat, check if any location provider is enabled
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public boolean isGpsOrNetworkEnabled() {
        // Fetched again so this works even if startLocationUpdates returned early; it reports only
        // whether GPS or network is enabled, not whether a fix exists.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Check if GPS provider is enabled
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Otherwise check if Network provider is enabled
        return isGpsEnabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Null until a last-known fix or an update has arrived.
     */
    public Location getLastLocation() {
        return lastLocation;
    }
}
