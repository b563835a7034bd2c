package com.selrovio.doctor.app;

/**
 * Shared string keys: preference names for the signed-in user, request parameter names, and chat
 * list item ids.
 */
public class Constant {
	
	/**
	 * log tag
	 */
	public static final String TAG = "renyi";
	
	/**
	 * SharePreference 用户参数名称
	 */
	// user ID
	public static final String USER_ID = "user_id";
	// user name
	public static final String USER_NAME = "user_name";
	// user telephone
	public static final String USER_TELEPHONE = "user_telephone";
	// user password
	public static final String USER_PASSWORD = "user_password";
	// photo url
	public static final String USER_PHOTOURL = "photo_url";
	// user chatqq
	public static final String USER_CHAT_QQ = "chatQQ";
	// user chat qq pwd
	public static final String USER_CHAT_QQ_PWd = "chatQQPwd";
	
	
	



	/**
	 * 搜索框关键字
	 */
	public static final String SEARCH_KEY_WORDS = "keywords";
	
	
	/**
	 * 订单中地址参数名称
	 */
	public static final String ORDER_ADDRESS = "address";

	
	
	
	// 以下是各module使用的常量key
	public static final String FILE_PATH_BASE = "/mnt/sdcard/renyi/";

	/**
	 * 环信使用到的常量
	 */
    // 账号在别处登录
    public static final String ACCOUNT_REMOVED = "account_removed";
    // 好友邀请
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群组
    public static final String GROUP_USERNAME = "item_groups";
    // 聊天室
    public static final String CHAT_ROOM = "item_chatroom";
    // 机器人
    public static final String CHAT_ROBOT = "item_robots";
    
    /**
     * Attribute names looked up on chat messages. Changing a value breaks matching against
     * messages that were sent with the old name.
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
