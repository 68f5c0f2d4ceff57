package com.fendanix.hiibook.widgets.editor.button;

import android.view.View;
import android.widget.TextView;

import com.fendanix.hiibook.widgets.editor.RichEditor;

/**
 * A TextView that runs one editor command when tapped, and shows itself selected while that
 * command is active at the cursor.
 */
public class TextViewButton implements View.OnClickListener {

    protected final TextView textView;
    protected final RichEditor editor;
    private String command;

    public TextViewButton(TextView textView, RichEditor editor) {
        this.textView = textView;
        this.editor = editor;
        textView.setOnClickListener(this);
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /** The command whose state this button shows. */
    public String getEditorCommand() {
        return command;
    }

    public void setActive(boolean active) {
        textView.setSelected(active);
    }

    @Override
    public void onClick(View v) {
        editor.execCommand(command, null);
    }
}
