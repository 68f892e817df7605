// Stand-in for Google Play services' location API: the served client needs Google Play services
// on the device, which the host here lacks. This one answers from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
