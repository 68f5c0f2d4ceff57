/*
 * Holds the data used to show a name. The text defaults to an empty string, and the fields for an
 * image are headPath, netPath and res, with isShowImg starting as false.
 */
package com.fendanix.hiibook.entitys;

public class Name {

	private boolean isShowImg = false;
	/**
	 * Because name starts as "", getName returns null only after setName(null) has been called.
	 */
	private String name = "";
	/**
	 * color and res default to 0 until they are set.
	 */
	private int color;
	private String headPath;
	private int res;
	private String netPath;
	public boolean isShowImg() {
		return isShowImg;
	}
	public void setShowImg(boolean isShowImg) {
		this.isShowImg = isShowImg;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public String getHeadPath() {
		return headPath;
	}
	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}
	public int getRes() {
		return res;
	}
	public void setRes(int res) {
		this.res = res;
	}
	public String getNetPath() {
		return netPath;
	}
	public void setNetPath(String netPath) {
		this.netPath = netPath;
	}
	
	
}
