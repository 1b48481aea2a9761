/*
 * Keeps the contact list in a local SQLite table and reads it back, always through the single
 * helper that DbOpenHelper.getInstance hands out. Writers either wipe the table and reinsert a
 * whole list, or upsert one contact with replace. Readers look rows up by uid or by id, or return
 * every row. getContactList builds an index-letter header for each contact, while selectAllFriend
 * returns full records. selectContact and selectAllFriend also leave their latest result in
 * instance fields, so those fields change with every call on the same instance.
 */
package com.mellabex.youme.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.mellabex.youme.beans.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人信息存储dao
 *
 */
public class UserDao {
	
	
	/**
	 * These column names must match the schema DbOpenHelper creates; on a mismatch getColumnIndex
	 * returns -1 and the getString that follows throws.
	 */
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_NICKNAME = "nickMame";
	public static final String COLUMN_NAME_AREA="area";
	public static final String COLUMN_NAME_FEEL="feel";
	public static final String COLUMN_NAME_ID="id";
	public static final String COLUMN_NAME_IS_STRANGER = "is_stranger";
	public static final String COLUMN_NAME_PHOTOURI="photoUri";
	public static final String COLUMN_NAME_REMARK="remark";
	public static final String COLUMN_NAME_REMARKNAME="remarkName";
	public static final String COLUMN_NAME_SEX="sex";
	public static final String  COLUMN_NAME_UID="uid";
	public static final String  COLUMN_NAME_ACCOUNT="account";
	public static final String  COLUMN_NAME_TYPE="type";
	public static final String  COLUMN_NAME_TYPENAME="typeName";
	
	private DbOpenHelper dbHelper;
	
	/**
	 * Uid found by the latest selectContact call; each call resets it to null before searching.
	 */
	private String dbuid;
	/**
	 * Result of the latest selectAllFriend call; it gets a new list only when the database is
	 * open.
	 */
	private List<User>  list;
	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}
	
	/**
	 * 保存好友list
	 * @param contactList
	 */
	public void saveContactList(List<User> contactList) {
		// Replaces the whole table: every row is deleted first, so contacts absent from
		// contactList are dropped, and an empty list leaves the table empty. No transaction wraps
		// the loop, so each replace commits on its own.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_UID, user.getUid());
				values.put(COLUMN_NAME_ACCOUNT, user.getAccount());
				values.put(COLUMN_NAME_TYPE, user.getType());
				values.put(COLUMN_NAME_TYPENAME, user.getTypeName());
				values.put(COLUMN_NAME_ID, user.getId());
				values.put(COLUMN_NAME_SEX, user.getSex());
				values.put(COLUMN_NAME_AREA, user.getArea());
				values.put(COLUMN_NAME_REMARK, user.getRemark());
				values.put(COLUMN_NAME_PHOTOURI, user.getPhotoUri());
				values.put(COLUMN_NAME_FEEL, user.getFeel());
				values.put(COLUMN_NAME_REMARKNAME, user.getRemarkName());
				// When getUsername is null the nickname column is left out of the values, so the
				// row gets whatever the schema gives an omitted column.
				if(user.getUsername() != null)
					values.put(COLUMN_NAME_NICKNAME, user.getUsername());
				// replace inserts the row, or overwrites an existing row that collides with it on
				// a unique key defined by the schema.
				db.replace(TABLE_NAME,null, values);				
			}
		}
	}

	
	/**
	 * 获取好友list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		// Returns a map keyed by the id column, whose User values carry only a username and a
		// header. If two rows share an id, the row read last wins.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				
				// The id column, not the nickname, becomes both the map key and the username.
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICKNAME));
				
				User user = new User();
				user.setUsername(username);
				String headerName = null;
				if (!TextUtils.isEmpty(user.getUsername())) {
					headerName = user.getUsername();
				} else {
					headerName = user.getUsername();
				}
				// Every row needs a non-empty id: a null id throws at equals and an empty one
				// throws at charAt. Header rules: the two item_ ids get "", an id such as "7abc"
				// gets "#", and any other id gets the upper-cased first pinyin letter. If that
				// letter is not a to z once lower-cased, the header falls back to "#".
				if (username.equals("item_new_friends")
						|| username.equals("item_groups")) {
					user.setHeader("");
				} else if (Character.isDigit(headerName.charAt(0))) {
					user.setHeader("#");
				} else {
					// Converts only the first character, takes the target of the first token
					// HanziToPinyin returns, and keeps that target's first letter in upper case.
					user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
							.toUpperCase());
					char header = user.getHeader().toLowerCase().charAt(0);
					if (header < 'a' || header > 'z') {
						user.setHeader("#");
					}
				}
				users.put(username, user);
			}
			cursor.close();
		}
		return users;
	}
	
	/**
	 * 删除一个联系人
	 * 
	 * @param uid
	 */
	public void deleteContact(String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Deletes every row whose uid equals the argument; when nothing matches, nothing is
			// deleted.
			db.delete(TABLE_NAME, COLUMN_NAME_UID+" = ?", new String[]{uid});
		}
	}
	
	/**
	 * 删除所有联系人
	 */
	public void deleteContact() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// With a null where clause, delete removes all rows and returns how many it removed;
			// that count is what gets printed.
			int statue=db.delete(TABLE_NAME, null , null);
			System.out.println("删除状态"+statue);
		}
	}

    /**
     * Upserts one contact with the same column mapping as saveContactList, but leaves the other
     * rows alone.
     */
    public void saveContact(User user){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_UID, user.getUid());
        values.put(COLUMN_NAME_ACCOUNT, user.getAccount());
        values.put(COLUMN_NAME_TYPE, user.getType());
        values.put(COLUMN_NAME_TYPENAME, user.getTypeName());
        values.put(COLUMN_NAME_ID, user.getId());
        values.put(COLUMN_NAME_SEX, user.getSex());
        values.put(COLUMN_NAME_AREA, user.getArea());
        values.put(COLUMN_NAME_REMARK, user.getRemark());
        values.put(COLUMN_NAME_PHOTOURI, user.getPhotoUri());
        values.put(COLUMN_NAME_FEEL, user.getFeel());
        values.put(COLUMN_NAME_REMARKNAME, user.getRemarkName());
        if(user.getUsername() != null)
            values.put(COLUMN_NAME_NICKNAME, user.getUsername());
		if(db.isOpen()){
			db.replace(TABLE_NAME,null, values);	
		}

    }
    /*查询联系人*/
    public boolean selectContact(String uid){
        // Returns true when at least one row has this uid; the uid found is also kept in dbuid.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "uid=?", new String[]{uid}, null, null, null);
        dbuid = null;
        while (cursor.moveToNext()){
            dbuid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UID));
        }
        cursor.close();
        return dbuid!=null;
    }
	
    /*查询联系人nickname*/
    public String  selectContactNick(String uid){
    	// Returns the nickname of the last row with this uid, or null when no row matches or that
    	// row's nickname is null.
    	String nickname=null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_UID+"=?", new String[]{uid}, null, null, null);
        while (cursor.moveToNext()){
        	 nickname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICKNAME));
        }
        cursor.close();
        return nickname;
    }
	
    /**
     * Same lookup as selectContactNick, but it returns the photoUri column.
     */
    public String  selectContactUrl(String uid){
    	String phootourl=null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_UID+"=?", new String[]{uid}, null, null, null);
        while (cursor.moveToNext()){
        	 phootourl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTOURI));
        }
        cursor.close();
        return phootourl;
    }
    /**
     * 按id查询好友
     * */
    public User selectUaser(String id){
        // Matches on the id column, not uid. With no match it returns an empty User, never null;
        // with several matches the last row's values win.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "id=?", new String[]{id}, null, null, null);
        User user=new User();
        while (cursor.moveToNext()){
        	user.setAccount(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACCOUNT)));
        	user.setArea(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AREA)));
        	user.setFeel(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FEEL)));
        	user.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
        	user.setPhotoUri(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTOURI)));
        	user.setRemark(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REMARK)));
        	user.setRemarkName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REMARKNAME)));
        	user.setSex(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEX)));
        	user.setUid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UID)));
        	user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICKNAME)));  
        	user.setTypeName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPENAME)));
        	user.setType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
        }
        cursor.close();
        return user;
    
   }
    
    
    /**
     * 查询本地所有好友信息
     * @return
     */
    public  List<User>selectAllFriend(){
    	// Loads every row into a fresh list that is stored in the list field. If the database is
    	// not open, the method returns whatever that field already holds, which is null before the
    	// first successful call.
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			list = new ArrayList<User>();
			while(cursor.moveToNext()){
				User u=new User();
				u.setUid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UID)));
				u.setAccount(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACCOUNT)));
				u.setType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
				u.setTypeName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPENAME)));
				u.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
			    u.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICKNAME)));
			    u.setSex(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEX)));
			    u.setArea(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AREA)));
			    u.setRemark(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REMARK)));
				u.setPhotoUri(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHOTOURI)));
				u.setFeel(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FEEL)));
				u.setRemarkName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REMARKNAME))); 
				list.add(u);
			}
			cursor.close();
	    }
    	return list;
    }
}
