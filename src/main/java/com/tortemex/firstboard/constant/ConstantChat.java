/*
 * Holds the chat feature's constants: system-message type codes in two string forms, the
 * request-type key, action values for init and for network reconnect or disconnect, and the chat
 * server's address, port and client code string.
 */
package com.tortemex.firstboard.constant;

public class ConstantChat {
	//系统消息类型
	public static final String TYPE_OTHER = "0";  // 其他消息
	public static final String TYPE_APPOVER = "1";
	public static final String TYPE_APPRESULT = "1";
	
	public static final String TYPE2_OTHER = "XiTong";  // 其他消息
	public static final String TYPE2_APPOVER = "HuDong";
	public static final String TYPE2_APPRESULT = "TiXing";
	
	public static final String ACTION_CHAT_SERVICE_REQUEST_TYPE = "type";
	
	//发送聊天消息时用于消息区分
	public static final String ACTION_INIT_CHAT_SERVER = "init"; // 初始化
	
	//系统消息内容
	public static final String ACTION_SYSTEM_CHAT_RECONNECT = "reconnect"; // 网络重新连接
	public static final String ACTION_SYSTEM_CHAT_DISCONNCECT = "disconnect"; // 网络断开
	
	
	public static final String CHAT_SERVER_IP = "203.0.113.10";
	/**
	 * 5222 is the standard XMPP client port.
	 */
	public static final int CHAT_SERVER_PORT = 5222;
	public static final String CHAT_CODE = "android1.0.6";
}
