/*
 * Finds a BLE peripheral by its advertised name, connects to it and exposes one characteristic for
 * reads and writes. startScan begins an LE scan. onLeScan connects to the first device whose name
 * matches, and onConnectionStateChange then starts service discovery. onServicesDiscovered locates
 * the characteristic, stores the gatt and asks for a larger MTU, and onMtuChanged sets the write
 * size limit. Results reach the caller through Callback. The gatt, characteristic and device
 * fields are shared state that is cleared on disconnect, timeout or failure, and a handler
 * enforces the scan and connect timeouts.
 */
package com.dalterex.app.core.custom.ble.ruizhun;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.UUID;

@TargetApi(18)
public class BleConnector extends BluetoothGattCallback implements BluetoothAdapter.LeScanCallback {

  /**
   * Receives every outcome. onError gets -1 when the service or characteristic is missing, -2 on a
   * connect timeout, and a GATT status otherwise.
   */
  public interface Callback {
    void onScanTimeout();

    void onError(int errorCode);

    void onRead(byte[] data);

    void onReadFailed(int errorCode);

    void onWritten(byte[] data);

    void onWriteFailed(int errorCode);

    void onMtuChanged(int size);
  }

  public static final int MSG_SCAN_TIMEOUT = 0x0001;
  public static final int MSG_CONNECT_TIMEOUT = 0x0002;

  public String deviceName = "";
  /**
   * Milliseconds. startScan overwrites it, and each connect attempt, including retries, schedules
   * MSG_CONNECT_TIMEOUT with it.
   */
  public int connectTimeout = 10000;

  /**
   * Largest payload writeValue accepts; it stays 20 until onMtuChanged sets it to the granted MTU
   * minus 5.
   */
  public int maxPacketSize = 20;
  public UUID serviceUuid;
  public UUID characteristicUuid;

  /**
   * Set on the first name match so that later scan results start no second connection.
   */
  public boolean found = false;
  public Callback callback = null;
  public BluetoothGattCharacteristic characteristic = null;
  public BluetoothGatt gatt = null;
  public BluetoothDevice device = null;
  public BluetoothAdapter adapter = null;

  public Context context = null;
  /**
   * True from startScan until the link is up, times out, gives up or is disconnected; while true,
   * a dropped or failed connection is reported or retried.
   */
  public boolean connecting = false;
  /**
   * Failed attempts since the device was found; onLeScan resets it, and connecting stops after the
   * 21st failure.
   */
  public int retryCount = 0;

  /**
   * Runs on the looper of the thread that builds this object, so both timeout reports arrive
   * there.
   */
  public final Handler handler = new Handler(Looper.myLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_SCAN_TIMEOUT:
          adapter.stopLeScan(BleConnector.this);
          callback.onScanTimeout();
          break;
        case MSG_CONNECT_TIMEOUT:
          // Clearing device makes a connection that completes after the timeout get dropped in
          // onConnectionStateChange and onServicesDiscovered.
          device = null;
          connecting = false;
          callback.onError(-2);
          break;
        default:
          break;
      }
    }
  };

  public BleConnector(Context c, Callback b, String serviceUUIDString, String characteristicUUIDString) {
    context = c;
    callback = b;
    serviceUuid = UUID.fromString(serviceUUIDString);
    characteristicUuid = UUID.fromString(characteristicUUIDString);
    BluetoothManager manager = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
    adapter = manager.getAdapter();
  }

  /**
   * gatt is only assigned once the characteristic is found, so true means ready for reads and
   * writes, not merely linked.
   */
  public boolean isConnected() {
    return gatt != null;
  }

  /**
   * Clears connecting first so the disconnect event that follows is neither reported as an error
   * nor retried.
   */
  public synchronized void disconnect() {
    connecting = false;
    if (gatt != null) {
      gatt.disconnect();
      gatt = null;
      characteristic = null;
      device = null;
    }
  }

  public void startScan(String name, int scanTimeout, int connectTimeout) {
    this.connecting = true;
    this.deviceName = name;
    this.connectTimeout = connectTimeout;
    this.found = false;

    // The timeout is queued before scanning starts, and onLeScan removes it on a match.
    handler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, scanTimeout);
    adapter.startLeScan(this);
  }

  public synchronized boolean readValue() {
    if (gatt != null && characteristic != null) {
      return gatt.readCharacteristic(characteristic);
    } else {
      return false;
    }
  }

  /**
   * 清除蓝牙缓存
   */
  public final synchronized boolean refreshGattCache(BluetoothGatt gatt) {
    // Calls the BluetoothGatt refresh method by reflection; if it is absent or throws, the
    // exception is logged and false is returned.
    boolean isSuccess = false;
    try {
      Method localMethod = BluetoothGatt.class.getMethod("refresh");
      if (localMethod != null && gatt != null) {
        isSuccess = (Boolean) localMethod.invoke(gatt);
        Log.i("BT", "Refreshing result: " + isSuccess);
      }
    } catch (Exception localException) {
      Log.e("BT", "An exception occured while refreshing device" + localException);
    }
    return isSuccess;
  }

  public synchronized boolean requestMtu(int mtu) {
    // Returns true once the request is sent; the size the peer grants arrives later in
    // onMtuChanged.
    if (gatt != null && mtu > 20) {
      gatt.requestMtu(mtu);
      return true;
    } else {
      return false;
    }
  }

  public boolean writeValue(byte[] data) {
    // Payloads over maxPacketSize are refused rather than split; with the default 20, a 21-byte
    // array returns false.
    if (null == data || gatt == null || characteristic == null || data.length > maxPacketSize) {
      Log.e("BT", "this data is null or length beyond 20 byte.");
      return false;
    }
    characteristic.setValue(data);
    return gatt.writeCharacteristic(characteristic);
  }

  @Override
  public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    Log.i("BT", "onCharacteristicRead  status: " + status + ", data: " + " ,thread: " + Thread.currentThread());
    // Events are passed on only while setup is complete, so results that arrive before discovery
    // finishes or after a disconnect are dropped.
    if (callback != null && this.gatt != null && this.characteristic != null) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        callback.onRead(characteristic.getValue());
      } else {
        callback.onReadFailed(status);
      }
    }
  }

  @Override
  public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    if (callback != null && this.gatt != null && this.characteristic != null) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        callback.onWritten(characteristic.getValue());
      } else {
        callback.onWriteFailed(status);
      }
    }
  }

  @Override
  public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
    super.onConnectionStateChange(gatt, status, newState);
    Log.i("BT", "onConnectionStateChange  status: " + status + " ,newState: " + newState + "  ,thread: " + Thread.currentThread());
    if (status == BluetoothGatt.GATT_SUCCESS) {
      if (newState == BluetoothGatt.STATE_CONNECTED) {
        connecting = false;
        // A null device means the connect timeout fired or disconnect ran, so the late connection
        // is torn down instead of used.
        if (null != device) {
          handler.removeMessages(MSG_CONNECT_TIMEOUT);

          /* 只要与设备成功建立连接，就马上进行服务的发现。 */
          gatt.discoverServices();
        } else {
          gatt.disconnect();
        }
      } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
        // Every disconnect closes the gatt it is given; the fields are cleared only if setup had
        // completed and this.gatt was set.
        refreshGattCache(gatt);
        gatt.close();
        if (this.gatt != null) {
          this.gatt = null;
          this.characteristic = null;
          device = null;
        }
        // Still connecting means the link dropped before setup finished, so the drop is reported
        // with the GATT status.
        if (connecting) {
          handler.removeMessages(MSG_CONNECT_TIMEOUT);
          callback.onError(status);
        }
      } else if (newState != BluetoothGatt.STATE_CONNECTING
          && newState != BluetoothGatt.STATE_DISCONNECTING) {
        if (null != device) {
          callback.onError(status);
        }
      }
    } else {
      // A failed status closes the gatt and, while connecting, reconnects to the same device with
      // a fresh timeout.
      refreshGattCache(gatt);
      gatt.close();
      if (this.gatt != null) {
        this.gatt = null;
        this.characteristic = null;
        device = null;
      }
      if (connecting) {
        ++retryCount;
        // Gives up after the 21st failure, which is 20 retries beyond the first attempt.
        if (retryCount > 20) {
          handler.removeMessages(MSG_CONNECT_TIMEOUT);
          connecting = false;
          callback.onError(status);
        } else {
          handler.removeMessages(MSG_CONNECT_TIMEOUT);
          handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, connectTimeout);
          device.connectGatt(context, false, this);
        }
      }
    }
  }

  @Override
  public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    Log.i("BT", "onDescriptorRead  status: " + status + ", data: " + " ,thread: " + Thread.currentThread());
  }

  @Override
  public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    Log.i("BT", "onDescriptorWrite  status: " + status + ", data: " + " ,thread: " + Thread.currentThread());
  }

  @Override
  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    // Matches by exact advertised name. An empty deviceName never matches, and a null name from
    // getName fails equals.
    boolean nameMatched = !found && !deviceName.isEmpty() && deviceName.equals(device.getName());
    if (nameMatched) {
      found = true;
      handler.removeMessages(MSG_SCAN_TIMEOUT);
      this.device = device;
      // Stops the scan before connecting and arms the connect timeout; retryCount restarts at zero
      // for this device.
      adapter.stopLeScan(this);
      retryCount = 0;
      handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, connectTimeout);
      this.device.connectGatt(context, false, this);
    }
  }

  @Override
  public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    if (callback != null && this.gatt != null && this.characteristic != null) {
      // The MTU minus 5 becomes the payload limit, so a granted 512 gives 507 and a granted 23
      // gives 18. Sizes of 5 or less are reported as errors.
      if (status == BluetoothGatt.GATT_SUCCESS && mtu > 5) {
        maxPacketSize = mtu - 5;
        callback.onMtuChanged(maxPacketSize);
      } else {
        callback.onError(status);
      }
    }
  }

  @Override
  public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    Log.i("BT", "onReadRemoteRssi  status: " + status + ", rssi:" + rssi + "  ,thread: " + Thread.currentThread());
  }

  @Override
  public void onServicesDiscovered(BluetoothGatt gatt, int status) {
    super.onServicesDiscovered(gatt, status);
    Log.i("BT", "onServicesDiscovered  status: " + status + "  ,thread: " + Thread.currentThread());

    // A null device means a timeout or a disconnect happened during discovery.
    if (null == device) {
      callback.onError(status);
      return;
    }

    if (status != BluetoothGatt.GATT_SUCCESS) {
      callback.onError(status);
      return;
    }

    characteristic = null;

    // Only the first service with the wanted UUID is searched; the outer break stops there even
    // when that service lacks the characteristic.
    for (BluetoothGattService service : gatt.getServices()) {
      if (service.getUuid().equals(serviceUuid)) {
        for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
          if (ch.getUuid().equals(characteristicUuid)) {
            characteristic = ch;
            break;
          }
        }
        break;
      }
    }
    // Assigning this.gatt here marks setup complete for isConnected, readValue, writeValue and the
    // read, write and MTU callbacks.
    if (characteristic != null) {
      this.gatt = gatt;

      /*Here, we just apply a very large MTU. 
        *In fact, it will be tailored to the MTU of the connection.
      */
      requestMtu(512);
    } else {
      // The -1 tells the caller that the service or characteristic was not found.
      gatt.disconnect();
      callback.onError(-1);
    }
  }

  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
    Log.i("BT", "onCharacteristicChanged data: " + " ,thread: " + Thread.currentThread());
  }
}
