/*
 * Serializable data holder for one moments post: ids, type, author portrait, content and
 * translated content, times, reply maps and liking users. Besides plain accessors, it joins the
 * user list into comma-separated strings and creates the reply and user lists on first insert.
 */
package com.dalvotor.gagamatch.news;

import com.dalvotor.gagamatch.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsObj implements Serializable {

	public String id;

	public String newsId;

	public String type;

	public String portraitName;

	public String newsContent;

	public String transContent;

	public String newsUrl;

	public String updateTime;

	public String portraitUrl;

	public String newtype;

	public String utcTime;

	public String getUtcTime() {
		return utcTime;
	}

	public void setUtcTime(String utcTime) {
		this.utcTime = utcTime;
	}

	public String getNewtype() {
		return newtype;
	}

	public void setNewtype(String newtype) {
		this.newtype = newtype;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}
	public String getId() {
		return id;
	}

	public ArrayList<HashMap<String, String>> reply;

	public void setId(String id) {
		this.id = id;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPortraitName() {
		return portraitName;
	}

	public void setPortraitName(String portraitName) {
		this.portraitName = portraitName;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

	public String getTransContent() {
		return transContent;
	}

	public void setTransContent(String transContent) {
		this.transContent = transContent;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Appends each user's name plus a comma, then cuts the last character, so users A and B give
	 * "A,B," and then "A,B"; a null or empty list gives an empty string.
	 */
	public String getZanName(){
		if(zanUser == null || zanUser.size() == 0)
			return "";
		StringBuffer str = new StringBuffer();
		for(User ele : zanUser){
			str.append(ele.getUserName()+",");
		}
		return str.substring(0,str.length()-1).toString();
	}

	public ArrayList<User> zanUser;

	public void setZanUser(ArrayList<User> zanUser){

		if(this.zanUser == null){
			this.zanUser = new ArrayList<User>();
		}
		this.zanUser = zanUser;
	}

	public ArrayList<User> getZanUserList(){
		if(zanUser != null && zanUser.size()>0){
			return zanUser;
		}
		return zanUser;

	}

	/**
	 * Requires zanUser to be non-null; ArrayList removes the first element equal to user under
	 * User.equals.
	 */
	public void removeZanUser(User user){
		zanUser.remove(user);
	}

	/**
	 * Removes by index only; position must lie in 0..size-1 or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void removeZanUser(int position,User user){
		zanUser.remove(position);
	}

	/**
	 * On null it returns a new empty list that is not stored, so adding to that list leaves reply
	 * unchanged.
	 */
	public ArrayList<HashMap<String,String>> getReply(){
		if(reply == null)
			return new ArrayList<HashMap<String, String>>();
		return reply;
	}

	public void setReply(ArrayList<HashMap<String,String>> reply){ this.reply = reply; }

	/**
	 * Creates the list on first use, then inserts at position, which must lie in 0..size.
	 */
	public void setZanUser(int position,User user){
		if(zanUser == null){
			zanUser = new ArrayList<User>();
		}
		zanUser.add(position,user);
	}

	/**
	 * Same joining as getZanName but over each user's header URL, e.g. "u1,u2" for two users.
	 */
	public String getZanUser(){
		if(zanUser == null || zanUser.size() == 0)
			return "";
		StringBuffer str = new StringBuffer();
		for(User ele : zanUser){
			str.append(ele.getHeaderUrl()+",");
		}
		return str.substring(0,str.length()-1).toString();
	}

	/**
	 * Appends one reply, creating the list when it is still null.
	 */
	public void setReply(HashMap<String,String> ele){
		if(reply == null)
			reply = new ArrayList<HashMap<String, String>>();
		reply.add(ele);
	}

}
