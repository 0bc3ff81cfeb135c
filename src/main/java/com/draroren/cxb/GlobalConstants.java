package com.draroren.cxb;

/**
 * 全局常量及运行期共享的状态
 */
public class GlobalConstants {

	/** 当前选择的城市id */
	public static String CITY_ID;

	/** 本次启动是否还未检查过版本 */
	public static boolean unchecked = true;

	/** 可用于导航的地图应用包名 */
	public static final String[] PACKGE_NAMES = { "com.baidu.BaiduMap",
			"com.autonavi.minimap" };
}
