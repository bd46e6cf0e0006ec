/*
 * Plain holder for one forum's id, name, profile text, topic count and picture address, filled and
 * read only through its setters and getters, with no checks on the values.
 */
package com.solnerel.bbs;

/**
 * One forum of the circle, as api/GetForum answers it (fragment_BBSForum's rows).
 */
public class BBSforumInfo {
	private int SID;
	private String SName;
	private String SProfile;
	private int STopicCount;
	private String Spicture;

	public int getSID() {
		return SID;
	}
	public void setSID(int sID) {
		SID = sID;
	}
	public String getSName() {
		return SName;
	}
	public void setSName(String sName) {
		SName = sName;
	}
	public String getSProfile() {
		return SProfile;
	}
	public void setSProfile(String sProfile) {
		SProfile = sProfile;
	}
	public int getSTopicCount() {
		return STopicCount;
	}
	public void setSTopicCount(int sTopicCount) {
		STopicCount = sTopicCount;
	}
	public String getSpicture() {
		return Spicture;
	}
	public void setSpicture(String spicture) {
		Spicture = spicture;
	}
}
