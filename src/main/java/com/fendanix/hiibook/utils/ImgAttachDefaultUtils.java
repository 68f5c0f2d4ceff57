/*
 * Picks an attachment icon for an ImageView from a numeric type code. Each code shows a fixed
 * drawable, except code 12. For code 12 it shows a placeholder, checks the .jpg and .mp3
 * companions of the file on a pool thread and regenerates them if needed, then asks ImageLoadProxy
 * to show the .jpg.
 */
package com.fendanix.hiibook.utils;

import android.widget.ImageView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.ImageLoadProxy;

import java.io.File;

public class ImgAttachDefaultUtils {

    public static void setAttachmentIcon(ImageView view, int attshType, final String path) {
        // Any exception from setting the scale type is ignored, so an icon is still chosen.
        try {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } catch (Exception e) {
            //do nothing
        }
        // The cases are not in numeric order; 5 and 9 share the video drawable, and codes without
        // a case fall to the default drawable.
        switch (attshType) {
            case 1: {
                view.setImageResource(R.drawable.attachment_word);
                break;
            }
            case 2: {
                view.setImageResource(R.drawable.attachment_excel);
                break;
            }
            case 3: {
                view.setImageResource(R.drawable.attachment_pdf);
                break;
            }
            case 4: {
                view.setImageResource(R.drawable.attachment_ppt);
                break;
            }
            case 10: {
                view.setImageResource(R.drawable.attachment_rar);
                break;
            }
            case 5: {
                view.setImageResource(R.drawable.attachment_video);
                break;
            }
            case 6: {
                view.setImageResource(R.drawable.attachment_txt);
                break;
            }
            case 8: {
                view.setImageResource(R.drawable.attachment_voice);
                break;
            }
            case 12: {
                // CENTER_CROP replaces the CENTER_INSIDE set above; attachment_other stays visible
                // when the file is missing.
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageResource(R.drawable.attachment_other);
                File file = new File(path);
                if (file.exists()) {
                    final String fileName = file.getName();
                    // Both paths are built here, on the calling thread, and captured as finals by
                    // the Runnable below.
                    final String jpgPath = FileMergeUtils.replaceExtension(path, ".jpg");
                    final String mp3Path = FileMergeUtils.replaceExtension(path, ".mp3");
                    ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            File checkjpgFile = new File(jpgPath);
                            File checkMp3File = new File(mp3Path);
                            // Regeneration runs when either companion is missing or zero length;
                            // when both have content, nothing is done.
                            if (!(checkjpgFile.exists()) || checkjpgFile.length() == 0
                                    || !(checkMp3File.exists()) || checkMp3File.length() == 0) {
                                String parentPath = path.replace(fileName, "");
                                // splitMergedFile gets the source path, its parent directory (the
                                // path with fileName removed) and the name without its extension.
                                String fileNameWithoutExtension = FileMergeUtils.removeExtension(fileName);
                                boolean isSuccess = FileMergeUtils.splitMergedFile(path, parentPath,
                                        fileNameWithoutExtension);
                                //if split failure, clear jpg file
                                if (!isSuccess) {
                                    File jpgFileForDelete = new File(jpgPath);
                                    if (jpgFileForDelete.exists()) {
                                        jpgFileForDelete.delete();
                                    }
                                }
                            }
                        }
                    });
                    // Called right after the task is queued, not after it finishes, so the .jpg
                    // may not exist yet when it is shown.
                    ImageLoadProxy.displayFile(jpgPath, view);
                }
                break;
            }
            case 9:{
                view.setImageResource(R.drawable.attachment_video);
                break;
            }
            case 14: {
                view.setImageResource(R.drawable.attachment_html);
                break;
            }
            default: {
                // This covers any code not listed, including 7, 11 and 13.
                view.setImageResource(R.drawable.attachment_other);
                break;
            }
        }
    }

}
