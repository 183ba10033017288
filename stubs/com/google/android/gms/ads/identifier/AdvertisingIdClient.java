/*
 * Stand-in for Google Play services' advertising-id client, which only talks to the Play services
 * host program on a device. It behaves as a device without an advertising id: the lookup throws.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Always throws here, unlike Play services, which returns an Info when an id is available.
        throw new IOException("No advertising id on this device");
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
