/*
 * Decides whether an entry named filename in directory dir is kept.
 */
package com.fendanix.hiibook.filemanager;

import java.io.File;

public interface FilenameFilter {

    boolean accept(File dir, String filename);

}
