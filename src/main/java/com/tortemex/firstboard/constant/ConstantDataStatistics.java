/*
 * Defines data-statistics constants: search-kind ids, search-type ids, to/result key pairs for
 * list and detail requests, and the string values sent for time-range and grouping buttons.
 */
package com.tortemex.firstboard.constant;

/**
 * 
 * 类描述：数据统计常量类
 * 
 *  ConstantDataStatistics
 */
public class ConstantDataStatistics {
	/**
	 * The ids 0, 2 and 3 and the SEARCH_TYPE values 1, 4, 5 and 6 fill 0 to 6 without clashing.
	 * SEARCH_TYPE11 to 14 sit in a separate range, 11 to 14.
	 */
	public static final int AREA_MARKET_SEARCH = 0;  //区域市场
	public static final int PROJECT_RANK_SEARCH = 2;  //项目快照
	public static final int PROJECT_DATA_SEARCH = 3;  //项目数据
	
	public static final int  SEARCH_TYPE2= 1;
	public static final int  SEARCH_TYPE5= 4;
	public static final int  SEARCH_TYPE6= 5;
	public static final int  SEARCH_TYPE7= 6;
	
	public static final int  SEARCH_TYPE11= 11;
	public static final int  SEARCH_TYPE12= 12;
	public static final int  SEARCH_TYPE13= 13;
	public static final int  SEARCH_TYPE14= 14;
	
	
	
	public static final String DATA_STATISTICS_TO = "datastatisticsto";
	public static final String DATA_STATISTICS_RESULT = "datastatisticsresult";
	
	public static final String DATA_STATISTICS_DETAIL_TO = "datastatisticsdetailto";
	public static final String DATA_STATISTICS_DETAIL_RESULT = "datastatisticsdetailresult";
	
	/**
	 * BTN1 to BTN4 pick a time span (all, year, month, week), and BTN5 to BTN8 pick a field (area,
	 * house type, total price, average price).
	 */
	public static final String SEARCH_BTN1 = "all";			//全部
	public static final String SEARCH_BTN2 = "year";		//本年
	public static final String SEARCH_BTN3 = "month";		//本月
	public static final String SEARCH_BTN4 = "week";		//本周
	
	public static final String SEARCH_BTN5 = "area";		//面积
	public static final String SEARCH_BTN6 = "houseType";	//户型
	public static final String SEARCH_BTN7 = "totalPrice";	//总价
	public static final String SEARCH_BTN8 = "avgPrice";	//均价
	
	
	
}
