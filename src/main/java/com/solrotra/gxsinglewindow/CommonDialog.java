/*
 * A two-button dialog whose title, message, button labels and listeners are only stored in fields
 * by the setters and are applied to the views in onCreate. Setters must therefore be called before
 * the dialog is first shown; later calls change the fields but not the views. The common_dialog
 * layout must supply the yes, no, title and message ids that initView looks up.
 */
package com.solrotra.gxsinglewindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 自定义对话框-带两个按钮
 * 确定和取消按钮点击事件没有处理，根据需要在设置
 */
public class CommonDialog extends Dialog{
    private TextView message;  //对话框内容
    private TextView titleTV;  //对话框标题
    private Button yes,no; // 确定和取消按钮
    private String titleStr;  // 对话框标题
    private CharSequence messageStr;  //消息内容
    private String yesStr, noStr; // 确定和取消按钮上的文字
    private noButtonOnclickListener noButtonOnclickListener;  // 取消按钮接口
    private yesButtonOnclickListener yesButtonOnclickListener; // 确定按钮接口
    private messageOnclickListener messageOnclickListener;

    /**
     * 设置按钮接口（包括确定和取消按钮）
     */
    public interface noButtonOnclickListener {
        void onNoClick();
    }
    public interface yesButtonOnclickListener {
        void onYesClick();
    }
    //消息内容中超链接事件接口
    public interface messageOnclickListener {
        void messageClick(String name);
    }
    /**
     * 设置“确定”和“取消”按钮点击事件
     */
    public void setNoOnclickListener(String str, noButtonOnclickListener onNoOnClickListener) {
        // A null label keeps the current label, but the listener is replaced even when null, and a
        // null listener makes clicks do nothing.
        if (str != null) {
            noStr = str;
        }
        this.noButtonOnclickListener = onNoOnClickListener;
    }
    public void setYesOnclickListener(String str, yesButtonOnclickListener onYesOnClickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesButtonOnclickListener = onYesOnClickListener;
    }
    //设置消息内容点击事件
    public void setMessageOnclickListener(messageOnclickListener messageOnclickListener){
        this.messageOnclickListener=messageOnclickListener;
    }
    public CommonDialog(Context context) {
        super(context);
    }
    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here at creation, so the views found in initView always come from
        // common_dialog.
        this.setContentView(R.layout.common_dialog);
        this.setCanceledOnTouchOutside(false);  // 设置点击框外不可以消失
        // The order matters: initData and initEvent use the views that initView finds, and would
        // fail on null views if run first.
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        titleTV=findViewById(R.id.title);
        message = findViewById(R.id.message);
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        if (titleStr != null) {
            titleTV.setText(titleStr);
        }
        //超链接事件
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // Null fields leave the text set in the layout.
        if (messageStr != null) {
            message.setText(messageStr);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }
    }

    /**
     * 初始化界面的确定和取消监听器
     */
    private void initEvent() {
        //设置确定按钮，被点击后，向外界提供监听
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; a listener that wants the dialog closed must
                // call dismiss itself.
                if (yesButtonOnclickListener != null) {
                    yesButtonOnclickListener.onYesClick();
                }
            }
        });
        //设置取消按钮，被点击后，向外界提供监听
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noButtonOnclickListener != null) {
                    noButtonOnclickListener.onNoClick();
                }
            }
        });
    }
    /**
     * 从外界Activity为Dialog设置标题
     */
    public void setTitle(String title) {
        // For a String argument this overload is chosen over Dialog's own setTitle, so only the
        // custom title view gets the text, and only in initData.
        titleStr = title;
    }
    /**
     * 从外界Activity为Dialog设置messageStr
     */
    public void setMessage(CharSequence message) {
        // Read once in initData; a spanned value keeps its spans, which is how callers pass styled
        // or clickable text.
        messageStr = message;
    }

}
