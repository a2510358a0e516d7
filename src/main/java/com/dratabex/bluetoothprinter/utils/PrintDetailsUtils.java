/*
 * String constants for printing a parking charge slip: the keys for each slip field (car number,
 * times, prices, pay way, QR code, phone, statement) and the layout values for size, boldness,
 * dotted rules and line breaks.
 */
package com.dratabex.bluetoothprinter.utils;

public class PrintDetailsUtils {
    public static final String ARREARS = "arrears";

    public static final String OPERATOR = "operator";

    public static final String STARTTIME = "starttime";

    public static final String AFTERPAYPARK = "afterpaypark";

    public static final String EVASIONPARK = "evasionpark";

    public static final String PARKID = "parkid";

    /**
     * The key text is "carno", which differs from the constant's name, so look values up through
     * the constant rather than by retyping the name.
     */
    public static final String CARNUMBER = "carno";

    public static final String TOTALPRICE = "totalprice";

    public static final String PARKNAME = "parkname";

    public static final String PRINTID = "printid";

    public static final String PAYWAY = "payway";

    public static final String ENDTIME = "endtime";

    public static final String PRINTTIME = "printtime";

    public static final String CHARGERULE = "chargerule";

    public static final String PARKINGPRICE = "parkingprice";

    public static final String QRCODE = "qrcode";
    /**
     * 标题
     */
    public static final String TITLE = "title";

    /**
     * NORMAL is the plain size beside DOUBLE, and BOLD and BOLDFALSE hold the text "true" and
     * "false", so all of these are matched as strings, not as booleans.
     */
    public static final String NORMAL = "normal";
    /**
     * 双倍高度字体
     */
    public static final String DOUBLE = "double";
    /**
     * true 是否加粗
     */
    public static final String BOLD = "true";
    /**
     * false 是否加粗
     */
    public static final String BOLDFALSE = "false";

    public static final String STATEMENT = "statement";

    public static final String TEL = "tel";

    public static final String DOTTED = "dotted";

    public static final String NEXTLINE = "nextline";

}
