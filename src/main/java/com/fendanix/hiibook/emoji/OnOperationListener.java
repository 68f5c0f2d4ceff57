package com.fendanix.hiibook.emoji;

/**
 * What the face panel reports.
 */
public interface OnOperationListener {

    /** An emoji was tapped. */
    void onEmojiSelected(Emojicon emojicon);

    /** The delete key of the emoji page was tapped. */
    void onEmojiDeleted(Emojicon emojicon);

    /** A picture of a picture package was tapped; the argument is the picture's path. */
    void onPackageSelected(String packageName);

    /** An item of a function panel was tapped (FaceCategroyAdapter has no function page). */
    void onFunctionSelected(int position);
}
