/*
 * Shows a centered popup list of the usable store locations for the current service and reports
 * the one the user taps. The constructor inflates the list layout and wires the item-click handler
 * once. showAtAnchor reloads locations from the location DAO each time the popup is not already
 * visible, and shows the popup only when at least one location comes back. A tap dismisses the
 * popup first, then maps the tapped view to its adapter position and passes that Location to the
 * registered listener, if one is set.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.model.inventory.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择门店资料
 */
public class LocationPopupWindow extends PopupWindow {
    private Context context;
    private List<Location> locations;
    private LocationAdapter adapter;
    private OnLocationSelectListener listener;
    private RecyclerView listView;

    /**
     * Width and height go straight to PopupWindow; context is stored before initView because
     * inflation and the adapter need it.
     */
    public LocationPopupWindow(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        initView();
    }

    private void initView() {

        View content = LayoutInflater.from(context).inflate(R.layout.popupwindow_list_text, null);
        setContentView(content);

        // Outside-touchable together with a background drawable lets a tap outside the window
        // close the popup, and focusable lets it take input while shown.
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));

        listView = (RecyclerView) content.findViewById(R.id.pop_up_list_ryl);
        listView.setLayoutManager(new LinearLayoutManager(context));

        locations = new ArrayList<Location>();
        adapter = new LocationAdapter(context);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder itemViewHolder) {
                dismiss();
                // The position comes from the RecyclerView and indexes the adapter's current
                // items, so it matches whatever list showAtAnchor set last.
                int pos = listView.getChildAdapterPosition(itemViewHolder.itemView);
                if (listener != null) {
                    listener.onLocationSelected(adapter.getItems().get(pos));
                }
            }
        });
    }

    public void showAtAnchor(View v) {
        if (!isShowing()) {
            // Queried on every show, so the list reflects what the DAO currently marks usable for
            // this service id; a null or empty result leaves the popup hidden.
            LocationDao locationDao = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
            List<Location> locations = locationDao.listUsable(YSApplication.getServiceId());
            if (locations != null && locations.size() > 0) {
                adapter.setItems(locations);
                // The anchor view only supplies the window token; Gravity.CENTER with zero offsets
                // centers the popup on screen.
                showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    public void dismiss() {
        // Guarded so that dismissing an already closed popup is a no-op.
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void setOnLocationSelectListener(OnLocationSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped Location after the popup has already been dismissed.
     */
    public interface OnLocationSelectListener {
        void onLocationSelected(Location location);
    }

}
