/*
 * Persists a money amount and a gold amount as floats in the private "orderInfo" preferences file,
 * so one screen can store them and a later screen can read them back. Each setter writes with
 * commit, which saves synchronously before returning.
 */
package com.dalvotor.gagamatch.pay;

import android.content.Context;
import android.content.SharedPreferences;

public class PayInfoSharePreceHelper {
	
	private static String SP_NAME = "orderInfo";
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private static PayInfoSharePreceHelper helper;
	public PayInfoSharePreceHelper(Context context) {
		sharedPreferences = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * The first call builds a helper on the application context, keeps it and returns it. Once one
	 * is kept, each later call returns a fresh helper on the given context instead, which reads
	 * and writes the same preferences file.
	 */
	public static PayInfoSharePreceHelper getInstance(Context context){
		if(helper==null){
			synchronized (PayInfoSharePreceHelper.class) {
				if(helper==null){
					helper = new PayInfoSharePreceHelper(context.getApplicationContext());
				}
			}
			return helper;
		}
		else{
			return new PayInfoSharePreceHelper(context);
		}
	}

	
	private static String MONEY_KEY = "key_money";
	private static String GOLD_KEY = "key_gold";
	/**
	 * Default returned by both getters when nothing has been stored, so an unset amount reads as
	 * 0.
	 */
	private float value = 0;
	public void setMoney(float value){
		editor.putFloat(MONEY_KEY, value).commit();
	}
	
	public float getMoney(){
		return sharedPreferences.getFloat(MONEY_KEY, value);
	}
	
	public float getGold(){
		return sharedPreferences.getFloat(GOLD_KEY, value);
	}
	public void setGold(float value){
		editor.putFloat(GOLD_KEY, value).commit();
	}
	
	public void setMoneyAndGold(float money,float gold){
		editor.putFloat(MONEY_KEY, money).putFloat(GOLD_KEY, gold).commit();
	}
}
