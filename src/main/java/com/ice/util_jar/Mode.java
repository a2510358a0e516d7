/*
 * Reads a text asset, applies a per-character shift to it, parses the result as JSON and maps its
 * "mode" string to an int code. The result is -1 whenever the asset, the JSON or the key is
 * missing.
 */
package com.ice.util_jar;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * {"mode","启动模式"}
 */
public class Mode {


    /**
     * Shifts even-index characters down by two and odd-index ones up by two, so "ab" becomes "_d";
     * an empty string comes back empty.
     */
    private static String ecodeString(String src){
        char[] character = src.toCharArray();
        for (int i = 0; i < character.length; i++){
            if (i % 2 == 0){
                character[i] = (char) (character[i] - 2);
            }else {
                character[i] = (char) (character[i] + 2);
            }
        }
        String result = String.valueOf(character);
        return result;
    }

    /**
     *
     * @param path
     * @param context
     * @return  1，真实模块      0，测试模块      -1，无效模式
     */
    public static int getMode(String path , Context context){
        int mode = -1;
        String strSrc = OperateFile.readFileFormAssets("", context);
        if (strSrc != null){
            String strJson = ecodeString(strSrc);
            String real = null;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strJson);
                // getString throws JSONException for a missing key, which leaves real null and the
                // result at -1.
                real = jsonObject.getString("mode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (real != null && real.equals("")){
                mode = 1;
            }else if (real != null && real.equals("")){
                    mode = 0;
                }
            }
        return mode;
    }
}
