/*
 * Backs an auto-complete style list of Contack entries, showing each name in a TextView and
 * filtering by a typed prefix against the name or initials. It keeps two lists: allContacts is the
 * full source, and contacts is the visible, filtered list that getCount, getItem and getView read.
 * ContactFilter copies allContacts under lock on the filter thread, then publishResults swaps in
 * the result as the new visible list. The constructor's list becomes the visible list, while
 * setContacts replaces only the full list, so its effect shows after the next filtering pass.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.model.contack.Contack;

import java.util.ArrayList;
import java.util.List;

/**
 * 往来单位Adapter
 *
 */
public class ContactAdapter extends BaseAdapter implements Filterable {
	
	/**
	 * Both resources are set to the same layout in init, so rows and drop-down rows look alike.
	 */
	private int itemResource;
	private int dropDownResource;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Zero means the inflated layout root itself must be the TextView; any other value must name a
	 * TextView inside that layout.
	 */
	private int textViewId = 0;
	
	//本地缓存, 共FilterTask和主线程使用, 注意线程同步
	private final Object lock = new Object();
	//所有数据
	private List<Contack> allContacts;
	//过滤后数据
	private List<Contack> contacts;

	private boolean dataChanged = true;
	
	private ContactFilter filter;
	
    /**
     * Reads the filtered list, so a position is valid only below the current getCount.
     */
    public Object getItem(int position) {
        return getContactAt(position);
    }
	
	public ContactAdapter(Context context, int textViewResourceId, int textViewId, List<Contack> contacts){
		init(context, textViewResourceId, textViewId, contacts);
	}
	
	private void init(Context context, int resource, int textViewId, List<Contack> contacts) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownResource = itemResource = resource;
        // The caller's list is kept by reference as the visible list until the first filter result
        // replaces it.
        this.contacts = contacts;
        this.textViewId = textViewId;
    }
	
	@Override
	public int getCount() {
		return this.contacts.size();
	}

	public Contack getContactAt(int position) {
		return this.contacts.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position in the filtered list, so it changes whenever the filter result
		// changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, itemResource);
	}
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;

        // A recycled convertView is assumed to come from the same resource, because no check is
        // made.
        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        // A wrong view type becomes an IllegalStateException naming the cause, instead of a bare
        // ClassCastException.
        try {
        	if (textViewId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(textViewId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        Contack item = getContactAt(position);
        text.setText(item.getName());

        return view;
    }
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, dropDownResource);
	}
	
	public Filter getFilter() {
        if (filter == null) {
        	filter = new ContactFilter();
        }
        
        return filter;
    }
	
	/**
	 * Replaces only the full source; rows shown stay the same until a filter pass publishes new
	 * results.
	 */
	public void setContacts(List<Contack> contacts){
		this.allContacts = contacts;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Exact, case-sensitive match over the full list, not the filtered one; returns false while
	 * allContacts is unset.
	 */
	public boolean containsName(String name){
		boolean isContained = false;
		if(allContacts!=null){
			for(Contack contack:allContacts){
				if(contack.getName()!=null && contack.getName().equals(name)){
					isContained = true;
					break;
				}
			}
		}
		return isContained;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		dataChanged = true;
	}
	
	/**
	 *
	 * 过滤
	 */
	private class ContactFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			
			//如果本地未缓存数据
			if (allContacts == null) {
                synchronized (lock) {
                	allContacts = new ArrayList<Contack>(contacts);
                }
            }
			
			// A null or empty prefix publishes a copy of every contact.
			if (prefix == null || prefix.length() == 0) {
                ArrayList<Contack> list;
                synchronized (lock) {
                    list = new ArrayList<Contack>(allContacts);
                }
                results.values = list;
                results.count = list.size();
            }
			else {
                // Both sides are lowercased, so matching ignores case; each Contack must have a
                // non-null name and initial, or the loop throws.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Contack> values;
                synchronized (lock) {
                    values = new ArrayList<Contack>(allContacts);
                }

                final int count = values.size();
                final ArrayList<Contack> newValues = new ArrayList<Contack>();

                for (int i = 0; i < count; i++) {
                    final Contack item = values.get(i);
                    final String name = item.getName().toLowerCase();
                    final String initial = item.getInitial().toLowerCase();

                    // Example: prefix "sa" against initial "zhang san" misses as a whole string
                    // but matches the second space-separated word, so the item is kept.
                    if (initial.startsWith(prefixString) || name.startsWith(prefixString)) {
                        newValues.add(item);
                    } else {
                        final String[] words = initial.split(" ");
                        final int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(item);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread and swaps the visible list for the new result.
			contacts = (List<Contack>) results.values;
            // Zero matches invalidates the data set instead of reporting a change.
            if (results.count > 0) {
            	ContactAdapter.this.notifyDataSetChanged();
            } else {
            	ContactAdapter.this.notifyDataSetInvalidated();
            }
		}
	}
}
