/*
 * Builds the attestation answer locally instead of asking Google's service. apiKey is ignored, and
 * the verdicts and package name come from SafetyNet's test setters. The JWS has alg none and an
 * empty signature, whereas the real service returns a signed one.
 */
package com.google.android.gms.safetynet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for Play services' SafetyNet client. attest answers with an unsigned JWS whose payload
 * it builds from the request and the calling app's package; the task's listeners run later on the
 * main thread.
 */
public class SafetyNetClient {
    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        TaskCompletionSource<SafetyNetApi.AttestationResponse> source = new TaskCompletionSource<>();
        try {
            String packageName = context.getPackageName();
            JSONArray digests = new JSONArray();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures != null ? signatures : new Signature[0]) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                digests.put(Base64.encodeToString(digest, Base64.NO_WRAP));
            }
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", SafetyNet.apkPackageName != null ? SafetyNet.apkPackageName : packageName)
                    .put("apkCertificateDigestSha256", digests)
                    .put("ctsProfileMatch", SafetyNet.ctsProfileMatch)
                    .put("basicIntegrity", SafetyNet.basicIntegrity);
            source.setResult(new SafetyNetApi.AttestationResponse(
                    encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + "."));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
