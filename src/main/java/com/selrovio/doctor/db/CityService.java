/*
 * Loads every row of the city table through DatabaseDao into City objects sorted by pinyin. The
 * database is opened and closed inside each call.
 */
package com.selrovio.doctor.db;

import android.content.Context;
import android.database.Cursor;

import com.selrovio.doctor.entity.City;

import java.util.ArrayList;

/**
 * 读取城市表
 */
public class CityService {

	private Context mContext;

	public CityService(Context context) {
		this.mContext = context;
	}

	/**
	 * 全部城市，按拼音排序（选择城市页按拼音首字母分组）
	 */
	public ArrayList<City> getAllCitys() {
		ArrayList<City> citys = new ArrayList<City>();
		DatabaseDao dao = new DatabaseDao(mContext);
		dao.open();
		Cursor cursor = dao.db.query(Constant.TABLE_CITY, new String[] { Constant.TABLE_CITY_COL_ID,
				Constant.TABLE_CITY_COL_NAME, Constant.TABLE_CITY_COL_PINYIN }, null, null, null, null,
				Constant.TABLE_CITY_COL_PINYIN);
		// Columns are read by index in the requested order: id, name, pinyin.
		while (cursor.moveToNext()) {
			citys.add(new City(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		dao.close();
		return citys;
	}
}
