/*
 * Reads and writes the signed-in user's basic fields in shared preferences through
 * APP_Sharedpreference, always with the MyApplication instance as context. Each field has a fixed
 * key. Getters fall back to an empty string, to a string resource for the nickname and due date,
 * or to 0 for the registration type. Values are stored as strings, so the registration type is
 * converted in both directions.
 */
package com.pelralia.peanutbaby.Util;

import com.pelralia.peanutbaby.R;

public class UserBasicInfo {

    public static String getUserId(){
        // Uses the same "userid" and "token" keys that GetCommonUrlParam appends to web view URLs
        // for a logged-in user.
        return APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"userid","");
    }

    public static  String getAccessToken(){
        return APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"token","");
    }

    public static void saveUserId(String userId){
        APP_Sharedpreference.saveSharedpreferences(MyApplication.getInstance(),"userid",userId);
    }

    /*******
     * 获取、保存用户昵称
     */
    public static String getUserNickname(){
        return APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"userInfo_NickName", MyApplication.getInstance().getString(R.string.default_nickname));
    }

    public static void saveUserNickname(String userNickname){
        APP_Sharedpreference.saveSharedpreferences(MyApplication.getInstance(),"userInfo_NickName", userNickname);
    }

    /**
     * 获取、保存头像地址
     */
    public static String getHeadUrl(){
        return APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"userInfo_HeadUrl","");
    }

    public static void saveHeadUrl(String headUrl){
        APP_Sharedpreference.saveSharedpreferences(MyApplication.getInstance(),"userInfo_HeadUrl", headUrl);
    }

    public static String getMobileNum(){
        return APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"userInfo_Mobile","");
    }

    public static void saveMobileNum(String mobileNum){
        APP_Sharedpreference.saveSharedpreferences(MyApplication.getInstance(),"userInfo_Mobile", mobileNum);
    }

    /**
     * 获取、保存预产期
     */
    public static String getDueDate(){
        return APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"myDueDate", MyApplication.getInstance().getString(R.string.default_due_date));
    }

    public static void saveDueDate(String dueDate){
        APP_Sharedpreference.saveSharedpreferences(MyApplication.getInstance(), "myDueDate", dueDate);
    }

    /**
     * 获取、保存用户注册方式
     */
    public static int getRegisterType(){
        // Parses the stored decimal string; a stored value that is not a number makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(APP_Sharedpreference.getSharedpreferences(MyApplication.getInstance(),"userInfo_regtype","0"));
    }

    public static void saveRegisterType(int registerType){
        // Stores the number as its decimal text, so 2 becomes "2", which getRegisterType parses
        // back to 2.
        APP_Sharedpreference.saveSharedpreferences(MyApplication.getInstance(),"userInfo_regtype", ""+registerType);
    }

}
