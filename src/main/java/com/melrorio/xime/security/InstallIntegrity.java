/*
 * Decides whether the installed package is signed by an expected certificate by hashing each
 * signing certificate to a SHA-256 hex fingerprint and looking it up in OFFICIAL_CERTS. check asks
 * PackageManager for signing info, fingerprints the current signers and, for a single signer, its
 * certificate history, then picks OFFICIAL, FOREIGN or UNKNOWN. The first result is stored in
 * cached and returned by later calls until that field is reset. check itself never produces
 * SKIPPED.
 */
package com.melrorio.xime.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class InstallIntegrity {
    public enum Result {
        OFFICIAL,
        FOREIGN,
        UNKNOWN,
        SKIPPED;
    }

    /**
     * Null means not yet computed; an UNKNOWN from a failed lookup is cached as well and not
     * retried.
     */
    public static volatile Result cached;
    /**
     * Entries must be lowercase hex, because isOfficial lowercases the candidate before the
     * lookup.
     */
    public static final Set<String> OFFICIAL_CERTS = Collections.singleton("e0d419cbfc7715e0be5bd98e7e5a26ab7d147a67b15d0961797197e6c76c05e2");

    public static Result check(Context context) {
        Result current = cached;
        if (current != null) {
            return current;
        }
        List<String> signers = null;
        List<String> history = null;
        try {
            SigningInfo signingInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
            if (signingInfo != null) {
                List<String> apkSigners = fingerprints(signingInfo.getApkContentsSigners());
                List<String> lineage;
                if (signingInfo.hasMultipleSigners()) {
                    lineage = Collections.emptyList();
                } else {
                    lineage = fingerprints(signingInfo.getSigningCertificateHistory());
                }
                signers = apkSigners;
                history = lineage;
            }
        } catch (Throwable e) {
            signers = null;
            history = null;
        }
        Result result = Result.UNKNOWN;
        if (signers != null && !signers.isEmpty()) {
            // With several signers every one must match; a package with one official and one other
            // signer ends as FOREIGN, since history is only consulted for a single signer.
            if (allOfficial(signers)) {
                result = Result.OFFICIAL;
            } else if (signers.size() == 1 && anyOfficial(history)) {
                // 单签名且轮换过证书：签名历史中含官方证书也算官方
                result = Result.OFFICIAL;
            } else {
                result = Result.FOREIGN;
            }
        }
        cached = result;
        return result;
    }

    /** 每个证书的 SHA-256 指纹（小写十六进制）。 */
    private static List<String> fingerprints(Signature[] signatures) throws NoSuchAlgorithmException {
        if (signatures == null) {
            signatures = new Signature[0];
        }
        List<String> result = new ArrayList<>(signatures.length);
        for (Signature signature : signatures) {
            // Each byte becomes two lowercase hex digits (for example -1 gives ff), so a 32-byte
            // digest yields 64 characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            result.add(builder.toString());
        }
        return result;
    }

    private static boolean isOfficial(String fingerprint) {
        return OFFICIAL_CERTS.contains(fingerprint.toLowerCase(Locale.ROOT));
    }

    private static boolean allOfficial(List<String> fingerprints) {
        for (String fingerprint : fingerprints) {
            if (!isOfficial(fingerprint)) {
                return false;
            }
        }
        return true;
    }

    /**
     * check assigns both lists together, so history is non-null whenever this runs; an empty list
     * returns false.
     */
    private static boolean anyOfficial(List<String> fingerprints) {
        for (String fingerprint : fingerprints) {
            if (isOfficial(fingerprint)) {
                return true;
            }
        }
        return false;
    }
}
