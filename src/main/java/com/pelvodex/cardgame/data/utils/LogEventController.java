/*
 * Decides from the server-provided Constant.logSwitch map whether logging is off for an event
 * action; a value of 0 means off.
 */
package com.pelvodex.cardgame.data.utils;

import com.pelvodex.cardgame.plugin.Constant;

public class LogEventController {
	public static final String ACION_GAME = "game";
	public static final String ACION_AD = "ad";
	public static final String ACION_GOOGLE = "google_source";
	public static final String ACION_TASK = "task";
	public static final String ACION_START = "start";
	public static final String ACION_BOOST = "boost";
	
	/**
	 * 获取事件日志是否关闭
	 * @param action 事件ACTION @see LogEventController 静态字段。
	 * @return 如果action是ad且服务器没有设置，返回true不上报；其他按服务器开关（或default开关）为0时返回true不上报，否则false上报。
	 */
	public static boolean isClosed(String action) {
		// With logSwitch {default:0, game:1}, "game" gives false, "task" falls back to default and
		// gives true, and "ad" gives true because ad needs its own key.
		if(ACION_AD.equals(action)
				&& (Constant.logSwitch == null || !Constant.logSwitch.containsKey(ACION_AD))) {
			return true;
		}
		if(Constant.logSwitch != null && Constant.logSwitch.containsKey(action))
			return Constant.logSwitch.get(action) == 0;
		return (Constant.logSwitch != null && Constant.logSwitch.containsKey("default") 
				&& Constant.logSwitch.get("default") == 0);
	}
}
