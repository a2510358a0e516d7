/*
 * Wraps the handset's HTTP calls to a parking back end. Each public request method joins the
 * server address, a fixed endpoint path and, in most cases, a token query string, then posts a
 * JSON envelope and hands back the reply body as text. getMap builds that envelope around the
 * caller's map, and getOkhttpResponse sends it synchronously with 10-second timeouts, so these
 * methods block the calling thread until the round trip ends. Failures come back as fixed strings
 * instead of exceptions. A few methods read the reply themselves (expiry check, arrears, invoice
 * flag, QR template), and two send asynchronously with a callback.
 */
package utiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.application.RFCAApplication;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.dratabex.util.PreferencesUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

public class OkHttpURLResponse {
    /**
     * Holds the most recent envelope built by getMap. It is replaced on every request and shared
     * by all callers, which is why getMap is synchronized.
     */
    public static Map<String, Object> mapRes;

    /**
     * Every endpoint path below is concatenated from this prefix once, at class initialisation, so
     * assigning BaseURLJD later does not change them; each is later appended to
     * getServerAddress().
     */
    public static String BaseURLJD = "/stp_handset_v1/";
    public static String Login = BaseURLJD + "account/login.do";
    public static String LoginOut = BaseURLJD + "operator/logout.do";
    public static String allPrivileged = BaseURLJD + "parkinglot/allPrivileged.do";
    public static String SwitchPark = BaseURLJD + "parkinglot/switch.do";
    public static String FindRelParkings = BaseURLJD + "parkinglot/findRelParkings.do";
    public static String CarIn = BaseURLJD + "car/enter.do";
    public static String CarOut = BaseURLJD + "car/exit.do";
    public static String IsParking = BaseURLJD + "car/isparking.do";
    public static String SavePhoto = BaseURLJD + "car/savePhoto.do";
    public static String SetOpMode = BaseURLJD + "parking/setOpMode.do";
    public static String FindByParingNo = BaseURLJD + "parkrec/byParkingno.do";
    public static String FindByPlateNo = BaseURLJD + "parkrec/byPlateno.do";
    public static String FindByTime = BaseURLJD + "parkrec/byTime.do";
    public static String Rectify = BaseURLJD + "parkrec/rectify.do";
    public static String DeleteRecord = BaseURLJD + "parkrec/delLongTime.do";
    public static String Arrears = BaseURLJD + "parkrec/findArrearsByPlateno.do";
    public static String FindDetials = BaseURLJD + "parkrec/findDetails.do";
    public static String FindListCurrent = BaseURLJD + "parkrec/listCurrent.do";
    public static String SamePark = BaseURLJD + "parkrec/regen2same.do";
    public static String DiffPark = BaseURLJD + "parkrec/regen2diff.do";
    public static String Billing = BaseURLJD + "billing.do";
    public static String Query = BaseURLJD + "order/query.do";
    public static String Precreate = BaseURLJD + "order/precreate.do";
    public static String Complete = BaseURLJD + "order/complete.do";
    public static String ThiredPay = BaseURLJD + "pay/thirdPay.do";
    public static String PayQB = BaseURLJD + "pay/walletPay.do";
    public static String LatestVersion = BaseURLJD + "oth/latestVersion.do";
    public static String CunSumeKey = BaseURLJD + "oth/cunsumeKey.do";
    public static String CashPay = BaseURLJD + "pay/cashPay.do";
    public static String ArrearsByPlatNo = BaseURLJD + "parkrec/countArrears.do";
    public static String BindCard = BaseURLJD + "operator/bindCard.do";
    public static String TieCardLogin = BaseURLJD + "account/fastLogin.do";
    public static String ChangePsw = BaseURLJD + "operator/modifyPassword.do";
    public static String QRCODE = BaseURLJD + "qrCode/apply.do";
    public static String QRCODEUSE = BaseURLJD + "qrCode/use.do";
    public static String SERVERTIME = BaseURLJD + "oth/getRegenTimeRange.do";
    public static String ALLARREARS = BaseURLJD + "parkrec/arrears.do";
    public static String QUERYCARDSTATE = BaseURLJD + "card/queryState.do";
    public static String UPLOADCARDRECORD = BaseURLJD + "card/uploadChargeRecords.do";
    public static String FINDCARDRECORD = BaseURLJD + "card/listChargeRecord.do";
    public static String GETPAYWAYS = BaseURLJD + "oth/getSupportedPaytype.do";

    /**
     * These paths are private, so they are reached only through the methods of this class that use
     * them.
     */
    private static String UPLOADZJNX = BaseURLJD + "pay/uploadRuralCreditPayRecord.do";
    private static String QueryByNum = BaseURLJD + "handset_h5/query.html";
    private static String QueryChargeCount = BaseURLJD + "handset_h5/statistics.html";
    private static String GetInvoiceQRCodeURL = BaseURLJD + "oth/getInvoiceQRCode.do";
    private static String GetInvoiceEnabledURL = BaseURLJD + "oth/getInvoiceEnabled.do";
    private static String GET_UPDATE_LOCATION_TIME = BaseURLJD + "operator/getTime.do";
    private static String GET_REMIND_PHOTO_TIME = BaseURLJD + "operator/remindPhoto.do";
    public static String GET_QRCODE_MODLE = BaseURLJD + "operator/getQRcode.do";


    /**
     * Returns true when the reply's errtext is "Unauthorized" or its errno is "401". Any parse
     * error, including the "error" text that getOkhttpResponse returns on failure, lands in the
     * catch and gives false. Both tests call equals on the value read, so a reply without errtext
     * throws inside the try and returns false before errno is looked at.
     */
    public static boolean IsExpire(String res) {
        boolean iExpire = false;
        try {
            if (!TextUtils.isEmpty(res)) {
                JSONObject object = JSON.parseObject(res);
                if (object.getString("errtext").equals("Unauthorized")||object.getString("errno").equals("401")) {
                    iExpire = true;
                }
            }
        } catch (Exception ex) {
            Log.e("jd", "EEEEE :" + ex);
        }

        return iExpire;
    }

    /**
     * Builds the request body: the caller's map goes under "data", next to the device ID, a fresh
     * request id, the command key (funkey), the id value (op) and the app version code. Static
     * mapRes is written here, so the method is synchronized to keep two threads from mixing their
     * envelopes.
     */
    static synchronized String getMap(Map<String, Object> map, String funkey, Context context, String op) {
        UUID uuid = UUID.randomUUID();
        // A random UUID has 36 characters including 4 dashes, so removing them leaves a
        // 32-character hex id that is new for every request.
        String uid = uuid.toString().replace("-", "");

        // Reading the device ID goes through the system telephony service, which on Android needs
        // the phone-state permission; if that call throws, the exception reaches the caller's
        // catch block.
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String szImei = TelephonyMgr.getDeviceId();

        mapRes = new HashMap<>();
        mapRes.put("data", map);
        mapRes.put("dev", szImei);
        mapRes.put("uuid", uid);
        mapRes.put("cmd", funkey);
        mapRes.put("id", op);
        mapRes.put("ver", HelperUtil.getVersionCode(context));

        String res = JSONObject.toJSONString(mapRes);
        return res;
    }

    /**
     * Sends the envelope as a synchronous POST with 10-second connect and read timeouts and
     * returns the body text. It returns "error" both for a non-2xx status and for any exception,
     * including failures while building the envelope. The request envelope is logged only after
     * execute returns.
     */
    static String getOkhttpResponse(String Url, Map<String, Object> map, String funkey, String op, String resName, Context context) {
        String response = "error";
        try {
            String res = getMap(map, funkey, context, op);
            okhttp3.Response res2 = OkHttpUtils.postString().url(Url).content(res)
                    .build()
                    .connTimeOut(10000)
                    .readTimeOut(10000)
                    .execute();
            Log.e("JD",resName + ":   " + res);
            if (res2.isSuccessful()) {
                // The body can be read only once, so the text is captured here and the raw
                // response object is not used again.
                response = res2.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("JD", resName + ":   " + e);
        }
        return response;
    }

    /**
     * Same request as the six-argument version, but a non-2xx status and an exception give two
     * different fixed texts, so the caller can tell them apart. Neither text is JSON, so a caller
     * that parses the result falls into its own catch block on failure. Only getInvoiceEnabled
     * calls this overload.
     */
    static String getOkhttpResponse(String Url, Map<String, Object> map, String funkey, String op, String resName, Context context, boolean Noprint) {
        String response = "error";
        try {
            String res = getMap(map, funkey, context, op);
            okhttp3.Response res2 = OkHttpUtils.postString().url(Url).content(res)
                    .build()
                    .connTimeOut(10000)
                    .readTimeOut(10000)
                    .execute();
            Log.e("JD",resName + ":   " + res);
            if (res2.isSuccessful()) {
                response = res2.body().string();
            } else {
                response = "请检查网络是否正常";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("JD", resName + ":   " + e);
            response = "网络异常";
        }
        return response;
    }

    /**
     * Returns the stored token already formatted as a query string, "?token=" plus the value, so
     * callers append it straight to the URL. When the preference is empty it returns null. The
     * token is read through the application context, while the parameter is used only for the
     * toast.
     */
    public static String getToken(Context context) {
        String token = null;
        try {
            if (!TextUtils.isEmpty(PreferencesUtils.getString(RFCAApplication.getContext(), "token"))) {
                token = "?token=" + PreferencesUtils.getString(RFCAApplication.getContext(), "token");
            } else {
                // shown on the main thread; the caller goes on without a token
                new Handler(Looper.getMainLooper()).post(() -> HelperUtil.TotastShow("登录过期,请重新登录.", context.getApplicationContext()));
            }
        } catch (Exception e) {
            Log.e("JD","getToken  :" + e);
        }
        return token;
    }

    public static String getServerAddress() {
        String servAddr;
        if (ConfigUtil.serverIP == null && !ConfigUtil.getServerConfig()) {
            servAddr = "http://203.0.113.10:9090";
        } else {
            servAddr = String.format("http://%s:%d", ConfigUtil.serverIP, ConfigUtil.serverPort);
        }
        return servAddr;
    }

    /**
     * Login is the one call here that adds no token to the URL.
     */
    public static String Login(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + Login, map, "", "1", "登陆", context);
        return params;
    }

    public static String Exit(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + LoginOut + getToken(context), map, "", "1", "退出登陆", context);
        return params;
    }

    /**
     * Returned for every failure and for zero arrears, so a result of "0" cannot tell "no debt"
     * apart from "lookup failed".
     */
    private static String GetArreasFailed = "0";

    /**
     * Returns the plate's total arrears formatted with two decimals, or "0". Plates that are null,
     * equal to the no-plate label, or shorter than 6 characters skip the request. Before the
     * request, the plate's flag in rfca_config is set to "false", and it becomes "true" only when
     * a positive amount is found. Callers can therefore read that flag afterwards, but only when a
     * context was passed.
     */
    public static String FindArrearsByPlateNo(final String plateno, final Context context) {

        String arrears = GetArreasFailed;

        if (plateno == null || plateno.equals("无车牌") || plateno.length() < 6) {
            return arrears;
        }
        final Map<String, Object> map = new HashMap<>();
        map.put("plateno", plateno);
        SharedPreferences sp = null;
        if (context != null)
        {
            sp = context.getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(plateno, "false");
            edit.commit();
        }

        // the request runs on its own thread, the caller waits for it to finish
        final List<String> resp = new ArrayList<>();
        // The worker thread adds exactly one entry unless something throws before add. The caller
        // then blocks in join, so this method is itself synchronous.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                resp.add(getOkhttpResponse(getServerAddress() + ArrearsByPlatNo + getToken(context), map, "", "1", "查询车牌所有欠费", context));
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (Exception ex) {
            ex.printStackTrace();
            return arrears;
        }
        // An empty list means the worker thread ended without a reply, so the lookup counts as
        // failed.
        if (resp.size() == 0) {
            return arrears;
        }

        String res = resp.get(0);
        // The six-argument getOkhttpResponse reports failure as "error". That text is not JSON, so
        // it reaches the parse below and returns "0" through the catch.
        if (res.equals("网络异常")) {
            return arrears;
        }


        if (!TextUtils.isEmpty(res)) {
            try {
                // A reply without a "data" object leaves jb null. The first use of jb then throws,
                // and the catch returns "0".
                JSONObject ob = JSON.parseObject(res);
                JSONObject jb = ob.getJSONObject("data");
                if (JSON.parseObject(res).getString("errno").equals("200")) {
                    int num = 0;
                    double darrearsfees = 0;
                    if (jb.containsKey("num")) {
                        num = Integer.valueOf(jb.getString("num"));
                    }
                    // The amount is read only when num is positive, so num 0 keeps darrearsfees at
                    // 0 and stores "0.00" under "<plate>arrears". Example: num "2" with
                    // totalArrearAmount "1250" gives 1250 / 100 = 12.5, which is returned and
                    // stored as "12.50".
                    if (num > 0 && jb.containsKey("totalArrearAmount")) {
                        darrearsfees = Double.valueOf(jb.getString("totalArrearAmount")) / 100;
                    }
                    if (darrearsfees <= 0) {
                        PreferencesUtils.putString(context, plateno + "arrears", "0.00");
                        return arrears;
                    }
                    // String.format uses the default locale for the decimal separator.
                    arrears = String.format("%.2f", darrearsfees);
                    PreferencesUtils.putString(context, plateno + "arrears", arrears);

                    if (context != null)
                    {
                        // sp was set earlier whenever context is non-null, so this check matches
                        // the one at the top.
                        SharedPreferences.Editor edit2 = sp.edit();
                        edit2.putString(plateno, "true");
                        edit2.commit();
                    }
                }
                else
                    return arrears;
            } catch (Exception ex) {
                ex.printStackTrace();
                return arrears;
            }
        }
        return arrears;
    }

    public static String allPrivileged(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + allPrivileged + getToken(context), map, "", "1", "查询有权限操作的所有车场信息", context);
        return params;
    }

    public static String switchPark(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + SwitchPark + getToken(context), map, "", "1", "切换关联停车场", context);
        return params;
    }

    public static String FindRelParkings(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + FindRelParkings + getToken(context), map, "", "1", "查询当前车场的全部车位信息", context);
        // The body is logged here a second time, after getOkhttpResponse has already logged the
        // request.
        Log.e("JD",": res  " + params);
        return params;
    }

    public static String CarIn(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + CarIn + getToken(context), map, "", "1", "进场", context);
        return params;
    }

    public static String callBackstageServer(Map<String, Object> map, Context context) {
        // The path comes from HttpURLUtil instead of this class, and the log label is empty.
        String params = getOkhttpResponse(getServerAddress() + HttpURLUtil.PushMessage + getToken(context), map, "", "1", "",context);
        return params;
    }

    public static String CarOut(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + CarOut + getToken(context), map, "", "1", "出/离场", context);
        return params;
    }

    public static String IsParking(Map<String, Object> map, Context context) {
        // This call sends "!" as the id value where most neighbours send "1".
        String params = getOkhttpResponse(getServerAddress() + IsParking + getToken(context), map, "", "!", "查询指定车辆是否正在停车", context);
        return params;
    }

    public static String SavePhoto(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + SavePhoto + getToken(context), map, "", "1", "保存图片地址", context);
        return params;
    }

    /**
     * SetOpMode and SetOpModeManual post to the same path and differ only in the command key,
     * "geo" here and "manual" in the next method.
     */
    public static String SetOpMode(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + SetOpMode + getToken(context), map, "geo", "1", "设置车位操作模式-地磁模式", context);
        return params;
    }

    public static String SetOpModeManual(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + SetOpMode + getToken(context), map, "manual", "1", "设置车位操作模式", context);
        return params;
    }

    public static String ByParkingno(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + FindByParingNo + getToken(context), map, "", "", "根据车位查询", context);
        return params;
    }

    public static String ByPlateNo(Map<String, Object> map, Context context) {
        // ByPlateNo and ByTime set the command keys "car" and "park"; ByParkingno leaves it empty.
        String params = getOkhttpResponse(getServerAddress() + FindByPlateNo + getToken(context), map, "car", "", "根据车牌号查询", context);
        return params;
    }

    public static String ByTime(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + FindByTime + getToken(context), map, "park", "", "根据时间查询", context);
        return params;
    }

    public static String RectifyCar(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + Rectify + getToken(context), map, "", "", "矫正停车记录", context);
        return params;
    }

    public static String DeleteRecord(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + DeleteRecord + getToken(context), map, "", "", "删除停车超过一周的停车记录", context);
        return params;
    }

    public static String Arrears(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + Arrears + getToken(context), map, "", "", "根据车牌号查询欠费记录", context);
        return params;
    }

    public static String FindDetials(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + FindDetials + getToken(context), map, "", "", "获取当前停车记录详情", context);
        return params;
    }

    public static String FindListCurrent(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + FindListCurrent + getToken(context), map, "", "", "获取当前车场有车车位的当前停车记录", context);
        return params;
    }

    public static String SamePark(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + SamePark + getToken(context), map, "", "", "同一辆车", context);
        return params;
    }

    public static String DiffPark(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + DiffPark + getToken(context), map, "", "", "不一辆车", context);
        return params;
    }

    public static String Billing(Map<String, Object> map, Context context) {
        // Billing and Billing2 hit the same billing path and differ only in the id value and the
        // log label.
        String params = getOkhttpResponse(getServerAddress() + Billing + getToken(context), map, "", "0x8881", "计费", context);
        return params;
    }

    public static String Billing2(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + Billing + getToken(context), map, "", "0x0011", "计费1", context);
        return params;
    }

    public static String Query(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + Query + getToken(context), map, "", "", "查询订单支付状态（微信/支付宝等）", context);
        return params;
    }

    public static String Precreate(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + Precreate + getToken(context), map, "", "", "预下单（微信/支付宝）", context);
        return params;
    }

    public static String PayComplete(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + Complete + getToken(context), map, "", "", "订单支付完成", context);
        return params;
    }

    public static String ThiredPay(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + ThiredPay + getToken(context), map, "", "", "第三方支付", context);
        return params;
    }

    public static String PayQB(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + PayQB + getToken(context), map, "", "", "钱包码付", context);
        return params;
    }

    public static String GetLatestVersion(Context context) {
        final Map<String, Object> map = new HashMap<>();
        // An empty map is sent, so the envelope's "data" is an empty JSON object.
        String params = getOkhttpResponse(getServerAddress() + LatestVersion + getToken(context), map, "", "", "获取APP最新版本", context);
        return params;
    }

    public static String GetCunSumeKey(Context context) {
        final Map<String, Object> map = new HashMap<>();
        String params = getOkhttpResponse(getServerAddress() + CunSumeKey + getToken(context), map, "", "", "获取消费卡秘钥", context);
        return params;
    }

    public static String CashPay(Map<String, Object> map, Context context) {
        // CashPay and BindCard share the id value "0777"; the card-login and password calls below
        // share "00011".
        String params = getOkhttpResponse(getServerAddress() + CashPay + getToken(context), map, "", "0777", "现金支付", context);
        return params;
    }

    public static String BindCard(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + BindCard + getToken(context), map, "", "0777", "绑卡", context);
        return params;
    }

    public static String TieCardLogin(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + TieCardLogin + getToken(context), map, "", "00011", "刷卡登录", context);
        return params;
    }

    public static String ChangePsw(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + ChangePsw + getToken(context), map, "", "00011", "修改密码", context);
        return params;
    }

    public static String QRCode(Map<String, Object> map, Context context) {
        // QRCode and QRCodeUse both send the command key "billing" to different paths.
        String params = getOkhttpResponse(getServerAddress() + QRCODE + getToken(context), map, "billing", "00011", "申请二维码", context);
        return params;
    }

    public static String QRCodeUse(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + QRCODEUSE + getToken(context), map, "billing", "00011", "调用二维码", context);
        return params;
    }

    public static String ALLARREARS(Map<String, Object> map, Context context) {
        // This method and the card, server-time and pay-type calls below all send the command key
        // "SERVERTIME" with id "00011".
        String params = getOkhttpResponse(getServerAddress() + ALLARREARS + getToken(context), map, "SERVERTIME", "00011", "查询指定车牌的所有欠费记录", context);
        return params;
    }

    public static String QUERYCARDSTATE(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + QUERYCARDSTATE + getToken(context), map, "SERVERTIME", "00011", " 查询Card消费卡状态", context);
        return params;
    }

    public static String UPLOADCARDRECORD(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + UPLOADCARDRECORD + getToken(context), map, "SERVERTIME", "00011", "上传Card消费记录", context);
        return params;
    }

    public static String FINDCARDRECORD(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + FINDCARDRECORD + getToken(context), map, "SERVERTIME", "00011", "查询Card消费记录", context);
        return params;
    }

    public static String getServerTime(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + SERVERTIME + getToken(context), map, "SERVERTIME", "00011", "服务器时间", context);
        return params;
    }

    public static String getPayways(Map<String, Object> map, Context context) {
        String params = getOkhttpResponse(getServerAddress() + GETPAYWAYS + getToken(context), map, "SERVERTIME", "00011", "获取支付方式", context);
        return params;
    }


    /**
     * Unlike the other request methods, this one posts the caller's map as the whole JSON body,
     * without the getMap envelope. It also sets no timeouts and returns at once, and the result or
     * error goes only to the given callback.
     */
    public static void querArrears(final Map<String, Object> map, Context context, StringCallback callback) {
        String res = JSONObject.toJSONString(map);
        OkHttpUtils.postString().url(getServerAddress() + Arrears + getToken(context))
                .content(res)
                .build()
                .execute(callback);
    }

    public static String uploadZJNX(Map<String, Object> map, Context context) {
        // Sends command key "UPLOAD" and id "00090" to the upload path.
        String params = getOkhttpResponse(getServerAddress() + UPLOADZJNX + getToken(context), map, "UPLOAD", "00090", "上传浙江农信支付", context);
        return params;
    }

    public static String getInvoiceQRCode(Map<String, Object> map, Context context) {
        // Returns the raw reply; the caller must parse the QR data itself.
        String params = getOkhttpResponse(getServerAddress() + GetInvoiceQRCodeURL + getToken(context), map, "GetInvoice", "00190", "查询电子发票开票二维码", context);
        return params;
    }

    /**
     * Returns true only when errno is "200" and data.enabled is exactly "1". Both failure texts
     * from the seven-argument overload are not JSON, so they throw in the parse and give false, as
     * does a reply without "data". Example: {"errno":"200","data":{"enabled":"0"}} returns false.
     */
    public static boolean getInvoiceEnabled(Map<String, Object> map, Context context) {
        boolean invoice = false;
        String params = getOkhttpResponse(getServerAddress() + GetInvoiceEnabledURL + getToken(context), map, "GetInvoiceEnabled", "00191", "查询是否允许开电子发票", context, true);
        try {
            JSONObject ob = JSON.parseObject(params);
            if (ob.getString("errno").equals("200")) {
                JSONObject jb = ob.getJSONObject("data");
                if (jb.containsKey("enabled")) {
                    String status = jb.getString("enabled");
                    if (status.equals("1")) {
                        invoice = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return invoice;
    }

    /**
     * Builds a page URL without sending a request. This one carries no token, while
     * getQueryChargeCount appends it.
     */
    public static String getQueryByNum() {
        return getServerAddress() + QueryByNum;
    }

    public static String getQueryChargeCount(Context context) {
        return getServerAddress() + QueryChargeCount + getToken(context);
    }

    public static String getLocationTime(Context context) {
        final Map<String, Object> map = new HashMap<>();
        // getLocationTime and getRemindPhotoTime each send an empty data map with an empty log
        // label and return the raw reply.
        String params = getOkhttpResponse(getServerAddress() + GET_UPDATE_LOCATION_TIME + getToken(context), map, "", "", "", context);
        return params;
    }

    public static String getRemindPhotoTime(Context context) {
        final Map<String, Object> map = new HashMap<>();
        String params = getOkhttpResponse(getServerAddress() + GET_REMIND_PHOTO_TIME + getToken(context), map, "", "", "", context);
        return params;
    }

    /**
     * Sends an asynchronous GET with no envelope and returns before any reply arrives. Errors are
     * dropped without a trace. A reply is logged and written through HelperUtil.writeLog, and
     * data.address is stored under "QRCodeModle" only when errno is "200" and the address is not
     * empty. In every other case the previously stored template address stays in place.
     */
    public static void getQRCodeModle(final Context context) {
        try {
            OkHttpUtils.get().url(getServerAddress() + GET_QRCODE_MODLE + getToken(context)).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        System.out.println("获取打印二维码模板--> " + response);
                        HelperUtil.writeLog(response,"获取打印二维码模板","printer");
                        org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                        // optString defaults to "0" when errno is absent, so a reply without errno
                        // is treated like a non-200 reply instead of throwing.
                        if (jsonObject.optString("errno","0").equals("200")){
                            org.json.JSONObject dataObj=jsonObject.optJSONObject("data");
                            if (dataObj!=null) {
                                String address = dataObj.optString("address", "");
                                if(!TextUtils.isEmpty(address)){
                                    PreferencesUtils.putString(context, "QRCodeModle", address);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
