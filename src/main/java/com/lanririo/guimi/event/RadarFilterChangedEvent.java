package com.lanririo.guimi.event;

/** The radar filter's label was changed: the users found with the old one no longer count. */
public class RadarFilterChangedEvent {
}
