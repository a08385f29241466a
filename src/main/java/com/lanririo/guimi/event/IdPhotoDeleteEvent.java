package com.lanririo.guimi.event;

/** One of the user's ID photos was deleted. */
public class IdPhotoDeleteEvent {
}
