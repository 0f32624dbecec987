/*
 * Message keys for the report screens: one picture result key, plus request and result pairs for
 * opening reports and analysis reports, each in a network form and a DB form. REPORT_SAVE_PIC_TO
 * has no RESULT partner.
 */
package com.tortemex.firstboard.constant;

public class ConstantReport {
	
	public static final String GET_REPORTPIC_RESULT = "getreportepicresult";
	
	//开盘
	public static final String REPORT_OPEN_TO = "reportopento";
	public static final String REPORT_OPEN_RESULT = "reportopenresult";
	
	/**
	 * The DB pair uses keys separate from the network pair, so a receiver matching one pair never
	 * picks up the other pair's messages.
	 */
	public static final String REPORT_OPEN_DB_TO = "reportopendbto";
	public static final String REPORT_OPEN_DB_RESULT = "reportopendbresult";
	
	//分析
	public static final String REPORT_ANALYSIS_TO = "reportanalysisto";
	public static final String REPORT_ANALYSIS_RESULT = "reportanalysisresult";
	
	public static final String REPORT_ANALYSIS_DB_TO = "reportanalysisdbto";
	public static final String REPORT_ANALYSIS_DB_RESULT = "reportanalysisdbresult";
	
	public static final String REPORT_SAVE_PIC_TO = "reportsavepicto";
	
}
