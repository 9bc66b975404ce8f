/*
 * Lists ConnectableDevice entries with their friendly name and IP address, and marks one row as
 * selected. onCreateViewHolder inflates item_devices, and onBindViewHolder fills the row and sets
 * its selected state from selectedPosition. A tap stores the new position, tells the
 * OnDeviceSelectedListener, then redraws every row so the old highlight clears. updateDevices
 * swaps in a new list and redraws everything but leaves selectedPosition as it was, so the stored
 * index now refers to a position in the new list.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.elbelio.smartremote.rokuremote.R;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by all holders instead of kept per row. Each holder constructor and each bind
     * overwrite them, so they only refer to the row touched last.
     */
    private ImageView iconView;
    private TextView nameText;
    private TextView addressText;
    private OnDeviceSelectedListener listener;
    /**
     * -1 means no row is selected, since no bound position can equal it.
     */
    int selectedPosition = -1;
    ArrayList<ConnectableDevice> devices;
    LayoutInflater inflater;


    public interface OnDeviceSelectedListener {
        void onDeviceSelected(ConnectableDevice connectableDevice, int selectedPosition);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_device);
            nameText = itemView.findViewById(R.id.txtDeviceName);
            addressText = itemView.findViewById(R.id.txtHostAddress);
        }
    }

    public DeviceListAdapter(Context context, ArrayList<ConnectableDevice> devices) {
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
    }


    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateDevices(ArrayList<ConnectableDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
        // position must be within the current devices list, which updateDevices replaces as a
        // whole.
        ConnectableDevice connectableDevice = devices.get(position);

        // The text views are shared fields; point them at the views of the holder being bound
        nameText = viewHolder.itemView.findViewById(R.id.txtDeviceName);
        addressText = viewHolder.itemView.findViewById(R.id.txtHostAddress);

        nameText.setText("" + connectableDevice.getFriendlyName());

        addressText.setText("" + connectableDevice.getIpAddress());

        viewHolder.itemView.setSelected(selectedPosition == position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. Without a listener the index still
                // changes but nothing is redrawn, so the highlight only moves at the next bind.
                selectedPosition = position;
                if (listener != null) {
                    listener.onDeviceSelected(connectableDevice, selectedPosition);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_devices, parent, false);
        return new DeviceViewHolder(view);
    }


}
