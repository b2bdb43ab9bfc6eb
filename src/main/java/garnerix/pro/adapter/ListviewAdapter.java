/*
 * Feeds a ListView from the list of attendance events passed in, one inflated row per event. The
 * list is kept by reference, not copied, so changes to it reach the rows once the view is told to
 * refresh. getItem and getView index the list by position.
 */
package garnerix.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrerio.charmsmobile.R;

import garnerix.pro.datatype.AttendanceEvent;

import java.util.ArrayList;

/**
 * One row per attendance event: its name in tvatt1 and its date in tvatt2.
 */
public class ListviewAdapter extends BaseAdapter {

	Context context;
	ArrayList<AttendanceEvent> events;

	public ListviewAdapter(Context context, ArrayList<AttendanceEvent> events) {
		this.context = context;
		this.events = events;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different event once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A new row is inflated only when none is recycled. A reused row keeps its old texts until
		// both fields are set below.
		if (row == null) {
			// Inflating against parent without attaching lets the row take the list's layout
			// params without being added to it here.
			row = LayoutInflater.from(context).inflate(
					R.layout.listinflateattendance, parent, false);
		}
		TextView tv1 = (TextView) row.findViewById(R.id.tvatt1);
		TextView tv2 = (TextView) row.findViewById(R.id.tvatt2);
		tv1.setText(events.get(position).getename());
		tv2.setText(events.get(position).getedate());
		return row;
	}

}
