/*
 * Collects a new name in an editable field and hands the typed text to SureCall on confirm, or
 * calls the optional CancelCall. Layout handling matches the confirm dialog: 70% of screen width,
 * 65% of height, a transparent background, and not cancelable. setName prefills the field and
 * returns the dialog so calls can be chained, but it relies on onCreate having found the field.
 */
package com.ks.matrix.smc.module.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ks.matrix.smc.R;

/**
 * 通用的重命名对话框
 */
public class RenameDialog extends AlertDialog implements View.OnClickListener {

    private final SureCall sureCall;
    private final CancelCall cancelCall;
    Context context;
    private EditText text;

    public RenameDialog(Context context, SureCall sureCall, CancelCall cancelCall) {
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
        setContentView(R.layout.rename);
        text = findViewById(R.id.rename_text);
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
        layoutParams.width = (int) ((wm.getDefaultDisplay().getWidth()) * 0.7);
        layoutParams.height = (int) (wm.getDefaultDisplay().getHeight() * 0.65);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent_color);
        // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard from
        // appearing. Clearing it lets the EditText bring up the keyboard.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCancelable(false);
    }

    /**
     * 根据其 View 类型不同，执行不同的操作
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Cancel is optional and skipped when null. Both branches dismiss the dialog afterwards.
        if (v.getId() == R.id.cancel) {
            if (cancelCall!=null){
                cancelCall.handle();
            }
            dismiss();
        } else if (v.getId() == R.id.sure) {
            // Hands over the field text exactly as typed, possibly empty, with no trimming or
            // checks. sureCall must be non-null.
            sureCall.handle(text.getText().toString());
            dismiss();
        }
    }

    /**
     * 传递给该dialog加载的文字内容
     *
     * @param name 文字内容
     */
    public RenameDialog setName(String name) {
        // text is assigned in onCreate, so call this after show(). Returning this lets callers
        // chain setName onto other calls.
        text.setText(name);
        return this;
    }

    public interface SureCall {

        void handle(String name);
    }

    public interface CancelCall {

        void handle();
    }
}
