package com.ixtavio.mobad.ui.feedback;

/**
 * The user's answer in the feedback dialog.
 */
public interface FeedbackListener {
    /** tag: the chosen FeedbackTag's code. */
    void onTagSelected(int tag);

    /** noTag: the dialog closed without a tag chosen. */
    void onDismiss(boolean noTag);
}
