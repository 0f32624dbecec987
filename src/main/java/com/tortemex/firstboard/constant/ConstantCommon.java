/*
 * Holds app-wide constants: paging keys, picture-set function ids 0 to 8, module ids 0 to 9,
 * request-method codes, image-state and receiver keys, result flags, page size, and user status
 * and type codes.
 */
package com.tortemex.firstboard.constant;

/**
 * 
 * 类描述：公用常量类
 * 
 *  ConstantCommon
 */
public class ConstantCommon {
	public static final String REFRESH = "pre";
	public static final String LOADMORE = "more";
	public static final String userSource = "android";
	
	/**
	 * Function ids and the module ids below both start at 0 and share values, so a number alone
	 * does not tell which set it came from.
	 */
	public static final int FUNCTION_NEWS_PICSET = 0;  //新闻 、最新政策 
	public static final int FUNCTION_NEWHOUSE_PICSET = 1;
	public static final int FUNCTION_NEWHOUSE_PICSET_2 = 2;
	public static final int FUNCTION_NEWHOUSE_PICSET_3 = 3;
	public static final int FUNCTION_NEWHOUSE_LIST = 4;
	public static final int FUNCTION_REPORT_PICSET = 5;  //突破上报 
	public static final int FUNCTION_NEW_REPORT_PICSET = 6;  //最新突破上报 
	public static final int FUNCTION_NEWHOUSE_AROUND_PICSET = 7;  //周边房价
	public static final int FUNCTION_NEWHOUSE_SAMEPRICE_PICSET = 8;  //一口价
	
	/**
	 * FbHttpUtil.getNetRequest dispatches on these values: 0 sends a form POST and 1 a GET. Any
	 * other value returns the request-error JSON and makes no request.
	 */
	public static final int NET_POST = 0;
	public static final int NET_GET = 1;
	
	public static final String IMG_NO ="img_no";
	public static final String IMG_FAIL ="img_fail";
	public static final String IMG_LOAD ="img_load";
	
	public static final String RECV_COMMON_BIGIMG ="common_r_bigimg";
	public static final String RECV_COMMON_PB ="common_r_pb";
	
	/**
	 * Result flags, with 1 for success and 0 for error; these are ints here, while other constant
	 * classes use strings for their result codes.
	 */
	public static final int EXCEP_SUCCESS = 1;
	public static final int EXCEP_ERROR = 0;
	
	public static final int PAGESIZE = 10;

	/**
	 * User status (visitor, normal, verification) and user type (normal, content admin, system
	 * admin) each run 0 to 2, so the two numbers are only meaningful with their field known.
	 */
	public static final int USER_STATUS_VISITOR = 0;
	public static final int USER_STATUS_NORMAL = 1;
	public static final int USER_STATUS_VERIFICATION = 2;
	
	public static final int USER_TYPE_NORMAL = 0;  //普通用户
	public static final int USER_TYPE_ADMINCONTENT = 1;   //内容管理员
	public static final int USER_TYPE_ADMINSYS = 2;   //系统管理员
	
	/**
	 * 模块
	 */
	public static final int MODULE_INFORMATION = 0;  //资讯
	public static final int MODULE_SCENERYPIC = 1;  //实景图
	public static final int MODULE_SCENERYPIC_2 = 2;  //实景图
	public static final int MODULE_SCENERYPIC_3 = 3;  //实景图
	public static final int MODULE_NEWHOUSE = 4;  //楼盘速查	
	public static final int MODULE_FAVORITE = 5;  //我的关注
	public static final int MODULE_REPORT = 6;   //突破上报
	public static final int MODULE_NEWREPORT = 7;   //最新突破上报
	public static final int MODULE_AROUND = 8;   //周边查询
	public static final int MODULE_SAMEPRICE = 9;   //一口价
	
	
	
}
