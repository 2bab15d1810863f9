/*
 * Shows a list of addresses in a RecyclerView and reports what the user does on each row to a
 * single AddressAdapterListener. Each row shows the address as four lines, plus a default label
 * when the address is the default. A radio button appears only when the adapter is built for
 * selection. Tapping the radio calls the listener directly. The overflow button opens a popup
 * menu, and its edit and delete items reach the listener through
 * AddressOverflowMenuItemClickListener. The adapter keeps the caller's list object, so the owner
 * changes that list and then calls the notify methods.
 */
package com.sydetec.sydetec;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydetec.model.SydeTecAddress;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {

    /**
     * Fixed at construction, and decides for every row whether the select radio button is shown.
     */
    private final boolean isAddressSelection;
    /**
     * The caller's own list object, read on every bind and count; it is not copied here.
     */
    private List<SydeTecAddress> sydeTecAddressList;
    private AddressAdapterListener addressAdapterListener;

    AddressAdapter(List<SydeTecAddress> sydeTecAddressList,
                   final boolean isAddressSelection,
                   AddressAdapterListener addressAdapterListener) {
        this.sydeTecAddressList = sydeTecAddressList;
        this.isAddressSelection = isAddressSelection;
        this.addressAdapterListener = addressAdapterListener;
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_address_item, parent, false);
        final AddressHolder viewHolder = new AddressHolder(itemView);
        // The radio is hidden first and shown only in selection mode, so its visibility is always
        // set explicitly rather than left to the layout.
        viewHolder.mSelectAddressRadio.setVisibility(View.GONE);
        if (isAddressSelection) {
            viewHolder.mSelectAddressRadio.setVisibility(View.VISIBLE);
        }
        // Listeners are attached once per holder here, not on each bind. getAdapterPosition is
        // read at click time, so the position stays correct after rows are inserted or removed.
        viewHolder.mSelectAddressRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressAdapterListener.onAddressSelectClickListener(viewHolder.getAdapterPosition());
            }
        });
        viewHolder.mOverflowMenuImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the menu opens and kept by the menu listener, so the
                // chosen action reports that row.
                showPopupMenu(viewHolder.mOverflowMenuImageButton, viewHolder.getAdapterPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {
        SydeTecAddress sydeTecAddress = sydeTecAddressList.get(position);
        holder.mAddressText.setText(sydeTecAddress.getAddressLine1());
        holder.mAddressText.append("\n");
        holder.mAddressText.append(sydeTecAddress.getAddressLine2());
        holder.mAddressText.append("\n");
        holder.mAddressText.append(sydeTecAddress.getCity());
        holder.mAddressText.append("\n");
        holder.mAddressText.append(sydeTecAddress.getPincode());
        // Holders are recycled, so both the default label and the radio are reset to hidden before
        // deciding. Otherwise a row could keep the visibility of an earlier address.
        holder.mDefaultAddressText.setVisibility(View.GONE);
        if (sydeTecAddress.getIsDefaultAddress()) {
            holder.mDefaultAddressText.setVisibility(View.VISIBLE);
        }
        holder.mSelectAddressRadio.setVisibility(View.GONE);
        if (isAddressSelection) {
            holder.mSelectAddressRadio.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return sydeTecAddressList.size();
    }

    /**
     * Inflates the overflow menu anchored at the tapped button, and gives each popup a new
     * listener that carries adapterPosition.
     */
    private void showPopupMenu(View view, int adapterPosition) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.address_overflow_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new AddressOverflowMenuItemClickListener(adapterPosition));
        popup.show();
    }

    /**
     * Implemented by the owning screen; each method receives the row position in the adapter's
     * list.
     */
    public interface AddressAdapterListener {
        void onEditAddressClickListener(int adapterPosition);
        void onDeleteAddressClickListener(int adapterPosition);
        void onAddressSelectClickListener(int adapterPosition);
    }

    public class AddressHolder extends RecyclerView.ViewHolder {

        TextView mAddressText;
        TextView mDefaultAddressText;
        RadioButton mSelectAddressRadio;
        ImageButton mOverflowMenuImageButton;

        AddressHolder(View itemView) {
            super(itemView);
            mAddressText = itemView.findViewById(R.id.address_text_item);
            mDefaultAddressText = itemView.findViewById(R.id.address_text_defaultAddressLabel);
            mSelectAddressRadio = itemView.findViewById(R.id.address_radio_select);
            mOverflowMenuImageButton = itemView.findViewById(R.id.address_imageBtn_overflowMenu);
        }
    }

    class AddressOverflowMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private int position;

        AddressOverflowMenuItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returns true for the edit and delete items to mark the click handled; any other item
            // falls through to false.
            switch (menuItem.getItemId()) {
                case R.id.address_menu_editAddress:
                    addressAdapterListener.onEditAddressClickListener(position);
                    return true;
                case R.id.address_menu_deleteAddress:
                    addressAdapterListener.onDeleteAddressClickListener(position);
                    return true;
                default:
            }
            return false;
        }
    }
}
