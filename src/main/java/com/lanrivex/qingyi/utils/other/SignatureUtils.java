/*
 * Checks whether the installed app is signed with the expected certificate. getSignatureHash reads
 * the package's first signature, computeSignatureMd5 hashes its bytes with MD5 and toHex turns
 * them into uppercase hex, then lowercased; verifySignature runs that hex string through
 * Md5Utils.md5 once more and compares it with the stored key, showing one of two error toasts on a
 * mismatch.
 */
package com.lanrivex.qingyi.utils.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.lanrivex.qingyi.R;
import com.lanrivex.qingyi.utils.date.Md5Utils;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {

	private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3',
		'4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * --APP签名匹配的MD5--
	 */
	private final static String mMd5Key = "1a407e3b2471a489420480d82d0e357b";

	/***
	 * @Title: verifySignature
	 * @提 示：验证签名
	 */
	public static boolean verifySignature(Context mCtx, boolean detail_toast) {
		// Null when the package name is empty or the package is not found, and "" when there is no
		// signature or MD5 is unavailable; each of these reaches the comparison below.
		String signHash = getSignatureHash(mCtx);
		String md5 = Md5Utils.md5(signHash);

		// TextUtils.equals compares by content and copes with null, so any mismatch, including a
		// null digest, fails the check.
		if (!TextUtils.equals(mMd5Key, md5)) {
			// detail_toast only picks which error string is shown; the result is false either way.
			if(detail_toast){
				ToastUtil.getInstance().show(mCtx.getString(R.string.signature_error1));
			}else {
				ToastUtil.getInstance().show(mCtx.getString(R.string.signature_error2));
			}
			return false;
		}

		return true;
	}

	/**
	 * Returns the lowercase hex MD5 of the app's first signing certificate, or null when the
	 * package name is empty or cannot be looked up.
	 */
	private static String getSignatureHash(Context mCtx) {
		String packageName = mCtx.getPackageName();
		PackageManager pm = mCtx.getPackageManager();

		if (!TextUtils.isEmpty(packageName)) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
				// toHex produces uppercase digits, so the result is lowercased here before the
				// second hash.
				return computeSignatureMd5(packageInfo).toLowerCase();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * Hashes only the first entry of the signatures array and returns "" when the array is empty.
	 */
	private static String computeSignatureMd5(PackageInfo packageInfo) {
		if (packageInfo.signatures.length <= 0) {
			return "";
		}

		Signature signature = packageInfo.signatures[0];
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Starts empty so that a missing MD5 provider yields "" from toHex rather than a null.
		byte[] md5 = new byte[0];
		if (digest != null) {
			md5 = digest.digest(signature.toByteArray());
		}
		return toHex(md5);
	}

	/**
	 * Maps each byte to two hex digits, high nibble first; for example 0xAB becomes "AB".
	 */
	private static String toHex(byte[] bytes) {
		char[] buf = new char[2 * bytes.length];
		for (int i = 0, j = 0, k; i < bytes.length; i++) {
			k = bytes[i];
			// The byte is sign-extended into k, so the mask keeps only its high nibble: -85 (0xAB)
			// shifts to 0x0FFFFFFA and masks to 0xA, giving 'A'.
			buf[j++] = HEX_DIGITS[(k >>> 4) & 0x0F];
			buf[j++] = HEX_DIGITS[k & 0x0F];
		}
		return new String(buf);
	}
}
