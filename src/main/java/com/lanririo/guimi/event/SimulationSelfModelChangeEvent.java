/*
 * Carries the simulation's mode code in one public field that the constructor sets.
 */
package com.lanririo.guimi.event;

/** A mode started in the simulation: 0 music, 1 standard, 2 sensor. */
public class SimulationSelfModelChangeEvent {

    public int mode;

    public SimulationSelfModelChangeEvent(int mode) {
        this.mode = mode;
    }
}
