/*
 * Lets the user switch Bluetooth on or off, lists the bonded and newly discovered devices whose
 * names pass filterDevice, pairs with a chosen new device and then connects to it through the
 * RtkManager singleton. Button and list clicks call BluetoothAdapter, and system broadcasts caught
 * by the inner receiver then update the status field, both device lists, the progress dialog and
 * which controls are enabled. Both the click handlers and the receiver read status, so clicks are
 * ignored while the adapter is switching or searching. The activity returns RESULT_OK once a BLE
 * connection is reported, or right away if one already exists.
 */
package rtk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import common.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rtk.Adapter.DeviceListAdapter;

/**
 * Registers itself with RtkManager as a listener only when a connection starts in performConnect,
 * and removes itself in finish().
 */
public class BluetoothConnectActivity extends AppCompatActivity implements RtkManager.RtkListener {

    /*** 未开启*/
    private static final int STATUS_UNOPENED = 0;
    /*** 正在打开*/
    private static final int STATUS_OPENING = 1;
    /*** 已打开*/
    private static final int STATUS_OPENED = 2;
    /*** 正在搜索*/
    private static final int STATUS_SEARCHING = 3;
    /*** 正在关闭*/
    private static final int STATUS_CLOSING = 4;
    /*** 正在绑定*/
    private static final int STATUS_BONDING = 5;

    /**
     * Stays null when init() returns early for missing BLE support; onDestroy checks it before
     * touching the receiver or discovery.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    private BTBroadcastReceiver receiver = new BTBroadcastReceiver();
    /**
     * init() can return before registering, and Android throws if an unregistered receiver is
     * unregistered, so onDestroy relies on this flag.
     */
    private boolean receiverRegistered = false;

    private ToggleButton tbBluetoothStatus;
    private ListView lvPaired;
    /**
     * Filled and cleared in place, with each change followed by notifyDataSetChanged on
     * pairedAdapter.
     */
    private List<BluetoothDevice> pairedDeviceList = null;
    private DeviceListAdapter pairedAdapter = null;
    private ListView lvUnpaired;
    /**
     * Cleared when a search starts and grown by ACTION_FOUND broadcasts; a device is removed once
     * it bonds.
     */
    private List<BluetoothDevice> unpairedDeviceList = null;
    private DeviceListAdapter unpairedAdapter = null;

    private LinearLayout layoutUnpaired;
    private LinearLayout layoutPaired;
    private ProgressBar progressBarUnPaired;
    private Button btnFind;

    /**
     * Only one dialog is meant to be on screen, so every show is preceded by
     * hideBluetoothProgressDialog to dismiss the previous one before this field is overwritten.
     */
    private ProgressDialog bluetoothProgressDialog;

    /**
     * Starts as STATUS_UNOPENED and is only moved to STATUS_OPENED by init() when Bluetooth is
     * already on; otherwise the STATE_ON broadcast sets it.
     */
    private int status = STATUS_UNOPENED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before init() below asks the singleton whether BLE is already connected.
        RtkManager.getInstance().init(this);
        setContentView(R.layout.activity_bluetooth_connect);

        tbBluetoothStatus = (ToggleButton) findViewById(R.id.tb_bluetooth_status);
        lvPaired = (ListView) findViewById(R.id.lv_paired);
        layoutPaired = (LinearLayout) findViewById(R.id.layout_paired);
        lvUnpaired = (ListView) findViewById(R.id.lv_unpaired);
        layoutUnpaired = (LinearLayout) findViewById(R.id.layout_unpaired);
        progressBarUnPaired = (ProgressBar) findViewById(R.id.progressBar_unpaired);
        btnFind = (Button) findViewById(R.id.btn_find);

        pairedDeviceList = new ArrayList<BluetoothDevice>();
        pairedAdapter = new DeviceListAdapter(this, pairedDeviceList);
        lvPaired.setAdapter(pairedAdapter);

        unpairedDeviceList = new ArrayList<BluetoothDevice>();
        unpairedAdapter = new DeviceListAdapter(this, unpairedDeviceList);
        lvUnpaired.setAdapter(unpairedAdapter);

        // Must run after the views and adapters exist, since it changes their visibility, may fill
        // the paired list, and its early finish() calls hideBluetoothProgressDialog, which uses
        // progressBarUnPaired.
        init();
    }

    /**
     * Maps the connection outcome to the caller's result code, then goes through the overridden
     * finish(), which also drops the listener and the dialog.
     */
    void finish(boolean connected) {
        if (connected) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        finish();
    }

    private void init() {
        // Without the BLE feature the screen closes with no result set, which the caller sees as
        // RESULT_CANCELED.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Util.showToast(this, R.string.app_activity_bluetooth_no_support);
            finish();
            return;
        }

        //蓝牙适配器 判断是否支持蓝牙模块
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Util.showToast(this, R.string.app_activity_bluetooth_no_support);
            finish();
            return;
        }

        //单例 判断是否已经连接设备
        if (RtkManager.getInstance().isBleConnected()) {
            // Ends before the receiver is registered, so receiverRegistered stays false and
            // onDestroy skips unregistering.
            finish(true);
            return;
        }

        //判断是都打开蓝牙
        boolean isEnabled = bluetoothAdapter.isEnabled();
        //切换按钮是否为True
        tbBluetoothStatus.setChecked(isEnabled);
        //刷新状态 显示隐藏BTN
        updateUi(isEnabled);
        // When Bluetooth is already on, the paired list is loaded here; otherwise enable() is only
        // a request, and the STATE_TURNING_ON and STATE_ON broadcasts later set status and load
        // the paired devices.
        if (isEnabled) {
            getPairedDevices();
            status = STATUS_OPENED;
        } else {
            bluetoothAdapter.enable();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        registerReceiver(receiver, filter);//注册广播
        receiverRegistered = true;
        //添加点击事件
        addListener();
    }

    //刷新
    private void updateUi(boolean isEnabled) {
        // Turning on shows the paired layout and the find button but leaves the unpaired layout
        // untouched; getPairedDevices may hide the paired layout again if no device passes the
        // filter. Turning off uses INVISIBLE for the button so it keeps its space.
        if (isEnabled) {
            layoutPaired.setVisibility(View.VISIBLE);
            btnFind.setVisibility(View.VISIBLE);
        } else {
            layoutPaired.setVisibility(View.GONE);
            layoutUnpaired.setVisibility(View.GONE);
            btnFind.setVisibility(View.INVISIBLE);
        }
    }

    private void addListener() {
        tbBluetoothStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during STATUS_OPENING or STATUS_CLOSING are ignored; in those states
                // enableUi(false) has also disabled the button. The checked state is later set
                // from the STATE_ON and STATE_OFF broadcasts.
                if (status != STATUS_OPENING && status != STATUS_CLOSING) {
                    if (bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.disable();
                    } else {
                        bluetoothAdapter.enable();
                    }
                }
            }
        });

        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running discovery is cancelled before startDiscovery so the search starts
                // over; the list is emptied, ACTION_FOUND refills it and ACTION_DISCOVERY_FINISHED
                // restores the button and status.
                if (status != STATUS_SEARCHING) {
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    bluetoothAdapter.startDiscovery();
                    unpairedDeviceList.clear();//清空列表
                    unpairedAdapter.notifyDataSetChanged();//适配器数据变化
                    status = STATUS_SEARCHING;//状态 搜索中
                    layoutUnpaired.setVisibility(View.VISIBLE);//显示listview
                    btnFind.setVisibility(View.INVISIBLE);//隐藏查找按钮
                    progressBarUnPaired.setVisibility(View.VISIBLE);//将进度条显示出来
                }
            }
        });

        pairedAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, BluetoothDevice bluetoothDevice) {
                // The list is disabled by enableUi(false) while bonding or switching the adapter,
                // so this check blocks picks in those states. Discovery is stopped before
                // connecting, and the result arrives in onBleConnectionState.
                if (lvPaired.isEnabled()) {
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    performConnect(bluetoothDevice);
                }
            }
        });

        unpairedAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, BluetoothDevice bluetoothDevice) {
                if (lvUnpaired.isEnabled()) {
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                        // Also hides the discovery spinner, since hideBluetoothProgressDialog sets
                        // progressBarUnPaired to GONE.
                        hideBluetoothProgressDialog();
                    }

                    if (bluetoothDevice != null) {
                        lvPaired.setEnabled(false);
                        lvUnpaired.setEnabled(false);
                        // The returned boolean is not checked; the outcome arrives as
                        // ACTION_BOND_STATE_CHANGED, whose BOND_BONDED or BOND_NONE branch
                        // re-enables the controls locked by enableUi(false) below.
                        createBond(bluetoothDevice);
                        enableUi(false);
                        // With STATUS_BONDING set, a later BOND_NONE is reported as a failed
                        // pairing.
                        status = STATUS_BONDING;
                        hideBluetoothProgressDialog();
                        bluetoothProgressDialog = Util.showProgressDialog(BluetoothConnectActivity.this, getString(R.string.app_activity_bluetooth_pairing, bluetoothDevice.getName()));
                    }
                }
            }
        });
    }

    /**
     * Replaces any dialog with a connecting one and registers this activity as a listener before
     * connect(), so the result can reach onBleConnectionState.
     */
    private void performConnect(@NonNull BluetoothDevice bluetoothDevice) {
        hideBluetoothProgressDialog();
        bluetoothProgressDialog = Util.showProgressDialog(BluetoothConnectActivity.this, getString(R.string.app_connectting_to_decice, bluetoothDevice.getName()));
        RtkManager.getInstance().addRtkListener(BluetoothConnectActivity.this);
        RtkManager.getInstance().connect(bluetoothDevice);
    }

    @Override
    public void finish() {
        super.finish();
        RtkManager.getInstance().removeListener(this);
        hideBluetoothProgressDialog();
    }

    //禁用ui
    private void enableUi(boolean isEnabled) {
        tbBluetoothStatus.setEnabled(isEnabled);
        lvPaired.setEnabled(isEnabled);
        lvUnpaired.setEnabled(isEnabled);
        btnFind.setEnabled(isEnabled);
    }

    /**
     * Rebuilds the list from the adapter's current bonded set, keeping only names that pass
     * filterDevice, and hides the paired section when none pass.
     */
    private void getPairedDevices() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        pairedDeviceList.clear();
        for (BluetoothDevice bluetoothDevice : pairedDevices) {
            if (filterDevice(bluetoothDevice))
                pairedDeviceList.add(bluetoothDevice);
        }
        pairedAdapter.notifyDataSetChanged();
        if (pairedDeviceList.size() < 1) {
            layoutPaired.setVisibility(View.GONE);
        } else {
            layoutPaired.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rejects null names and eight-character names between "13200000" and "13249999" by string
     * order, then accepts only names that start with "M1" after trimming. For example, "13212345"
     * is rejected by the range test, " M1-A" is accepted after trimming, and "X1" is rejected.
     */
    private boolean filterDevice(BluetoothDevice bluetoothDevice) {
        String strName = bluetoothDevice.getName();
        boolean newIdFilter = strName != null &&
                strName.length() == 8 &&
                strName.compareTo("13200000") >= 0 &&
                strName.compareTo("13249999") <= 0;
        return !newIdFilter && strName != null && strName.trim().startsWith("M1");
    }

    //实现RtkListen
    @Override
    public void onBleConnectionState(final Boolean isConnected) {
        // The callback may come from a non-UI thread, so the toast, dialog and finish are posted
        // to the main thread. On failure, only the dialog is hidden and the screen stays open so
        // another device can be picked.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    Util.showToast(BluetoothConnectActivity.this, R.string.app_connect_success);
                    finish(true);
                } else {
                    Util.showToast(BluetoothConnectActivity.this, R.string.app_connect_failed);
                    hideBluetoothProgressDialog();
                }
            }
        });
    }

    @Override
    public void onRtkConnectionState(Boolean rtkConnect) {

    }

    @Override
    public void onRtkDataSchedule(RtkData rtkData) {

    }

    /**
     * Calls BluetoothDevice.createBond by name through reflection and returns its boolean result;
     * it returns false for a null device or when any reflective step throws, after printing the
     * stack trace.
     */
    public static boolean createBond(BluetoothDevice btDevice) {
        Boolean returnValue = false;
        if (null != btDevice) {
            try {
                Method createBondMethod = btDevice.getClass().getMethod("createBond");
                returnValue = (Boolean) createBondMethod.invoke(btDevice);
            } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
                ex.printStackTrace();
            }
        }
        return returnValue;
    }


    private void hideBluetoothProgressDialog() {
        // Hides the discovery spinner as well as the dialog. The field is not cleared, so a later
        // call may dismiss the same dialog again.
        progressBarUnPaired.setVisibility(View.GONE);
        if (bluetoothProgressDialog != null) {
            bluetoothProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery runs adapter-wide, so it is cancelled here so that it does not keep running
        // after the screen is gone.
        if (bluetoothAdapter != null) {
            if (receiver != null && receiverRegistered) {
                unregisterReceiver(receiver);
                receiverRegistered = false;
            }
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can change views and
     * the outer fields directly.
     */
    private class BTBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);//获取蓝牙设备
                // Bonded devices already appear in the paired list; the contains check drops
                // repeated reports of the same device during one search.
                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    return;
                }
                if (!unpairedDeviceList.contains(bluetoothDevice) && filterDevice(bluetoothDevice)) {
                    unpairedDeviceList.add(bluetoothDevice);
                    unpairedAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                progressBarUnPaired.setVisibility(View.GONE);
                btnFind.setVisibility(View.VISIBLE);
                // The empty-result toast is shown only for a search started here. Status returns
                // to STATUS_OPENED either way, including after a cancelDiscovery.
                if (status == STATUS_SEARCHING && unpairedDeviceList.isEmpty()) {
                    Util.showToast(BluetoothConnectActivity.this, R.string.app_activity_bluetooth_discovery_none);
                }
                status = STATUS_OPENED;
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra gives -1 and falls through to default with no change.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_OFF:/*蓝牙关闭*/
                        tbBluetoothStatus.setChecked(false);
                        status = STATUS_UNOPENED;
                        updateUi(false);
                        hideBluetoothProgressDialog();
                        // Re-enables the controls so the toggle can turn Bluetooth back on, while
                        // updateUi(false) keeps the lists and the find button hidden.
                        enableUi(true);
                        break;
                    case BluetoothAdapter.STATE_ON:/*打开蓝牙*/
                        tbBluetoothStatus.setChecked(true);
                        status = STATUS_OPENED;
                        updateUi(true);
                        // Loads the paired list now that getBondedDevices can return devices.
                        getPairedDevices();
                        hideBluetoothProgressDialog();
                        enableUi(true);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:/*关闭蓝牙中*/
                        status = STATUS_CLOSING;
                        hideBluetoothProgressDialog();
                        bluetoothProgressDialog = Util.showProgressDialog(BluetoothConnectActivity.this, getString(R.string.app_activity_bluetooth_closing));
                        // Controls stay locked until STATE_OFF arrives.
                        enableUi(false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:/*打开蓝牙中*/
                        status = STATUS_OPENING;
                        hideBluetoothProgressDialog();
                        bluetoothProgressDialog = Util.showProgressDialog(BluetoothConnectActivity.this, getString(R.string.app_activity_bluetooth_opening));
                        // Controls stay locked until STATE_ON arrives.
                        enableUi(false);
                        break;
                    default:
                        break;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // A missing state extra gives -1 and falls through to default.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:/*绑定中*/
                        //正在绑定
                        break;
                    case BluetoothDevice.BOND_BONDED:/*绑定成功*/
                        // Bonding is over: the device moves to the paired list and the controls
                        // work again, so a device can be picked again if the connection fails.
                        status = STATUS_OPENED;
                        enableUi(true);
                        // getPairedDevices re-reads the bonded set, so the device moves to the
                        // paired list if its name passes the filter, and a connection starts at
                        // once.
                        unpairedDeviceList.remove(bluetoothDevice);
                        unpairedAdapter.notifyDataSetChanged();
                        getPairedDevices();
                        hideBluetoothProgressDialog();
                        performConnect(bluetoothDevice);
                        break;
                    case BluetoothDevice.BOND_NONE:/*未绑定*/
                        // The failure toast is shown only while a pairing started here is pending;
                        // in every case the screen returns to STATUS_OPENED with the controls
                        // enabled.
                        if (status == STATUS_BONDING) {
                            Util.showToast(BluetoothConnectActivity.this, getString(R.string.app_activity_bluetooth_bond_failed, bluetoothDevice.getName()));
                        }
                        status = STATUS_OPENED;
                        hideBluetoothProgressDialog();
                        enableUi(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
