/*
 * Shows a plain ListView backed by a new ActiveListAdapter, with no loading or tap handling here.
 */
package com.draroren.cxb.ui.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draroren.cxb.R;
import com.draroren.cxb.ui.widget.adapter.ActiveListAdapter;

public class ActiveItemFragment extends Fragment{
	private ListView lv_active;
	private ActiveListAdapter adapter;
	String name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The "name" argument is read before super.onCreate; without arguments name becomes an
		// empty string.
		Bundle args = getArguments();
		name = args != null ? args.getString("name") : "";
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.active_item_fragment, null);
		lv_active=(ListView) view.findViewById(R.id.list_active);
		adapter = new ActiveListAdapter(getActivity());
		lv_active.setAdapter(adapter);
		// The adapter is given no data here before it is notified.
		adapter.notifyDataSetChanged();
		return view;
	}

}
