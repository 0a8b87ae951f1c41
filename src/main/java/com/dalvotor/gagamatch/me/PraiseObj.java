/*
 * Plain data holder for one entry: an id, a name, a head string, an add time, an int state, a
 * private membership int and a public flag, each reachable through a getter and setter as well as
 * directly where the field is public.
 */
package com.dalvotor.gagamatch.me;

public class PraiseObj {
       /**
        * Starts at 0, which equals LEFT; the three constants below are the only named values in
        * this class.
        */
       public int flag = 0;
       
       public static final int LEFT = 0;
       public static final int MIDDLE = 1;
       public static final int RIGHT = 2;

       private int IsMember;
       public String praiseId;
       public String praiseName;
       public int state;
       public String praiseHead;
       public String addtime;

	public int getFlag() {
		return flag;
	}

	public int getIsMember() {
		return IsMember;
	}

	public void setIsMember(int isMember) {
		IsMember = isMember;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getPraiseId() {
		return praiseId;
	}

	public void setPraiseId(String praiseId) {
		this.praiseId = praiseId;
	}

	public String getPraiseName() {
		return praiseName;
	}

	public void setPraiseName(String praiseName) {
		this.praiseName = praiseName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPraiseHead() {
		return praiseHead;
	}

	public void setPraiseHead(String praiseHead) {
		this.praiseHead = praiseHead;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
       
       
    }
