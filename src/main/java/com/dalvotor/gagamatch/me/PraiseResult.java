/*
 * Wraps a response made of a code string, a UTC time string and a list of PraiseObj entries, each
 * exposed by a getter and setter.
 */
package com.dalvotor.gagamatch.me;

import java.util.ArrayList;

public class PraiseResult{
       
       String Code;
       String UtcTime;
       
       ArrayList<PraiseObj> List;

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getUtcTime() {
		return UtcTime;
	}

	public void setUtcTime(String utcTime) {
		UtcTime = utcTime;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<PraiseObj> getList() {
		return List;
	}

	public void setList(ArrayList<PraiseObj> list) {
		List = list;
	}
       
    }
