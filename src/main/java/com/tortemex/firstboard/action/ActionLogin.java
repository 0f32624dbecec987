/*
 * Sends login, logout, registration, verification-code and activation requests to ServiceLogin.
 * Each method builds an explicit intent, sets an action string and string extras, and starts the
 * service through the stored Context. The order of setAction and putExtra calls does not matter,
 * because both only fill the intent before startService. Key spelling differs between methods,
 * phonenum versus phoneNum, and must match what the service reads for each action.
 */
package com.tortemex.firstboard.action;

import android.content.Context;
import android.content.Intent;

import com.tortemex.firstboard.intentservice.ServiceLogin;

public class ActionLogin {

    private Context c;

    public ActionLogin(Context c) {
        this.c = c;
    }

    public void login(String userName, String pwd) {
        Intent intent = new Intent(c, ServiceLogin.class);
        intent.setAction("sendlogin");
        intent.putExtra("username", userName);
        intent.putExtra("password", pwd);
        c.startService(intent);
    }

    public void logout(String identifier) {
        Intent intent = new Intent(c, ServiceLogin.class);
        intent.setAction("sendlogout");
        // The logout identifier is sent under the key username, the same key login uses for the
        // user name.
        intent.putExtra("username", identifier);
        c.startService(intent);
    }

    public void getVerifyCode(String phonenum) {
        Intent intent = new Intent(c, ServiceLogin.class);
        intent.putExtra("phonenum", phonenum);
        intent.setAction("getVcode");
        c.startService(intent);
    }

    public void sendRegDone(String phoneNum, String password, String code,
                            String nickName) {
        Intent intent = new Intent(c, ServiceLogin.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("code", code);
        intent.putExtra("password", password);
        intent.putExtra("nickname", nickName);
        // sendRegDone and sendVIPRegDone send the same four extras and differ only in the action,
        // sendRegDone versus sendvipRegDone.
        intent.setAction("sendRegDone");
        c.startService(intent);
    }

    /**
     * 注册vip账号并登陆
     */

    public void sendVIPRegDone(String phoneNum, String password,
                               String code, String nickName) {

        Intent intent = new Intent(c, ServiceLogin.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("code", code);
        intent.putExtra("password", password);
        intent.putExtra("nickname", nickName);
        intent.setAction("sendvipRegDone");
        c.startService(intent);
    }

    @Deprecated
    public void getVerifyCodeResetPass(String phonenum) {
        Intent intent = new Intent(c, ServiceLogin.class);
        intent.putExtra("phonenum", phonenum);
        intent.setAction("getVcode2");
        c.startService(intent);
    }

    @Deprecated
    public void sendResetPassDone(String code, String password,
                                  String newPass) {

        Intent intent = new Intent(c, ServiceLogin.class);
        intent.putExtra("code", code);
        intent.putExtra("password", password);
        intent.setAction("sendRegDone2");
        c.startService(intent);
    }

    /**
     * 设备激活
     *
     * @param code 验证码
     * @param phoneNum 电话号码
     */
    public void sendActivateCode(String code, String phoneNum) {

        Intent intent = new Intent(c, ServiceLogin.class);
        intent.putExtra("code", code);
        intent.putExtra("phoneNum", phoneNum);
        // Only code and phoneNum are sent, with no password or nickname, unlike the registration
        // actions.
        intent.setAction("activateCode");
        c.startService(intent);
    }
}
