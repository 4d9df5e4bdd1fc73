/*
 * Controls one video matrix device from a single screen. It loads that matrix's input channels,
 * output channels and scenes from local DAOs and binds them to grid adapters. Switch, scene and
 * network commands go through an AbstractMatrixService picked from the launching Intent's type, IP
 * and port. Blocking device calls run on MiniThreadPool threads and post UI work back through the
 * static Handler. selectedInputCh, outputChSelectState and channelVideoSwitchState hold the
 * routing that the signal tab reads and Take changes, while each screen's Timer pings the matrix
 * IP every five seconds to show or hide a disconnect dialog.
 */
package com.ks.matrix.smc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ks.matrix.smc.R;
import com.ks.matrix.smc.module.adapter.InputAndOutputChNameAdapter;
import com.ks.matrix.smc.module.adapter.InputChAdapter;
import com.ks.matrix.smc.module.adapter.OutputChAdapter;
import com.ks.matrix.smc.module.adapter.SceneAdapter;
import com.ks.matrix.smc.module.dao.MatrixChDAO;
import com.ks.matrix.smc.module.dao.MatrixDAO;
import com.ks.matrix.smc.module.dao.MatrixSceneDAO;
import com.ks.matrix.smc.module.dialog.RenameDialog;
import com.ks.matrix.smc.module.entity.MatrixChEntity;
import com.ks.matrix.smc.module.entity.MatrixSceneEntity;
import com.ks.matrix.smc.module.service.AbstractMatrixService;
import com.ks.matrix.smc.module.service.GetMatrixService;
import com.ks.matrix.smc.module.service.NetworkEntity;
import com.ks.matrix.smc.module.service.SystemConfigEntity;
import com.ks.matrix.smc.module.tool.MiniLoadingDialog;
import com.ks.matrix.smc.module.tool.MiniThreadPool;
import com.ks.matrix.smc.module.tool.Ping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that loads this
     * class; worker tasks and the timer use it to run view and dialog work on that thread.
     */
    private static final Handler handler = new Handler();

    /**
     * Static and shared with every screen's timer task; onCreate overwrites it with the newest
     * instance.
     */
    private static Context context;
    /**
     * Volatile because handler-posted code writes it on the UI thread while the timer thread and
     * pool tasks read it; Take, scene, network and disconnect prompts all share this one
     * reference, so a new dialog replaces the earlier one.
     */
    private static volatile MiniLoadingDialog miniLoading_dialog;

    private MatrixDAO matrixDAO;
    /**
     * Defaults to 0 when the Intent has no extra; used for every DAO lookup and for modifyIp.
     */
    private int matrixId;

    private MatrixChDAO matrixChDAO;

    private List<MatrixChEntity> inputChList;
    private InputChAdapter inputChAdapter;

    private List<MatrixChEntity> outputChList;
    private OutputChAdapter outputChAdapter;

    private MatrixSceneDAO matrixSceneDAO;

    private List<MatrixSceneEntity> sceneList;
    private SceneAdapter sceneAdapter;

    private InputAndOutputChNameAdapter inputChAndOutputChNameAdapter;

    private AbstractMatrixService matrixService;

    // 判断矩阵网络状态
    private static String matrix_ip;
    /**
     * Daemon timer (constructor argument true), so it does not keep the process alive; each
     * screen has its own, scheduled in the initializer block at the end of the class and
     * cancelled when the screen is destroyed.
     */
    private final Timer check_matrixNetworkState = new Timer(true);

    /**
     * 1-based input channel number; 0 means no input has been tapped yet, and Take then does
     * nothing, as it does before the routing has been read.
     */
    private int selectedInputCh; // 当前选择的输入通道
    /**
     * Comes from OutputChAdapter.getChSelectState and is keyed by 0-based grid position, so
     * toggling an entry here changes what that adapter draws.
     */
    private Map<Integer, Boolean> outputChSelectState; // 选择输出通道的状态，选择true，未选择false

    /**
     * Null until syncChannelVideoSwitchStatus has read the device, after which it holds the array
     * the service returned; 0 in a slot means the output is unconnected.
     */
    private int[] channelVideoSwitchState; // key-输出通道号，value-对应输入通道号
    /**
     * Handed to OutputChAdapter at construction, so it is filled in place and never replaced; it
     * has the same indexing as channelVideoSwitchState.
     */
    private String[] channelVideoSwitchStateName; // key-输出通道号，value-对应输入通道名

    /**
     * 0-based position in the scene grid; it stays 0 until a scene is tapped, and sceneManage
     * skips the device call while it is 0.
     */
    private int selectedSceneNumber; // 当前选择的场景号

    // 网络相关
    private List<NetworkEntity> networkConfigList; // 存储网络配置
    /**
     * Index in networkConfigList whose IP equals matrix_ip; it stays 0 when no entry matches.
     */
    private int networkNumber; // 当前连接的网卡号

    private LinearLayout[] tab;
    private LinearLayout[] tabContent;

    /**
     * Milliseconds of the last back press that showed the exit toast; 0 at start, so the first
     * press always shows the toast.
     */
    private long exit_time; // 退出时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Assigned before init, because the service, DAOs, adapters and dialogs are all built with
        // this static context.
        context = this;

        this.init();
    }

    private void init() {
        Intent intent = this.getIntent();

        this.matrixId = intent.getIntExtra("matrixId", 0);

        String matrixType = intent.getStringExtra("matrixType");
        matrix_ip = intent.getStringExtra("matrixIp");
        // Falls back to port 4000 when the Intent carries no port.
        int matrix_port = intent.getIntExtra("matrixPort", 4000);

        matrixService = GetMatrixService.get(context, matrixType, matrix_ip, matrix_port);

        // Channel lists must exist before initEvent, because its final performClick starts a scene
        // sync that reads inputChList and outputChList.
        this.handleChannelInfo();
        this.handleSceneInfo();
        this.getNetworkConfig();

        this.initEvent();
    }

    private void initEvent() {
        tab = new LinearLayout[] {
                findViewById(R.id.tab_1),
                findViewById(R.id.tab_2),
                findViewById(R.id.tab_3),
                findViewById(R.id.tab_4)
        };

        tabContent = new LinearLayout[] {
                findViewById(R.id.tab_sceneManage),
                findViewById(R.id.tab_signalSwitch),
                findViewById(R.id.tab_networkSet),
                findViewById(R.id.tab_about)
        };

        // Opening the scene tab moves the scene highlight back to the first entry and reloads that
        // scene's routing from the device.
        tab[0].setOnClickListener(v -> {
            switchTabContent(0);

            SceneAdapter.setRadio(0);
            sceneAdapter.notifyDataSetChanged();

            this.syncSceneVideoSwitchStatus(0);
        });
        // The signal tab reads the live routing again every time it is opened.
        tab[1].setOnClickListener(v -> {
            switchTabContent(1);

            this.syncChannelVideoSwitchStatus();
        });
        tab[2].setOnClickListener(v -> switchTabContent(2));
        tab[3].setOnClickListener(v -> switchTabContent(3));

        this.findViewById(R.id.selectAll).setOnClickListener(v -> {
            OutputChAdapter.setSelectAll(true);
            outputChAdapter.notifyDataSetChanged();
        });

        this.findViewById(R.id.cancel_selectAll).setOnClickListener(v -> {
            OutputChAdapter.setSelectAll(false);
            outputChAdapter.notifyDataSetChanged();
        });

        // Take, for example: input 2 selected and outputs at positions 0 and 3 ticked sends
        // outputs [1, 4] and sets channelVideoSwitchState[0] and [3] to 2 locally before the
        // device replies.
        this.findViewById(R.id.take).setOnClickListener(v -> {
            if(selectedInputCh == 0 || channelVideoSwitchState == null) return;

            List<Integer> selectedOutputCh = new ArrayList<>();

            for(Map.Entry<Integer, Boolean> entry : outputChSelectState.entrySet()) {
                if(entry.getValue()) { // 如果该通道被选中
                    int outputCh = entry.getKey(); // 被选择的输出通道号
                    // The map is 0-based but the service receives 1-based output numbers.
                    selectedOutputCh.add(outputCh + 1); // 添加输出通道

                    // 更新通道视频切换状态
                    channelVideoSwitchState[outputCh] = selectedInputCh;
                }
            }

            // Recomputes every output's label from the routing; unconnected outputs get null here.
            for(int i = 0; i < channelVideoSwitchState.length; i++) {
                int inputChNumber = channelVideoSwitchState[i];
                channelVideoSwitchStateName[i] = inputChNumber == 0 ? null : getInputChName(inputChNumber);
            }

            outputChAdapter.notifyDataSetChanged(); // 通知数据更新

            // With nothing ticked, no command is sent, though the local labels are still
            // refreshed.
            if(!selectedOutputCh.isEmpty()) {
                // The blocking switch runs on a pool thread; only the dialog creation is posted to
                // the UI thread.
                MiniThreadPool.task(() -> {
                    handler.post(() -> {
                        miniLoading_dialog = new MiniLoadingDialog(context, getString(R.string.executing));
                        miniLoading_dialog.show();
                    });

                    this.switchVideo(selectedInputCh, selectedOutputCh, result -> {
                        // Dismissal waits 500 ms so the dialog stays visible briefly. A switch
                        // the device did not take is reported, and the routing is read again.
                        handler.postDelayed(() -> {
                            miniLoading_dialog.dismiss();

                            Toast.makeText(context, getString((Boolean) result ? R.string.executionSucceed : R.string.executionFailed), Toast.LENGTH_SHORT).show();
                            if(!(Boolean) result) this.syncChannelVideoSwitchStatus();

                            // 更新UI
                            handler.post(() -> outputChAdapter.notifyDataSetChanged());
                        }, 500);
                    });
                });
            }
        });

        this.findViewById(R.id.save_scene).setOnClickListener(v -> this.sceneManage(false));
        this.findViewById(R.id.call_scene).setOnClickListener(v -> this.sceneManage(true));

        // The three fields were filled by getNetworkConfig; setNetworkConfig returns without doing
        // anything if any of them is empty.
        this.findViewById(R.id.set_networkConfig).setOnClickListener(v -> {
            String matrix_ip = ((EditText) this.findViewById(R.id.matrix_ip)).getText().toString(); // 矩阵IP
            String matrix_mask = ((EditText) this.findViewById(R.id.matrix_mask)).getText().toString(); // 矩阵掩码
            String matrix_gateway = ((EditText) this.findViewById(R.id.matrix_gateway)).getText().toString(); // 矩阵网关

            // The callback runs on the pool thread, so the DAO update happens there and the toast
            // and finish are posted.
            this.setNetworkConfig(matrix_ip, matrix_mask, matrix_gateway, result -> {
                // 将新IP更新在数据表中
                matrixDAO = new MatrixDAO(context);
                // Once the stored IP is changed, the screen closes so the matrix is reached again
                // under the new address.
                if(matrixDAO.modifyIp(this.matrixId, matrix_ip)) { // 更新矩阵IP成功
                    // 由于网络已改变，IP地址发生变化，退出到设置进行重新连接
                    handler.post(() -> {
                        Toast.makeText(context, getString(R.string.configUpdate), Toast.LENGTH_SHORT).show();

                        this.finish();
                    });
                }
            });
        });

        // Starts on the scene tab and triggers its first sync of scene 0.
        this.findViewById(R.id.tab_1).performClick();
    }

    /**
     * Only toggles the selected look of the tab headers; switchTabContent also sets content
     * visibility.
     */
    private void switchTab(int index) {
        for(int i = 0; i < tab.length; i++) {
            this.tab[i].setSelected(index == i);
        }
    }

    /**
     * index must be 0 to 3, matching the order shared by tab and tabContent.
     */
    private void switchTabContent(int index) {
        this.switchTab(index);

        for(int i = 0; i < tabContent.length; i++) {
            this.tabContent[i].setVisibility(index == i ? View.VISIBLE : View.GONE);
        }
    }

    /** 处理通道信息 */
    private void handleChannelInfo() {
        // The DAO is kept in a field because rename uses it later.
        List<MatrixChEntity> matrixInfo = (matrixChDAO = new MatrixChDAO(context)).findByMatrixId(this.matrixId);

        // The select-state maps live on the adapter classes; they are emptied and each position of
        // this matrix is put again here, so they hold just its positions and every entry starts false.
        Map<Integer, Boolean> inputChSelectState = InputChAdapter.getChSelectState();
        inputChSelectState.clear();

        inputChList = new ArrayList<>(); // 用于输入通道存储数据
        outputChSelectState = OutputChAdapter.getChSelectState();
        outputChSelectState.clear();

        outputChList = new ArrayList<>(); // 用于输出通道存储数据

        // Entities of type "IN" become inputs and every other type becomes an output, each with
        // its own 0-based key counter; for example, IN, OUT, IN gives input keys 0 and 1 and
        // output key 0.
        for(int i = 0, inputChNumber = 0, outputChNumber = 0; i < matrixInfo.size(); i++) {
            MatrixChEntity matrixEntity = matrixInfo.get(i);

            if("IN".equals(matrixEntity.getType())) {
                inputChList.add(matrixEntity);

                inputChSelectState.put(inputChNumber++, false);
            } else {
                outputChList.add(matrixEntity);

                outputChSelectState.put(outputChNumber++, false);
            }
        }

        inputChAdapter = new InputChAdapter(context, inputChList);

        // One slot per output, all null until a sync or Take fills them.
        channelVideoSwitchStateName = new String[outputChList.size()]; // 存储输出通道视频切换状态
        outputChAdapter = new OutputChAdapter(context, outputChList, channelVideoSwitchStateName);

        this.handleInChEvent(); // 处理输入通道事件
        this.handleOutChEvent(); // 处理输出通道事件
    }

    /** 处理输入通道事件 */
    private void handleInChEvent() {
        GridView gridView = this.findViewById(R.id.inCh_list); // 获取输入通道列表

        gridView.setAdapter(inputChAdapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            InputChAdapter.setRadio(position); // 设置当前选中的位置
            inputChAdapter.notifyDataSetChanged(); // 通知数据更新

            // Grid position 0 is input channel 1.
            selectedInputCh = position + 1; // 赋值当前选择的输入通道号

            // Ticks the outputs already routed from this input.
            this.findChannelVideoSwitchStatus(); // 读取通道视频切换状态
        });

        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            MatrixChEntity matrixChEntity = inputChList.get(position);

            rename("IN", position, matrixChEntity.getChId(), matrixChEntity.getName());

            return true;
        });
    }

    /** 处理输出通道事件 */
    private void handleOutChEvent() {
        GridView gridView = this.findViewById(R.id.outCh_list); // 获取输出通道列表

        gridView.setAdapter(outputChAdapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Unticking an output also marks it unconnected in the local routing, once that has
            // been read; no device command is sent here.
            boolean isSelected = outputChSelectState.get(position); // 获取该通道的选择状态
            if(isSelected) {
                System.out.println("cancel selected output " + position);

                if(channelVideoSwitchState != null) channelVideoSwitchState[position] = 0; // 表示未连接
            }

            outputChSelectState.put(position, !isSelected); // 选择取反
            outputChAdapter.notifyDataSetChanged(); // 通知数据更新
        });

        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            MatrixChEntity matrixChEntity = outputChList.get(position);

            rename("OUT", position, matrixChEntity.getChId(), matrixChEntity.getName());

            return true;
        });
    }

    /** 处理场景信息 */
    private void handleSceneInfo() {
        sceneList = (matrixSceneDAO = new MatrixSceneDAO(context)).findByMatrixId(this.matrixId);

        // Only the first scene starts selected.
        Map<Integer, Boolean> sceneSelectState = SceneAdapter.getSceneSelectState();

        // 第一个默认选中
        for(int i = 0; i < sceneList.size(); i++) {
            sceneSelectState.put(i, i == 0);
        }

        sceneAdapter = new SceneAdapter(context, sceneList);

        this.handleSceneEvent(); // 处理场景事件
    }

    /** 处理场景事件 */
    private void handleSceneEvent() {
        GridView gridView = this.findViewById(R.id.scene_list); // 获取场景列表

        gridView.setAdapter(sceneAdapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            SceneAdapter.setRadio(position);
            sceneAdapter.notifyDataSetChanged(); // 通知数据更新

            // The 0-based grid position is passed to the device as the scene number.
            this.syncSceneVideoSwitchStatus(position); // 同步场景视频切换状态

            this.selectedSceneNumber = position;
        });

        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            MatrixSceneEntity matrixSceneEntity = sceneList.get(position);

            rename("SCENE", position, matrixSceneEntity.getSceneId(), matrixSceneEntity.getName());

            return true;
        });
    }

    /** 同步场景视频切换状态 */
    private void syncSceneVideoSwitchStatus(int sceneNumber) {
        // The device query and the name building run on a pool thread; only setAdapter is posted
        // to the UI thread.
        MiniThreadPool.task(() -> {
            // 发送同步场景状态的请求
            int[] sceneInfo = matrixService.findSceneInfo(sceneNumber);

            if(sceneInfo == null) return; // sceneInfo为null时返回

            GridView gridView = this.findViewById(R.id.scene_inChAndOutCh);

            // valuesNames 存储每个输入通道关联的多个输出通道名
            // key-对应的输入通道号，value-对应的输出通道名
            // One entry per input, filled from each output's routed input.
            String[] valuesNames = new String[inputChList.size()];
            for(int i = 0; i < sceneInfo.length; i++) {
                int v = sceneInfo[i];
                if(v == 0) continue;

                int r = v - 1; // 输入通道号转Index

                // 以逗号分割输出通道名
                valuesNames[r] = (valuesNames[r] == null ? "" : valuesNames[r]) + outputChList.get(i).getName() +",";
            }

            // Built off the UI thread, but attached to the grid only inside the posted runnable.
            inputChAndOutputChNameAdapter = new InputAndOutputChNameAdapter(context, inputChList, valuesNames);

            handler.post(() -> gridView.setAdapter(inputChAndOutputChNameAdapter));
        });
    }

    /** 同步通道视频切换状态 */
    private void syncChannelVideoSwitchStatus() {
        MiniThreadPool.task(() -> {
            // Scene number 0 is read here as the current routing.
            int[] sceneInfo = matrixService.findSceneInfo(0);

            if(sceneInfo == null) return; // sceneInfo为null时返回

            // Keeps the returned array itself, so later Take and untick edits write into it.
            channelVideoSwitchState = sceneInfo; // 添加连接状态，index表示输出通道号（从0开始），值表示输入通道号

            for(int i = 0; i < sceneInfo.length; i++) {
                int v = sceneInfo[i];
                String chName = "";
                if(v != 0) { // 如果v为0，则表示该通道为未连接
                    chName = getInputChName(v);
                }

                // Unlike Take, an unconnected output gets an empty string here rather than null.
                channelVideoSwitchStateName[i] = chName; // 添加连接状态名称
            }

            // 通知数据更新
            handler.post(() -> outputChAdapter.notifyDataSetChanged());
        });
    }

    /** 查找输入通道视频切换状态 */
    private void findChannelVideoSwitchStatus() {
        // Clears the select-all flag, then ticks each output whose routed input equals
        // selectedInputCh; before the first sync the routing is null and only the refresh happens.
        OutputChAdapter.setSelectAll(false);

        if(channelVideoSwitchState == null) {
            outputChAdapter.notifyDataSetChanged(); // 通知数据更新
            return;
        }

        for(int i = 0; i < channelVideoSwitchState.length; i++) {
            if(channelVideoSwitchState[i] == 0) continue;

            if(selectedInputCh == channelVideoSwitchState[i]) { // 查找与当前选择的输入通道同号的通道，选择上
                outputChSelectState.put(i, true);
            }
        }

        outputChAdapter.notifyDataSetChanged(); // 通知数据更新
    }

    /** 切换视频 */
    private void switchVideo(int inputCh, List<Integer> outputCh, Callback callback) {
        // The callback gets whether the device took the switch.
        try {
            callback.handle(matrixService.switchVideo(inputCh, outputCh));
        } catch(Exception e) {
            e.printStackTrace();
            callback.handle(false);
        }
    }

    /** 场景管理 */
    private void sceneManage(boolean isCall) {
        // Scene 0 is skipped before any dialog is shown; isCall true recalls the stored scene and
        // false saves the current routing into it.
        MiniThreadPool.task(() -> {
            if(selectedSceneNumber == 0) return;

            handler.post(() -> {
                miniLoading_dialog = new MiniLoadingDialog(context, getString(R.string.executing));
                miniLoading_dialog.show();
            });

            boolean done;
            if(isCall) { // 调用场景模式
                done = matrixService.callScene(selectedSceneNumber);
            }else { // 保存场景模式
                done = matrixService.saveScene(selectedSceneNumber);
            }

            // A scene the device did not take is reported as failed.
            handler.postDelayed(() -> {
                miniLoading_dialog.dismiss();

                Toast.makeText(context, getString(done ? R.string.executionSucceed : R.string.executionFailed), Toast.LENGTH_SHORT).show();
            }, 500);
        });
    }

    /** 获取网络配置 */
    private void getNetworkConfig() {
        MiniThreadPool.task(() -> {
            // Blocking request; a null result ends the task without touching the fields.
            SystemConfigEntity systemConfigEntity = matrixService.getNetworkConfig();

            if(systemConfigEntity == null) return; // 为null中断

            // With an empty list this empty entity is what fills the fields.
            NetworkEntity network = new NetworkEntity();

            List<NetworkEntity> networkInfo = systemConfigEntity.getNetworkInfo();

            // 循环找到当前连接的网卡配置
            for(int i = 0; i < networkInfo.size(); i++) {
                network = networkInfo.get(i);
                if(matrix_ip.equals(network.getIp())) { // 找到当前网卡配置
                    this.networkNumber = i;

                    break;
                }
            }

            // Effectively final copy for the posted lambda.
            NetworkEntity current_networkEntity = network;

            handler.post(() -> {
                ((EditText) this.findViewById(R.id.matrix_ip)).setText(current_networkEntity.getIp());
                ((EditText) this.findViewById(R.id.matrix_mask)).setText(current_networkEntity.getMask());
                ((EditText) this.findViewById(R.id.matrix_gateway)).setText(current_networkEntity.getGateway());
            });

            // Set on the pool thread after the UI post; setNetworkConfig reads it later.
            this.networkConfigList = networkInfo; // 赋值网络配置列表
        });
    }

    /** 设置矩阵网络配置 */
    private void setNetworkConfig(String ip, String mask, String gateway, Callback callback) {
        MiniThreadPool.task(() -> {
            // An empty field, or settings never read from the device, end the task before any
            // dialog is shown.
            if(ip.equals("") || mask.equals("") || gateway.equals("")) return;

            if(networkConfigList == null || networkConfigList.isEmpty()) return;

            handler.post(() -> {
                miniLoading_dialog = new MiniLoadingDialog(context, getString(R.string.executing));
                miniLoading_dialog.show();
            });

            NetworkEntity networkEntity;
            boolean set;
            // Two interface configurations are always sent: when networkNumber is 0 the typed
            // values go first and the stored second entry second, otherwise the stored first entry
            // goes first and the typed values second.
            if(this.networkConfigList.size() == 1 || this.networkNumber == 0) { // 只有一个网卡或当前连接第一个网卡时，修改第一个网卡的配置
                networkEntity = networkConfigList.get(1);

                set = this.matrixService.setNetworkConfig(ip, mask, gateway, networkEntity.getIp(), networkEntity.getMask(), networkEntity.getGateway());
            } else {
                networkEntity = networkConfigList.get(0);

                set = this.matrixService.setNetworkConfig(networkEntity.getIp(), networkEntity.getMask(), networkEntity.getGateway(), ip, mask, gateway);
            }

            // Runs on the pool thread after the service call returns, and only when the settings
            // were valid and sent; otherwise the failure is shown.
            if(set) {
                callback.handle(null);
            } else {
                handler.post(() -> {
                    miniLoading_dialog.dismiss();

                    Toast.makeText(context, getString(R.string.updateFailure), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /** 重命名 */
    private void rename(String type, int position, int chId, String nowName) {
        // type is "SCENE", "IN" or anything else for outputs; chId is the database id passed to
        // the DAO, and position indexes the in-memory list, which is renamed only after the DAO
        // reports success.
        RenameDialog renameDialog = new RenameDialog(context, name -> {
            if("SCENE".equals(type)) { // 修改场景名
                if(matrixSceneDAO.modifyName(chId, name)) {
                    MatrixSceneEntity _matrixSceneEntity = sceneList.get(position);
                    _matrixSceneEntity.setName(name);

                    sceneAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, getString(R.string.updateFailure), Toast.LENGTH_SHORT).show();
                }
            } else {
                if(matrixChDAO.modifyName(chId, name)) {
                    // "IN".contains(type) is true for "IN"; with callers passing only "IN" or
                    // "OUT", outputs fall to the else branch.
                    if("IN".contains(type)) { // 修改输入通道名
                        MatrixChEntity _matrixChEntity = inputChList.get(position);
                        _matrixChEntity.setName(name);

                        inputChAdapter.notifyDataSetChanged(); // 通知适配器数据更新

                        // 由于影响到输出通道视频切换状态名称，需对其进行更新，并且通知适配器更新页面
                        int inputChNumber = position + 1; // index转通道号
                        // Outputs fed by the renamed input get the new label; for example,
                        // renaming position 1 (channel 2) updates every output whose routing value
                        // is 2.
                        int[] videoSwitchStatus = this.channelVideoSwitchState;
                        String[] videoSwitchStatusName = this.channelVideoSwitchStateName;
                        for(int i = 0; videoSwitchStatus != null && i < videoSwitchStatus.length; i++) {
                            int c = videoSwitchStatus[i];

                            if(inputChNumber == c) { // 输入通道为视频切换状态中的一员，更新
                                videoSwitchStatusName[i] = name;
                            }
                        }

                        outputChAdapter.notifyDataSetChanged(); // 通知适配器数据更新
                    }else { // 修改输出通道名
                        MatrixChEntity _matrixChEntity = outputChList.get(position);
                        _matrixChEntity.setName(name);

                        outputChAdapter.notifyDataSetChanged(); // 通知适配器数据更新
                    }
                } else {
                    Toast.makeText(context, getString(R.string.updateFailure), Toast.LENGTH_SHORT).show();
                }
            }
        }, null);

        renameDialog.show();
        renameDialog.setName(nowName);
    }

    /** 获取输入通道名 */
    private String getInputChName(int i) {
        // i is the 1-based input number, so channel 1 reads inputChList.get(0).
        return inputChList.get(i - 1).getName();
    }

    /**
     * Single-method hook for completion; switchVideo passes whether the device took the switch,
     * the other callers pass null.
     */
    private interface Callback {
        void handle(Object obj);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the shared pool used by every background task in this class.
        MiniThreadPool.close(); // 关闭线程池

        if(miniLoading_dialog != null) miniLoading_dialog.dismiss();
        // Stops this screen's connection checks; a screen created later schedules its own.
        check_matrixNetworkState.cancel();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // A second back press within 2000 ms ends the process; for example, presses at 0 ms and
        // 1500 ms exit, while presses at 0 ms and 2500 ms show the toast twice.
        if(key == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(System.currentTimeMillis() - exit_time > 2000) {
                Toast.makeText(context, getString(R.string.exit), Toast.LENGTH_SHORT).show();

                exit_time = System.currentTimeMillis();
            } else {
                System.exit(0);
            }

            return true;
        }

        return super.onKeyDown(key, event);
    }

    {
        // First check runs 5000 ms after the screen is constructed and then every 5000 ms; it does
        // nothing until init has set matrix_ip.
        check_matrixNetworkState.schedule(new TimerTask() {
            @Override
            public void run() {
                if(matrix_ip == null) return;

                if(!Ping.isReachable(matrix_ip)) { // 如果断开连接
                    System.out.println("disconnect from matrix device");

                    // A disconnect dialog is created only when no dialog is showing, so repeated
                    // failed pings do not stack dialogs.
                    if(miniLoading_dialog == null || !miniLoading_dialog.isShowing()) { // 如果第一次弹出或者之前被关闭过
                        handler.post(() -> {
                            miniLoading_dialog = new MiniLoadingDialog(context, context.getString(R.string.disconnectPrompt));
                            miniLoading_dialog.show();

                            Toast.makeText(context, R.string.disconnectPrompt, Toast.LENGTH_SHORT).show();
                        });
                    }
                } else { // 如果重新连接
                    System.out.println("connect to the matrix device");

                    // On reconnect, whichever dialog is showing is dismissed, including one opened
                    // by Take or scene commands.
                    if(miniLoading_dialog == null || !miniLoading_dialog.isShowing()) return;

                    handler.post(() -> {
                        if(miniLoading_dialog != null) miniLoading_dialog.dismiss();

                        Toast.makeText(context, R.string.reconnectPrompt, Toast.LENGTH_SHORT).show();
                    });
                }
            }
        }, 5000, 5000);
    }
}
