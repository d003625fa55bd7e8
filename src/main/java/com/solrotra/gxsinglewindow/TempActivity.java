/*
 * A launch gate that shows a privacy agreement until the user accepts it once. onCreate reads the
 * "ifAgreePrivacy" flag from this activity's private preferences; when it is set the activity
 * opens MainActivity and finishes, otherwise it builds both dialogs and shows the first one.
 * Agreeing stores the flag and moves on, while declining swaps to a second dialog that either
 * reopens the policy and the first dialog or closes the activity. Every policy link opens
 * WebViewActivity with the address in the "url" extra.
 */
package com.solrotra.gxsinglewindow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

public class TempActivity extends Activity {
    private CommonDialog privacyDialog;
    /**
     * Kept as a field, but only used inside the agree handler.
     */
    private SharedPreferences.Editor editor;
    /**
     * Opened by the first clickable span in the agreement text.
     */
    private String userRegisterPolicyUrl = "https://portal.example/user_protocol/userRegisterPolicy.html";
    /**
     * Opened by the second clickable span and by the second dialog's yes button.
     */
    private String privacyPolicyUrl = "https://portal.example/user_protocol/privacyPolicy.html";
    /**
     * Shown after the user declines in privacyDialog.
     */
    private CommonDialog secondDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the theme to AppTheme BEFORE onCreate.
        setTheme(R.style.AppTheme);
        super.onCreate(null);         // Note: didn't pass savedInstanceState here
        checkIfAgreePrivacy();
    }

    private void checkIfAgreePrivacy() {//首次获取sharedPreference赋值为false
        // getPreferences keeps a file tied to this activity, so the flag is only seen through this
        // activity's getPreferences; false is the default on first launch.
        boolean ifAgreePrivacy = this.getPreferences(MODE_PRIVATE).getBoolean("ifAgreePrivacy", false);
        if (!ifAgreePrivacy) {
            initPrivacyDialog();
            // Built before privacyDialog is shown because its "不同意" handler calls
            // secondDialog.show and would get a null otherwise.
            initSecondDialog();
            privacyDialog.show();
        } else {
            //进入主页
            Intent intent = new Intent(TempActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initPrivacyDialog() {
        privacyDialog = new CommonDialog(this);
        privacyDialog.setContentView(R.layout.common_dialog);
        //设置“同意”按钮监听事件
        privacyDialog.setYesOnclickListener("同意", new CommonDialog.yesButtonOnclickListener() {
            @Override
            public void onYesClick() {
                SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
                editor = sharedPreferences.edit();
                editor.putBoolean("ifAgreePrivacy", true); //赋值为true
                // commit writes synchronously, so the flag is on disk before this activity
                // finishes.
                editor.commit();
                privacyDialog.dismiss();
                // 创建Intent对象
                Intent intent = new Intent(TempActivity.this, MainActivity.class);
                // 启动Activity
                startActivity(intent);
                finish();
            }

        });
        //设置“不同意”按钮监听事件
        privacyDialog.setNoOnclickListener("不同意", new CommonDialog.noButtonOnclickListener() {
            @Override
            public void onNoClick() {
                privacyDialog.dismiss();
                // Dismissing first means only one of the two dialogs is on screen at a time.
                secondDialog.show();
            }
        });
        //设置消息中超链接事件
        privacyDialog.setMessageOnclickListener(new CommonDialog.messageOnclickListener() {
            @Override
            public void messageClick(String url) {//如果url为空不跳转，有不为空赋值的url，跳转页面
                // Null or empty addresses are ignored so no empty web page opens.
                if (url == null || url.isEmpty()) return;
                // 创建Intent对象
                Intent webViewIntent = new Intent(TempActivity.this, WebViewActivity.class);
                webViewIntent.putExtra("url", url);
                // 启动Activity
                startActivity(webViewIntent);
            }
        });
        privacyDialog.setTitle("温馨提示");
        // The span offsets below are character indexes into exactly this text, with each newline
        // counted as one character, so any change to the wording needs new offsets.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("亲爱的用户，感谢您使用e岸通！\n" +
                "为了更好地保护您的权益，同时遵守相关监管要求，在您使用服务前，请仔细阅读《用户注册协议》和《e岸通平台隐私政策》，\n" +
                "以便您能更好地行驶个人权利和保护个人信息，特向您说明如下：\n" +
                "1、为向您提供基本服务，我们会遵循正当、合法、必要的原则收集和使用必要的信息；\n" +
                "2、为实现消息推送，我们需要获取本机识别码权限；为口岸协同功能，我们需要获取相机权限和录音权限；为办理边民互市申报业务，我们需要获取本地存储读写权限、地理位置和相册权限；所有获取权限描述和用途在隐私协议中有详细说明；\n" +
                "3、未经您的授权同意，我们不会将您的信息提供给第三方；\n" +
                "4、您可以查询、更正、删除您的个人信息，我们也提供账号注销的渠道。\n" +
                "如您同意此协议，请点击“同意”并开始使用我们的服务，如您无法认同此协议，很遗憾，我们将无法为您提供服务。");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 实现点击事件的逻辑
                startWebView(userRegisterPolicyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides only the colour after the default drawing, so the link keeps
                // ClickableSpan's underline.
                ds.setColor(Color.parseColor("#26B3A3")); // 设置文本颜色
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 实现点击事件的逻辑
                startWebView(privacyPolicyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#26B3A3")); // 设置文本颜色
            }
        };
        // 创建自定义的CharacterStyle类
        CharacterStyle textColorSpan = new CharacterStyle() {
            @Override
            public void updateDrawState(TextPaint tp) {
                // 不改变文字颜色
            }
        };
        spannableStringBuilder.setSpan(clickableSpan1, 53, 60, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        // Offset 61 is the 《 before the privacy-policy title and 72 is just past its closing 》, so
        // the whole bracketed title is tappable.
        spannableStringBuilder.setSpan(clickableSpan2, 61, 72, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 160, 167, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 182, 191, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 210, 228, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 241, 251, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        // Greys the closing part of the text through offset 367.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 341, 367, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);

        // Stored for CommonDialog.onCreate, which turns on link movement so the clickable spans
        // respond.
        privacyDialog.setMessage(spannableStringBuilder);
        //背景dialog覆盖带圆角dialog
        privacyDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
    }

    private void initSecondDialog() {
        secondDialog = new CommonDialog(this);
        secondDialog.setContentView(R.layout.common_dialog);
        //设置“查看协议”按钮监听事件
        secondDialog.setYesOnclickListener("查看协议", new CommonDialog.yesButtonOnclickListener() {
            @Override
            public void onYesClick() {
                startWebView(privacyPolicyUrl);
                secondDialog.dismiss();
                // The first dialog is shown again, so going back from the web page leads to the
                // agreement prompt again.
                privacyDialog.show();
            }

        });
        //设置“退出应用”按钮监听事件
        secondDialog.setNoOnclickListener("退出应用", new CommonDialog.noButtonOnclickListener() {
            @Override
            public void onNoClick() {
                secondDialog.dismiss();
                // Closes without storing the flag, so the next launch asks again.
                finish();
            }
        });
        secondDialog.setTitle("您需要同意本隐私政策才能继续使用e岸通APP");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("如你不同意本隐私协议，很遗憾我们将无法为您提供服务。");
        // The message has 26 characters, so 0 to 26 greys all of it.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 26, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        secondDialog.setMessage(spannableStringBuilder);
        secondDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
    }

    private void startWebView(String url) {
        // Shared by both clickable spans and the second dialog's button; WebViewActivity reads the
        // address from the "url" extra.
        Intent intent = new Intent(TempActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
