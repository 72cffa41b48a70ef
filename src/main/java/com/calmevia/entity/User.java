/*
 * Holder for the signed-in user's account fields as the server sends them: names, mobile, sex,
 * type and password, all stored as strings through setters.
 */
package com.calmevia.entity;

/**
 * The server's account of the signed-in user.
 */
public class User {

	private String name, user_name, realname, mobile, sex, type, password;

	public void setName(String name) {
		this.name = name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
