/*
 * Lists the serial numbers already chosen after a header row at position 0; each row has a clear
 * icon that asks for confirmation before removing it. One AlertDialog is built lazily and reused,
 * and the index to remove is stored in a field each time it is shown. Confirming removes that item
 * from the list and tells the change listener.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter.DefaultViewHolder;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;

public class SerialNumSelectAdapter extends BaseRecyclerAdapter<SerialNum> {

    private OnSerialNumChangeListener changeListener;
    private AlertDialog deleteDialog;
    private int deleteIndex;

    public SerialNumSelectAdapter(Context context) {
        super(context);
    }

    public void setOnSerialNumChangeListener(OnSerialNumChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header at position 0; a null list shows nothing.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_sale_product_serial_num_select;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.item_sale_product_serial_num_select;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public void bindItem(ViewHolder holder, final int position) {
        // The header gets no binding, and each item row reads items[position - 1].
        if (!(holder instanceof DefaultViewHolder)) {
            // Fixed when the row is bound, so the row at position 3 deletes items[2].
            final int index = position - 1;
            holder.setText(R.id.text_serial_num, items.get(index).getSernum());
            holder.getImageView(R.id.iv_clear).setVisibility(View.VISIBLE);
            holder.getImageView(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirm(index);
                }
            });
        }
    }

    private void showDeleteConfirm(final int index) {
        // the dialog is reused, so the index to delete is kept per request
        deleteIndex = index;
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(context).create();
            // Confirm removes items[deleteIndex] and then calls the change listener, if any; no
            // adapter refresh happens here.
            deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    items.remove(deleteIndex);
                    if (changeListener != null) {
                        changeListener.onSerialNumChanged();
                    }
                    dialog.dismiss();
                }
            });
            deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        deleteDialog.setMessage(context.getString(R.string.confirm_delete));
        deleteDialog.show();
    }

    /**
     * Called after a serial number has been removed from the list.
     */
    public interface OnSerialNumChangeListener {
        void onSerialNumChanged();
    }
}
