/*
 * Sets up a window dialog's window: full screen, with no padding and a transparent background.
 */
package com.ks.matrix.smc.window;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ks.matrix.smc.R;

public class WindowManage {

    public static void set(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparent_color);
    }
}
