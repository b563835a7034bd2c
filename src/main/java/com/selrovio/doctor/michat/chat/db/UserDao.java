/*
 * Stores the chat contact list in a private SQLite database, one row per username. saveContactList
 * opens the database and creates the contacts table if needed. It then replaces the table's whole
 * content inside one transaction and closes the database before returning.
 */
package com.selrovio.doctor.michat.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selrovio.doctor.michat.chat.entity.User;

import java.util.List;

/**
 * 聊天联系人表
 */
public class UserDao {
	private static final String DB_NAME = "chat_contacts.db";
	private Context mContext;

	public UserDao(Context context) {
		mContext = context;
	}

	/** 用新的联系人列表替换表中的全部联系人 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS contacts (username TEXT PRIMARY KEY, nick TEXT, header TEXT)");
			db.beginTransaction();
			try {
				// If any insert throws, setTransactionSuccessful is skipped and endTransaction
				// rolls back this delete, so the old rows stay; an empty list leaves the table
				// empty.
				db.execSQL("DELETE FROM contacts");
				for (User user : contactList) {
					// REPLACE on the username primary key keeps only the last of any duplicate
					// usernames.
					db.execSQL("REPLACE INTO contacts (username, nick, header) VALUES (?, ?, ?)",
							new Object[] { user.getUsername(), user.getNick(), user.getHeader() });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}
	}
}
