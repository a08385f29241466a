/*
 * Reduces one spectrum capture to a single strength from 0 to 100 for the toy. The scale comes
 * from a shared static mode that any caller may change between captures.
 */
package com.lanririo.guimi.media;

import com.lanririo.guimi.remote.model.CrlPacket;

/** Turns the music's spectrum into the toy's strength. */
public class FFTDataSample {

    /** Low bins averaged: the beat and the bass that the toy follows. */
    private static final int BANDS = 16;

    /** How strongly the music drives the toy: 2 soothing, 8 intense. */
    private static int mode = 2;

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        FFTDataSample.mode = mode;
    }

    /**
     * A music packet from one FFT capture (Visualizer's layout: the real and imaginary parts of
     * each bin after the first two bytes): the mean magnitude of the low bins times the mode,
     * halved, at most 100.
     */
    public static CrlPacket toPacket(byte[] fft) {
        // Bin 0 (bytes 0-1) is skipped and at most 16 bins are read, so a 1024-byte capture uses
        // bytes 2 to 33; an array of 2 bytes or fewer gives no bins and strength 0.
        int bins = Math.min(BANDS, fft.length / 2 - 1);
        double sum = 0;
        for (int k = 1; k <= bins; k++) {
            sum += Math.hypot(fft[2 * k], fft[2 * k + 1]);
        }
        int level = bins > 0 ? (int) (sum / bins) : 0;
        // E.g. a mean magnitude of 30 gives 30 in mode 2, and 120 in mode 8, capped to 100.
        return new CrlPacket(CrlPacket.Model.aiai_music, Math.min(100, level * mode / 2));
    }
}
