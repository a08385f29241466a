/*
 * Pairs a list's tag with its scroll state, so receivers can skip events whose tag names another
 * list.
 */
package com.lanririo.guimi.event;

/** Whether the list named by {@code tag} is scrolled away from its top (state 1) or not (0). */
public class ScrollTopBarState {

    public String tag;
    public int state;

    public ScrollTopBarState(String tag, int state) {
        this.tag = tag;
        this.state = state;
    }
}
