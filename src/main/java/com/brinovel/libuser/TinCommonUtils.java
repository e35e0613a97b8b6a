/*
 * Small helpers for the user screens: dp-to-pixel rounding, an InputFilter that strips emoji, a
 * blocking image download and a null-tolerant text comparison. None of them keeps state between
 * calls, so they can be used from any class.
 */
package com.brinovel.libuser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TinCommonUtils {
  private static final String TAG = "libuser_utils";

  /**
   * Rounds to the nearest pixel, so 50 dp at density 2.75 gives 138.
   */
  public static int dp2px(Context context, int dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel for positive values. A negative dp
    // rounds toward zero instead.
    return (int) (dp * density + 0.5f);
  }

  /**
   * Drops emoji from typed or pasted text. Every surrogate (so every character outside the Basic
   * Multilingual Plane, paired or not) goes, and so do the BMP symbol ranges emoji live in.
   * Returning null keeps the input as it is when nothing had to go.
   */
  public static final InputFilter emojiFilter = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
      // kept stays null while every character passes, so the common case allocates nothing and
      // returns null.
      StringBuilder kept = null;
      for (int i = start; i < end; i++) {
        char c = source.charAt(i);
        if (isEmojiChar(c)) {
          if (kept == null) {
            // On the first emoji, the text before it is copied and later kept characters are
            // appended. For "a😀b", the emoji is two surrogates at i=1 and i=2: kept becomes "a" at
            // i=1, i=2 is skipped, and "b" is appended, giving "ab".
            kept = new StringBuilder(source.subSequence(start, i));
          }
        } else if (kept != null) {
          kept.append(c);
        }
      }
      // The returned text replaces source[start, end). An empty builder, for example when only
      // emoji were typed, means nothing is inserted.
      return kept;
    }
  };

  /**
   * Tests one UTF-16 unit at a time, so a pair is dropped because each of its halves is a
   * surrogate on its own.
   */
  private static boolean isEmojiChar(char c) {
    return Character.isSurrogate(c)
        || (c >= 0x2190 && c <= 0x21FF)    // 箭头
        || (c >= 0x2300 && c <= 0x23FF)    // 技术符号，如 ⌚ ⏰
        || (c >= 0x2460 && c <= 0x24FF)    // 带圈字母数字
        || (c >= 0x25A0 && c <= 0x27BF)    // 几何图形、杂项符号、装饰符号
        || (c >= 0x2900 && c <= 0x297F)
        || (c >= 0x2B00 && c <= 0x2BFF)    // ⭐ ⬆ 等
        || c == 0x200D                     // 零宽连接符
        || c == 0x20E3                     // 键帽组合符
        || c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299
        || (c >= 0xFE00 && c <= 0xFE0F);   // 变体选择符
  }

  /**
   * Runs on the calling thread, so it must not be called from the UI thread. Any failure (null or
   * bad url, network error, non-200 reply, undecodable data) returns null.
   */
  public static Bitmap getBitmap(String url) {
    // A null or empty url returns null before any connection is opened.
    if (url == null || url.length() == 0) {
      return null;
    }
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      // Connecting and reading each get their own 10-second limit, so a slow server can take up to
      // about 20 seconds before null is returned.
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setDoInput(true);
      conn.connect();
      // Any code other than 200 returns null; the finally block below still disconnects.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        Log.w(TAG, "getBitmap http code=" + conn.getResponseCode());
        return null;
      }
      InputStream is = conn.getInputStream();
      try {
        return BitmapFactory.decodeStream(is);
      } finally {
        // The stream is closed even when decoding throws. A null result from decodeStream for data
        // that is not an image is returned as it is.
        is.close();
      }
    } catch (Exception e) {
      Log.w(TAG, "getBitmap failed: " + url, e);
      return null;
    } finally {
      if (conn != null) {
        // Runs on every path, including the early returns, so no connection is left open.
        conn.disconnect();
      }
    }
  }

  /**
   * True when the two texts differ. null counts as empty, so null and "" are the same text.
   */
  public static boolean compareString(String a, String b) {
    // With null mapped to "", compareString(null, "") is false and compareString("a", "b") is
    // true.
    String left = a == null ? "" : a;
    String right = b == null ? "" : b;
    return !left.equals(right);
  }
}
