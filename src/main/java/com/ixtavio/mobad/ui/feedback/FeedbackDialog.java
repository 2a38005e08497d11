/*
 * Shows a list dialog of every FeedbackTag's label and reports to the listener. A click on an item
 * sends the chosen tag's code, and closing the dialog reports whether no tag was chosen. The two
 * callbacks share one captured flag.
 */
package com.ixtavio.mobad.ui.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.ui.feedback.tag.FeedbackTag;
import android.content.DialogInterface;

/**
 * The ad's feedback dialog: the user picks one of the FeedbackTags, or closes it without one.
 */
public class FeedbackDialog {

    private final Context context;
    private final FeedbackListener listener;

    public FeedbackDialog(Context context, FeedbackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows the dialog in the anchor's window (its context), or the given context's. */
    public void show(View anchor) {
        final FeedbackTag[] tags = FeedbackTag.values();
        String[] labels = new String[tags.length];
        for (int i = 0; i < tags.length; i++) {
            labels[i] = tags[i].getLabel();
        }
        // A one-element array lets both anonymous listeners set and read the same flag. The item
        // click sets it before the list's own dismissal runs onDismiss, which then reports false.
        final boolean[] chosen = {false};
        AlertDialog dialog = new AlertDialog.Builder(null != anchor ? anchor.getContext() : context)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        chosen[0] = true;
                        if (null != listener) {
                            // which indexes labels, built in the same order as tags, so it maps
                            // back to the clicked tag.
                            listener.onTagSelected(tags[which].getCode());
                        }
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (null != listener) {
                    listener.onDismiss(!chosen[0]);
                }
            }
        });
        dialog.show();
    }
}
