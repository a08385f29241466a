package com.lanririo.guimi.event;

/** The user hung up a connected voice call on the call screen. */
public class VoiceCallActiveHangUpEvent {
}
