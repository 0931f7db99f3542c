package net.idik.lib.cipher.so;

/**
 * Stand-in for Cipher.so's CipherCore, the native library that keeps the product's hidden strings
 * (its server addresses, API client id, links and an asset's name). Those strings are not ours to
 * decode or restate, so this stand-in holds none of them: every key answers null, and the callers
 * take their own paths for a missing value (a failed request, an empty menu).
 */
public final class CipherCore {

    private CipherCore() {
    }

    public static String get(String key) {
        return null;
    }
}
