package com.fendanix.hiibook.widgets.editor;

import java.util.Set;

/**
 * The formatting buttons of an editor; told which commands are active at the cursor.
 */
public interface Toolbar {

    void onStateChanged(Set<String> activeCommands);
}
