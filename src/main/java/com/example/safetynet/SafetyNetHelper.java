/*
 * Requests a SafetyNet attestation for a fresh 32-byte random nonce and the API key, and checks
 * the answer before reporting it. On success the JWS is parsed by SafetyNetResponse.parse. The
 * answer is accepted only if it parsed, its nonce equals the sent nonce in Base64 without
 * wrapping, and its package name equals the caller's; it then becomes lastResponse and its two
 * verdicts go to callback.success. A mismatch reports RESPONSE_VALIDATION_FAILED, and a failed
 * request reports SAFETY_NET_API_REQUEST_UNSUCCESSFUL.
 */
package com.example.safetynet;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.security.SecureRandom;

/**
 * Asks SafetyNet to attest this device and app, and checks that the answer is for this request.
 */
public class SafetyNetHelper {
	/** The attestation request itself failed. */
	public static final int SAFETY_NET_API_REQUEST_UNSUCCESSFUL = 1000;
	/** The response can't be read, or doesn't answer this request for this app. */
	public static final int RESPONSE_VALIDATION_FAILED = 1001;

	public interface SafetyNetWrapperCallback {
		void error(int resultCode, String message);

		void success(boolean isCtsProfileMatch, boolean isBasicIntegrity);
	}

	private final String apiKey;
	/**
	 * Set only after a response passes every check in requestTest, so it is null until the first
	 * such response. A later failed or mismatched request leaves the earlier value in place.
	 */
	private SafetyNetResponse lastResponse;

	public SafetyNetHelper(String apiKey) {
		this.apiKey = apiKey;
	}

	public SafetyNetResponse getLastResponse() {
		return lastResponse;
	}

	public void requestTest(final Context context, final SafetyNetWrapperCallback callback) {
		// Each call makes its own nonce, which the listener below captures so it can tie the
		// answer to this request and not to another one in flight.
		final byte[] nonce = new byte[32];
		new SecureRandom().nextBytes(nonce);
		SafetyNet.getClient(context).attest(nonce, apiKey)
				.addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
					@Override
					public void onSuccess(SafetyNetApi.AttestationResponse result) {
						SafetyNetResponse response = SafetyNetResponse.parse(result.getJwsResult());
						// The nonces are compared as strings, so this holds only if the payload
						// carries the nonce in Base64 with NO_WRAP, exactly as encoded here.
						if (response == null
								|| !Base64.encodeToString(nonce, Base64.NO_WRAP).equals(response.getNonce())
								|| !context.getPackageName().equals(response.getApkPackageName())) {
							callback.error(RESPONSE_VALIDATION_FAILED, "response does not match the request");
							return;
						}
						lastResponse = response;
						callback.success(response.isCtsProfileMatch(), response.isBasicIntegrity());
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						// getMessage can be null, so the callback may receive a null message.
						callback.error(SAFETY_NET_API_REQUEST_UNSUCCESSFUL, e.getMessage());
					}
				});
	}
}
