/*
 * Binds a list of HistoryItem records to rows of the history_item layout, writing each record's
 * main content and date into the row's two text views.
 */
package cyvatro.bubble.breaker.dual.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.model.HistoryItem;

public class HistoryItemArrayAdapter extends ArrayAdapter<HistoryItem> {

	private List<HistoryItem> list; 
	private Activity context;

	public HistoryItemArrayAdapter(final Activity context, final List<HistoryItem> list) {
		super(context, R.layout.history_item, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused without change, and only a missing one is inflated (with no
		// parent); both text fields are set on every call, so no stale text survives.
		if (view==null) {
			final LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.history_item, null);
		}

		// Reads the list given to the constructor, which is the same list handed to the
		// superclass, so position indexes both alike.
		final HistoryItem record = list.get(position);

		final LinearLayout itemLayout = (LinearLayout)view.findViewById(R.id.itemLayout);
		final TextView itemText = (TextView)itemLayout.findViewById(R.id.item);
		itemText.setText(record.getMainContent());

		LinearLayout llDate = (LinearLayout) view.findViewById(R.id.itemDateLayout);
		((TextView) llDate.findViewById(R.id.itemDate)).setText(record.getDate());
		return view;
	}
}
