package com.talmelia.util;

public class Constants {
	/** QQ用户信息接口，后接access_token等参数 */
	public static final String GET_QQ_USERINFO = "http://localhost:18080/user/get_user_info?";
	/** 初始数据加载状态：0为家庭成员数据已加载 */
	public static int INIT_DATA_LOAD_STATUS = -1;
	/** 肺活量分享标记：等级_随机语句序号 */
	public static String blower_share = "";
	/** QQ登录弹窗发起登录时为1 */
	public static int login = 0;
}
