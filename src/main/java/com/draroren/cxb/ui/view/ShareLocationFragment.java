/*
 * Shows a Baidu map, uploads this device's location every six seconds, and after each successful
 * upload draws one marker per person the server returns for the activity id taken from the intent.
 * Up posts a Runnable that calls loction() only while isOver is set. loadLoactionValue, an
 * override of the base class's location callback, centres the map and starts an UpLocation task;
 * when that task ends it sets isOver again and, on success, starts GetPeopleTask. GetPeopleTask
 * removes the old markers, swaps in the new list and builds a marker for each person once their
 * avatar load has ended. Stop sends (0, 0) and then closes the activity through ko(), and tapping
 * a marker calls that person's phone.
 */
package com.draroren.cxb.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.draroren.cxb.R;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.Log;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ShareLocationFragment extends BaseFragment implements BaiduMap.OnMarkerClickListener{
	
	private MapView mMapView = null;	
	private BaiduMap mBaiduMap=null;
	private Activity activity;
	/**
	 * Coordinates that UpLocation sends: set from each location fix, or to (0, 0) by Stop.
	 */
	private LatLng new_ll;
	/**
	 * Read from the "activeid" intent extra and sent with every people request.
	 */
	private String activeId;
	/**
	 * The index of a person here is also the index of their view in viewList and their marker's
	 * zIndex.
	 */
	private List<UserEntity> list;//经纪人列表集合
	private ArrayList<View> viewList;
	private String lat,lng;
	/**
	 * Only the most recently built descriptor is held; drawDriver recycles it before building the
	 * next one.
	 */
	private BitmapDescriptor bd;//司机头像的位置
	private Marker marker;
	/**
	 * Guards the upload loop: cleared when an upload starts, set again only when UpLocation
	 * finishes or is cancelled, so at most one location request runs at a time.
	 */
	private boolean isOver=true;
	/**
	 * Kept in a field so that Stop can take the pending tick off the handler.
	 */
	private Runnable runnable;
	final Handler handler = new Handler();
	/**
	 * Markers drawn for the current list; clearMarker removes them before a newer list is drawn.
	 */
	private List<Marker> markerList=new ArrayList<Marker>();
	/**
	 * Once Stop has run, the next upload ends the activity through ko(), whatever its outcome,
	 * instead of fetching people again.
	 */
	private boolean isko=false;
	public ShareLocationFragment() {
		super();
	}
	
	/**
	 * The Activity given here is the one used for inflating, for the intent extras and for every
	 * task and toast.
	 */
	@SuppressLint("ValidFragment")
	public ShareLocationFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_sharelocation,null);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("分享位置");
		setLeftBtnVisible();
		initview();
	}

	private void initview() {
		// The id is read once here, before the first upload, so every later people request uses
		// it.
		activeId = activity.getIntent().getStringExtra("activeid");
		mMapView = (MapView) getView().findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(this);
		
		//开始定时上传位置
		Up();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The upload loop and the marker retries end with the screen.
		handler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
	}
	
	
	@Override
	protected void loadLoactionValue(BDLocation location)
	{
		super.loadLoactionValue(location);
		// A fix that comes in after Stop must not replace the (0, 0) sent there.
		if(isko)
		{
			return;
		}
		// Every fix recentres the map and starts its own upload of that position.
		new_ll = new LatLng(location.getLatitude(), location.getLongitude());
		mBaiduMap.setMyLocationEnabled(true);
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new_ll);
		mBaiduMap.setMapStatus(msu);
		UpLocation up =new UpLocation(activity,"", false, false);
		up.execute();
	}
	
	//上传位置
	public void Up(){   
       runnable = new Runnable(){   
            @Override   
            public void run() {  
            	Log.i("---"+isOver);
            	// While an earlier upload is still running, a tick only reschedules itself; for
            	// example, an upload that takes 10 s makes the tick at 6 s do nothing and the tick
            	// at 12 s ask for the next fix.
            	if(isOver)
            	{
            		Log.i("---");
            		loction();
            		isOver = false;
            	}
               // The tick reschedules itself every 6000 ms whether or not it asked for a fix; the
               // first tick runs at once.
               handler.postDelayed(this, 6000);   
           }   
       };   
       handler.postDelayed(runnable, 0);   
    }   
   
	//停止上传位置
    public void Stop(){   
       // This only removes the pending tick; an upload already running still finishes, and its
       // result is then handled with isko set.
       handler.removeCallbacks(runnable);
       // The last position sent is (0, 0) rather than a real fix.
       new_ll = new LatLng(0, 0);
       isko=true;
       UpLocation up =new UpLocation(activity,"", false, false);
       up.execute();
    } 
	    
    //初始化位置图
  	private void initDriverMarkView() {
  		// A fresh view list is built for each new people list, one view per person in the same
  		// order.
  		viewList = new ArrayList<View>();
  		for (int i = 0; i < list.size(); i++) {
  			final UserEntity user = list.get(i);
  			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  			View layout = inflater.inflate(R.layout.mark_driver, null);
  			ImageView img = (ImageView) layout.findViewById(R.id.mark_head);
  			TextView tel = (TextView) layout.findViewById(R.id.location_tel);
  			tel.setText(user.getTel());
  			TextView name = (TextView)layout.findViewById(R.id.location_name);
  			name.setText(user.getRealname());
  			// The tag carries the person's index so that the image callbacks can mark the right
  			// user as loaded.
  			img.setTag(i);
  			displayMarkImageView(user.getImage(), img);
  			viewList.add(layout);
  		}
  		looperList();// 添加司机图层
  	}
  	
  	/**
  	 * Each person gets a marker now or through that person's own retry chain, so markers may
  	 * appear in any order.
  	 */
  	private void looperList() {
        for (int i = 0; i < list.size(); i++) {
            initDriverMark(i);
        }
    }
  	
  	//添加司机图层
  	private synchronized void initDriverMark(final int i){
    	OverlayOptions oo;
    	if(list.get(i).isLoadComplete())
    	{
          	final UserEntity user = list.get(i);
          	LatLng latlng = new LatLng(user.getLat(), user.getLng());
          	// zIndex(i) stores the list index in the marker, and onMarkerClick reads it back to
          	// find the person.
          	oo = new MarkerOptions().position(latlng).icon(drawDriver(i)).
          			zIndex(i);
          	Marker mMarker = (Marker) mBaiduMap.addOverlay(oo);
          	markerList.add(mMarker);
    	}
    	else
    	{
    		// Retries every 2 seconds on the UI thread until the avatar callback sets
    		// loadComplete; there is no retry limit, but a retry for a list that a newer one has
    		// replaced stops.
    		final List<UserEntity> users = list;
    		handler.postDelayed(new Runnable(){
 	             public void run() {
 	           	   if(users == list)
 	           	   {
 	           		   initDriverMark(i);
 	           	   }
 	             };
 	         }, 2000);
    	}
  	}
  	
	public void displayMarkImageView(String imageUrl, ImageView imageView) {
		// The callbacks mark users of the list the views were made for, even once a newer list has
		// replaced it.
		final List<UserEntity> users = list;
		// Every outcome (done, failed or cancelled) sets loadComplete, so a marker is drawn even
		// when its avatar fails to load.
		imageLoader.displayImage(imageUrl, imageView, userOptions,new SimpleImageLoadingListener() {
		             @Override
		             public void onLoadingStarted(String imageUri, View view) {
		                  super.onLoadingStarted(imageUri, view);
		                }
		
		             @Override
		             public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		                  super.onLoadingFailed(imageUri, view, failReason);
		                  int i = (Integer)view.getTag();
		           	users.get(i).setLoadComplete(true);
		                }
		
		
		             @Override
		             public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		                  super.onLoadingComplete(imageUri, view, loadedImage);
		                  int i = (Integer)view.getTag();
		           	users.get(i).setLoadComplete(true);
		                }
		
		             @Override
		             public void onLoadingCancelled(String imageUri, View view) {
		                  super.onLoadingCancelled(imageUri, view);
		                  int i = (Integer)view.getTag();
		           	users.get(i).setLoadComplete(true);
		                }
		             },
		             new ImageLoadingProgressListener() {
		                @Override
		                public void onProgressUpdate(String imageUri, View view, int current, int total) {
		                }
		            });
	}
	
	public BitmapDescriptor drawDriver(int i) {
	    if (bd != null) {
	      // The previous descriptor is recycled before the next one is made from the person's
	      // inflated view.
	      bd.recycle();
	      bd = null;
	    }
	    bd = BitmapDescriptorFactory.fromView(viewList.get(i));
	    return bd;
	}
	
	private void clearMarker() {
	    if (markerList == null || markerList.size() == 0) {
	      return;
	    }
	    for (Marker m : markerList) {
		    m.remove();
	    }
	    markerList.clear();
	}
	
	//点击Marker动作,必须实现OnMarkerClickListener接口
	@Override
	public boolean onMarkerClick(Marker marker) {
	  // The zIndex is read back as an index into list; because clearMarker runs before list is
	  // replaced, the markers left on the map belong to the current list.
	  call(list.get(marker.getZIndex()).getTel());
	  // Returning true consumes the click.
	  return true;
	}
	
	private class GetPeopleTask extends BaseTask<List<UserEntity>> {
		public GetPeopleTask(Activity activity, String content,
				boolean showNegativeButton, boolean isShowDialog) {
			super(activity, content, showNegativeButton, isShowDialog);
		}
		@Override
		protected List<UserEntity> doInBackground(String... params) {
			if (manager != null) {
				try {
					// The people request pairs this user's id with the activity id taken from the
					// intent.
					return manager.getpeople(getUser().getId(), activeId);
				} catch (ResponseException e) {
					e.printStackTrace();
					responseException = e;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<UserEntity>  result) {
			super.onPostExecute(result);
			if (responseException == null)
			{
				// An empty answer leaves the previous markers and list in place.
				if(result.size()==0)
				{
					return;
				}
				else
				{
					// Old markers are removed before list is swapped, so no marker keeps an index
					// into a list it wasn't drawn from.
					clearMarker();
					list = result;
					initDriverMarkView();
				}
			}
		}
	}
	
	 private class UpLocation extends BaseTask<String> {
			
			public UpLocation(Activity activity, String content,
					boolean showNegativeButton, boolean isShowDialog) {
				super(activity, content, showNegativeButton, isShowDialog);
			}
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					// Sends whatever new_ll holds when the task runs: the latest fix, or (0, 0)
					// after Stop.
					result = manager.uplocation(new_ll.latitude, new_ll.longitude, getUser().getId());
				} catch (ResponseException e) {
					e.printStackTrace();
					responseException = e;
				}
				return result;
			}
	
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Reopens the upload loop whatever the outcome, so a failed upload does not stop
				// later ticks.
				isOver = true;
				if (responseException != null )
				{
					showToast(activity, responseException.getMessage());
				}
				else if(result!=null && !isko && isAdded())
				{
					// A screen destroyed meanwhile (rotation) asks for no people.
					new GetPeopleTask(activity, "", false,false).execute();
				}
				// The upload after Stop closes the screen whatever its outcome, so back always leaves.
				if(isko)
				{
					((ShareLocationActivity)activity).ko();
				}
			}

			// Without a network the upload is cancelled before it runs; it ends as a failed one.
			@Override
			protected void onCancelled() {
				super.onCancelled();
				isOver = true;
				if(isko)
				{
					((ShareLocationActivity)activity).ko();
				}
			}
		}
}
