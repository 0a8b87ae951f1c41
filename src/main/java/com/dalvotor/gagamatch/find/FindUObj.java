/*
 * Holds one listed person as plain fields reached through accessors, with no logic of its own; the
 * string flags carry server values such as "1" and "0" rather than booleans.
 */
package com.dalvotor.gagamatch.find;

/**
 * One person in the find list or in the search results.
 */
public class FindUObj {

	/**
	 * Display values, age included, are kept as strings, so nothing here parses them or checks
	 * their range.
	 */
	private String name;
	private String imageUrl;
	private String age;
	private String country;
	// "1" boy, otherwise girl
	private String gender;
	// "1" already a friend, "0" not
	private String isfriend;
	// "1" waiting for verification, "0" not
	private String isauth;
	// "1" member
	private String isMember;
	/**
	 * ispraise can be read back through isIspraise; isVipMember and flag have only setters in this
	 * class.
	 */
	private boolean ispraise;
	private boolean isVipMember;
	// 0 left, 1 middle
	private int flag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public String getIsauth() {
		return isauth;
	}

	public void setIsauth(String isauth) {
		this.isauth = isauth;
	}

	public String getIsMember() {
		return isMember;
	}

	public void setIsMember(String isMember) {
		this.isMember = isMember;
	}

	public boolean isIspraise() {
		return ispraise;
	}

	public void setIspraise(boolean ispraise) {
		this.ispraise = ispraise;
	}

	public void setIsVipMember(boolean isVipMember) {
		this.isVipMember = isVipMember;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
