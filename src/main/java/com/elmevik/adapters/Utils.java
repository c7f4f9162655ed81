/*
 * Static helpers shared by the app: UTC time stamps, a grid span count, CRC32 and SHA-256 hex
 * strings, request-token creation, checksum checking for JSON responses, and an animation that
 * expands or collapses a view's height. The player's background tasks call createToken and
 * crc32Checksum together to build each request.
 */
package com.elmevik.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONObject;

public class Utils {

    /**
     * Gives ten digits, year through hour, in UTC, so any value built from it changes once per UTC
     * hour. Returns null if formatting throws.
     */
    public static String utcHourStamp() {
        try {
            TimeZone tz = TimeZone.getTimeZone("UTC");
            Calendar calendar = Calendar.getInstance(tz);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
            sdf.setTimeZone(tz);
            return sdf.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives eight digits, year through day, in UTC; returns null if formatting throws.
     */
    public static String utcDateStamp() {
        try {
            TimeZone tz = TimeZone.getTimeZone("UTC");
            Calendar calendar = Calendar.getInstance(tz);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setTimeZone(tz);
            return sdf.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One column per 180 dp of screen width, truncated: 1080 px at density 3 is 360 dp, which
     * gives 2. A screen narrower than 180 dp gives 0.
     */
    public static int getSpanCount(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float density = displayMetrics.density;
        float scaleFactor = 180;

        float widthPixels = displayMetrics.widthPixels;
        float widthDp = widthPixels / density;

        return (int) (widthDp / scaleFactor);
    }

    /**
     * getBytes() uses the platform's default charset. The CRC32 value is unsigned and returned as
     * a decimal string between 0 and 4294967295.
     */
    public static String crc32Checksum(String input) {
        Checksum checksum = new CRC32();
        byte bytes[] = input.getBytes();
        checksum.update(bytes, 0, bytes.length);
        long checksumValue = checksum.getValue();
        return Long.toString(checksumValue);
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits, and dropping the first keeps a leading zero:
            // 0x0A becomes 0x10A, then "10a", then "0a".
            String hex = Integer.toString((0xFF & bytes[i]) + 0x100, 16).substring(1);
            hexString.append(hex);
        }

        return hexString.toString();
    }

    /**
     * innerView supplies only the width used to measure topView. Showing grows topView from 0 to
     * its natural height over 100 ms. Hiding shrinks it from its last measured height to 0 over
     * 200 ms and then sets it to GONE.
     */
    public static void animateHeight(View innerView, View topView, boolean show) {
        if (show) {
            // Measures at innerView's exact width with no height limit, to find the height the
            // content needs.
            topView.measure(View.MeasureSpec.makeMeasureSpec(innerView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            final int targetHeight = topView.getMeasuredHeight();
            // Height is set to 0 before the view is made visible, so it grows from collapsed
            // instead of first appearing at full height.
            topView.getLayoutParams().height = 0;
            topView.setVisibility(View.VISIBLE);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(targetHeight);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    topView.getLayoutParams().height = (int) animation.getAnimatedValue();
                    topView.requestLayout();
                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(100);
            valueAnimator.start();
        } else {
            // Uses the last measured height, not the current layout height.
            final int initialHeight = topView.getMeasuredHeight();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(initialHeight, 0);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    topView.getLayoutParams().height = (int) animation.getAnimatedValue();
                    topView.requestLayout();
                    // The view is set to GONE only when the animated value reaches 0, so it takes
                    // no space once collapsed.
                    if ((int) animation.getAnimatedValue() == 0) {
                        topView.setVisibility(View.GONE);
                    }
                }
            });


            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(200);
            valueAnimator.start();
        }

    }


    // SHA-256 of the shared prefix and the current UTC hour
    public static String createToken() {
        // The result is 64 hex characters and changes each UTC hour, following the device clock.
        // If utcHourStamp returns null, the text "null" is hashed.
        return sha256Hex("TOKEN_PREFIX|TOKEN_SECRET|" + utcHourStamp());
    }

    /**
     * Returns lowercase hex of the UTF-8 bytes' digest; null only if SHA-256 is unavailable.
     */
    public static String sha256Hex(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(s.getBytes(StandardCharsets.UTF_8));

            return toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Expects a "checksum" field holding the CRC32 of the rest of the object's toString() text.
     * Returns the object without that field when the values match. Returns null on a mismatch, a
     * missing field or input that is not valid JSON.
     */
    public static JSONObject verifyChecksum(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String checksum = jsonObject.getString("checksum");

            // Removing the field first means the CRC32 covers only the remaining content, and the
            // object returned no longer contains it.
            jsonObject.remove("checksum");

            String actualChecksum = crc32Checksum(jsonObject.toString());

            if (checksum.equals(actualChecksum)) {
                return jsonObject;
            } else {
                return null;
            }
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

    }

}
