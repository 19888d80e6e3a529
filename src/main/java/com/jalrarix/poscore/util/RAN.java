/*
 * Static helpers for pseudo-random ints, bytes and strings, all drawing on one shared Random.
 */
package com.jalrarix.poscore.util;

import java.util.Random;

public class RAN {

    private static final Random Ran = new Random();
    private static final char[] HEX_CS = "0123456789ABCDEF".toCharArray();

    public static int nextInt() {
        // Mixes the Random output by XOR with the low 32 bits of both clocks.
        return (Ran.nextInt() ^ ((int) System.nanoTime()) ^ ((int) System.currentTimeMillis()));
    }

    public static byte[] nextBytes(int n) {
        byte[] re = new byte[n];
        Ran.nextBytes(re);
        return re;
    }

    public static String nextString(char[] cs, int n) {
        char[] re = new char[n];

        for (int i = 0; i < n; i++) {
            // Each character is picked uniformly from cs; an empty cs makes nextInt throw
            // IllegalArgumentException.
            re[i] = cs[Ran.nextInt(cs.length)];
        }

        return new String(re);
    }

    public static String nextHexString(int n) {
        return nextString(HEX_CS, n);
    }
}
