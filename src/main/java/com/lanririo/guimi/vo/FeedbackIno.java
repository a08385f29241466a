/*
 * Holds a feedback ticket, which parse builds from a JSON object with Gson.
 */
package com.lanririo.guimi.vo;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

/** A feedback ticket: what the user wrote, its pictures and category, and a page of replies. */
public class FeedbackIno {

    public String feedbackId;
    public String content;
    public List<String> feedbackPicList;
    /** 1 to 10: the category. */
    public int classId;
    public String createTiem;
    public List<FeedbackCommentInfo> feedbackCommentList;

    public static FeedbackIno parse(JSONObject result) {
        // Gson fills fields by their exact names, so keys must match them, createTiem included;
        // absent keys leave the field null or 0.
        return new Gson().fromJson(result.toString(), FeedbackIno.class);
    }
}
