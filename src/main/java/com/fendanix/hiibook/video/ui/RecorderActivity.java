package com.fendanix.hiibook.video.ui;

import com.fendanix.hiibook.activitys.TakeVideoActivity;

/**
 * The video recorder the chat screens and the photo picker start with request code 106. The
 * recording screen is activitys.TakeVideoActivity: it records with MediaRecorder from the camera
 * and returns the file with result code 106 under "selCameraVideo".
 */
public class RecorderActivity extends TakeVideoActivity {
}
