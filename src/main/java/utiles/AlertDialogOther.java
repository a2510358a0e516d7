/*
 * Builds a fixed-width confirm dialog through a fluent chain. The constructor records the default
 * display, and builder inflates the layout and hides the title, message, both buttons and the
 * divider. The setters fill in text and raise flags, and show makes visible only what was set
 * before opening the dialog. builder must run before any setter or show, since they use the views
 * and dialog it creates.
 */
package utiles;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvedex.gd.R;

public class AlertDialogOther {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;
    private Display display;
    /**
     * These flags record which parts a setter filled; setLayout reads them at show time instead of
     * the setters changing visibility directly.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialogOther(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Kept only to size the dialog width in builder.
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialogOther builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alertdialog1, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setVisibility(View.GONE);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_neg.setVisibility(View.GONE);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_pos.setVisibility(View.GONE);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        img_line.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // The dialog starts non-cancelable, so the back key and outside taps do not close it
        // unless setCancelable(true) is called.
        dialog.setCancelable(false);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
                .getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        // The width applied just above is 85 percent of the display width cut to an int, e.g. 918
        // px on a 1080 px display, while the height wraps the content.
        return this;
    }

    public AlertDialogOther setTitle(String title) {
        showTitle = true;
        // An empty title falls back to a fixed default title text. A null title does not equal the
        // empty string, so it is passed to setText as is.
        if ("".equals(title)) {
            txt_title.setText("登录过期");
        } else {
            txt_title.setText(title);
        }
        return this;
    }

    public AlertDialogOther setMsg(String msg) {
        showMsg = true;
        txt_msg.setText(msg);
        return this;
    }

    public AlertDialogOther setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialogOther setPositiveButton(String text,
                                              final View.OnClickListener listener) {
        showPosBtn = true;
        // An empty label falls back to a fixed default confirm text.
        if ("".equals(text)) {
            btn_pos.setText("确定");
        } else {
            btn_pos.setText(text);
        }
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check before the dialog is dismissed, so
                // callers must pass a listener here.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialogOther setNegativeButton(String text,
                                              final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btn_neg.setText("取消");
        } else {
            btn_neg.setText(text);
        }
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the positive button, a null listener is allowed here, and the button then
                // just dismisses.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Turns the flags into visibility just before showing; the title and message appear only when
     * their setters ran.
     */
    private void setLayout() {
        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            txt_msg.setVisibility(View.VISIBLE);
        }

        // When both buttons were set, both are shown with the divider, and the positive button
        // switches to the right-side background.
        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
            btn_neg.setVisibility(View.VISIBLE);
            img_line.setVisibility(View.VISIBLE);
        } else if (showPosBtn) {
            btn_pos.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        // Layout must be applied before dialog.show so the dialog opens with its final set of
        // views.
        setLayout();
        dialog.show();
    }
}
