/*
 * Plain data holder for one visitor record: portrait URL, visitor, visit time and status. All four
 * are strings held in public fields with matching getters and setters, and nothing is validated.
 */
package com.dalvotor.gagamatch.me;

public class VisitorObject {
	public String headerUrl;//头像地址
	public String visitor; //访客
	public String dateTime; //访问时间
	public String statues; //状态
	public String getHeaderUrl() {
		return headerUrl;
	}
	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}
	public String getVisitor() {
		return visitor;
	}
	public void setVisitor(String visitor) {
		this.visitor = visitor;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getStatues() {
		return statues;
	}
	public void setStatues(String statues) {
		this.statues = statues;
	}
	
}
