package com.pelralia.peanutbaby.Util;

public class Constants {
    // 接口返回 result 字段表示成功的值，与 ConstData.RightResult 相同
    public static final String RESULT_SUCCESS = "ok";
}
