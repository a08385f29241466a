package com.hyphenate.chat;

import java.io.Serializable;

/** Stand-in for the Hyphenate chat SDK: the content of a message (text, image, video). */
public abstract class EMMessageBody implements Serializable {
}
