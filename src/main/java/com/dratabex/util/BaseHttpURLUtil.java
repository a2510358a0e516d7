/*
 * Keeps base path segments for HTTP endpoints in public static fields shared across the process,
 * so any caller can read or overwrite them. LoginBaseURL starts empty until setLoginBaseURL
 * supplies it. BaseURL and BaseURL4 have no accessors, so they are read through the fields
 * themselves.
 */
package com.dratabex.util;

public class BaseHttpURLUtil {
    /**
     * Empty until setLoginBaseURL is called.
     */
    public static String LoginBaseURL     = "";

    public static String BaseURL       = "/stp/rfcaphone/";
    public static String BaseURL2      = "/BillingService/";
    public static String BaseURL3      = "/stpweb/download/xml/";
    public static String BaseURL4      = "/RFCAFileServer/";



    public static String getLoginBaseURL(){
        return LoginBaseURL;
    }
    public static void setLoginBaseURL(String url){
        LoginBaseURL=url;
    }


    public static String getBaseURL2() {
        return BaseURL2;
    }

    public static void setBaseURL2(String baseURL2) {
        BaseURL2 = baseURL2;
    }

    public static String getBaseURL3() {
        return BaseURL3;
    }

    public static void setBaseURL3(String baseURL3) {
        BaseURL3 = baseURL3;
    }
}
