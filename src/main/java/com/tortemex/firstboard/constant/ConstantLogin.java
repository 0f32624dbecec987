/*
 * Defines string action keys for the login flow: login, logout, registration, verification code,
 * and VIP opening and activation.
 */
package com.tortemex.firstboard.constant;

/**
 *登录业务常量类
 */
public class ConstantLogin {
	
	//登录
	public static final String SEND_LOGIN = "sendlogin";
	
	//登出
	public static final String SEND_LOGOUT = "sendlogout";
	
	//注册
	public static final String SEND_REGISTERDONE = "sendRegDone";
	/**
	 * The forgot-password variants reuse the registration and code keys with a trailing "2".
	 */
	public static final String SEND_REGISTERDONE_FORGETPASS = "sendRegDone2";
	
	//获取验证码
	public static final String GET_VERIFYCODE = "getVcode";
	public static final String GET_VERIFYCODE_FORGETPASS = "getVcode2";
	
	//开通vip
	public static final String SEND_VIPREGISTERDONE = "sendvipRegDone";
	
	//激活vip
		public static final String SEND_VIPCODE = "activateCode";
	
}
