/*
 * Runs RC4 over a whole byte array, building a fresh keystream from the key on every call, so
 * calls never share state.
 */
package com.zalvidor.shentu.util;

// RC4 stream cipher; the same call encrypts and decrypts
public class RC4 {

    public static byte[] RC4Base(byte[] input, String key) {
        byte[] k = key.getBytes();
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Key bytes repeat cyclically across the 256 steps and are masked to 0-255 so negative
            // Java bytes act as unsigned.
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }

        byte[] output = new byte[input.length];
        int i = 0;
        j = 0;
        for (int n = 0; n < input.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            output[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return output;
    }
}
