/*
 * Runs a SafetyNet device check for Unity and reports the result through flags the caller polls.
 * StartSaftyNet sets active and clears crack and error; SafetyNetHelper then answers
 * asynchronously through one of two callbacks, each clearing active.
 */
package com.example.safetynet;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class SaftyNet {

	private boolean active = false;
	private boolean crack = false;
	private boolean error = false;

	private String packageName = "";
	SafetyNetResponse response = null;


	String responseString;


	public boolean IsActive() {
		return active;
	}

	public boolean IsCrack() {
		return crack ;
	}
	public boolean IsError() {
		return error;
	}

	public String ResponseString() {
		return responseString;
	}

	public  String PackageName() {return  packageName;}

	/**
	 * Returns data only after a successful run; response is null before that.
	 */
	public String[]  ApkCDSha256(){
		return response.getApkCertificateDigestSha256();
	}

	public void StartSaftyNet() {
		active = true;
		crack = false;
		error = false;
		Context context =  UnityPlayer.currentActivity.getApplicationContext();
		final  SafetyNetHelper safetyNetHelper = new SafetyNetHelper("");
		safetyNetHelper.requestTest(context, new SafetyNetHelper.SafetyNetWrapperCallback() {
			@Override
			public void error(int resultCode, String message) {
				// A response that fails validation counts as tampering, not only as an error.
				if (resultCode == SafetyNetHelper.RESPONSE_VALIDATION_FAILED) {
					crack = true;
				}
				error = true;
				active = false;
			}

			@Override
			public void success(boolean isCtsProfileMatch, boolean isBasicIntegrity) {

				response = safetyNetHelper.getLastResponse();
				responseString =  safetyNetHelper.getLastResponse().toString();
				packageName =  response.getApkPackageName();
				// Crack is set only when both checks fail; e.g. true/false or false/true gives
				// false.
				if (isCtsProfileMatch == true) {
					crack = false;
				} else if (isBasicIntegrity == true) {
					crack = false;
				} else {
					crack = true;
				}
				active = false;
			}
		});
	}
}
