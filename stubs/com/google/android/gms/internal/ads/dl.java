package com.google.android.gms.internal.ads;

/** Stand-in for a part of the Google Mobile Ads SDK, which no registry here serves: the client of the ad cache service, a service that is not rebuilt; it answers each request
 * with the request itself.
 */
public class dl {
    public Object a(zzawj request) {
        return request;
    }
}
