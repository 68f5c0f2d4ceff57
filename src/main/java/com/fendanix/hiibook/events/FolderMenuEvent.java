/*
 * Event telling folder-menu listeners whether the folders must be reloaded.
 */
package com.fendanix.hiibook.events;

public class FolderMenuEvent {
	
	public boolean isNeedReadlod = false;

	public FolderMenuEvent(boolean isReloadFolders) {
		this.isNeedReadlod = isReloadFolders;
	}

}
