package com.draroren.cxb.core.controller;

import android.content.Context;

import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.entity.AdvertisingEntity;
import com.draroren.cxb.core.entity.AreaEntity;
import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.core.entity.AutoTypeEntity;
import com.draroren.cxb.core.entity.CarEntity;
import com.draroren.cxb.core.entity.CarWashCouponsEntity;
import com.draroren.cxb.core.entity.CityEntity;
import com.draroren.cxb.core.entity.CouponEntity;
import com.draroren.cxb.core.entity.EmergencyEntity;
import com.draroren.cxb.core.entity.MsgEntity;
import com.draroren.cxb.core.entity.OrderServiceEntity;
import com.draroren.cxb.core.entity.PjEntity;
import com.draroren.cxb.core.entity.PublicNoticeEntity;
import com.draroren.cxb.core.entity.TelEntity;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.entity.VersionEntity;
import com.draroren.cxb.core.entity.ViewFlowEntity;
import com.draroren.cxb.core.service.ActiveAPI;
import com.draroren.cxb.core.service.CxbAPI;
import com.draroren.cxb.core.service.InformationAPI;
import com.draroren.cxb.core.service.UserAPI;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.core.service.impl.ActiveAPIImpl;
import com.draroren.cxb.core.service.impl.CxbAPIImpl;
import com.draroren.cxb.core.service.impl.InformationAPIImpl;
import com.draroren.cxb.core.service.impl.UserAPIImpl;

import java.util.List;
import java.util.Map;

/**
 * 实现APP所需要的操作
 * 
 */
public class CXBManagerImpl implements CXBManager {

	/**
	 * The four service fields are set only in the constructor and never reassigned in this class,
	 * so each method can call them without null checks once the object exists.
	 */
	CxbAPI cxbAPI;

	InformationAPI infoAPI;

	UserAPI userAPI;
	
	ActiveAPI activeAPI;

	/**
	 * A Context is required because the exception message data is loaded from it; passing null
	 * reaches loadMessageData before any service is created.
	 */
	public CXBManagerImpl(Context context) {
		// This runs before the services are built, so any ResponseException raised through this
		// manager is created after the message data has been loaded.
		ResponseException.loadMessageData(context);
		// Each manager builds its own service instances; creating two managers also creates two
		// separate sets of services.
		cxbAPI = new CxbAPIImpl();
		infoAPI = new InformationAPIImpl();
		userAPI = new UserAPIImpl();
		activeAPI = new ActiveAPIImpl();
	}

	/**
	 * 获取验证登录请求
	 * 
	 * @param account
	 * @param password
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public UserEntity isExistUser(String account, String password)
			throws ResponseException {

		// Pure delegation: the account and password are passed on unchanged, and any
		// ResponseException reaches the caller without being caught here.
		return cxbAPI.isExistUser(account, password);
	}

	/**
	 * 获取首页轮播信息
	 * 
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<ViewFlowEntity> getHomeAdList() throws ResponseException {
		return cxbAPI.getHomeAdList();
	}

	/**
	 * 提交建议
	 * 
	 * @param map
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String submitFeedback(Map<String, String> map)
			throws ResponseException {
		return cxbAPI.submitFeedback(map);
	}

	/**
	 * 验证用户手机否可用
	 * 
	 * @param number
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String checkIsPhoneNumRegistered(String number)
			throws ResponseException {
		// Phone-number checks go to userAPI, while registration itself goes to cxbAPI; changing
		// one of them does not affect the other.
		return userAPI.checkIsPhoneNumRegistered(number);
	}

	/**
	 * 注册
	 * 
	 * @param user
	 * @throws ResponseException
	 */
	@Override
	public String register(UserEntity user) throws ResponseException {
		return cxbAPI.register(user);
	}

	/**
	 * 获取资讯类型
	 * 
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<ActiveTepyEntity> getinfotype() throws ResponseException {
		return infoAPI.getinfotype();
	}

	/**
	 * 获取类型下面的资讯
	 * 
	 * @param client_id
	 * @param infotype_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<AdvertisingEntity> getinfobytype(String client_id,
			String infotype_id) throws ResponseException {
		return infoAPI.getinfobytype(client_id, infotype_id);
	}

	/**
	 * 忘记密码请求，获取验证码
	 * 
	 * @param map
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String forgetPass(Map<String, Object> map) throws ResponseException {
		return cxbAPI.forgetPass(map);
	}

	/**
	 * 获取所有应急车总
	 * 
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<EmergencyEntity> oneKeyEmergency(String client_id)
			throws ResponseException {
		return cxbAPI.oneKeyEmergency(client_id);
	}

	/**
	 * 获取优惠车辆列表
	 * 
	 * @param client_id
	 * @param sortType
	 * @param areaName
	 * @param p
	 * @return
	 */
	@Override
	public List<CarWashCouponsEntity> discountCoupons(String client_id,
			double longitude, double latitude, String mi, String sortType,
			String areaName, int p) throws ResponseException {
		// All seven arguments are forwarded in the same order, longitude before latitude, so the
		// order here must match CxbAPI exactly.
		return cxbAPI.discountCoupons(client_id, longitude, latitude, mi, sortType, areaName, p);
	}

	/**
	 * 获取区域列表
	 * 
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<AreaEntity> areaList() throws ResponseException {
		return cxbAPI.areaList();
	}

	/**
	 * 获取一块钱优惠车辆列表
	 * 
	 * @param client_id
	 * @param sortType
	 * @param p
	 * @return
	 */
	@Override
	public List<CarWashCouponsEntity> getOneCouponsList(String client_id,
			double longitude, double latitude, String mi, String sortType,
			String areaName, int p) throws ResponseException {
		// Same argument order as discountCoupons; only the remote call differs.
		return cxbAPI.getOneCouponsList(client_id, longitude, latitude, mi, sortType, areaName, p);
	}

	/**
	 * 获取是否抢购
	 * 
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String checkOneSubmit(String client_id, String id)
			throws ResponseException {
		// The interface takes client_id first here, as checkSubmit does.
		return cxbAPI.checkOneSubmit(client_id, id );
	}

	/**
	 * 检查是否过期
	 * 
	 * @param client_id
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String checkSubmit(String client_id, String id, int item)
			throws ResponseException {
		// item is forwarded as is; this layer checks no range for it.
		return cxbAPI.checkSubmit(client_id, id, item);
	}

	/**
	 * 确定支付
	 * 
	 * @param client_id
	 * @param coupon_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String storePay(String client_id, String coupon_id)
			throws ResponseException {
		return cxbAPI.storePay(client_id, coupon_id);
	}

	/**
	 * 资讯分享
	 * 
	 * @param client_id
	 * @param information_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String informationShare(String client_id, String information_id)
			throws ResponseException {
		return cxbAPI.informationShare(client_id, information_id);
	}

	/**
	 * 推荐活动
	 * 
	 * @param client_id
	 * @param active_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String activeShare(String client_id, String active_id)
			throws ResponseException {
		return cxbAPI.activeShare(client_id, active_id);
	}

	/**
	 * 获得车辆列表
	 * 
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<CarEntity> getCarList(String client_id) throws ResponseException {
		return userAPI.getCarList(client_id);
	}

	/**
	 * 离店后消息列表
	 * 
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<MsgEntity> getMsgList(String client_id, String p)
			throws ResponseException {
		// Here p is a String, while the activity lists take p as an int; callers must convert to
		// whichever type each method expects.
		return userAPI.getMsgList(client_id, p);
	}

	/**
	 * 获取到公开通知列表
	 * 
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<PublicNoticeEntity> getListPublicNotice(String client_id,
			String p) throws ResponseException {
		// The interface name getListPublicNotice maps to getPublicNoticeList on UserAPI, so a
		// search for one name will not find the other.
		return userAPI.getPublicNoticeList(client_id, p);
	}

	/**
	 * 获取净车美容
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<EmergencyEntity> getemergencytype(String id, String user_id)
			throws ResponseException {
		// The result type is EmergencyEntity, the same type oneKeyEmergency returns, though the
		// call goes to a different cxbAPI method.
		return cxbAPI.getemergencytype(id, user_id);
	}

	/**
	 * 车友会
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<ActiveTepyEntity> getactivecheyou(String id, int p)
			throws ResponseException {
		// p is an int page value handed straight to ActiveAPI; this layer applies no lower bound,
		// so 0 or a negative number reaches the service.
		return activeAPI.getactivecheyou(id, p);
	}

	/**
	 * 小白看车
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<ActiveTepyEntity> getactivexiaobai(String id, int p)
			throws ResponseException {
		return activeAPI.getactivexiaobai(id, p);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public Map<String, String> updateUserInfo(UserEntity user)
			throws ResponseException {
		// Unlike most update calls, this one returns a Map rather than a status String, so callers
		// read named fields out of the reply.
		return cxbAPI.updateUserInfo(user);
	}

	/**
	 * 参加活动
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<ActiveTepyEntity> getactivefaqi(String id, int p)
			throws ResponseException {
		return activeAPI.getactivefaqi(id, p);
	}

	/**
	 * 我的报名
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<ActiveTepyEntity> getactivebaoming(String id, int p)
			throws ResponseException {
		return activeAPI.getactivebaoming(id, p);
	}

	/**
	 * 获取全部活动类型
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<ActiveTepyEntity> getactivetype(String id)
			throws ResponseException {
		return activeAPI.getactivetype(id);
	}

	/**
	 * 发布
	 * 
	 * @param ate
	 * @throws ResponseException
	 */
	@Override
	public String releaseactive(ActiveTepyEntity ate) throws ResponseException {
		return activeAPI.releaseactive(ate);
	}

	/**
	 * 获取发布活动详情
	 * 
	 * @param id
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public ActiveTepyEntity getPublishActivityDetail(String id, String client_id)
			throws ResponseException {
		return activeAPI.getPublishActivityDetail(id, client_id);
	}

	/**
	 * 获取参与活动详情
	 * 
	 * @param id
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public ActiveTepyEntity getPartakeActivityDetail(String id, String client_id)
			throws ResponseException {
		return activeAPI.getPartakeActivityDetail(id, client_id);
	}

	/**
	 * 获取代金券列表
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<CouponEntity> getminecouponlist(String id, int p, String type)
			throws ResponseException {
		// type is passed through unchecked; which values the service accepts is decided by
		// UserAPI.
		return userAPI.getminecouponlist(id, p, type);
	}

	/**
	 * 修改活动
	 * 
	 * @param ate
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String updataactive(ActiveTepyEntity ate) throws ResponseException {
		return activeAPI.updataactive(ate);
	}

	/**
	 * 删除我的发布活动
	 * 
	 * @param id
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String delMyActivity(String id, String client_id)
			throws ResponseException {
		return activeAPI.delMyActivity(id, client_id);
	}

	/**
	 * 取消我的发布活动
	 * 
	 * @param id
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String cancleMyActivity(String id, String client_id)
			throws ResponseException {
		return activeAPI.cancleMyActivity(id, client_id);
	}

	/**
	 * 取消我的参与活动
	 * 
	 * @param id
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String cancleMyPartakeActivity(String id, String client_id)
			throws ResponseException {
		return activeAPI.cancleMyPartakeActivity(id, client_id);
	}

	/**
	 * 检查版本升级信息
	 * 
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public VersionEntity checkAppVersion() throws ResponseException {
		return cxbAPI.checkAppVersion();
	}

	/**
	 * 查看活动参与人员信息
	 * 
	 * @param ateId
	 * @param client_id
	 * @param page
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<UserEntity> showMyAcivitityPartakeInfo(String ateId,
			String client_id, int page) throws ResponseException {
		// page is forwarded as an int with no range check here.
		return activeAPI.showMyAcivitityPartakeInfo(ateId, client_id, page);
	}

	/**
	 * 添加我的新车辆信息
	 * 
	 * @param client_id
	 * @param car
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String addMyCar(String client_id, CarEntity car)
			throws ResponseException {
		return userAPI.addMyCar(client_id, car);
	}

	@Override
	public UserEntity change_pwd(String old_password, String new_password,
			String client_id) throws ResponseException {
		// The old and the new password are forwarded in order, followed by client_id.
		return userAPI.change_pwd(old_password, new_password, client_id);
	}

	@Override
	public CouponEntity getMineCouponDetail(String order_id, String client_id)
			throws ResponseException {
		// This forwards to userAPI under the same name, with the same two arguments in the same
		// order.
		return userAPI.getMineCouponDetail(order_id, client_id);
	}

	/**
	 * 评价列表
	 * 
	 * @param client_id
	 * @param p
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<PjEntity> getPjList(String client_id, String p, String id)
			throws ResponseException {
		// The interface method getPjList forwards to getpjList on ActiveAPI, which has a lowercase
		// p.
		return activeAPI.getpjList(client_id, p, id);
	}

	/**
	 * 获取订单
	 * 
	 * @param client_id
	 * @param p
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<OrderServiceEntity> getNotServiceList(String client_id,
			String p) throws ResponseException {
		return userAPI.getNotServiceList(client_id, p);
	}

	@Override
	public String tuikuan(String order_id, String client_id, String reason)
			throws ResponseException {
		// The arguments are forwarded in the interface order: order_id, then client_id, then reason.
		return userAPI.tuikuan(order_id, client_id, reason);
	}

	@Override
	public String cancleorder(String order_id, String client_id)
			throws ResponseException {
		return userAPI.cancleorder(order_id, client_id);
	}

	/**
	 * 评价
	 * 
	 * @param client_id
	 * @param order_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String pingjia(String client_id, String order_id, float scoreZB,
			String commentTxt) throws ResponseException {

		return userAPI.pingjia(client_id, order_id, scoreZB, commentTxt);
	}

	/**
	 * 代金券支付详情
	 * 
	 * @param client_id
	 * @param order_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public CouponEntity getNotPayDetail(String client_id, String order_id)
			throws ResponseException {
		return userAPI.getNotPayDetail(client_id, order_id);
	}

	/**
	 * 检查订单
	 * 
	 * @param client_id
	 * @param order_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public CouponEntity checkCoupon(String client_id, String order_id)
			throws ResponseException {
		return userAPI.checkCoupon(client_id, order_id);
	}

	/**
	 * 按车型排序获取品牌
	 * 
	 * @param client_id
	 * @param cartype_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<AutoEntity> getAutoListByType(String client_id,
			String cartype_id, String p) throws ResponseException {
		// p is a String here, not an int as in the activity lists.
		return userAPI.getAutoListByType(client_id, cartype_id, p);
	}

	/**
	 * 获取出厂列表
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<AutoTypeEntity> getAutoType(String id) throws ResponseException {
		return userAPI.getAutoType(id);
	}

	@Override
	public List<TelEntity> getTel() throws ResponseException {
		// This goes to cxbAPI, not userAPI, even though the nearby car and order calls use
		// userAPI.
		return cxbAPI.getTel();
	}

	/**
	 * 获取订单详情
	 * 
	 * @param client_id
	 * @param order_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public OrderServiceEntity getServiceDetail(String client_id, String order_id)
			throws ResponseException {
		return userAPI.getServiceDetail(client_id, order_id);
	}

	/**
	 * 获取车型详情
	 * 
	 * @param store_token
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public AutoEntity getautodetail(String store_token, String client_id)
			throws ResponseException {
		// The detail goes to cxbAPI, while getAutoListByType and getAutoType go to userAPI.
		return cxbAPI.getautodetail(store_token, client_id);
	}

	/**
	 * 删除我的车辆
	 * 
	 * @param client_id
	 * @param carId
	 * @return
	 */
	@Override
	public String deleteMyCar(String client_id, String carId)
			throws ResponseException {
		return userAPI.deleteMyCar(client_id, carId);
	}

	/**
	 * 设置我的默认车辆
	 * 
	 * @param client_id
	 * @param carId
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String setMyDefaultCar(String client_id, String carId)
			throws ResponseException {
		return userAPI.setMyDefaultCar(client_id, carId);
	}

	/**
	 * 更新我的车辆信息
	 * 
	 * @param client_id
	 * @param car
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String updateMyCarInfo(String client_id, CarEntity car)
			throws ResponseException {
		return userAPI.updateMyCarInfo(client_id, car);
	}

	/**
	 * 评论
	 * 
	 * @param map
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String writeComment(Map<String, String> map) throws ResponseException {
		return userAPI.writeComment(map);
	}

	/**
	 * 创建新订单
	 * 
	 * @param auto
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public String createneworder(AutoEntity auto) throws ResponseException {
		// Order creation goes through cxbAPI, but refunds, cancellation and rating of orders go
		// through userAPI.
		return cxbAPI.createneworder(auto);
	}

	/**
	 * 获取我的车辆信息详情
	 * 
	 * @param client_id
	 * @param carId
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public CarEntity getMyCarInfo(String client_id, String carId)
			throws ResponseException {
		return userAPI.getMyCarInfo(client_id, carId);
	}

	/**
	 * 城市列表
	 * 
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<CityEntity> cityList() throws ResponseException {
		return cxbAPI.cityList();
	}

	/**
	 * 上传错误日志到服务端
	 * 
	 * @param client_id
	 * @param client_name
	 * @param deviceInfo
	 * @param errorPath
	 * @param token
	 * @return
	 */
	@Override
	public String postErrorToServer(String client_id, String client_name,
			String deviceInfo, String errorPath, String token)
			throws ResponseException {
		// All five strings are forwarded unchanged; this layer does not check that errorPath
		// names a file.
		return cxbAPI.postErrorToServer(client_id, client_name,
			deviceInfo, errorPath, token);
	}

	/**
	 * 定位
	 * 
	 * @param lat1
	 * @param lng1
	 * @param client_id
	 * @return
	 */
	@Override
	public String uplocation(double lat1, double lng1, String client_id)
			throws ResponseException {
		// The interface name uplocation maps to iplocation on ActiveAPI; latitude and longitude
		// keep their order, latitude first.
		return activeAPI.iplocation(lat1, lng1, client_id);
	}

	/**
	 * 获取车友会，小白看车详情页面参与人信息
	 * 
	 * @param client_id
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	@Override
	public List<UserEntity> getpeople(String client_id, String id)
			throws ResponseException {
		// This forwards client_id first, then id, the reverse of getPublishActivityDetail on the
		// same service.
		return activeAPI.getpeople(client_id, id);
	}

	@Override
	public String checkIsPhoneNumOnly(String number) throws ResponseException {
		// The number is forwarded unchanged; this layer does not interpret it.
		return userAPI.checkIsPhoneNumOnly(number);
	}
}
