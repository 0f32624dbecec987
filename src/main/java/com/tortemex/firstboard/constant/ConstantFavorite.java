/*
 * Defines string constants for the favorites area: user-level codes, result codes, and a to/result
 * key pair for each favorites request.
 */
package com.tortemex.firstboard.constant;

/**
 * 我的
 * 
 */
public class ConstantFavorite {
	
	/**
	 * User levels as strings, with "2" for advanced and "1" for normal.
	 */
	public static final String USER_ADVANCE = "2"; //高级用户
	public static final String USER_NORMAL = "1";
	//resultType
	public static  String FAIL= "0";
	/**
	 * These and the keys below are static but not final, so any code can reassign them at runtime.
	 * They are also not compile-time constants, so they cannot serve as switch case labels.
	 */
	public static  String SUCCESS= "1";
	//静态资源图片获取
	public static  String GET_FAVORITEPIC_RESULT = "getfavoritepicresult"; 
	//获取信息收藏列表
	public static  String GET_FAVORITE_AFFAIRLIST_TO = "getfavoriteaffairlistto"; 
	public static  String GET_FAVORITE_AFFAIRLIST_RESULT = "getfavoriteaffairlistresult";
	//获取销控收藏列表
	public static  String GET_FAVORITE_SALERECORDLIST_TO = "getsalerecordlistto"; 
	/**
	 * Key values do not follow the constant names: the sale-record and project keys leave out
	 * "favorite", and the cancel keys say "project".
	 */
	public static  String GET_FAVORITE_SALERECORDLIST_RESULT = "getsalerecordlistresult";
	//获取项目信息列表
	public static  String GET_FAVORITE_PROJECTLIST_TO = "getprojectlistto"; 
	public static  String GET_FAVORITE_PROJECTLIST_RESULT = "getprojectlistresult";
	//获取取消单条收藏
	public static  String GET_FAVORITE_CANCELFAVORITEBYID_TO = "cancelprojectbyidto"; 
	public static  String GET_FAVORITE_CANCELFAVORITEBYID_RESULT = "cancelprojectbyidresult";
	//获取取消批量收藏
	public static  String GET_FAVORITE_CANCELFAVORITELIST_TO = "cancelprojectlistto"; 
	public static  String GET_FAVORITE_CANCELFAVORITELIST_RESULT = "cancelprojectlistresult";
	//是否已经收藏
	public static  String GET_FAVORITE_ISFAVORITE_TO = "isfavoriteto"; 
	public static  String GET_FAVORITE_ISFAVORITE_RESULT = "isfavoriteresult";
	//数据收藏
	public static  String GET_FAVORITE_GETSUMMARY_TO = "getDataSummaryAddressto"; 
	public static  String GET_FAVORITE_GETSUMMARY_RESULT = "getDataSummaryAddressresult";
    
}
