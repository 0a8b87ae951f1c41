/*
 * Carries one friend's details as strings between screens such as NewFriendActivity and the
 * database helper; every field starts as "" and every setter turns null into "", so no getter
 * returns null.
 */
package com.dalvotor.gagamatch.chat;

/**
 * 联系人。One friend as kept in T_CONTACTS. Every field starts as "", because saveContacts binds
 * each one with bindString, which does not take null.
 */
public class ContactsObject {

	private String name = "";
	private String headurl = "";
	private String sortkey = "";
	private String createtime = "";
	private String who = "";
	private String age = "";
	private String gender = "";
	private String country = "";
	private String ismember = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Each setter in this class applies the same null-to-empty rule; for example,
		// setName(null) followed by getName() returns "". Dropping the rule from any one setter
		// would let that field be null again.
		this.name = name == null ? "" : name;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl == null ? "" : headurl;
	}

	public String getSortkey() {
		return sortkey;
	}

	public void setSortkey(String sortkey) {
		// NewFriendActivity fills this with the first letter A to Z of the name, or "#".
		this.sortkey = sortkey == null ? "" : sortkey;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime == null ? "" : createtime;
	}

	public String getWho() {
		return who;
	}

	public void setWho(String who) {
		// NewFriendActivity sets this to the signed-in user's name, tying the contact to that
		// account.
		this.who = who == null ? "" : who;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age == null ? "" : age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender == null ? "" : gender;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country == null ? "" : country;
	}

	public String getIsmember() {
		return ismember;
	}

	public void setIsmember(String ismember) {
		// Filled from the request's "IsMember" value as given.
		this.ismember = ismember == null ? "" : ismember;
	}

}
