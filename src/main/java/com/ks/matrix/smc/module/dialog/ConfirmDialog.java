/*
 * Shows a two-button confirmation dialog built from R.layout.confirm and reports the user's choice
 * through the SureCall and CancelCall callbacks. onCreate wires both buttons to onClick and sizes
 * the window relative to the screen. It also turns off back-key and outside-touch dismissal, so
 * the buttons are the only way to close the dialog. setTitle depends on views looked up in
 * onCreate.
 */
package com.ks.matrix.smc.module.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ks.matrix.smc.R;

public class ConfirmDialog extends AlertDialog implements View.OnClickListener {

    private final SureCall sureCall;
    private final CancelCall cancelCall;
    Context context;
    private TextView title_;

    public ConfirmDialog(Context context, SureCall sureCall,CancelCall cancelCall) {
        // 修改默认显示效果
        super(context, R.style.dialog);
        this.context = context;
        this.sureCall=sureCall;
        this.cancelCall=cancelCall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局文件
        setContentView(R.layout.confirm);
        title_ = findViewById(R.id.confirm_title);
        // 取消按钮点击事件
        Button btn_Cancel = findViewById(R.id.cancel);
        // 确定按钮点击事件
        Button btn_Sure = findViewById(R.id.sure);

        btn_Cancel.setOnClickListener(this);
        btn_Sure.setOnClickListener(this);

        // 调整dialog背景大小
        Window dialogWindow = getWindow();
        WindowManager wm = dialogWindow.getWindowManager();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Width and height are fractions of the default display. For example, a 1080×1920 screen
        // gives a dialog of (int)756.0 × (int)1248.0 pixels.
        layoutParams.width = (int) ((wm.getDefaultDisplay().getWidth()) * 0.7);
        layoutParams.height = (int) (wm.getDefaultDisplay().getHeight() * 0.65);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent_color);
        // Because the dialog is not cancelable, the back key and touches outside do nothing.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // The cancel callback is optional and skipped when null. The dialog is dismissed either
        // way.
        if (R.id.cancel == view.getId()) {
            if (cancelCall!=null){
                cancelCall.handle();
            }
            dismiss();
        } else if (R.id.sure == view.getId()) {
            // sureCall is invoked without a null check, so callers must supply it.
            sureCall.handle();
            dismiss();
        }
    }

    public void setTitle(String title){
        // title_ is only assigned in onCreate, so this must be called after show().
        title_.setText(title);
    }

    public interface SureCall {

        void handle();
    }
    public interface CancelCall {

        void handle();
    }
}
