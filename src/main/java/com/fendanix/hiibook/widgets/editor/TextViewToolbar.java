package com.fendanix.hiibook.widgets.editor;

import com.fendanix.hiibook.widgets.editor.button.TextViewButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A toolbar made of TextView buttons: a button whose command is active at the cursor is shown
 * selected.
 */
public class TextViewToolbar implements Toolbar {

    private final List<TextViewButton> buttons = new ArrayList<TextViewButton>();

    public void registerButton(TextViewButton button) {
        buttons.add(button);
    }

    @Override
    public void onStateChanged(Set<String> activeCommands) {
        for (TextViewButton button : buttons) {
            button.setActive(activeCommands.contains(button.getEditorCommand()));
        }
    }
}
