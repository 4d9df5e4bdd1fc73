/*
 * Shows a styled confirmation dialog with a title, then runs either the caller's sure callback or
 * the optional cancel callback before dismissing. onCreate inflates the layout, applies the
 * WindowManage settings and wires three buttons: close only dismisses, cancel runs cancelCall when
 * it is present, and sure runs sureCall.
 */
package com.ks.matrix.smc.window;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.ks.matrix.smc.R;

/**
 * 确认窗
 */
public class ConfirmWindow extends AlertDialog {

    public interface SureCall {

        void handle();
    }

    public interface CancelCall {

        void handle();
    }

    private final String title;

    private final SureCall sureCall;

    private final CancelCall cancelCall;

    public ConfirmWindow(Context context, String title, SureCall sureCall, CancelCall cancelCall) {
        super(context, R.style.window);
        this.title = title;
        this.sureCall = sureCall;
        this.cancelCall = cancelCall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_confirm);
        WindowManage.set(this);
        TextView titleView = findViewById(R.id.confirm_title);
        titleView.setText(title);
        initEvent();
    }

    private void initEvent() {
        // Close skips both callbacks, so neither handler runs when the dialog is closed this way.
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirm_cancel).setOnClickListener(view -> {
            // cancelCall may be null, as DataSyncWindow passes it; the callback runs before
            // dismiss.
            if (null != cancelCall) cancelCall.handle();
            dismiss();
        });
        findViewById(R.id.confirm_sure).setOnClickListener(view -> {
            sureCall.handle();
            dismiss();
        });
    }
}
