/*
 * Two final ints, set once at construction, in whatever coding the call screen received them.
 */
package com.lanririo.guimi.event;

/** The other party's VIP kind and gender, which the call screen learnt, for the voice call's record. */
public class VoiceServiceSynEvent {

    public final int vipInfo;
    public final int genderInfo;

    public VoiceServiceSynEvent(int vipInfo, int genderInfo) {
        this.vipInfo = vipInfo;
        this.genderInfo = genderInfo;
    }
}
