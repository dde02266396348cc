package com.google.android.gms.safetynet;

import android.content.Context;

/**
 * Stand-in for Play services' SafetyNet entry point. Attestation is Google's service: the
 * stand-in vouches for no device, and answers for the calling app, unless a test's own call says
 * otherwise.
 */
public final class SafetyNet {
    /**
     * Verdicts come from here, not from Google's servers.
     */
    static boolean ctsProfileMatch;
    static boolean basicIntegrity;
    static String apkPackageName;

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }

    /** For tests only. */
    public static void setVerdictForTest(boolean ctsProfileMatch, boolean basicIntegrity) {
        SafetyNet.ctsProfileMatch = ctsProfileMatch;
        SafetyNet.basicIntegrity = basicIntegrity;
    }

    /** For tests only: the package to answer for; null for the caller's. */
    public static void setPackageNameForTest(String packageName) {
        apkPackageName = packageName;
    }
}
