/*
 * Shows the connection screen for a matrix device. It restores the last IP, port and model from
 * the "local_info" preferences and lets the user log in, scan the LAN for a device, or open the
 * data sync window. Login runs on a worker thread: it asks the device for its scene-0 data to
 * learn the channel count, saves the settings, finds or creates the local database records for
 * that IP, and starts MainActivity with the matrix id, type, IP and port. Worker threads reach the
 * UI by posting to the static handler. init must run before handleLogin, because it assigns the
 * preferences field that handleLogin writes to.
 */
package com.ks.matrix.smc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ks.matrix.smc.R;
import com.ks.matrix.smc.module.dao.MatrixChDAO;
import com.ks.matrix.smc.module.dao.MatrixDAO;
import com.ks.matrix.smc.module.dao.MatrixSceneDAO;
import com.ks.matrix.smc.module.entity.MatrixEntity;
import com.ks.matrix.smc.module.service.AbstractMatrixService;
import com.ks.matrix.smc.module.service.GetMatrixService;
import com.ks.matrix.smc.module.service.Protocol_55;
import com.ks.matrix.smc.module.service.Protocol_EB90;
import com.ks.matrix.smc.module.tool.GetIpFromAndroid;
import com.ks.matrix.smc.module.tool.MiniLoadingDialog;
import com.ks.matrix.smc.module.tool.MiniUDP;
import com.ks.matrix.smc.window.DataSyncWindow;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class LoginActivity extends AppCompatActivity {
    private Context context;
    /**
     * Time of the last back press that showed the exit toast; onKeyDown compares against it for
     * the two-second double press.
     */
    private long exit_time;
    private MiniLoadingDialog loadingDialog;
    /**
     * Static and assigned only in init, so handleLogin depends on init having run first.
     */
    private static SharedPreferences shared_preferences;
    private static final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.context = this;
        init();
    }

    private void init() {
        final Spinner matrix_mode = findViewById(R.id.matrix_mode);
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.customize_spinner_item);
        for (String str : getResources().getStringArray(R.array.matrix_mode)) {
            arrayAdapter.add(str);
        }
        arrayAdapter.setDropDownViewResource(R.layout.customize_spinner_item);
        matrix_mode.setAdapter(arrayAdapter);
        // The stored "ip", "port" and "type" values are the ones handleLogin writes after a
        // successful login.
        shared_preferences = getSharedPreferences("local_info", MODE_PRIVATE);
        String savedIp = shared_preferences.getString("ip", null);
        String savedPort = shared_preferences.getString("port", null);
        String savedMode = shared_preferences.getString("type", null);
        final EditText matrix_ip = findViewById(R.id.matrix_ip);
        if (savedIp == null) {
            savedIp = "192.168.0.80";
        }
        matrix_ip.setText(savedIp);
        final EditText matrix_port = findViewById(R.id.matrix_port);
        if (savedPort == null) {
            savedPort = "4000";
        }
        matrix_port.setText(savedPort);
        if (savedMode != null) {
            // A saved "S-MIX-E" selects spinner index 1 and any other saved model selects index 0;
            // with nothing saved, the spinner keeps its default.
            matrix_mode.setSelection("S-MIX-E".equals(savedMode) ? 1 : 0);
        }
        findViewById(R.id.login).setOnClickListener(view -> {
            String ip = matrix_ip.getText().toString();
            String port = matrix_port.getText().toString();
            System.out.println("ip:" + ip + ",port:" + port);
            // An empty IP or port does nothing: no dialog and no toast.
            if (ip.equals("") || port.equals("")) {
                return;
            }
            final MiniLoadingDialog loadingDialog = new MiniLoadingDialog(this, getString(R.string.executing));
            loadingDialog.show();
            // The dialog is closed after 5 seconds whether or not login has finished; the login
            // thread never dismisses it itself.
            handler.postDelayed(() -> {
                if (loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000L);
            new Thread(() -> {
                String selectedItem = (String) matrix_mode.getSelectedItem();
                // A true result means MainActivity was started; false means no channel count was
                // obtained, and the failure toast is posted to the UI thread.
                if (handleLogin(ip, Integer.parseInt(port), selectedItem)) {
                    return;
                }
                handler.post(() -> Toast.makeText(this, getString(R.string.connectionFailure), Toast.LENGTH_SHORT).show());
            }).start();
        });
        // Broadcast a heartbeat for both protocols and take the first device that answers
        findViewById(R.id.scan_device).setOnClickListener(v -> new Thread(() -> {
            // Without a local address, the scan ends silently, before any dialog appears.
            final String localIp = GetIpFromAndroid.get(this);
            if (localIp == null) {
                return;
            }
            // The address the heartbeats go to; a setting, so that runs can keep them on this machine.
            final String broadcast = shared_preferences.getString("broadcast", "255.255.255.255");
            handler.post(() -> {
                this.loadingDialog = new MiniLoadingDialog(this, getString(R.string.executing));
                this.loadingDialog.show();
            });
            final AtomicReference<String[]> deviceInfo = new AtomicReference<>();
            // Each protocol thread counts the latch down once. The await caps the wait at 3
            // seconds, so a receive that never returns cannot hold up the result beyond that.
            final CountDownLatch countDownLatch = new CountDownLatch(2);
            new Thread(() -> {
                try {
                    final MiniUDP miniUDP = new MiniUDP(broadcast, 4000, localIp, 0, MiniUDP.ComM.BROADCAST);
                    // The first SMC reply records "SMC" with the sender's address and stops this
                    // socket's receiving.
                    miniUDP.send(Protocol_55.HEARTBEAT_PACKAGE, packet -> {
                        deviceInfo.set(new String[]{"SMC", packet.getAddress().getHostAddress()});
                        miniUDP.stopReceive();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                countDownLatch.countDown();
            }).start();
            new Thread(() -> {
                try {
                    // An EB90 reply records "S-MIX-E". Both threads write the same reference, so
                    // if both device types answer, the later write wins.
                    new MiniUDP(broadcast, 4000, localIp, 0, MiniUDP.ComM.BROADCAST).send(Protocol_EB90.HEARTBEAT_PACKAGE, packet -> deviceInfo.set(new String[]{"S-MIX-E", packet.getAddress().getHostAddress()}));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                countDownLatch.countDown();
            }).start();
            try {
                countDownLatch.await(3L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Posted after the show above, so the dialog it made is the one dismissed.
                handler.post(() -> this.loadingDialog.dismiss());
            }
            // Null here means no reply arrived before the wait ended.
            final String[] info = deviceInfo.get();
            if (info == null) {
                handler.post(() -> Toast.makeText(this, getString(R.string.noAvailableDeviceFound), Toast.LENGTH_SHORT).show());
            } else {
                final Spinner spinner = findViewById(R.id.matrix_mode);
                final EditText editText = findViewById(R.id.matrix_ip);
                handler.post(() -> {
                    spinner.setSelection("S-MIX-E".equals(info[0]) ? 1 : 0);
                    editText.setText(info[1]);
                });
            }
        }).start());
        findViewById(R.id.dataSync).setOnClickListener(v -> DataSyncWindow.example(this).show());
    }

    /**
     * Returns false without saving anything when the channel count is 0. Otherwise it persists the
     * settings, resolves the matrix id and launches MainActivity.
     */
    private boolean handleLogin(String ip, int port, String model) {
        int maxChNum = getChNum(model, ip, port);
        if (maxChNum == 0) {
            return false;
        }
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putString("ip", ip);
        editor.putString("port", String.valueOf(port));
        editor.putString("type", model);
        editor.apply();
        int matrixId = isExists(model, ip, port, maxChNum);
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("matrixId", matrixId);
        intent.putExtra("matrixType", model);
        intent.putExtra("matrixIp", ip);
        intent.putExtra("matrixPort", port);
        startActivity(intent);
        return true;
    }

    private int getChNum(String mode, String ip, int port) {
        // This IP skips the device query entirely and reports 72 channels.
        if ("0.0.0.0".equals(ip)) {
            return 72;
        }
        AbstractMatrixService matrixService = GetMatrixService.get(this.context, mode, ip, port);
        // The channel count is the length of the array returned for scene 0. A null reply, meaning
        // the query failed, yields 0, which makes the login fail.
        int[] r = matrixService.findSceneInfo(0);
        if (r == null) {
            return 0;
        }
        return r.length;
    }

    /**
     * Matching is by IP only: an existing record for the IP returns its id even if the port or
     * model differ, and no new rows are written.
     */
    private int isExists(String matrixName, String ip, int port, int maxChNum) {
        int r;
        MatrixDAO matrixDAO = new MatrixDAO(this.context);
        MatrixEntity matrixEntity = matrixDAO.findByIp(ip);
        if (matrixEntity != null) {
            return matrixEntity.getId();
        }
        // Picks ids in 0..199999 until one is unused in the matrix table.
        do {
            r = new Random().nextInt(200000);
        } while (matrixDAO.findById(r) != null);
        matrixDAO.add(r, matrixName, matrixName, ip, port, maxChNum);
        MatrixChDAO matrixChDAO = new MatrixChDAO(this.context);
        int m_ch = 1;
        String matrixInOut = "IN";
        // Writes maxChNum IN rows, then maxChNum OUT rows, each numbered from 1. For example, with
        // maxChNum 4, i runs 1..8: i=1..4 give IN 1..4, and at i=5 the direction switches and m_ch
        // resets, giving OUT 1..4.
        int end = maxChNum * 2;
        for (int i = 1; i <= end; i++) {
            if (i == maxChNum + 1) {
                matrixInOut = "OUT";
                m_ch = 1;
            }
            matrixChDAO.add(String.valueOf(m_ch), m_ch, matrixInOut, r);
            m_ch++;
        }
        MatrixSceneDAO matrixSceneDAO = new MatrixSceneDAO(this.context);
        // Creates 12 scene rows named "0" to "11", numbered to match, for the new matrix.
        for (int i = 0; i < 12; i++) {
            matrixSceneDAO.add(String.valueOf(i), i, r);
        }
        return r;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("activity destroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press-down is handled here; everything else goes to the default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        // A first press, or one more than 2000 ms after the last toast, shows the exit prompt and
        // records the time. A second press within 2000 ms ends the process.
        if (System.currentTimeMillis() - this.exit_time > 2000) {
            Toast.makeText(this.context, getString(R.string.exit), Toast.LENGTH_SHORT).show();
            this.exit_time = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
        return true;
    }
}
