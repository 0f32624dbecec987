/*
 * Holds the shared keys and codes for the new-house screens: two paging tags, two outcome markers,
 * sale status codes, a fallback coordinate pair, message keys and origin codes. Most message keys
 * come in pairs, a TO key for an outgoing request and a RESULT key for its reply. A few RESULT
 * keys, mostly for pictures, have no TO partner. The key values are plain lowercase strings, so
 * code that matches them must compare with equals.
 */
package com.tortemex.firstboard.constant;

public class ConstantNewHouse {
	
	public static String REFRESH = "pre";
	public static String LOADMORE = "more";
	 
	public static String FAIL = "fail";
	public static String SUCCESS = "success";
	
	/**
	 * Sale status codes run 1 to 4 with no code 0, so a status of 0 matches none of them.
	 */
	public static final int NO_OPENING = 1;//待售
	public static final int IN_THE_SALE = 2;//在售
	public static final int SALE_LATE = 3;//晚售
	public static final int SOLD_OUT = 4;//售罄
	
	/**
	 * Fallback latitude and longitude in degrees, used together as one point.
	 */
	public static final double DEFAULT_LAT = 39.111798;
	public static final double DEFAULT_LNG = 117.161006;
	
	/**
	 * Key values do not always follow the constant's name: some drop or change letters. Refer to
	 * the constant rather than retyping its string, or the two sides of a message will not match.
	 */
	public static final String GET_NEWHOUSELIST_TO = "getnewhouselistto";
	public static final String GET_NEWHOUSELIST_RESULT = "getnewhouselistresult";
	
	public static final String GET_DISTRICTLISTBYZONE_TO = "getdistrictlistbyzoneto";
	public static final String GET_DISTRICTLISTBYZONE_RESULT = "getdistrictlistbyzoneresult";

	public static final String GET_BASICINFO_TO = "getbasicinfoto";
	public static final String GET_BASICINFO_RESULT = "getbasicinforesult";
	
	public static final String GET_LANDINFOLIST_TO = "getlandinfoto";
	public static final String GET_LANDINFOLIST_RESULT = "getlandinforesult";
	
	/**
	 * This picture result has no TO key, and neither do the other picture result keys below.
	 */
	public static final String GET_AROUNDPIC_RESULT = "getaroundpicresult";
	
	public static final String GET_NEWREPORTPIC_RESULT = "getnewreportpicresult";

	public static final String GET_AROUNDPROJECT_TO = "getaroundprojectto";
	public static final String GET_AROUNDPROJECT_RESULT = "getaroundprojectresult";

	public static final String GET_SAMEPRICEROJECT_TO = "getsamepriceprojectto";
	public static final String GET_SAMEPRICEROJECT_RESULT = "getsamepriceprojectresult";
	
	/**
	 * One TO key is paired with three distinct RESULT keys, so each reply can carry its own key.
	 */
	public static final String GET_SCENERY_TO = "getsceneryto";
	public static final String GET_SCENERY_RESULT = "getsceneryresult";
	public static final String GET_SCENERY_RESULT2 = "getsceneryresult2";
	public static final String GET_SCENERY_RESULT3 = "getsceneryresult3";

	/**
	 * Origin codes 0 to 4 are all distinct ints. FROM_SCENERY_SCENERY is the only one without a
	 * label.
	 */
	public static final int FROM_NEWHOUSEAROUND = 0;//从周边
	public static final int FROM_NEWHOUSEINFO = 1;//新房信息
	public static final int FROM_SCENERY_EFFECT = 2;//效果图
	public static final int FROM_SCENERY_TYPE = 3;//户型
	public static final int FROM_SCENERY_SCENERY = 4;
	
	public static final String GET_SCENERYPIC_RESULT = "getscenerypicresult";
	public static final String GET_SCENERYPIC_RESULT2 = "getscenerypicresult2";
	public static final String GET_SCENERYPIC_RESULT3 = "getscenerypicresult3";

	public static final String GET_NEWHOUSEPOSITION_TO = "getnewhoousepositionto";
	public static final String GET_NEWHOUSEPOSITION_RESULT = "getnewhoousepositionresult";
	
	
	public static final String GET_NEWHOUSEPIC_RESULT = "getnewhousepicresult";
	
	public static final String GET_PROJECT_SALE_TO = "getprojectsaleto";
	public static final String GET_PROJECT_SALE_RESULT = "getprojectsaleresult";
	
	public static final String GET_STOCKSREPORT_TO = "getstockreportto";
	public static final String GET_STOCKSREPORT_RESULT = "getstockreportresult";
	
	public static final String GET_PROJECT_SAVE_TO = "getprojectsaveto";
	public static final String GET_PROJECT_SAVE_RESULT = "getprojectsaveresult";
	
	public static final String GET_PROJECT_SAVE_BY_MONTH_TO = "getprojectsavebymonthto";
	public static final String GET_PROJECT_SAVE_BY_MONTH_RESULT = "getprojectsavebymonthresult";
	
	public static final String GET_PROJECT_SALE_BY_DATE_TO = "getprojectsalebydateto";
	public static final String GET_PROJECT_SALE_BY_DATE_RESULT = "getprojectsalebydateresult";
	
	public static final String GET_SAMEPRICEPIC_RESULT = "getsamepricepicresult";
	
	public static final String GET_SUPPLYINFO_TO = "getsupplyinfoto";
	public static final String GET_SUPPLYINFO_RESULT = "getsupplyinforesult";
	
	public static final String GET_SUPPLYDETAIL_TO = "getsupplydetailto";
	public static final String GET_SUPPLYDETAIL_RESULT = "getsupplydetailresult";
	
	public static final String SET_FAVORITEBYID_TO = "setfavoritebyidto";
	public static final String SET_FAVORITEBYID_RESULT = "setfavoritebyidresult";
	
	/**
	 * These type markers are the strings "0" and "1", not ints, so they must be compared as
	 * strings and cannot be mixed with the int codes above.
	 */
	public static String TYPE_HOME = "0";
	public static String TYPE_CHECK = "1";
}
