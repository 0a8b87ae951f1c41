/*
 * Groups up to three GiftObj entries in public slots, each null until set, so a reader has to
 * check every slot before using it.
 */
package com.dalvotor.gagamatch.shop;

import com.dalvotor.gagamatch.news.GiftObj;

public class GiftItem {
	
	public GiftObj firstGift=null;
	public GiftObj secondGift=null;
	public GiftObj thirdGift=null;
	
	public GiftObj getFirstGift() {
		return firstGift;
	}
	public void setFirstGift(GiftObj firstGift) {
		this.firstGift = firstGift;
	}
	public GiftObj getSecondGift() {
		return secondGift;
	}
	public void setSecondGift(GiftObj secondGift) {
		this.secondGift = secondGift;
	}
	public GiftObj getThirdGift() {
		return thirdGift;
	}
	public void setThirdGift(GiftObj thirdGift) {
		this.thirdGift = thirdGift;
	}
	
	

}
