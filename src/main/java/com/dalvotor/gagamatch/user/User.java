/*
 * Mutable bean in which strings start as "", ints at 0 and vip_Member at false until set. None of
 * its setters check, trim or convert their value, so whatever the filling code passes in is kept
 * exactly.
 */
package com.dalvotor.gagamatch.user;

/**
 * The signed-in member (or a saved login): name, MD5 password and the profile the login reply
 * carries. Texts default to "" so callers can split or compare them at once.
 */
public class User {

	private String userName = "";
	private String userPasswd = "";
	private String headerUrl = "";
	private String country = "";
	private String bgUrl = "";
	private String birthday = "";
	private String email = "";
	private String language = "";
	/**
	 * The numeric profile values are plain ints with no range checks; what each number means is
	 * decided by the code that fills them.
	 */
	private int inCome;
	private int appearance;
	private int weight;
	private int gender;
	private int gold;
	private int level;
	private int stature;
	private int sexualOrientation;
	private int vip;
	private int friendsetting;
	/**
	 * Kept apart from the int vip above; each is set on its own and nothing here keeps the two in
	 * step.
	 */
	private boolean vip_Member;
	/**
	 * Like the other ints, the two modify codes read 0 when the filling code never sets them.
	 */
	private int modifyNameCode;
	private int modifyPasswordCode;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPasswd() {
		return userPasswd;
	}

	public void setUserPasswd(String userPasswd) {
		// Stored exactly as given; this class neither hashes nor compares the password.
		this.userPasswd = userPasswd;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setInCome(int inCome) {
		this.inCome = inCome;
	}

	public void setAppearance(int appearance) {
		this.appearance = appearance;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getStature() {
		return stature;
	}

	public void setStature(int stature) {
		this.stature = stature;
	}

	public int getSexualOrientation() {
		return sexualOrientation;
	}

	public void setSexualOrientation(int sexualOrientation) {
		this.sexualOrientation = sexualOrientation;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getFriendsetting() {
		return friendsetting;
	}

	public void setFriendsetting(int friendsetting) {
		this.friendsetting = friendsetting;
	}

	public boolean getVip_Member() {
		return vip_Member;
	}

	public void setVip_Member(boolean vip_Member) {
		this.vip_Member = vip_Member;
	}

	public void setModifyNameCode(int modifyNameCode) {
		this.modifyNameCode = modifyNameCode;
	}

	public int getModifyPasswordCode() {
		return modifyPasswordCode;
	}

	public void setModifyPasswordCode(int modifyPasswordCode) {
		this.modifyPasswordCode = modifyPasswordCode;
	}

}
