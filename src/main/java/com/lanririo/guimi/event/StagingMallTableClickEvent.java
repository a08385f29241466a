/*
 * Carries the index of the tapped kind of goods in one final field set by the constructor.
 */
package com.lanririo.guimi.event;

/** A kind of goods was tapped in the instalment mall. */
public class StagingMallTableClickEvent {

    public final int kindIndex;

    public StagingMallTableClickEvent(int kindIndex) {
        this.kindIndex = kindIndex;
    }
}
