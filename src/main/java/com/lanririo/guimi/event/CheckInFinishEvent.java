package com.lanririo.guimi.event;

/** The daily check-in's lottery has finished. */
public class CheckInFinishEvent {
}
