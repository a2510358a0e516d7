/*
 * Looks up parking charge records in a WebView, either by plate number ("car" mode) or by
 * parking-space number ("park" mode), choosing the mode from the "cmd" intent extra. Init must run
 * before any query: it fetches the base query URL and the views, sets up the search field for the
 * chosen mode, and registers the JavaScript bridge. A query appends the saved token and the search
 * text to that URL, and a progress dialog covers each page load. The loaded page sends JSON
 * records back through the bridge, which opens a charge-details, pre-payment or Bluetooth-printer
 * screen with the record's fields as intent extras.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvedex.gd.R;
import com.dratabex.application.RFCAApplication;
import com.dratabex.bluetoothprinter.BluetoothPrinterDialog;
import com.dratabex.charge.model.Charge;
import com.dratabex.db.RFCADao;
import com.dratabex.fragment.MainFragment;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import utiles.OkHttpURLResponse;

public class NumberSerchDialogNew extends Activity implements OnClickListener {

  /**
   * Request code used for the plate-entry screen; onActivityResult reacts only to this code.
   */
  public static final int ENTERING_PLATE_NUMBER = 0x171;
  /**
   * Progress dialog created in Init, shown by onPageStarted and dismissed by onPageFinished.
   */
  private Dialog dialog;
  private WebView webView;
  private EditText et_words_search;
  private Button number_search_btnOK;
  private SharedPreferences sharedPreferences;
  private RFCADao dao;
  /**
   * Base query URL; it is the prefix of every query and the reference for isQueryServiceUrl.
   */
  private String url;

  /**
   * Rebuilt as a new one-element list each time a pre-payment record arrives.
   */
  private ArrayList<Charge> evationList;
  private RelativeLayout back_layout;

  /**
   * Either "car" or "park"; it is compared with equals without a null check, so the launching
   * intent must supply it.
   */
  private String cmd;

  /**
   * Optional prefill value; when it is present and non-empty, Init puts it in the search field and
   * queries at once.
   */
  private String plate_number;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_number_serch_dialog_new);
    Init();
  }

  /**
   * The views are looked up before the mode branches because both branches use the search field
   * and may start a query.
   */
  private void Init() {

    dialog = new Dialog(this, R.style.theme_dialog_alert);

    dao = RFCAApplication.instance.getRfcaDao();
    sharedPreferences =
        getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
    url = OkHttpURLResponse.getQueryByNum();
    webView = (WebView) findViewById(R.id.WEB);
    et_words_search = (EditText) findViewById(R.id.et_searchtext_search);
    number_search_btnOK = (Button) findViewById(R.id.number_search_btnOK);
    back_layout = (RelativeLayout) findViewById(R.id.charge_words_back);

    number_search_btnOK.setOnClickListener(this);
    cmd = getIntent().getStringExtra("cmd");
    plate_number = getIntent().getStringExtra("plate_number");

    // Car mode makes the field non-focusable so the keyboard never opens; a tap reaches onClick,
    // which opens the plate-entry screen instead.
    if (cmd.equals("car")) {
      et_words_search.setFocusable(false);
      et_words_search.setOnClickListener(this);
      if (plate_number != null && !plate_number.isEmpty()) {
        et_words_search.setText(plate_number);
        queryByPlateNumber();
      } else
        et_words_search.setHint("请输入车牌号");
      queryByPlateNumber();
    } else if (cmd.equals("park")) {
      // 0x00000002 is InputType.TYPE_CLASS_NUMBER, which gives a numeric keyboard for space
      // numbers.
      et_words_search.setInputType(0x00000002);
      et_words_search.requestFocus();
      et_words_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
      if (plate_number != null && !plate_number.isEmpty()) {
        et_words_search.setText(plate_number);
        queryByPlateNumber();
      } else
        et_words_search.setHint("请输入车位号");
      et_words_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          boolean handled = false;
          // IME actions can arrive with a null event, so the null check comes before reading the
          // key code; a hardware Enter is treated like Done.
          if (actionId == EditorInfo.IME_ACTION_DONE
              || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager imm =
                (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before querying so it does not cover the results; returning
            // true consumes the action.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            queryByPlateNumber();
            handled = true;
          }
          return handled;
        }
      });
    }

    webView.setVerticalScrollbarOverlay(true);// 设置重叠滚动条
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.getSettings().setJavaScriptEnabled(true);// 支持javascript
    webView.setWebViewClient(new WebViewClient() {

      // 重写该方法，使查询服务的连接都从WebView上打开，其他连接交给系统处理
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links whose scheme, host and port match the query URL stay in the WebView; any other
        // link goes to the system through ACTION_VIEW. Returning true keeps the WebView from
        // loading it. If no app can handle it, the exception is logged and the link is dropped.
        if (!isQueryServiceUrl(url)) {
          try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          } catch (ActivityNotFoundException e) {
            Log.e("HANDjs", e.toString() + "------");
          }
          return true;
        }
        webView.loadUrl(url);
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each page start, including redirects and in-page navigation, shows the same dialog
        // instance again.
        HelperUtil.customDialogShow(dialog, NumberSerchDialogNew.this, "查找数据中...");
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // The dismiss is skipped while the activity is finishing, because the dialog's window may
        // already be going away.
        if (dialog != null && !isFinishing()) {
          dialog.dismiss();
        }
      }

    });
    // Page scripts reach the bridge methods as AndroidWebView.showInfoFromJs, printInvoiceFromJs
    // and printFromJs.
    webView.addJavascriptInterface(new JsInterface(this), "AndroidWebView");

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Only car mode registers this listener on the field. The current text is passed as "plates"
      // so the entry screen can start from it.
      case R.id.et_searchtext_search: {
        if (cmd.equals("car")) {
          Intent intent = new Intent(NumberSerchDialogNew.this, MainFragment.class);

          intent.putExtra("plates", et_words_search.getText().toString());

          startActivityForResult(intent, ENTERING_PLATE_NUMBER);
        }
        break;
      }
      case R.id.number_search_btnOK: {
        queryByPlateNumber();
        break;
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case ENTERING_PLATE_NUMBER: {

        // Only result code 274 updates the field; any other result leaves the text unchanged. The
        // code expects data to carry a "plates" extra.
        if (resultCode == 274) {
          String plate_number = data.getExtras().getString("plates");
          et_words_search.setText(plate_number);

          Log.e("车牌号:", plate_number);
          try {
            Thread.sleep(50);
          } catch (Exception e) {
          }
          queryByPlateNumber();
        }
        break;
      }
      default:
        break;
    }
  }


  /**
   * An empty field hides the WebView and clears the background. A non-empty field makes the
   * WebView visible with a white background before checking the length, so car mode still shows
   * the WebView when it rejects a short plate. Example: token "t1" and plate "AB123" load
   * url?token=t1&state=car&plateno=AB123.
   */
  private void queryByPlateNumber() {
    String s = et_words_search.getText().toString();

    if (s.length() > 0) {
      webView.setVisibility(View.VISIBLE);
      webView.setBackgroundColor(getResources().getColor(R.color.white));
      back_layout.setBackgroundColor(getResources().getColor(android.R.color.white));
      if (cmd.equals("car")) {
        if (s.length() < 3) {
          HelperUtil.TotastShow("车牌号不能小于3位,请重新输入", getApplicationContext());
        } else {
          loadWebView(url + "?token="
              + PreferencesUtils.getString(RFCAApplication.getContext(), "token") + "&state=car"
              + "&plateno=" + s);
        }

      } else if (cmd.equals("park")) {
        loadWebView(url + "?token="
            + PreferencesUtils.getString(RFCAApplication.getContext(), "token") + "&state=park"
            + "&parkingno=" + s);
      }

    } else {
      back_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      webView.setVisibility(View.INVISIBLE);
    }

  }


  /**
   * A null base or target counts as not matching, so such links leave the app. Scheme and host are
   * compared case-insensitively, but port compares Uri.getPort values exactly, where -1 means no
   * port was written. An explicit default port therefore does not match an omitted one.
   */
  private boolean isQueryServiceUrl(String target) {
    if (url == null || target == null) {
      return false;
    }
    Uri base = Uri.parse(url);
    Uri uri = Uri.parse(target);
    return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
        && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
        && base.getPort() == uri.getPort();
  }

  /**
   * The progress indicator normally comes from onPageStarted; the dialog branch here only runs if
   * dialog is null.
   */
  private void loadWebView(String url) {

    webView.loadUrl(url);

    if (dialog == null) {
      dialog = new Dialog(this, R.style.theme_dialog_alert);
      HelperUtil.customDialogShow(dialog, this, "查找数据中...");
    }
  }



  /**
   * Bridge handed to the WebView in Init. Each method takes a JSON string from the page and
   * catches and logs every exception, so bad input never reaches the page as an error.
   */
  private class JsInterface {
    private Context mContext;

    public JsInterface(Context context) {
      mContext = context;
    }

    /**
     * 收费信息查询
     * 
     * @param name 查询结果 JSON
     */
    @JavascriptInterface
    public void showInfoFromJs(String name) {
      try {
        // Dispatches on "chargestate": "3" or "4" opens charge details, "5" opens pre-payment, and
        // "2" or "-1" opens the printer. Any other state does nothing. A missing chargestate
        // throws NullPointerException, which the outer catch logs.
        JSONObject js = JSON.parseObject(name);
        Log.i("HANDjs", js.toString() + "------");
        String chargestate = js.getString("chargestate");// 收费状态
        String id = js.getString("id");// 订单ID
        String photourl = js.getString("photourl");// 车辆照片url
        String parkingno = js.getString("spaces");// 车位号
        String parkname = js.getString("parkname");// 停车场名称
        String starttime = js.getString("starttime");// 开始时间
        String parkinglotno = js.getString("parkinglotno");
        String endtime = js.getString("endtime");// 结束时间
        // Converts 14-digit compact timestamps to "yyyy-MM-dd HH:mm:ss". Both values are parsed
        // inside one try block. If starttime fails, both stay raw; if only endtime fails,
        // starttime is already converted and endtime stays raw.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
          Date dt = df.parse(starttime);
          SimpleDateFormat dfn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          starttime = dfn.format(dt);
          dt = df.parse(endtime);
          endtime = dfn.format(dt);
        } catch (Exception e) {
        }

        String totalfees = js.getString("totalfees");// 金额
        String plateno = js.getString("plates");// 车牌号
        if (chargestate.equals("3") || chargestate.equals("4")) {
          // 收费界面
          Intent intent = new Intent(NumberSerchDialogNew.this, ChargeDetailsActivity.class);
          intent.putExtra("id", id);
          intent.putExtra("ifQury", false);
          // Money fields arrive in hundredths and are divided by 100, then turned into a string
          // through Double, so "1250" becomes "12.5". A missing or non-numeric field throws, and
          // no screen opens.
          intent.putExtra("received", Double.valueOf(js.getString("proceeds")) / 100 + "");
          intent.putExtra("receivable", Double.valueOf(js.getString("receivable")) / 100 + "");
          intent.putExtra("parkname", parkname);
          intent.putExtra("starttime", starttime);
          intent.putExtra("endtime", endtime);
          intent.putExtra("spaces", parkingno);
          intent.putExtra("totalfees", Double.valueOf(totalfees) / 100 + "");
          intent.putExtra("chargestate", chargestate);
          intent.putExtra("photourl", photourl);
          intent.putExtra("plates", plateno);
          intent.putExtra("parkinglotno", parkinglotno);
          intent.putExtra("ChargeSpacesSearchDetailReturn",
              PublicConstant.ChargeSpacesSearchDetailReturn);

          startActivity(intent);
        } else if (chargestate.equals("5")) {
          // 预缴
          Intent intent = new Intent(NumberSerchDialogNew.this, PrePaymentActivity1.class);

          // Besides the single extras, the pre-payment screen gets the same record as a
          // one-element list of Charge, serialized to JSON under "evationlist". The space number
          // fills two of the Charge constructor arguments.
          evationList = new ArrayList<Charge>();
          intent.putExtra("getArrears", true);
          intent.putExtra("received", Double.valueOf(js.getString("proceeds")) / 100 + "");
          intent.putExtra("receivable", Double.valueOf(js.getString("receivable")) / 100 + "");
          intent.putExtra("id", id);
          intent.putExtra("chway", true);
          intent.putExtra("ifQury", true);
          intent.putExtra("parkname", parkname);
          intent.putExtra("starttime", starttime);
          intent.putExtra("endtime", endtime);
          intent.putExtra("parkinglotno", parkinglotno);
          intent.putExtra("spaces", parkingno);
          intent.putExtra("plates", plateno);
          intent.putExtra("totalfees", Double.valueOf(totalfees) / 100 + "");
          intent.putExtra("chargestate", chargestate);
          intent.putExtra("photourl", photourl);
          intent.putExtra("ChargeSpacesSearchDetailReturn",
              PublicConstant.ChargeSpacesSearchDetailReturn);
          evationList.add(
              new Charge(id, parkname, parkingno, Double.valueOf(totalfees) / 100 + "", plateno,
                  "", "", chargestate, photourl, "", starttime, endtime, "", parkingno));
          intent.putExtra("evationlist", JSON.toJSONString(evationList));
          startActivity(intent);

        } else if (chargestate.equals("2") || chargestate.equals("-1")) {// 打印

          // Printing depends on ConfigUtil.isPrintEnabled; when it is off, only a toast appears.
          if (ConfigUtil.isPrintEnabled()) {
            Intent intent = new Intent(NumberSerchDialogNew.this, BluetoothPrinterDialog.class);
            // The id may hold several comma-separated ids, and only the first is sent, so "17,18"
            // becomes "17".
            intent.putExtra("id", id.split(",")[0]);
            intent.putExtra("chway", false);
            intent.putExtra("ifQury", true);
            intent.putExtra("parkname", parkname);
            intent.putExtra("starttime", starttime);
            intent.putExtra("endtime", endtime);
            intent.putExtra("spaces", parkingno);
            intent.putExtra("plates", plateno);
            intent.putExtra("totalfees", Double.valueOf(totalfees) / 100 + "");
            intent.putExtra("received", Double.valueOf(js.getString("proceeds")) / 100 + "");
            intent.putExtra("receivable", Double.valueOf(js.getString("receivable")) / 100 + "");
            intent.putExtra("chargestate", chargestate);
            intent.putExtra("parkinglotno", parkinglotno);
            intent.putExtra("photourl", photourl);
            intent.putExtra("isSelect", "true");
            intent.putExtra("isHave", "no");
            intent.putExtra("ChargeSpacesSearchDetailReturn",
                PublicConstant.ChargeSpacesSearchDetailReturn);
            startActivity(intent);
          } else {
            HelperUtil.TotastShow("打印功能已关闭", NumberSerchDialogNew.this);
          }

        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.e("HANDjs", e.toString() + "------");
      }
    }

    /**
     * 打印发票
     * 
     * @param parkingIds 停车记录 JSON 数组
     */
    @JavascriptInterface
    public void printInvoiceFromJs(String parkingIds) {
      try {
        // Expects a JSON array. Elements that are not objects, or objects without
        // "parkingrecordid", are skipped, so [{"parkingrecordid":"9"},"x",{}] yields ["9"]. An
        // empty result still opens the printer with an empty "Invoice" list.
        JSONArray js = JSON.parseArray(parkingIds);

        Log.i("HANDjs", "开票请求：" + js.toJSONString());

        ArrayList<String> parkingRecordIds = new ArrayList<String>();
        for (Object j : js) {
          if (j instanceof JSONObject) {
            JSONObject x = (JSONObject) j;
            if (x.containsKey("parkingrecordid")) {
              parkingRecordIds.add(x.getString("parkingrecordid"));
            }
          }
        }

        // Logs each collected id one by one; the ids themselves are unchanged.
        for(String id : parkingRecordIds) {
          Log.i("HANDjs", id);
        }

        if (ConfigUtil.isPrintEnabled()) {

          Intent intent = new Intent(NumberSerchDialogNew.this, BluetoothPrinterDialog.class);
          intent.putStringArrayListExtra("Invoice", parkingRecordIds);
          startActivity(intent);

        } else {
          HelperUtil.TotastShow("打印功能已关闭", NumberSerchDialogNew.this);
        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.e("HANDjs", "开票调用处理失败", e);
      }
    }

    /**
     * 收费员打印
     * 
     * @param content 结果信息 JSON
     */
    @JavascriptInterface
    public void printFromJs(String content) {
      // Null or empty content gives a toast and returns before any parsing.
      if (TextUtils.isEmpty(content)) {
        HelperUtil.TotastShow("参数错误", NumberSerchDialogNew.this);
        return;
      }
      try {
      JSONObject js = JSON.parseObject(content);
      Log.i("HANDjs", js.toString() + "------");
      String chargestate = js.getString("chargestate");// 收费状态
      String id = js.getString("id");// 订单ID
      String photourl = js.getString("photourl");// 车辆照片url
      String parkingno = js.getString("spaces");// 车位号
      String parkname = js.getString("parkname");// 停车场名称
      String starttime = js.getString("starttime");// 开始时间
      String parkinglotno = js.getString("parkinglotno");
      String endtime = js.getString("endtime");// 结束时间
      SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
      try {
        Date dt = df.parse(starttime);
        SimpleDateFormat dfn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        starttime = dfn.format(dt);
        dt = df.parse(endtime);
        endtime = dfn.format(dt);
      } catch (Exception e) {}
      String totalfees = js.getString("totalfees");// 金额
      String plateno = js.getString("plates");// 车牌号
      // Unlike showInfoFromJs, this path prints whatever the charge state is. It marks the request
      // with "getPay" and sends a smaller set of extras.
      if (ConfigUtil.isPrintEnabled()) {
        Intent intent = new Intent(NumberSerchDialogNew.this, BluetoothPrinterDialog.class);
        // Only the first comma-separated id is sent, as in showInfoFromJs.
        intent.putExtra("id", id.split(",")[0]);
        intent.putExtra("getPay", true);
        intent.putExtra("parkname", parkname);
        intent.putExtra("starttime", starttime);
        intent.putExtra("endtime", endtime);
        intent.putExtra("spaces", parkingno);
        intent.putExtra("plates", plateno);
        intent.putExtra("totalfees", Double.valueOf(totalfees) / 100 + "");
        intent.putExtra("received", Double.valueOf(js.getString("proceeds")) / 100 + "");
        intent.putExtra("receivable", Double.valueOf(js.getString("receivable")) / 100 + "");
        intent.putExtra("chargestate", chargestate);
        startActivity(intent);
      } else {
        HelperUtil.TotastShow("打印功能已关闭", NumberSerchDialogNew.this);
      }
      } catch (Exception e) {
        e.printStackTrace();
        Log.e("HANDjs", e.toString() + "------");
      }
    }


  }

}
