/*
 * Holds three goods slots for one row of the shop face list. Each slot is null until set and can
 * be reached both directly and through its getter and setter.
 */
package com.dalvotor.gagamatch.shop;

/**
 * 商城表情列表的Item信息
 * */
public class FaceItem {
	
	public GoodsObj firstFace = null;
	public GoodsObj secondFace = null;
	public GoodsObj thirdFace = null;
	
	public GoodsObj getFirstFace() {
		return firstFace;
	}

	public void setFirstFace(GoodsObj firstFace) {
		this.firstFace = firstFace;
	}

	public GoodsObj getSecondFace() {
		return secondFace;
	}

	public void setSecondFace(GoodsObj secondFace) {
		this.secondFace = secondFace;
	}

	public GoodsObj getThirdFace() {
		return thirdFace;
	}

	public void setThirdFace(GoodsObj thirdFace) {
		this.thirdFace = thirdFace;
	}

	public FaceItem(){
		
	}

}
