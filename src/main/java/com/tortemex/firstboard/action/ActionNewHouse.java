package com.tortemex.firstboard.action;

import android.content.Context;
import android.content.Intent;

import com.tortemex.firstboard.intentservice.ServiceNewHouse;

public class ActionNewHouse {

	/**
	 * Each method starts ServiceNewHouse with one action. Key spellings vary between methods
	 * ("timeStamp" and "timestamp", "projectId" and "idProject"), so each must match what the
	 * service reads for that action.
	 */
	Context c;


	public ActionNewHouse(Context c) {
		this.c = c;
	}

	/**
	 * 根据区域获取对应的区域及下辖板块
	 * 
	 * @param zone
	 *            区域
	 */
	public void getDistrictListByZone(String zone) {

		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getdistrictlistbyzoneto");
		intent.putExtra("zone", zone);
		c.startService(intent);
	}

	/**
	 * 请求楼盘列表
	 * 
	 * @param price
	 *            价格区间
	 * @param zone
	 *            要查找区域 可以为"全部楼盘"
	 * @param childZone
	 *            要查找板块 可以为"全部"
	 * @param proName
	 *            楼盘名称模糊匹配
	 * @param timestamp
	 *            时间戳
	 */

	public void getNewHouseList(String price, String zone, String childZone,
			String proName, String pageType, String timestamp) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getnewhouselistto");
		// The price range travels under the key "type", not "price".
		intent.putExtra("type", price);
		intent.putExtra("zone", zone);
		intent.putExtra("childZone", childZone);
		intent.putExtra("proName", proName);
		// This method and getAroundProject use "timeStamp". getSamePriceProject, getSupplyInfoList
		// and getSupplyDetailList use lowercase "timestamp".
		intent.putExtra("timeStamp", timestamp);
		intent.putExtra("pageType", pageType);
		c.startService(intent);
	}

	/**
	 * 获取周边楼盘列表
	 * 
	 * @param projectId
	 *            楼盘id
	 * @param distance
	 *            查找范围
	 * @param pageType
	 *            页码
	 */
	public void getAroundProject(String projectId, String distance,
			String pageType, String timestamp) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getaroundprojectto");
		intent.putExtra("timeStamp", timestamp);
		intent.putExtra("pageType", pageType);
		intent.putExtra("projectId", projectId);
		intent.putExtra("distance", distance);
		c.startService(intent);
	}

	/**
	 * 获取同价位楼盘列表
	 * 
	 * @param projectId
	 *            楼盘id
	 * @param price
	 *            价格
	 * @param pageType
	 *            页码
	 */
	public void getSamePriceProject(String projectId, String price,
			String pageType, String timestamp, String zone) {

		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getsamepriceprojectto");
		intent.putExtra("projectId", projectId);
		// Here the price goes under "price", unlike getNewHouseList.
		intent.putExtra("price", price);
		intent.putExtra("timestamp", timestamp);
		intent.putExtra("pageType", pageType);
		intent.putExtra("zone", zone);
		c.startService(intent);
	}

	public void getStocksReportList(String projectId) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getstockreportto");
		intent.putExtra("projectId", projectId);
		c.startService(intent);
	}

	/**
	 * 获取供货计划一览列表
	 * 
	 * @param projectId
	 *            楼盘id
	 * @param pageType
	 *            页码
	 */

	public void getSupplyInfoList(String projectId, String pageType,
			String timestamp) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getsupplyinfoto");
		intent.putExtra("projectId", projectId);
		intent.putExtra("pageType", pageType);
		intent.putExtra("timestamp", timestamp);
		c.startService(intent);
	}

	/**
	 * 获取供货计划列表
	 * 
	 * @param idMsg
	 *            供货计划id
	 * @param pageType
	 *            页码
	 */

	public void getSupplyDetailList(String idMsg, String pageType,
			String timestamp) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getsupplydetailto");
		intent.putExtra("idMsg", idMsg);
		intent.putExtra("pageType", pageType);
		intent.putExtra("timestamp", timestamp);
		c.startService(intent);
	}

	/**
	 * 获取楼盘效果图等
	 * 
	 * @param projectId
	 *            楼盘id
	 * @param picType
	 *            图片类型
	 */

	public void getSceneryList(String projectId, String picType) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getsceneryto");
		intent.putExtra("projectId", projectId);
		intent.putExtra("picType", picType);
		c.startService(intent);
	}

	// 获取楼盘的销售套数以及面积	idProject	int	楼盘ID
	// type	 int	1、 按照月份获取 2、 按照最近一段时间获取
	// category	int	1、当前楼盘 2、当前楼盘所在区域 3、当前楼盘的板块
	public void getNewProjectSaleDatabyMonth(String idProject, int type,
			int category) {
		// Per the comment above, "type" is 1 by month or 2 by recent period, and "category" is 1,
		// 2 or 3.
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getprojectsaleto");
		intent.putExtra("idProject", idProject);
		intent.putExtra("type", type);
		intent.putExtra("category", category);
		c.startService(intent);
	}
	
	
	/**
	 * 获取楼盘位置
	 * @param project
	 */
	public void getNewHousePosition(String project){
		// This request has the same shape as getBasicInfo, a single "projectId" extra, under its
		// own action.
		Intent i = new Intent(c, ServiceNewHouse.class);
		i.setAction("getnewhoousepositionto");
		i.putExtra("projectId", project);
		c.startService(i);
	}

	// 获取楼盘备案情况
	// idProject int 楼盘ID
	public void getNewProjectSaveData(String idProject) {
		// The save and sale requests key the project as "idProject", the others as "projectId".
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getprojectsaveto");
		intent.putExtra("idProject", idProject);
		c.startService(intent);
	}

	// 按照月份获取楼盘备案情况
	// idProject int 楼盘ID
	// year int 年份 例如2014
	// month String 月份 例如2
	public void getNewProjectSaveDatabyMonth(String idProject, String year,
			String month) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getprojectsavebymonthto");
		intent.putExtra("idProject", idProject);
		// year and month go as Strings, for example "2014" and "2".
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		c.startService(intent);

	}

	// 按照日期获取楼盘销售情况
	// idProject 楼盘ID
	// days 日期
	// type int 1、 按照月份获取 2、 按照最近一段时间获取
	// category String 1、当前楼盘 2、当前楼盘所在区域 3、当前楼盘的板块
	public void getNewProjectSalesDatabyDate(String idProject, String days,
			int type, String category) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getprojectsalebydateto");
		intent.putExtra("idProject", idProject);
		// days is sent under the key "date". type is an int extra but category is a String,
		// whereas getNewProjectSaleDatabyMonth sends category as an int.
		intent.putExtra("date", days);
		intent.putExtra("type", type);
		intent.putExtra("category", category);
		c.startService(intent);

	}

	/**
	 * 获取土地信息
	 * 
	 * @param projectId
	 *            楼盘id
	 */
	public void getLandInfoList(String projectId) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getlandinfoto");
		intent.putExtra("projectId", projectId);
		c.startService(intent);
	}

	/**
	 * 获取项目详情，包括各个固定数据
	 * 
	 * @param projectId
	 *            楼盘id
	 */
	public void getBasicInfo(String projectId) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		intent.setAction("getbasicinfoto");
		intent.putExtra("projectId", projectId);
		c.startService(intent);
	}

	/**
	 * 收藏楼盘
	 * 
	 * @param projectId
	 *            楼盘id
	 */
	public void setFavoriteByID(String projectId) {
		Intent intent = new Intent(c, ServiceNewHouse.class);
		// Favoriting here goes through ServiceNewHouse, not ServiceFavorite.
		intent.setAction("setfavoritebyidto");
		intent.putExtra("projectId", projectId);
		c.startService(intent);
	}

}
