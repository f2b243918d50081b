package location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Looks up the address of a position off the main thread and hands it to the handler as
 * "zip&@countryCode#countryName" under the key "address" (what 1), or what 0 when none is found.
 */
public class LocationAddress {

    public static void getAddressFromLocation(final double latitude, final double longitude,
                                              final Context context, final Handler handler) {
        // A new thread per call, because Geocoder blocks on the network and must stay off the main
        // thread.
        new Thread(() -> {
            String result = null;
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    // Missing parts appear as the text "null", e.g. "null&@DE#Germany".
                    result = address.getPostalCode() + "&@" + address.getCountryCode() + "#" + address.getCountryName();
                }
            } catch (Exception e) {
                Timber.e(e);
            }
            // Obtained from the handler, so sendToTarget delivers on the handler's thread.
            Message message = Message.obtain(handler);
            if (result != null) {
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("address", result);
                message.setData(bundle);
            } else {
                // what 0 also covers a Geocoder error, which is only logged.
                message.what = 0;
            }
            message.sendToTarget();
        }).start();
    }
}
