/*
 * Data of one reply, plus a check of whether its sender is the staff account.
 */
package com.lanririo.guimi.vo;

/** A reply on a feedback ticket. */
public class FeedbackCommentInfo {

    /** The aiai number of the staff account that answers feedback. */
    private static final String STAFF_AIAI_NUM = "10000";

    public String fromAiaiNum;
    public String nickName;
    public String content;

    /** Whether a reply comes from the app's staff. */
    public static boolean isXAAReply(String aiaiNum) {
        // Calling equals on the constant makes a null number simply false.
        return STAFF_AIAI_NUM.equals(aiaiNum);
    }
}
