/*
 * Fills one ArrayAdapter of text rows, first with the default adapter's paired devices and then
 * with each new device that discovery reports through the ACTION_FOUND receiver. The "not found"
 * label is visible only while the list is empty. initView registers the receiver and starts
 * discovery. A tap on a row cancels the scan, and onDestroy cancels it and unregisters the
 * receiver.
 */
package com.evritra.dgscale.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.dgscale.R;

/**
 * Bluetooth device picker: lists the paired devices and those found by discovery, one
 * "name\naddress" row each. A tap returns RESULT_OK with the row's name and address.
 */
public class BluetoothDeviceListActivity extends MyActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    ArrayAdapter<String> devicesAdapter;
    TextView notFoundTextView;
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String row = device.getName() + "\n" + device.getAddress();
            // Rows are compared as whole strings, so a device already listed as paired, or
            // reported more than once by discovery, is added only once.
            if (devicesAdapter.getPosition(row) < 0) {
                devicesAdapter.add(row);
                notFoundTextView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_wifi_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle("Bluetooth Device");
        notFoundTextView = (TextView) findViewById(R.id.tv_not_found);
        devicesAdapter = new ArrayAdapter<>(this, R.layout.device_name, R.id.tv_name);
        ListView listView = (ListView) findViewById(R.id.devices);
        listView.setAdapter(devicesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops the scan that initView started before the result is handed back.
                bluetoothAdapter.cancelDiscovery();
                String row = devicesAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_NAME, row);
                // The address is the text after the last newline, so it still comes out whole if
                // the name itself contains a newline.
                intent.putExtra(EXTRA_DEVICE_ADDRESS, row.substring(row.lastIndexOf('\n') + 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            devicesAdapter.add(device.getName() + "\n" + device.getAddress());
        }
        // Shows the label only when no paired device was found; the receiver hides it again when
        // discovery adds a row.
        notFoundTextView.setVisibility(devicesAdapter.isEmpty() ? View.VISIBLE : View.GONE);

        // The receiver is registered before discovery starts, so the first ACTION_FOUND broadcasts
        // are not missed.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothAdapter.cancelDiscovery();
        // Matches the registerReceiver call in initView.
        unregisterReceiver(receiver);
    }
}
