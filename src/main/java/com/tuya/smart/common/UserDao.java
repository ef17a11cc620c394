/*
 * Stores and reads user accounts in the fixed user_info table: it inserts a user row, records the
 * most recently used mesh, and loads a user by account. All methods are synchronized and share the
 * database from MeshDatabaseHelper. Writes return the new row id (-1 on failure) or the number of
 * rows changed.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public  class UserDao{


	public synchronized long insertUser(
			String account,
			String
					 password,
			String
					 country, String countryCode,
			String nickName,
			String iconPath,
			String recentlyMesh,
			String meshTable,
			String
					 createTime,
			String
					loginTime) {

		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values=new ContentValues();
		// Both time values are stored exactly as the strings given.
		values.put("account", account);
		values.put("country", country);
		values.put("password", password);
		values.put("country_code", countryCode);
		values.put("nick_name", nickName);
		values.put("icon_path", iconPath);

		values.put("recently_mesh", recentlyMesh);

		values.put("mesh_table", meshTable);

		values.put("login_time", loginTime);

		values.put("create_time", createTime);
		long result=db.insert("user_info", null, values);
		return result;
	}


	public  synchronized int updateRecentlyMesh(
			String recentlyMesh, String account)
	{

		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		ContentValues values=new ContentValues();
		values.put("recently_mesh", recentlyMesh);
		// Returns 0 when no row has this account.
		int result=db.update("user_info", values, "account=?",
				new String[]{account});
		return result;
		}


	public synchronized UserBean queryUser(String userName) {

		SQLiteDatabase db=MeshDatabaseHelper.getInstance().getDatabase();
		Cursor cursor=db.query("user_info", null, "account=? ",
				new String[]{userName}, null, null, null);

		// A null cursor yields a null user.
		if (cursor == null)
		{
			return null;
		} else
		{
			UserBean user=null;
			int accountId=cursor.getColumnIndex("account");
			int passwordId=cursor.getColumnIndex("password");
			int countryId=cursor.getColumnIndex("country");

			int userCountrycodeId=cursor.getColumnIndex("country_code");
			int nicknameId=cursor.getColumnIndex("nick_name");
			int iconPathId=cursor.getColumnIndex("icon_path");
			int recentlyMeshId=cursor.getColumnIndex("recently_mesh");
			int mesh_table_id=cursor.getColumnIndex("mesh_table");

			// Only the first matching row is read, and the result is null when none exists;
			// login_time and create_time are not copied into the bean.
			if (cursor.moveToNext())
			{
				user=new UserBean();
				user.account=(cursor.getString(accountId));
				user.password=(cursor.getString(passwordId));
				user.country=(cursor.getString(countryId));
				user.countryCode=(cursor.getString(userCountrycodeId));
				user.nickName=(cursor.getString(nicknameId));
				user.iconPath=(cursor.getString(iconPathId));
				user.recentlyMesh=(cursor.getString(recentlyMeshId));
				user.meshTable=(cursor.getString(mesh_table_id));

			}
			cursor.close();
			return user;
		}



		}


	}
