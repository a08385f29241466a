package com.lanririo.guimi.event;

/** The beauty engine's resources finished downloading. */
public class KwDownFinishEvent {
}
