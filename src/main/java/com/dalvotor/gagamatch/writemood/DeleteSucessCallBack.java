/*
 * Implemented by the screen hosting MoodPopWindow, which reports each delete attempt through it.
 */
package com.dalvotor.gagamatch.writemood;

/**
 * 封装返回结果code，1成功，0失败
 */

public interface DeleteSucessCallBack {
	public void DeleteSucess(int code);
}
