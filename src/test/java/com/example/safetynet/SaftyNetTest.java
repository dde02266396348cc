/*
 * Checks the verdicts that SaftyNet reports. setUp gives the activity one known signing
 * certificate and resets SafetyNet's test settings to vouch for nothing and to answer for the
 * caller's package. Each test runs a check through answer(). The tests cover three cases: neither
 * verdict counts as a crack, basic integrity alone does not, and an answer for another package
 * sets the error and crack flags until a later check succeeds.
 */
package com.example.safetynet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.safetynet.SafetyNet;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SaftyNetTest {
    private final SaftyNet saftyNet = new SaftyNet();
    private final Signature certificate = new Signature("0123456789abcdef");

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The mutable package info lets the test set the signatures that attestation digests, so
        // the expected digest can be computed from this same certificate.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {certificate};
        // SafetyNet's test settings are static and outlive a test, so both are reset here to keep
        // each test independent of the one before.
        SafetyNet.setVerdictForTest(false, false);
        SafetyNet.setPackageNameForTest(null);
    }

    /**
     * Right after the start, the check is active because its listeners are still queued. Idling
     * the main looper runs them and ends it.
     */
    private void answer() {
        saftyNet.StartSaftyNet();
        assertTrue(saftyNet.IsActive());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saftyNet.IsActive());
    }

    @Test
    public void anUnvouchedDeviceIsCracked() throws Exception {
        answer();
        assertTrue(saftyNet.IsCrack());
        assertFalse(saftyNet.IsError());
        assertEquals(UnityPlayer.currentActivity.getPackageName(), saftyNet.PackageName());
        // The expected entry is the certificate's SHA-256 in Base64 without wrapping, which is the
        // form the attestation payload carries.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.toByteArray());
        assertArrayEquals(new String[] {Base64.encodeToString(digest, Base64.NO_WRAP)}, saftyNet.ApkCDSha256());
    }

    @Test
    public void basicIntegrityAloneIsNoCrack() {
        SafetyNet.setVerdictForTest(false, true);
        answer();
        assertFalse(saftyNet.IsCrack());
        assertFalse(saftyNet.IsError());
    }

    @Test
    public void aResponseForAnotherPackageIsAnErrorAndACrackUntilTheNextCheckSucceeds() {
        SafetyNet.setPackageNameForTest("com.example.other");
        answer();
        assertTrue(saftyNet.IsError());
        // IsCrack stays true alongside the error for a response addressed to another package.
        assertTrue(saftyNet.IsCrack());
        SafetyNet.setPackageNameForTest(null);
        answer();
        // The same SaftyNet object is reused. A later check with the caller's package clears the
        // error left by the failed one.
        assertFalse(saftyNet.IsError());
    }
}
