/*
 * Action strings for local broadcasts. AssistantApplication sends STOP_ASSI_SERVICE on
 * termination.
 */
package com.talteto.answeringassistant.Constant;

/**
 * 广播相关的一些常量
 */

public class BroadConstant {
    public static String STOP_ASSI_FLOAT_SERVICE = "STOP_ASSI_FLOAT_SERVICE";  //用于关闭悬浮窗口
    public static String STOP_ASSI_SERVICE = "STOP_ASSI_SERVICE";
}
