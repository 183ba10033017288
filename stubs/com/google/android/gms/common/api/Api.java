/*
 * Stand-in for a Google Play services API token, which a client is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
