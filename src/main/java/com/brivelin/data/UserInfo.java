package com.brivelin.data;

/**
 * The fields are package-private, so only code in com.brivelin.data can read them.
 */
public class UserInfo {

	int yijieceshu;
	String qianfei;
	String name;
	String tiaoma;
	String youxiaoqi;
	String duzhezheng;
	String state;
	String type;
	int chaoqiceshu;
	int kejieceshu;
}
