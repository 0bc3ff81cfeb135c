/*
 * Table adapter for a booking summary. Row 0 is a header naming the columns: part, count, unit
 * price, labor and total. Each later row describes one service. A service marked as already having
 * parts shows no part cost, with labor as its total; otherwise the checked child part is shown and
 * its cost is added to labor.
 */
package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.ServerChildEntity;
import com.draroren.cxb.core.entity.ServerEntity;
import com.draroren.cxb.utils.ViewHolder;

import java.text.DecimalFormat;

public class BookDetailListAdapter extends BasicAdapter<ServerEntity> {

	private Context context;

	public BookDetailListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// One extra row for the header, so 3 services give 4 rows; an unset list gives 0, not 1.
		return list != null ? list.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// These are placeholders: entity is replaced on data rows, and c stays a blank zero-cost
		// part unless a checked child replaces it.
		ServerEntity entity = new ServerEntity();
		ServerChildEntity c = new ServerChildEntity();

		convertView = LayoutInflater.from(context).inflate(R.layout.item_bookdetail_list, null);

		TextView name = ViewHolder.get(convertView, R.id.t1);
		TextView num = ViewHolder.get(convertView, R.id.t2);
		TextView price = ViewHolder.get(convertView, R.id.t3);
		TextView work_price = ViewHolder.get(convertView, R.id.t4);
		TextView total_price = ViewHolder.get(convertView, R.id.t5);

		if (position != 0) {
			// Rows are shifted by one for the header, so row 1 shows service 0.
			entity = list.get(position - 1);
			// The total parses the work price and the part's count and price with Float.valueOf,
			// which throws NumberFormatException on a non-numeric string.
			work_price.setText(entity.getWork_price() + "元");
			if (!entity.isHavepj()) {
				// When several children are checked, the last one wins. When none is checked (a
				// service without parts), the row shows no part, count 0 and price 0.
				c.setNum("0");
				c.setPrice("0");
				for (int i = 0; i < entity.getChildList().size(); i++) {
					if (entity.getChildList().get(i).isChecked()) {
						c = entity.getChildList().get(i);
					}
				}
				name.setText(c.getName());
				num.setText(c.getNum());
				price.setText(c.getPrice() + "元");
				// Total is work price plus count times unit price, cents kept: 50 + 2 × 30.5 = 111,
				// and 50 + 3 × 10.3 = 80.9.
				total_price.setText(new DecimalFormat("0.##").format(Float.valueOf(entity.getWork_price()) + Float.valueOf(c.getNum()) * Float.valueOf(c.getPrice())) + "元");
			} else {
				// The customer already has parts, so no part is billed and the total is the labor
				// price alone.
				name.setText("已有配件");
				num.setText("0");
				price.setText("0元");
				total_price.setText(entity.getWork_price() + "元");
			}
		} else {
			// Header row: black column labels rendered from HTML.
			name.setText(Html.fromHtml("<font color=\"#000000\">配件</font>"));
			num.setText(Html.fromHtml("<font color=\"#000000\">件数</font>"));
			price.setText(Html.fromHtml("<font color=\"#000000\">单价</font>"));
			work_price.setText(Html.fromHtml("<font color=\"#000000\">工费</font>"));
			total_price.setText(Html.fromHtml("<font color=\"#000000\">合计</font>"));
		}
		return convertView;
	}
}
