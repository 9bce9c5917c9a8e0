/*
 * Base64-encodes the held string on one line through BytesEncoder.
 */
package app.onlinetest;

/**
 * Base64 of a string's bytes.
 */
final class StringEncoder {

    private final String value;

    StringEncoder(String value) {
        this.value = value;
    }

    String encode() {
        // The bytes use the platform default charset.
        byte[] bytes = value.getBytes();
        return BytesEncoder.encode(bytes, 0, bytes.length);
    }
}
