/*
 * Builds the web-service addresses the app calls. Each service prefix joins one fixed host and
 * base path with a service file name, and each endpoint path is appended to its prefix. Endpoint
 * paths end in "?", so a full address is prefix plus path plus query string, with no further
 * separator. Prefixes are computed once, at class initialisation, from the URL_ fields declared
 * above them. None of these fields is final, so reassigning a URL_ field later does not change a
 * prefix already built from it.
 */
package com.tortemex.firstboard.constant;

public class ConstantUrl {
	
	public static String URL_NEWSSERVICE = "/NewsService.asmx";//咨询
	public static String URL_NEWSPROJECT = "/NewProject.asmx";//新盘
	public static String URL_DATASTATIC = "/datastatic.asmx";//数据
	public static String URL_REPORTSERVICE = "/ReportService.asmx";//研报
	public static String URL_ITEMSERVICE = "/ItemService.asmx";//事务
	public static String URL_NEWVERSIONSERVICE = "/NewVersionService.asmx";//版本更新
	public static String URL_REGISTERSERVICE = "/registerService.asmx";//登陆
	public static String URL_FAVORITESERVICE = "/favoriteService.asmx";//收藏
	
	//版本
	public static String VERSION_ServerPrefix = "http://api.host.example:8084/AppService" + URL_NEWVERSIONSERVICE;
	public static String CONNECT_VERSION_URL = "/getNewVersion?";
	
	//新闻
	public static String NEWS_ServerPrefix = "http://api.host.example:8084/AppService" + URL_NEWSSERVICE;
	public static String NEWS_LIST_URL = "/getNewsList?";//根据type 取出list
	public static String NEWS_POLICY_LIST_URL = "/getPolicyList?";//政策法规
	public static String NEWS_RANKWEEK_URL = "/getRankingWeek?";//本周新闻排名
	
	//新房
	public static String NEWHOUSE_ServerPrefix = "http://api.host.example:8084/AppService" + URL_NEWSPROJECT;
	public static String NEWHOUSE_DISTRICTLIST_URL = "/getDistrictListByZone?";//区域
	public static String NEWHOUSE_LIST_URL = "/getNewProjectList?";//新房列表
	public static String NEWHOUSE_BASICINFO_URL = "/getNewProjectBasicInfo?";//新房基本信息
	public static String NEWHOUSE_LANDINFO_URL = "/getNewProjectLandInfo?";//新房土地信息
	public static String NEWHOUSE_PIC_URL ="/getNewProjectPicByType?";//新房情况类图片
	public static String NEWHOUSE_LATLON_URL ="/getNewProjectLatLon?";//批量查询项目经纬度
	public static String NEWHOUSE_AROUNDLIST_URL = "/getAroundProjectsList?";//周边新房
	public static String NEWHOUSE_SUPPLYHISTORYLIST_URL = "/getSupplyHistoryList?";//供应历史
	public static String NEWHOUSE_SUPPLYDETAIL_URL = "/getSupplyDetailList?";//供应明细
	public static String NEWHOUSE_SALEDATABYMONTH_URL = "/getNewProjectSaleDatabyMonth?";//销售数据明细(月)
	public static String NEWHOUSE_SALEDATABYDATE_URL = "/getNewProjectSaleDatabyDate?";//销售数据明细(日期)
	public static String NEWHOUSE_SAMEPRICELIST_URL = "/getSimilarPriceProjectsList?";//相似地段相似价格
	public static String NEWHOUSE_SAVEDATA_URL = "/getNewProjectSaveData?";//消化查询
	public static String NEWHOUSE_SAVEDATABYMONTH_URL = "/getNewProjectSaveDatabyMonth?";//月消化
	public static String NEWHOUSE_OPENREPORT_URL = "/getNewProjectOpenReport?";//开盘报告
	/**
	 * Despite the GET in its name, this path is setFavoriteByID. It and the cancel path below
	 * resolve against the new-project service, not the favorites service.
	 */
	public static String NEWHOUSE_GETFAVORITEBYID_URL = "/setFavoriteByID?";//收藏新房
	public static String NEWHOUSE_CANCELFAVORITEBYID_URL = "/cancelFavoriteByID?";//取消收藏新房
	
	//收藏
	public static String FAVORITE_ServerPrefix = "http://api.host.example:8084/AppService" + URL_FAVORITESERVICE;
	public static String FAVORITE_SALESRECORDLIST_URL = "/getMyFavoriteItems?";//销售的收藏
	public static String FAVORITE_AFFAIRLIST_URL = "/getMyFavoriteItemsList?";//事务的收藏
	public static String FAVORITE_PROJECTLIST_URL = "/getFavoriteDataListByUser?";//项目的收藏
	/**
	 * Same path as NEWHOUSE_CANCELFAVORITEBYID_URL, but it resolves against the favorites prefix,
	 * so the two constants reach different endpoints.
	 */
	public static String FAVORITE_CANCELFAVORITEBYID_URL = "/cancelFavoriteByID?";//取消收藏新房
	public static String FAVORITE_CANCELFAVORITELIST_URL = "/cancelFavoriteList?";//批量取消收藏
	public static String FAVORITE_ISFAVORITE_URL = "/isFavoriteDataByID?";//判断收藏新房
	public static String FAVORITE_GETSUMMARY_URL = "/getDataSummaryAddress?";//收藏数据摘要地址
	
	//研报
	public static String REPORT_ServerPrefix = "http://api.host.example:8084/AppService" + URL_REPORTSERVICE;
	public static String REPORT_OPEN_URL = "/getOpenReportList?";//开盘研报
	public static String REPORT_ANALYSIS_URL = "/getMarketAnalysisReportList?";//研报分析
	
	//数据
	public static String DATA_ServerPrefix = "http://api.host.example:8084/AppService" + URL_DATASTATIC;
	public static String DATA_RESIDENTIAL_URL = "/getResidentialUsageList?";//居住用房数据
	public static String DATA_NOT_RESIDENTIAL_URL = "/getNonResidentialUsageList?";//非居住用房数据
	public static String DATA_DISTRICTLIST_URL = "/getDistrictList?";//区域
	public static String DATA_SEARCH_MARKET_BY_AREA_URL = "/searchMarketDataByArea?";//市场统计数据 按区域
	public static String DATA_SEARCH_MARKET_BY_PROJECT_URL = "/searchMarketDataByProject?";//市场统计数据 按项目
	public static String DATA_SEARCH_RANKING_URL = "/searchProjectRankingList?";//项目表现排名
	public static String DATA_SEARCH_RANKING_BY_TYPE_URL = "/searchProjectRankingListByType?";//item表现排名
	
	//登录
	public static String LOGIN_ServerPrefix = "http://api.host.example:8084/AppService/RegisterService.asmx";
	public static String LOGIN = "/login?";
	public static String LOGOUT = "/logout?";
	public static String REGISTER_GETVCODE = "/getVerifyCode?";
	public static String REGISTER_DONE = "/registerMobile?";
	public static String REGISTER_VIPDONE = "/advancedRegisterMobile?";
	public static String REGISTER_CHECK_VIPCODE = "/checkInvitationCode?";
	/**
	 * This path has two segments, so the request goes under resetPwd rather than straight under
	 * the service file.
	 */
	public static String REGISTER_RESETPASS = "/resetPwd/getVerifyCode?";
	
	public static String AFFAIR_ServerPrefix = "http://api.host.example:8084/AppService" + URL_ITEMSERVICE;
	/**
	 * Same path as NEWHOUSE_SAMEPRICELIST_URL, but it resolves against the item service prefix, so
	 * it reaches a different endpoint.
	 */
	public static String AFFAIR_GET_LIST = "/getSimilarPriceProjectsList?";
	public static String AFFAIR_GET_DETAIL = "/getItemHandleProcess?";
	public static String AFFAIR_SET_FAV = "/setFavoriteByIDItem?";
	public static String AFFAIR_SET_UNFAV = "/cancelFavoriteByIDItem?";
	public static String AFFAIR_GET_ADD = "/getItemQueryAddress?";
}
