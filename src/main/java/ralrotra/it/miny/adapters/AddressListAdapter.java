/*
 * Shows a list of addresses as rows with a name, the address lines, a radio button and a modify
 * link. Rows are recycled through a holder kept in the view tag. Each bind fills the texts and
 * wires the modify link to open the address section with that row's Address. It also checks the
 * radio button only when the row's id matches the stored selected id. Checking a button replaces
 * that id and passes it to the listener set through setAddressListener, so later binds reflect the
 * user's choice.
 */
package ralrotra.it.miny.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import ralrotra.common.ui.TextViewUtilities;
import ralrotra.it.miny.App;
import ralrotra.it.miny.R;
import ralrotra.it.miny.listeners.SelectionListener;
import ralrotra.it.miny.pojos.Address;

public class AddressListAdapter extends ArrayAdapter<Address> {
    static final private String TAG = "AddressListAdapter";

    private int res;
    /**
     * Id of the address whose radio button is checked; compared with Address.getId on each bind
     * and replaced when the user checks another row.
     */
    private String selectedAddress;
    private List<Address> items;
    private SelectionListener listener;
    private boolean radioButtonEnabled;

    /**
     * Starts with defaultAddressId as the selection, so the row with that id comes up checked.
     */
    public AddressListAdapter(Context context, int resource, List<Address> objects, String defaultAddressId) {
        super(context, resource, objects);
        res = resource;
        items = objects;
        selectedAddress = defaultAddressId;
        radioButtonEnabled = true;
    }

    /**
     * Leaves the selected id null, so no row is checked until the user checks one.
     */
    public AddressListAdapter(Context context, int resource, List<Address> objects) {
        super(context, resource, objects);
        res = resource;
        items = objects;
        radioButtonEnabled = false;
    }

    public void setAddressListener(SelectionListener listener){
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;

        // Without a recycled view the layout is inflated and its child views are looked up once
        // and stored in the tag; a recycled view reuses the stored holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(res, parent, false);

            holder = new ViewHolder();
            holder.radio_button = (RadioButton) view.findViewById(R.id.radio_button);
            holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
            holder.txt_subtitle = (TextView) view.findViewById(R.id.txt_subtitle);
            holder.btn_modify_address = (TextView) view.findViewById(R.id.btn_modify_address);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final Address item = items.get(position);

        holder.txt_title.setText(item.getFirstname() + " " + item.getLastname());
        // The two address lines are joined with no separator between them.
        holder.txt_subtitle.setText(item.getAddress1() + item.getAddress2());

        TextViewUtilities.setUnderlined(holder.btn_modify_address);
        // A new listener is set on every bind, so a recycled link opens the address of the row it
        // now shows, not the one it was first bound to.
        holder.btn_modify_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Bundle bundle = new Bundle();

                    bundle.putSerializable("address", item);
                    // The Address travels in the bundle under the key "address"; any exception
                    // from building the bundle or routing is printed and otherwise ignored,
                    // leaving the list unchanged.
                    App.getRouter().openSectionByTag(getContext(), R.string.section_address, bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Checked state is recomputed on every bind because a recycled radio button keeps whatever
        // state its previous row had; the previous row's listener is removed first so that this
        // does not fire it.
        holder.radio_button.setOnCheckedChangeListener(null);
        if (selectedAddress != null && selectedAddress.equals(item.getId())) {
            holder.radio_button.setChecked(true);
        }else{
            holder.radio_button.setChecked(false);
        }

        // Set after setChecked so binding does not fire it; checking the button then records this
        // row's id. Requires setAddressListener to have been called.
        holder.radio_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)
                    return;
                // Storing the id here makes later binds check this row and uncheck the others.
                selectedAddress = item.getId();
                listener.onSelectionChanged(selectedAddress);
            }
        });

        return view;
    }

    class ViewHolder {
        RadioButton radio_button;
        TextView txt_title;
        TextView txt_subtitle;
        TextView btn_modify_address;
    }
}
