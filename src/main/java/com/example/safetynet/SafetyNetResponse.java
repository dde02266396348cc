/*
 * Decodes a SafetyNet JWS and keeps the fields read from its JSON payload. parse takes the second
 * dot-separated part, decodes it as URL-safe Base64, reads it as UTF-8 and passes the text to the
 * private constructor. The constructor reads each key. Once built, the object does not change,
 * except through the digest array that its getter hands out.
 */
package com.example.safetynet;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The payload of a SafetyNet attestation, read from its JWS.
 */
public class SafetyNetResponse {
	private final String payload;
	private final String nonce;
	private final String apkPackageName;
	private final String[] apkCertificateDigestSha256;
	private final boolean ctsProfileMatch;
	private final boolean basicIntegrity;

	/**
	 * Every key is required: getString, getJSONArray and getBoolean throw JSONException when a key
	 * is missing or has the wrong type, so parse returns null and never a partial object.
	 */
	private SafetyNetResponse(String payload) throws JSONException {
		JSONObject json = new JSONObject(payload);
		this.payload = payload;
		nonce = json.getString("nonce");
		apkPackageName = json.getString("apkPackageName");
		JSONArray digests = json.getJSONArray("apkCertificateDigestSha256");
		apkCertificateDigestSha256 = new String[digests.length()];
		for (int i = 0; i < digests.length(); i++) {
			apkCertificateDigestSha256[i] = digests.getString(i);
		}
		ctsProfileMatch = json.getBoolean("ctsProfileMatch");
		basicIntegrity = json.getBoolean("basicIntegrity");
	}

	/**
	 * Reads the payload, the middle part of header.payload.signature; null if it can't be read.
	 */
	public static SafetyNetResponse parse(String jws) {
		try {
			// A JWS with no dot fails on index 1 with ArrayIndexOutOfBoundsException, bad Base64
			// fails with IllegalArgumentException, and a null jws fails with NullPointerException.
			// All three are RuntimeExceptions, so parse returns null for each of them.
			byte[] payload = Base64.decode(jws.split("\\.")[1], Base64.URL_SAFE);
			return new SafetyNetResponse(new String(payload, StandardCharsets.UTF_8));
		} catch (RuntimeException | JSONException e) {
			return null;
		}
	}

	public String getNonce() {
		return nonce;
	}

	public String getApkPackageName() {
		return apkPackageName;
	}

	/**
	 * Returns the internal array itself, so a caller that changes an element changes this
	 * response.
	 */
	public String[] getApkCertificateDigestSha256() {
		return apkCertificateDigestSha256;
	}

	public boolean isCtsProfileMatch() {
		return ctsProfileMatch;
	}

	public boolean isBasicIntegrity() {
		return basicIntegrity;
	}

	@Override
	public String toString() {
		// Gives the decoded payload JSON as it was received, not a rebuilt form.
		return payload;
	}
}
