/*
 * Builds order numbers: prefix, seconds-precision timestamp, three-digit random suffix.
 */
package com.selrovio.doctor.pay.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderUtil {

	/**按照类型产生订单号：前缀 + 当前时间 + 三位随机数
	 * @param prefix 订单类型前缀
	 */
	public static String getOrderID(String prefix){
		// For r in [0,1), (r*9+1)*100 lies in [100,1000), so the cast gives 100 to 999; r=0.5
		// gives 550.
		String orderID = prefix + getCurrentDateTimeStr() + (int)((Math.random() * 9 + 1) *100);
		return orderID;
	}

	/**产生当前日期字符串，精确到秒
	 */
	public static String getCurrentDateTimeStr(){
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(new Date());
	}
}
