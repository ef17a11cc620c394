package com.tuya.smart.common;

/**
 * A row of user_info, as UserDao reads it.
 */
public class UserBean
{
	public String account;
	public String password;
	public String country;
	public String countryCode;
	public String nickName;
	public String iconPath;
	public String recentlyMesh;
	public String meshTable;
}
