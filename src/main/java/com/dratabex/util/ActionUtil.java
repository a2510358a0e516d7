/*
 * Holds string constants that label user actions, such as settle and prepay clicks, queries by
 * time or by space, real-time talk and card payment outcomes. There are no methods, so callers use
 * these strings directly.
 */
package com.dratabex.util;

public class ActionUtil {
    public static final String ChargeSettleClick                = "结算点击";
    public static final String ChargeAddClick                   = "预交点击";
    public static final String ChargeSelectByTime               = "时间段查询";
    public static final String ChargeSelectBySpaces             = "车位号查询";
    public static final String ChargeSettleSelectTimeClick      = "结算时间选择点击";
    public static final String RealtimeTalk                     = "实时对讲";
    /**
     * These two constants differ only in whether the upload failure after a successful card
     * payment is marked as fee evasion.
     */
    public static final String CPUPay                           = "刷卡成功但上传出问题(非逃费)";
    public static final String CPUPayEVATION                    = "刷卡成功但上传出问题(逃费)";
    public static final String CPUNumber                        = "刷卡卡号";

}
