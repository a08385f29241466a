/*
 * Carries one final model code, set by the constructor, naming the panel that was used.
 */
package com.lanririo.guimi.event;

/** A chat interaction panel was used: 0 music, 1 standard, 2 sensor; the other panels stop. */
public class InteractionModelChangeEvent {

    public final int model;

    public InteractionModelChangeEvent(int model) {
        this.model = model;
    }
}
