/*
 * Shows a popup list of users, each row with a name and a delete icon. The popup holds the
 * caller's list, and its adapter reads that list directly, so the row count and content follow it.
 * When a delete listener is set, tapping a row's delete icon first calls the listener, then
 * removes that user from the list and refreshes the rows. The inner list view is exposed so
 * callers can attach item handling.
 */
package com.dornemex.youshang.android.scm.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.user.User;

import java.util.List;

public class UserSelectPopup extends PopupWindow {
    private List<User> users;
    private Context context;
    private View contentView;
    private ListView listView;
    UserAdapter adapter;
    private OnUserDeleteListener deleteListener;
    
    public UserSelectPopup(Context context, List<User> users) {
        super(context);
        this.context = context;
        // Stored by reference, not copied, so removals made on delete change the caller's list
        // too.
        this.users = users;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_popselect_user, null);
        listView = (ListView) contentView.findViewById(R.id.listview);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
        // Every touch reaching the content view is consumed. The popup is dismissed only when the
        // touched view is a ListView and the action is ACTION_UP.
        contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v instanceof ListView && event.getAction() == MotionEvent.ACTION_UP) {
					UserSelectPopup.this.dismiss();
				}
				return true;
			}
		});
        
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
        this.setFocusable(true); 
        this.setContentView(contentView);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
    public ListView getListView() {
		return listView;
	}

	class ViewHolder {
        TextView nameText;
        ImageView deleteImage;
    }
    
    public class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        public User getUser(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift after a deletion.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder kept in its tag instead of looking up its views
            // again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_user, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_username_tv);
                holder.deleteImage = (ImageView) convertView.findViewById(R.id.item_delete_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final User user = getUser(position);
            holder.nameText.setText(user.getLogonName());
            // A new listener is set on each bind because a recycled row may now show a different
            // user at a different position.
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        // The listener runs before removal, so position still points at this user.
                        // remove(Object) then drops the first equal element, and
                        // notifyDataSetChanged redraws the rows.
                        deleteListener.onUserDelete(user, position);
                        users.remove(user);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }
    
    public void setOnUserDeleteListener(OnUserDeleteListener listener) {
        this.deleteListener = listener;
    }
    
    public static interface OnUserDeleteListener {
        public void onUserDelete(User user, int position);
    }
    
}
