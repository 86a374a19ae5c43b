/*
 * Adapter that shows geocoded Address objects in the platform one-line list row. setData swaps the
 * backing list, and onBindViewHolder formats each entry.
 */
package adapter;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of geocoded addresses, each showing the address's first line (or its coordinates when it
 * has none).
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {
    /**
     * Never null: it starts empty and setData turns a null argument into an empty list, so
     * getItemCount and get(position) never meet null.
     */
    private List<Address> addresses = new ArrayList<>();

    public void setData(List<Address> data) {
        // Keeps the caller's list object rather than a copy, so later changes to it show on the
        // next bind.
        addresses = data != null ? data : new ArrayList<Address>();
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new AddressHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {
        Address address = addresses.get(position);
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        holder.text.setText(line != null ? line : address.getLatitude() + "," + address.getLongitude());
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class AddressHolder extends RecyclerView.ViewHolder {
        final TextView text;

        AddressHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
