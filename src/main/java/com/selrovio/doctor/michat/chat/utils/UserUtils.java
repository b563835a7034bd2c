/*
 * Helpers that turn a chat username into a User and load an avatar into an ImageView with Picasso.
 */
package com.selrovio.doctor.michat.chat.utils;

import android.content.Context;
import android.widget.ImageView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.michat.chat.entity.User;
import com.selrovio.doctor.utils.UrlConstants;
import com.squareup.picasso.Picasso;

public class UserUtils {
	/**
	 * 根据username获取相应user，昵称即为username
	 */
	public static User getUserInfo(String username) {
		// Each call returns a new User whose nick is the username itself.
		User user = null;
		if (user == null) {
			user = new User(username);
		}

		if (user != null) {
			user.setNick(username);
		}
		return user;
	}

	/**
	 * 设置用户头像
	 */
	public static void setUserAvatar(Context context, String username, ImageView imageView) {
		getUserInfo(username);
		// Only the logged-in user's own avatar is loaded from the server, and only when a
		// photo_url is stored in the shared preferences. The stored path is appended to PICURL,
		// and the default photo is shown while it loads.
		if(!"".equals(BaseApplication.mSpf.getString("photo_url", "")) && username.equals(BaseApplication.user.getUserName())){
			Picasso.with(context).load(UrlConstants.PICURL + BaseApplication.mSpf.getString("photo_url", ""))
				.placeholder(R.drawable.default_doc_photo).into(imageView);
		}else{
			// Any other username, or an empty stored photo_url, gets the default photo.
			Picasso.with(context).load(R.drawable.default_doc_photo)
				.into(imageView);
		}
		
	}

}
