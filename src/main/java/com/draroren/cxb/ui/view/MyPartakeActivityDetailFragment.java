/*
 * Shows one activity the current user has joined: it loads the details from the server and offers
 * navigation, dialing, location sharing, the full web page and cancelling the sign-up.
 * onActivityCreated binds the views, sends clicks to onClick, reads the activity id from the
 * host's intent and then starts a task that fetches the detail with that id and the user id. When
 * the fetch succeeds, the task stores the entity in activityDetail and displayValues fills the
 * views. Until then, the click handlers that read the entity return early. Cancelling goes through
 * a confirmation dialog and then a second task, which closes the host screen when it succeeds.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.ui.view.web.WebActivity;
import com.draroren.cxb.utils.Log;

/**
 * Lint's ValidFragment check is silenced because the fragment keeps a constructor that takes the
 * host Activity. The no-argument constructor leaves activity null, yet getIntentValues, both
 * tasks, the toasts and the dialog all use it.
 */
@SuppressLint("ValidFragment")
public class MyPartakeActivityDetailFragment extends BaseFragment{

	TextView signup_txt,browse_text,activity_share_txt,activity_comment_txt,activity_publish_time,activity_adress,activity_signup_time,
	             activity_begin_time,activity_end_time,activity_theme,activity_detail;
	 Button cancle_activity;
	 RelativeLayout check_whole_info_layout,publish_person_tel_layout;

	 TextView partake_activity_type;
	 
	 TextView  partake_activity_publish_person,partake_publish_person_tel,partake_activity_status;
	 
	 /**
	  * Stays null while the fetch is running or after it fails, and onClick checks it before any
	  * action that reads entity fields.
	  */
	 ActiveTepyEntity  activityDetail;
	 
	 /**
	  * id comes from the host intent and client_id from the logged-in user. The fetch and the
	  * cancel both send this same pair.
	  */
	 String id,client_id;
	 
	 private Activity activity;
	 
	 private TextView daohang;
	 
	 private RelativeLayout share_location_layout;
	 
	 
	 public MyPartakeActivityDetailFragment() {
		}
	 
	    public MyPartakeActivityDetailFragment(Activity activity) {
	    	 this.activity=activity;
		}

	    TextView dial_text;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view=inflater.inflate(R.layout.mypartake_activity_detail_layout, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
		setTitle("活动详情");
		setLeftBtnVisible();
		// Order matters here. initView must run before setListener, or the listeners would be set
		// on null views, and getIntentValues must run before getActivityDetailData, because the
		// task reads id.
		initView();
		setListener();
		getIntentValues();
		getActivityDetailData();
	       	
	}
	
	public void  initView(){
        View view=getView();
		signup_txt=(TextView) view.findViewById(R.id.partake_signup_txt);
		browse_text=(TextView) view.findViewById(R.id.partake_browse_text);
		activity_share_txt=(TextView) view.findViewById(R.id.partake_activity_share_txt);
		activity_comment_txt=(TextView) view.findViewById(R.id.partake_activity_comment_txt);
		
		activity_publish_time=(TextView) view.findViewById(R.id.partake_activity_publish_time);
		activity_adress=(TextView) view.findViewById(R.id.partake_activity_adress);
		activity_signup_time=(TextView) view.findViewById(R.id.partake_activity_signup_time);
		activity_begin_time=(TextView) view.findViewById(R.id.partake_activity_begin_time);
		activity_end_time=(TextView) view.findViewById(R.id.partake_activity_end_time);
		
		activity_theme=(TextView) view.findViewById(R.id.partake_activity_theme);
		activity_detail=(TextView) view.findViewById(R.id.partake_activity_detail);
		
		
		partake_activity_type=(TextView) view.findViewById(R.id.partake_activity_type);;

	        
		partake_activity_publish_person=(TextView) view.findViewById(R.id.partake_activity_publish_person);
		partake_publish_person_tel=(TextView) view.findViewById(R.id.partake_publish_person_tel);
		
		partake_activity_status=(TextView) view.findViewById(R.id.partake_activity_status);
		
		check_whole_info_layout=(RelativeLayout) view.findViewById(R.id.partake_check_whole_info_layout);
		share_location_layout=(RelativeLayout) view.findViewById(R.id.share_location_layout);
		publish_person_tel_layout=(RelativeLayout) view.findViewById(R.id.publish_person_tel_layout);
		dial_text=(TextView) view.findViewById(R.id.dial_text);
		cancle_activity=(Button) view.findViewById(R.id.partake_cancle_activity);
		daohang=(TextView) view.findViewById(R.id.daohang);
		
		
		
		// Set during view binding so that client_id is ready before onActivityCreated starts the
		// fetch.
		client_id=getUser().getId();

		
	}
	
	public void  setListener(){
		cancle_activity.setOnClickListener(this);
		daohang.setOnClickListener(this);
		check_whole_info_layout.setOnClickListener(this);
		dial_text.setOnClickListener(this);
		share_location_layout.setOnClickListener(this);
	}
	private void getIntentValues(){
		
	      activity.getIntent();
		   // getStringExtra yields null when the "id" extra is absent, and that null is then
		   // passed to both server calls.
		   id=activity.getIntent().getStringExtra("id");
		   Log.i("-------活动id--------","-------"+id+"--------");
	}
		
	private void  getActivityDetailData(){
		new MyPublishActivityDetail(activity,getString(R.string.please_wait_a_latter),true,true).execute();
	}
		
		
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.daohang:
			
			// 详情未加载(加载中或失败)时,这几项什么都不做
			if(activityDetail==null){
				return;
			}
			// Both coordinates must be non-empty, but the address may be empty on this screen.
			// Each coordinate is a decimal string, e.g. lat "31.23" and lng "121.47" become 31.23
			// and 121.47 for toPosition.
			if(activityDetail.getLat()==null||activityDetail.getLat().equals("")||activityDetail.getLng()==null||activityDetail.getLng().equals("")){
				showToast(activity, "暂无活动地点，请联系活动发布者");
				return;
			}
			toPosition(activityDetail.getAdd(), Double.parseDouble(activityDetail.getLat()), Double.parseDouble(activityDetail.getLng()));
			break;
		case R.id.share_location_layout:
			
			// Needs only the intent id, not the loaded entity, so this works before the detail
			// arrives. The id is sent under the key "activeid".
			Intent shareIntent=new Intent(activity, ShareLocationActivity.class);
			shareIntent.putExtra("activeid", id);
			startActivity(shareIntent);
			
			break;
		case R.id.dial_text:
			
			if(activityDetail==null){
				return;
			}
			// Dials the same number that displayValues shows in partake_publish_person_tel.
			call(activityDetail.getTel());
			break;
		case R.id.partake_check_whole_info_layout:
			
			if(activityDetail==null){
				return;
			}
			// Status "1" or "2" stops here with a toast. Any other value, including null and "4",
			// opens the web page using the entity's own url and id; e.g. status "3" reaches
			// WebActivity with flag "active".
			if(("1").equals(activityDetail.getStatus())){
				showToast(activity,"审核中，请等待");
				return;
			}
			
			if(("2").equals(activityDetail.getStatus())){
				showToast(activity, "审核失败");
				return;
			}
			
			Intent intent=new Intent(activity, WebActivity.class);
			intent.putExtra("title", "活动详情");
			intent.putExtra("url", activityDetail.getUrl());
			intent.putExtra("flag", "active");
			intent.putExtra("id", activityDetail.getId());
			startActivity(intent);
			break;

		case R.id.partake_cancle_activity:
			
			// There is no status check here. The dialog opens whenever the button is visible,
			// which after loading means status "3", and also before the detail has arrived. Only
			// the positive button starts the cancel task.
			AlertDialog.Builder builder=new AlertDialog.Builder(activity);
			builder.setTitle("确认取消？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancleActivity();
					
				}
			});
			
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.create().show();
			
			
			break;

		default:
			break;
		}
	}
	
	
	private void cancleActivity(){
		new CancleActivityTask(activity,"请稍后",true,true).execute();
	}
	
		private class CancleActivityTask extends BaseTask<String>{
            
			public CancleActivityTask(Activity activity, String message,
					boolean cancelable, boolean show) {
				super(activity, message, cancelable, show);
			}

			@Override
			protected String doInBackground(String... params) {
				String result=null;
				try {
					// Sends the intent id, as the publish screen does, so a cancel works before the
					// detail has loaded.
					result=manager.cancleMyPartakeActivity(id, client_id);
				} catch (ResponseException e) {
					e.printStackTrace();
					// Keeping the exception lets onPostExecute tell a failure apart from a null
					// result.
					this.responseException=e;
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// An error takes priority and only shows its message. A non-null result text is
				// shown and then the host activity finishes, leaving the screen. A null result
				// with no error does nothing.
				if(responseException!=null){
					
					showToast(activity, this.responseException.getMessage());
					
				}else if(result!=null){
					
					showToast(activity,result);
					
					activity.finish();
				}
			}
		}
			
		private class  MyPublishActivityDetail extends  BaseTask<ActiveTepyEntity>{

			public MyPublishActivityDetail(Activity activity, String message,
					boolean cancelable, boolean show) {
				super(activity, message, cancelable, show);
			}

			@Override
			protected ActiveTepyEntity doInBackground(String... params) {
				ActiveTepyEntity result=null;
				try {
					result=manager.getPartakeActivityDetail(id, client_id);
				} catch (ResponseException e) {
					e.printStackTrace();
					this.responseException=e;
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(ActiveTepyEntity result) {
				super.onPostExecute(result);
				if(responseException!=null){
					
					showToast(activity, this.responseException.getMessage());
					
				}else if(result!=null){
					
					// The entity is stored before displayValues runs, because displayValues and
					// the click handlers read activityDetail, not the task result.
					activityDetail=result;
					displayValues();
					
				}
			}
		}
		
		
		private void displayValues(){
			// Copies the entity's fields into the views without null checks on the entity. It is
			// only called right after a non-null result has been stored.
			signup_txt.setText(activityDetail.getR());
			browse_text.setText(activityDetail.getSee_number());
			activity_share_txt.setText(activityDetail.getShare_number());
			activity_comment_txt.setText(activityDetail.getComment_num());
			activity_publish_time.setText(activityDetail.getCreate_time());
			activity_adress.setText(activityDetail.getAdd());
			activity_signup_time.setText(activityDetail.getTime_bm());
			activity_begin_time.setText(activityDetail.getTime_start());
			activity_theme.setText(activityDetail.getTitle());
			activity_detail.setText(activityDetail.getContent());
			partake_activity_publish_person.setText(activityDetail.getLaunch_man());
			partake_publish_person_tel.setText(activityDetail.getTel());
			partake_activity_type.setText(activityDetail.getType_name());
			activity_end_time.setText(activityDetail.getTime_end());
			partake_activity_status.setText(activityDetail.getStatus_text());
			
			//status 1 待审核 2 审核失败 3 审核通过 4 已取消
			
			if(activityDetail.getStatus()!=null){
				 
				 // Status "3" relabels the button, and every other non-null status hides it, e.g.
				 // "1" or "4" give View.GONE. A null status leaves the button as laid out, visible
				 // and clickable.
				 if(("3").equals(activityDetail.getStatus())){
					 
			    	cancle_activity.setText("取消报名");
			    	
			        }else{
			            
			        	cancle_activity.setVisibility(View.GONE);
			            }
			}
			
		}
}
