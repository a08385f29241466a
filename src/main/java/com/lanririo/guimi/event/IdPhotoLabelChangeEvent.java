/*
 * Carries the chosen PersonalLable, its display text and its position in the list, in public
 * fields the constructor sets.
 */
package com.lanririo.guimi.event;

import com.lanririo.guimi.vo.PersonalLable;

/** The label that the ID-photo lists show was chosen. */
public class IdPhotoLabelChangeEvent {

    public PersonalLable label;
    public String text;
    public int position;

    public IdPhotoLabelChangeEvent(PersonalLable label, String text, int position) {
        this.label = label;
        this.text = text;
        this.position = position;
    }
}
