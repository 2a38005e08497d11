package com.ixtavio.mobad.ui.feedback.tag;

/**
 * The tags the feedback dialog offers, with the code reported to the ads app.
 */
public enum FeedbackTag {
    TAG_NOT_INTERESTED(1, "不感兴趣"),
    TAG_SEEN_TOO_OFTEN(2, "看过了"),
    TAG_BLOCK_CONTENT(3, "屏蔽此类内容"),
    TAG_CONTENT_COMPLAINT(4, "投诉广告");

    private final int code;
    private final String label;

    FeedbackTag(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
