/*
 * Sets up app-wide state. onCreate configures the global ImageLoader singleton once per process.
 * getManager builds one CXBManagerImpl on first use and returns it on every later call. Pages add
 * themselves to the activity list so that clearActivity can finish them all at once.
 */
package com.draroren.cxb;

import android.app.Activity;
import android.app.Application;

import com.draroren.cxb.core.controller.CXBManager;
import com.draroren.cxb.core.controller.CXBManagerImpl;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用:持有唯一的CXBManager,记录打开的页面以便退出时全部关闭,初始化图片加载
 */
public class CXBApplication extends Application {

	private CXBManager manager;
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// NORM_PRIORITY - 2 is 5 - 2 = 3, so loader threads run below normal priority. LIFO loads
		// the most recently requested image first. The disc cache names each file by the MD5 of
		// its URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Synchronized so that two threads calling together cannot both see null and create two
	 * managers.
	 */
	public synchronized CXBManager getManager() {
		if (manager == null) {
			manager = new CXBManagerImpl(this);
		}
		return manager;
	}

	public void addActivity(Activity activity) {
		// The list is not checked for duplicates, so an activity added twice is stored twice.
		activityList.add(activity);
	}

	/**
	 * 关闭所有打开的页面
	 */
	public void clearActivity() {
		for (Activity activity : activityList) {
			// Activities already finishing are skipped, so finish() is not called on them again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Dropping the references stops the list from keeping finished activities alive.
		activityList.clear();
	}
}
