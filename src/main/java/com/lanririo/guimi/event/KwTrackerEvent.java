/*
 * Carries one public type code; no constructor takes it, so it is set after creation.
 */
package com.lanririo.guimi.event;

/** Something the beauty engine reports, by type. */
public class KwTrackerEvent {

    public int type;
}
