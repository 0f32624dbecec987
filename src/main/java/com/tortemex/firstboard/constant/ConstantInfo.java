package com.tortemex.firstboard.constant;

/**
 * 项目信息
 * 
 */
public class ConstantInfo {

	//项目关注接口
	public static final String SET_ITEM_FAV = "setItemFav";
	//项目取消关注接口
	public static final String SET_ITEM_UNFAV = "setItemUnFav";
	//获取项目具体信息
	public static final String GET_ITEM_QUERY_TO = "getItemQueryAddress";
	//获取项目具体信息结果
	public static final String GET_ITEM_QUERY_RESULT = "getItemQueryAddressR";
	//获取项目流程
	public static final String GET_ITEM_PROCESS = "getItemProcess";
	//信息上报
	public static final String GET_ITEM_DATA = "loadAffairDataP";
    
}
