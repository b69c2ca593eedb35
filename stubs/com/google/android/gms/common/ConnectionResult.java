/*
 * Stand-in for Google Play services' ConnectionResult (the device's Play services app is not
 * here): the one result code the library reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
