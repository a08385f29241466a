package com.lanririo.guimi.event;

/** A call is placed again: the video call service listens to the call's states anew. */
public class VideoAndVoiceCallReCallEvent {
}
