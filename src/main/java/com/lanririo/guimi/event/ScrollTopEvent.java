/*
 * Carries only the target list's tag, which receivers match against their own.
 */
package com.lanririo.guimi.event;

/** Asks the list named by {@code tag} to scroll back to its top. */
public class ScrollTopEvent {

    public String tag;

    public ScrollTopEvent(String tag) {
        this.tag = tag;
    }
}
