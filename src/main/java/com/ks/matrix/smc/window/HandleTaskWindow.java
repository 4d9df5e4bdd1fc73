/*
 * Shows and hides one progress dialog (MiniCustomizeDialog) from any thread by posting to a shared
 * static Handler, with an optional toast. The dialog field is static, so all instances replace and
 * dismiss the same dialog. The hideAfterShow and display helpers show a message and then schedule
 * hide after a delay.
 */
package com.ks.matrix.smc.window;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ks.matrix.smc.R;
import com.ks.matrix.smc.module.tool.MiniCustomizeDialog;

public class HandleTaskWindow {

    private final Context context;

    private static volatile MiniCustomizeDialog dialog;

    private static final Handler handler = new Handler();


    public HandleTaskWindow(Context context) {
        this.context = context;
    }

    public void show() {
        show("");
    }

    public void show(String content) {
        System.out.println("try show window");
        // Posts run in order, so the dismiss queued here runs before the new dialog is created,
        // and the previous dialog is not left open.
        hide();
        handler.post(() -> {
            System.out.println("show window");
            dialog = new MiniCustomizeDialog(context, content);
            dialog.show();
            //显示提示信息
            if (!content.isEmpty()) {
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void hide(int delay) {
        handler.postDelayed(this::hide, delay);
    }

    public void hide() {
        System.out.println("try hide window");
        // The lambda reads dialog when it runs, so it dismisses whichever dialog is current at
        // that moment, one that a show posted just before has made included.
        handler.post(() -> {
            if (dialog != null) {
                System.out.println("hide window");
                dialog.dismiss();
            }
        });
    }

    public void hideAfterShow() {
        hideAfterShow("");
    }

    public void hideAfterShow(String msg) {
        hideAfterShow(msg, 1000);
    }

    public void hideAfterShow(String msg, int delay) {
        show(msg);
        hide(delay);
    }

    public void displayExecuting() {
        hideAfterShow(context.getString(R.string.executing));
    }


    public void displayExecutionState(boolean success) {
        if (success) {
            displayExecutionSucceed();
        } else {
            displayExecutionFailed();
        }
    }

    public void displayExecutionSucceed() {
        hideAfterShow(context.getString(R.string.executionSucceed));
    }

    public void displayExecutionFailed() {
        hideAfterShow(context.getString(R.string.executionFailed));
    }

}
