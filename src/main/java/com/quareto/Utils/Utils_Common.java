/*
 * Static Android helpers: opening the app's store page for a rating, reading a stream fully into
 * bytes, and the SHA-1 fingerprint of the app's signing certificate.
 */
package com.quareto.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Utils_Common {

    /**
     * Opens the app's store page, or its web page when no app takes the store link.
     */
    public static void Rate(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // The market: link needs an installed app that handles it; with none, startActivity
            // throws ActivityNotFoundException and the https page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            // This second start has no catch, so if nothing takes the web link either, the
            // exception reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /**
     * @return the stream's bytes, empty for a null stream or a read error
     */
    public static byte[] readtextbytes(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (inputStream == null) {
            return out.toByteArray();
        }
        // try-with-resources closes the caller's stream here, so it can't be read again
        // afterwards.
        try (InputStream in = inputStream) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // After a read error the bytes read up to that point are still returned.
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * @return the SHA-1 fingerprint of the app's signing certificate, e.g. "AB:CD:...", or null
     */
    public static String getSHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is used.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0) {
                    hex.append(':');
                }
                // Each byte becomes two upper-case hex digits, joined by colons: bytes 0x0A and
                // 0xFF give "0A:FF", and a 20-byte SHA-1 gives 59 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as the package lookup or the digest throwing, gives null.
            e.printStackTrace();
            return null;
        }
    }
}
