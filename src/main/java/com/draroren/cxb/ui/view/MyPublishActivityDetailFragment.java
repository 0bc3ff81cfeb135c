/*
 * Shows one activity the current user published and lets them navigate to it, see sign-ups, share
 * the location, open the full page, edit, cancel or delete it. onActivityCreated binds the views,
 * wires the clicks, reads the id from the host intent and starts a fetch. A successful fetch
 * stores activityDetail, and displayValues then sets the views, the edit button and the
 * cancel/delete label according to status. Cancel and delete each run behind a confirmation dialog
 * in their own task, which finishes the host on success. Editing opens another screen for a
 * result, and a matching result starts a new fetch that refreshes everything.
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
 * The ValidFragment lint check is silenced because of the Activity-taking constructor. The
 * no-argument one leaves activity null, yet the intent read, the tasks and the dialogs all depend
 * on it.
 */
@SuppressLint("ValidFragment")
public class MyPublishActivityDetailFragment extends BaseFragment{

	TextView signup_txt,browse_text,activity_share_txt,activity_comment_txt,activity_publish_time,activity_adress,activity_signup_time,
	             activity_begin_time,activity_end_time,activity_theme,activity_detail;
	 Button cancle_activity;
	 RelativeLayout check_signup_layout,check_whole_info_layout;
	 
	 
	 TextView activity_type,activity_status;
	 
	 /**
	  * Null until the first fetch succeeds and replaced by each later fetch after an edit.
	  * rightBtnOnclick serializes whatever it holds at that moment.
	  */
	 ActiveTepyEntity  activityDetail;
	 
	 /**
	  * id comes from the intent and client_id from the logged-in user. The fetch, cancel and
	  * delete calls all send this pair.
	  */
	 String id,client_id;
	 
	 private Activity activity;
	 private TextView daohang;
	 
	 private RelativeLayout share_location_layout;
	 
	 
	 public MyPublishActivityDetailFragment() {
		}
	 
	    public MyPublishActivityDetailFragment(Activity activity) {
	    	 this.activity=activity;
		}

	 String position;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view=inflater.inflate(R.layout.my_activity_detail_layout, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
		setTitle("活动详情");
		setLeftBtnVisible();
		// initView has to precede setListener, which dereferences the bound views, and
		// getIntentValues has to precede getActivityDetailData, because the task reads id.
		initView();
		setListener();
		getIntentValues();
		getActivityDetailData();
	       	
	}
	
	public void  initView(){
        View view=getView();
		signup_txt=(TextView) view.findViewById(R.id.signup_txt);
		browse_text=(TextView) view.findViewById(R.id.browse_text);
		activity_share_txt=(TextView) view.findViewById(R.id.activity_share_txt);
		activity_comment_txt=(TextView) view.findViewById(R.id.activity_comment_txt);
		
		activity_publish_time=(TextView) view.findViewById(R.id.activity_publish_time);
		activity_adress=(TextView) view.findViewById(R.id.activity_adress);
		activity_signup_time=(TextView) view.findViewById(R.id.activity_signup_time);
		activity_begin_time=(TextView) view.findViewById(R.id.activity_begin_time);
		activity_end_time=(TextView) view.findViewById(R.id.activity_end_time);
		daohang=(TextView) view.findViewById(R.id.daohang);
		
		activity_theme=(TextView) view.findViewById(R.id.activity_theme);
		activity_detail=(TextView) view.findViewById(R.id.activity_detail);
		activity_type=(TextView) view.findViewById(R.id.activity_type);
		
		
		activity_status=(TextView) view.findViewById(R.id.activity_status);
		cancle_activity=(Button) view.findViewById(R.id.cancle_activity);
		check_signup_layout=(RelativeLayout) view.findViewById(R.id.check_signup_layout);
		share_location_layout=(RelativeLayout) view.findViewById(R.id.share_location_layout);
		check_whole_info_layout=(RelativeLayout) view.findViewById(R.id.check_whole_info_layout);
		// Read during binding so that client_id is set before the first fetch starts.
		client_id=getUser().getId();
	}
	
	public void  setListener(){
		cancle_activity.setOnClickListener(this);
		check_signup_layout.setOnClickListener(this);
		
		daohang.setOnClickListener(this);
		check_whole_info_layout.setOnClickListener(this);
		share_location_layout.setOnClickListener(this);
	}
	private void getIntentValues(){
		
		
		   // A missing "id" extra gives null, and that null is then sent in every server call and
		   // in the sign-up and share intents.
		   id=activity.getIntent().getStringExtra("id");
		   position=activity.getIntent().getStringExtra("position");
	}
		
	private void  getActivityDetailData(){
		new MyPublishActivityDetail(activity,getString(R.string.please_wait_a_latter),true,true).execute();
	}
		
		
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.daohang:
			
			// 详情未加载(加载中或失败)时,导航、完整信息和取消/删除什么都不做
			if(activityDetail==null){
				return;
			}
			// Unlike the joined-activity screen, this one also requires a non-empty address. For
			// example, lat "31.23", lng "121.47" and address "X" pass, but the same coordinates
			// with an empty address show the toast.
			if(activityDetail.getLat()==null||activityDetail.getLat().equals("")||activityDetail.getLng()==null||activityDetail.getLng().equals("")
					||activityDetail.getAdd()==null||activityDetail.getAdd().equals("")){
				showToast(activity, "暂无活动地点，请联系活动发布者");
				return;
			}
			toPosition(activityDetail.getAdd(), Double.parseDouble(activityDetail.getLat()), Double.parseDouble(activityDetail.getLng()));
			break;
		case R.id.check_signup_layout:
			
			 // Uses the intent id rather than the entity, so the sign-up list opens even before
			 // the detail has loaded.
			 Intent i=new Intent(activity, ShowPartakeInfoActivity.class);
			 i.putExtra("id", id);
			 startActivity(i);
			
			break;
		case R.id.check_whole_info_layout:
			
			if(activityDetail==null){
				return;
			}
			// Status "1" or "2" stops here with a toast. Any other status, including null, opens
			// WebActivity using the entity's url and id.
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

		case R.id.share_location_layout:
			
			// Like the sign-up list, this needs only the intent id, which is passed as "activeid".
			Intent shareIntent=new Intent(activity, ShareLocationActivity.class);
			shareIntent.putExtra("activeid", id);
			startActivity(shareIntent);
			
			break;
		// Approved activities (3) ask for cancellation. Pending (1) or failed (2) ones ask for
		// deletion. For status 4 or null, or no detail yet, nothing happens, and the button is
		// hidden for 4 anyway.
		case R.id.cancle_activity:
			
			if(activityDetail!=null&&activityDetail.getStatus()!=null){
				 //待审核1 审核失败2 审核通过 3 已取消4
				 
				 if(("3").equals(activityDetail.getStatus())){
					 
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
			    	
			        }
			     // This is a separate if rather than an else, but the status values exclude each
			     // other, so at most one dialog opens per click, e.g. "2" skips the first check
			     // and shows the delete prompt.
			     if(("1").equals(activityDetail.getStatus())||("2").equals(activityDetail.getStatus())){
						AlertDialog.Builder builder=new AlertDialog.Builder(activity);
						builder.setTitle("确认删除？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteActivity();
								
							}
						});
										
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
										
						builder.create().show();
						
						}
			}
			
			
		// Control from the cancel case also reaches this label and simply breaks.
		default:
			break;
		}
	}
	
	
	private void cancleActivity(){
		new CancleActivityTask(activity,"请稍后",true,true).execute();
	}
	
	private void deleteActivity(){
		new DeltetActivityTask(activity,"请稍后",true,true).execute();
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
					// The cancel and delete tasks differ only in the manager call they make. Each
					// reports errors through responseException and returns the server text on
					// success.
					result=manager.cancleMyActivity(id, client_id);
				} catch (ResponseException e) {
					e.printStackTrace();
					this.responseException=e;
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(responseException!=null){
					
					showToast(activity, this.responseException.getMessage());
					
				}else if(result!=null){
					
					showToast(activity,result);
					
					// Closing the host screen on success means the stale detail is never shown
					// again.
					activity.finish();
				}
			}
		}
		
		private class DeltetActivityTask extends BaseTask<String>{
	        
			public DeltetActivityTask(Activity activity, String message,
					boolean cancelable, boolean show) {
				super(activity, message, cancelable, show);
			}

			@Override
			protected String doInBackground(String... params) {
				String result=null;
				try {
					// Runs only after the delete prompt, which opens for status "1" or "2".
					result=manager.delMyActivity(id, client_id);
				} catch (ResponseException e) {
					e.printStackTrace();
					this.responseException=e;
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(responseException!=null){
					
					showToast(activity, this.responseException.getMessage());
					
				}else if(result!=null){
					
					showToast(activity,result);
					
					// Finishing mirrors the cancel task, because a deleted activity has nothing
					// left to display.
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
					result=manager.getPublishActivityDetail(id, client_id);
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
					
					// Storing the entity first lets later clicks, edits and displayValues work
					// from the latest fetch.
					activityDetail=result;
					displayValues();
					
				}
			}
		}
		
		
		private void displayValues(){
			signup_txt.setText(activityDetail.getR());
			browse_text.setText(activityDetail.getSee_number());
			activity_share_txt.setText(activityDetail.getShare_number());
			activity_comment_txt.setText(activityDetail.getComment_num());
			activity_publish_time.setText(activityDetail.getCreate_time());
			activity_adress.setText(activityDetail.getAdd());
			activity_signup_time.setText(activityDetail.getTime_bm());
			activity_begin_time.setText(activityDetail.getTime_start());
			activity_end_time.setText(activityDetail.getTime_end());
			
			activity_theme.setText(activityDetail.getTitle());
			activity_detail.setText(activityDetail.getContent());
			
			activity_status.setText(activityDetail.getStatus_text());
			activity_type.setText(activityDetail.getType_name());
			 
			 //只有待审核 1 可以编辑
			
			if(("1").equals(activityDetail.getStatus())){
				 setRightBtnText("编辑");
				 setRightBtnVisible();
			 }else{
				 // Other statuses clear the right button's label, but visibility is not changed
				 // here. After an edit moves status away from "1", the next refresh blanks the
				 // label.
				 setRightBtnText("");
			 }
			

			
			// Each status gets its own label. "3" shows the cancel label, "1" or "2" the delete
			// label, and "4" hides the button, e.g. status "2" displays "删除活动" and its click
			// offers deletion. A null status leaves the button with its default text.
			if(activityDetail.getStatus()!=null){
				 //待审核 1 审核不通过 2 审核通过 3 已取消 4
				 
				 if(("3").equals(activityDetail.getStatus())){
					 
					 cancle_activity.setText("取消活动");
					 
			        }
				  if(("1").equals(activityDetail.getStatus())||("2").equals(activityDetail.getStatus())){
					 
					 cancle_activity.setText("删除活动");
				  }
					 if(("4").equals(activityDetail.getStatus())){
						 cancle_activity.setVisibility(View.GONE);
					}
			}
		}
		
		@Override
		public void rightBtnOnclick() {
			super.rightBtnOnclick();
			
			// Passes the loaded entity as a Serializable under "activedetail". Request code 12580
			// must match the check in onActivityResult, or no reload follows the edit.
			Intent i=new Intent(activity,UpdataMyPublishActivityDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("activedetail", activityDetail);
			i.putExtras(bundle);
			startActivityForResult(i, 12580);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			Log.i(requestCode+"----------"+resultCode);
			// Reloads only for request 12580 with result code 1. Any other result, such as
			// RESULT_CANCELED (0) after backing out, keeps the values already shown.
			if(requestCode==12580&&resultCode==1){
				
				getActivityDetailData();
			}
		}
		
}
