/*
 * Lets the user pick refund reasons for a group-buy coupon order and hands them back to the host
 * activity. onActivityCreated runs three steps in a fixed order. First, initView reads the order
 * id and title from the host's intent and finds the views. Next, initParameter attaches a
 * DrawbackReasonAdapter to the list. Last, setListener fills that adapter with one unchecked entry
 * per string in reason. Pressing submit joins the checked reason names and returns them to the
 * host as the "reason" extra with result code 13, then finishes the host.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.DrawbackReasonEntity;
import com.draroren.cxb.ui.widget.UnscrollableListView;
import com.draroren.cxb.ui.widget.adapter.DrawbackReasonAdapter;
import com.draroren.cxb.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs a host activity passed in; the no-argument constructor leaves activity null, which is why
 * BaseActivity drops the saved fragments instead of letting the framework restore this one.
 */
@SuppressLint("ValidFragment")
public class CouponDrawbackFragment extends BaseFragment implements AdapterView.OnItemClickListener{


	private Activity activity; // 活动

	private UnscrollableListView listView;  //原因列表
	private DrawbackReasonAdapter adapter; //(退款原因)适配器
	private Button drawback_btn;  //提交按钮
	private TextView order_num_drawback; //订单编号
	private TextView order_content_drawback; // 团购名称

	String order_id; //退款订单id
	String content; // 团购名称

	/**
	 * Comma-joined names of the checked reasons, rebuilt from empty by getReason on every submit;
	 * it stays empty when nothing is checked.
	 */
	String reason_str;
    public CouponDrawbackFragment(Activity activity) {
        this.activity = activity;
    }
	public CouponDrawbackFragment() {
	}
	
	//退款原因
	private String[] reason = {
			"预约不上","去过了不太满意","朋友/网上评价不好","买错了/买多了","计划有变，没时间消费","后回了，不想要了 ","商家说可以直接以团购价到店支付"
			};

	/**
	 * Same list object that is passed to adapter.setList, so getReason reads checked flags from
	 * the entities the adapter was given; null until setListener runs.
	 */
	List<DrawbackReasonEntity> list;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.coupon_apply_drawback, null);
		return view;
	}

	// 在 onCreateView 方法执行完以后执行，一般用于初始化控件元素
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("申请退款");
		setLeftBtnVisible();
		setLeftBtnVisible();
		// initView must come before initParameter, which sets the adapter on listView, and
		// setListener must come after, since it calls adapter.setList.
		initView();
		initParameter();
		setListener();
	}

	private void initView() {
		
		// Runs first so order_id and content hold the intent values before they are written into
		// the text views below.
		getIntenValues();
		
		listView = (UnscrollableListView)getView().findViewById(R.id.drawback_reason_list_view);
		drawback_btn = (Button)getView().findViewById(R.id.drawback_btn);
		order_num_drawback = (TextView)getView().findViewById(R.id.order_num_drawback);
		order_content_drawback = (TextView)getView().findViewById(R.id.order_content_drawback);
		order_num_drawback.setText(order_id);
		order_content_drawback.setText(content);
	}

	private void initParameter() {
		adapter = new DrawbackReasonAdapter(activity);
		// 设置 listview 适配器
		listView.setAdapter(adapter);
	}

	private void setListener() {

		listView.setOnItemClickListener(this);
		drawback_btn.setOnClickListener(this);

		List<DrawbackReasonEntity> listEntity = new ArrayList<DrawbackReasonEntity>();
		DrawbackReasonEntity entity;

		for (int i = 0; i < reason.length; i++) {
			entity = new DrawbackReasonEntity();
			entity.setName(reason[i]);
			entity.setChecked(false);
			
			listEntity.add(entity);
			list = listEntity;
		}

		adapter.setList(listEntity);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Walks list in order: the first checked name starts the string and each later one is appended
	 * after a comma, so checking positions 0 and 3 gives "预约不上,买错了/买多了".
	 */
	private void getReason(){
		//获取退款原因
		reason_str = "";
		
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getChecked()){
				if("".equals(reason_str)){
					reason_str = list.get(i).getName();
				}else{
					reason_str += ","+list.get(i).getName();
					reason_str.substring(1, reason_str.length()-1);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.drawback_btn: //发送退款申请
			getReason(); //获取退款原因
			Log.i("-----reason_str-------","==="+reason_str);
			Intent intent = new Intent();
			intent.putExtra("reason", reason_str);
			// Result code 13 and the "reason" extra are what the host's caller receives in
			// onActivityResult.
			activity.setResult(13, intent);
			activity.finish();
			break;

		default:
			break;
		}

	}
	
	//获取传过来的值
	private void getIntenValues() {
		
		order_id = activity.getIntent().getStringExtra("order_id");
		content = activity.getIntent().getStringExtra("content");

	}


}
