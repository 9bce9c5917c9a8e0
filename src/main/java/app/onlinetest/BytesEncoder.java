package app.onlinetest;

import android.util.Base64;

/**
 * Base64 of a run of bytes, on one line.
 */
final class BytesEncoder {

    static String encode(byte[] bytes, int offset, int length) {
        return Base64.encodeToString(bytes, offset, length, Base64.NO_WRAP);
    }
}
