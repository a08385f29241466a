/*
 * Carries the mode code in one public field that the constructor sets.
 */
package com.lanririo.guimi.event;

/** A mode started on the toy played alone: 0 music, 1 standard, 2 sensor. */
public class SelfModelChangeEvent {

    public int mode;

    public SelfModelChangeEvent(int mode) {
        this.mode = mode;
    }
}
