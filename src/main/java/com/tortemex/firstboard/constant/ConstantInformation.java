/*
 * Defines string keys for the information section: result codes, to/result pairs for the news,
 * policy and rank lists, and a result key for pictures.
 */
package com.tortemex.firstboard.constant;

/**
 * 资讯
 * 
 */
public class ConstantInformation {
	
	//resultType
	public static  String FAIL= "fail";
	/**
	 * Result codes here are "fail" and "success", not the "0" and "1" of ConstantFavorite. Like
	 * those, they are not final and can be reassigned.
	 */
	public static  String SUCCESS= "success";
	//资讯新闻列表
	public static  String GET_NEWSLIST_TO = "getnewslistto"; 
	public static  String GET_NEWSLIST_RESULT = "getnewslistresult";
	//政策列表
	public static  String GET_POLICYLIST_TO = "getpolicylistto"; 
	public static  String GET_POLICYLIST_RESULT = "getpolicylistresult";
	//房企排名
	public static  String GET_RANKLIST_TO = "getranklistto"; 
	public static  String GET_RANKLIST_RESULT = "getranklistresult";
	//静态资源图片获取
	public static  String GET_NEWSPIC_RESULT = "getnewspicresult";
	
    
}
