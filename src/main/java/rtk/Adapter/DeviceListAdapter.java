/*
 * Backs a list view with Bluetooth devices, one row per entry showing the device name and address,
 * and reports a tapped row to the listener set on it.
 */
package rtk.Adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import common.R;

/**
 * Rows of Bluetooth devices (name and address) over the caller's list; a tapped row goes to the
 * OnItemClickListener with its position and device.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference, not copied: getCount and getView read it live, so changes the caller
     * makes must be announced to the adapter.
     */
    private final List<BluetoothDevice> devices;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, BluetoothDevice bluetoothDevice);
    }

    public DeviceListAdapter(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row positions serve as ids, so an id names a different device once the list shifts.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation but are rebound below, so both text fields are always
        // rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rtk_item_device, parent, false);
        }
        final BluetoothDevice device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.tv_device_address)).setText(device.getAddress());
        // A new click listener is set on each bind, so a recycled row reports its current position
        // and device. The field is read at click time, so a listener set later still applies, and
        // a null one makes taps do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, device);
                }
            }
        });
        return convertView;
    }
}
