/*
 * Full-screen dialog that either pushes local app data to every LAN client it finds or listens for
 * incoming data, using SyncAppDataService on MiniThreadPool workers. The send and receive buttons
 * act as mutually exclusive toggles, and HandleTaskWindow shows progress and results. Receiver
 * threads are recorded in the static taskThreadList_, so closeDownloadTask can interrupt them and
 * close SyncAppDataService.serverSocket_ when receiving is turned off or the dialog closes. One
 * shared instance, made for the screen that last asked, is handed out by example().
 */
package com.ks.matrix.smc.window;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import com.ks.matrix.smc.R;
import com.ks.matrix.smc.module.service.SyncAppDataService;
import com.ks.matrix.smc.module.tool.GetIpFromAndroid;
import com.ks.matrix.smc.module.tool.MiniThreadPool;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 数据同步窗
 */
public class DataSyncWindow extends AlertDialog {

    /**
     * Static, so threads registered through any instance are stopped by the next
     * closeDownloadTask. Copy-on-write lets pool threads add entries while another thread
     * iterates.
     */
    private static final List<Thread> taskThreadList_ = new CopyOnWriteArrayList<>();
    public static volatile AlertDialog instance_;
    private final Context context;
    /**
     * Handler() with no looper binds to the constructing thread's looper. Pool threads post the
     * failure ConfirmWindow and the local address shown when receiving here.
     */
    private final Handler handler = new Handler();
    private final HandleTaskWindow taskWindow;

    public DataSyncWindow(Context context) {
        super(context, R.style.window);
        this.context = context;
        taskWindow = new HandleTaskWindow(context);
    }

    /**
     * Lazy double-checked singleton: the volatile instance_ is created under the class lock, and made
     * again when another screen, such as a recreated one, asks for it.
     */
    public static AlertDialog example(Context context) {

        if (instance_ == null || ((DataSyncWindow) instance_).context != context) {

            synchronized (DataSyncWindow.class) {

                if (instance_ == null || ((DataSyncWindow) instance_).context != context) {
                    instance_ = new DataSyncWindow(context);
                }
            }
        }

        return instance_;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_sync_window);
        WindowManage.set(this);
        //点击返回键，弹窗不消失
        setCancelable(false);
        initEvent();
    }

    private void initEvent() {
        findViewById(R.id.close).setOnClickListener(v -> {
            // Shutdown runs on a pool thread because closeDownloadTask can sleep for ten seconds;
            // dismiss happens at once.
            MiniThreadPool.task(this::closeDownloadTask);
            dismiss();
        });
        TextView displayLocalIp = findViewById(R.id.displayLocalIp);
        TextView sendView = findViewById(R.id.send);
        TextView receiveView = findViewById(R.id.receive);
        sendView.setOnClickListener(v -> {
            // Sending is ignored while receive is selected, and the receive listener does the
            // same, so only one mode is active at a time. Selecting inverts the colours: the text
            // takes default_ and the background takes selected.
            if (receiveView.isSelected()) return;
            boolean select = !v.isSelected();
            v.setSelected(select);
            int numColor = context.getColor(R.color.selected);
            int bgColor = context.getColor(R.color.default_);
            if (select) {
                numColor = context.getColor(R.color.default_);
                bgColor = context.getColor(R.color.selected);
            }
            ((Button) v).setTextColor(numColor);
            v.setBackgroundColor(bgColor);
            //子线程查询局域网客户端IP
            if (select) {
                displayLocalIp.setText("");
                MiniThreadPool.task(() -> {
                    SyncAppDataService upDownloadService = new SyncAppDataService(context);
                    taskWindow.show(context.getString(R.string.getClientIp));
                    // queryIp runs on this pool thread; an empty list ends the task after a short
                    // message.
                    List<String> lanIps = upDownloadService.queryIp();
                    if (lanIps.isEmpty()) {
                        //局域网没有主机
                        taskWindow.hideAfterShow(context.getString(R.string.noOnlineClient));
                        return;
                    }
                    taskWindow.show();
                    //ip数量
                    int clients = lanIps.size();
                    Map<String, Boolean> map = new ConcurrentHashMap<>();
                    //每个客户端发送成功后计数
                    CountDownLatch latch = new CountDownLatch(clients);
                    for (String send2Ip : lanIps) {
                        // Each client gets its own pool task; all of them share upDownloadService,
                        // map and latch.
                        MiniThreadPool.task(() -> {
                            taskWindow.show(String.format("%s-%s", context.getString(R.string.localDataTransmission), send2Ip));
                            boolean success = upDownloadService.send(send2Ip);
                            map.put(send2Ip, success);
                            if (success) {
                                latch.countDown();
                            }
                        });
                    }
                    try {
                        // An interrupt is caught and falls through to the failure path, the same
                        // as a timeout.
                        if (latch.await(20, TimeUnit.SECONDS)) {
                            taskWindow.hideAfterShow(context.getString(R.string.dataUploadSuccess), 3000);
                            return;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //有客户端没有收到文件
                    taskWindow.displayExecutionFailed();
                    // The ConfirmWindow is built on the handler's thread rather than this pool
                    // thread; its sure callback does nothing.
                    handler.post(() -> {
                        String content = String.format("%s:%s", context.getString(R.string.sendFailure), map);
                        new ConfirmWindow(context, content, () -> {
                        }, null).show();
                    });
                });
            }
        });
        receiveView.setOnClickListener(v -> {
            if (sendView.isSelected()) return;
            boolean select = !v.isSelected();
            v.setSelected(select);
            int numColor = context.getColor(R.color.selected);
            int bgColor = context.getColor(R.color.default_);
            if (select) {
                numColor = context.getColor(R.color.default_);
                bgColor = context.getColor(R.color.selected);
            }
            ((Button) v).setTextColor(numColor);
            v.setBackgroundColor(bgColor);
            MiniThreadPool.task(() -> {
                taskWindow.show();
                // Earlier receiver threads are stopped first, both when turning receive on and
                // when turning it off; deselecting ends here.
                closeDownloadTask();
                if (select) {
                    handler.post(() -> displayLocalIp.setText(String.format("%s%s", context.getString(R.string.receiveServiceOpenPrompt), GetIpFromAndroid.get(context))));
                    SyncAppDataService downloadService = new SyncAppDataService(context);
                    // Two long-running tasks start here: one answers clients' IP queries and the
                    // other receives data. Each registers its own thread while it runs, so
                    // closeDownloadTask can interrupt it and no later task on that thread.
                    MiniThreadPool.task(() -> {
                        taskThreadList_.add(Thread.currentThread());
                        try {
                            downloadService.listenerQueryIp();
                        } catch (Exception e) {
                            e.printStackTrace();
                            taskWindow.displayExecutionFailed();
                        } finally {
                            taskThreadList_.remove(Thread.currentThread());
                        }
                    });
                    MiniThreadPool.task(() -> {
                        taskThreadList_.add(Thread.currentThread());
                        try {
                            downloadService.receive();
                        } catch (IOException e) {
                            e.printStackTrace();
                            taskWindow.displayExecutionFailed();
                        } finally {
                            taskThreadList_.remove(Thread.currentThread());
                        }
                    });
                }
                // The progress dialog hides one second after setup, while the listener tasks keep
                // running.
                taskWindow.hide(1000);
            });
        });
    }


    /**
     * Does nothing when no receiver threads are registered. Otherwise it interrupts each one and
     * clears the list so none is interrupted twice. It then closes the static
     * SyncAppDataService.serverSocket_ and sleeps the calling thread for ten seconds.
     */
    private void closeDownloadTask() {
        if (!taskThreadList_.isEmpty()) {
            //关闭下载线程
            for (Thread thread : taskThreadList_) {
                thread.interrupt();
            }
            taskThreadList_.clear();
            try {
                SyncAppDataService.serverSocket_.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                TimeUnit.SECONDS.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
