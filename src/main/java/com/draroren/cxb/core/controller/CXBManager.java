package com.draroren.cxb.core.controller;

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
import com.draroren.cxb.core.service.exception.ResponseException;

import java.util.List;
import java.util.Map;

/**
 * 定义APP所需要的操作
 * 
 */
public interface CXBManager {

	/**
	 * 获取验证登录请求
	 * 
	 * @param account
	 * @param password
	 * @return
	 * @throws ResponseException
	 */
	UserEntity isExistUser(String account, String password)
			throws ResponseException;

	/**
	 * 获取首页轮播信息
	 * 
	 * @return
	 * @throws ResponseException
	 */
	List<ViewFlowEntity> getHomeAdList() throws ResponseException;

	/**
	 * 提交建议
	 * 
	 * @param map
	 * @return
	 * @throws ResponseException
	 */
	String submitFeedback(Map<String, String> map) throws ResponseException;

	/**
	 * 验证用户手机否可用
	 * 
	 * @param number
	 * @return
	 * @throws ResponseException
	 */
	String checkIsPhoneNumRegistered(String number) throws ResponseException;

	/**
	 * 注册
	 * 
	 * @param user
	 * @throws ResponseException
	 */
	String register(UserEntity user) throws ResponseException;

	/**
	 * 获取咨询类型
	 * 
	 * @return
	 * @throws ResponseException
	 */
	List<ActiveTepyEntity> getinfotype() throws ResponseException;

	/**
	 * 获取类型下面的资讯
	 * 
	 * @param id
	 * @param infotype_id
	 * @return
	 * @throws ResponseException
	 */
	List<AdvertisingEntity> getinfobytype(String id, String infotype_id)
			throws ResponseException;

	/**
	 * 忘记密码请求，获取验证码
	 * 
	 * @param map
	 * @return
	 * @throws ResponseException
	 */
	String forgetPass(Map<String, Object> map) throws ResponseException;

	/**
	 * 获取所有应急车总
	 * 
	 * @return
	 * @throws ResponseException
	 */
	List<EmergencyEntity> oneKeyEmergency(String client_id)
			throws ResponseException;

	/**
	 * 获取优惠车辆列表
	 * 
	 * @param client_id
	 * @param longitude
	 * @param latitude
	 * @param mi
	 * @param sortType
	 * @param areaName
	 * @param p
	 * @return
	 */
	List<CarWashCouponsEntity> discountCoupons(String client_id,
			double longitude, double latitude, String mi, String sortType,
			String areaName, int p) throws ResponseException;

	/**
	 * 获取区域列表
	 * 
	 * @return
	 * @throws ResponseException
	 */
	List<AreaEntity> areaList() throws ResponseException;

	/**
	 * 获取一块钱优惠车辆列表
	 * 
	 * @param client_id
	 * @param sortType
	 * @param p
	 * @return
	 */
	List<CarWashCouponsEntity> getOneCouponsList(String client_id,
			double longitude, double latitude, String mi, String sortType,
			String areaName, int p) throws ResponseException;

	/**
	 * 获取是否抢购
	 * 
	 * @return
	 * @throws ResponseException
	 */
	String checkOneSubmit(String client_id, String id) throws ResponseException;

	/**
	 * 检查是否过期
	 * 
	 * @param client_id
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	String checkSubmit(String client_id, String id, int item)
			throws ResponseException;

	/**
	 * 确定支付
	 * 
	 * @param client_id
	 * @param coupon_id
	 * @return
	 * @throws ResponseException
	 */
	String storePay(String client_id, String coupon_id) throws ResponseException;

	/**
	 * 资讯分享
	 * 
	 * @param client_id
	 * @param information_id
	 * @return
	 * @throws ResponseException
	 */
	String informationShare(String client_id, String information_id)
			throws ResponseException;

	/**
	 * 推荐活动
	 * 
	 * @param client_id
	 * @param active_id
	 * @return
	 * @throws ResponseException
	 */
	String activeShare(String client_id, String active_id)
			throws ResponseException;

	/**
	 * 获得车辆列表
	 * 
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	List<CarEntity> getCarList(String client_id) throws ResponseException;

	/**
	 * 离店后消息列表
	 * 
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	List<MsgEntity> getMsgList(String client_id, String p)
			throws ResponseException;

	/**
	 * 获取到公开通知列表
	 * 
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	List<PublicNoticeEntity> getListPublicNotice(String client_id, String p)
			throws ResponseException;

	/**
	 * 获取净车美容
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	List<EmergencyEntity> getemergencytype(String id, String user_id)
			throws ResponseException;

	/**
	 * 车友会
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	List<ActiveTepyEntity> getactivecheyou(String id, int p)
			throws ResponseException;

	/**
	 * 小白看车
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	List<ActiveTepyEntity> getactivexiaobai(String id, int p)
			throws ResponseException;

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 * @return
	 * @throws ResponseException
	 */
	Map<String, String> updateUserInfo(UserEntity user) throws ResponseException;

	/**
	 * 参加活动
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	List<ActiveTepyEntity> getactivefaqi(String id, int p)
			throws ResponseException;

	/**
	 * 我的报名
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	List<ActiveTepyEntity> getactivebaoming(String id, int p)
			throws ResponseException;

	/**
	 * 获取全部活动类型
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	List<ActiveTepyEntity> getactivetype(String id) throws ResponseException;

	/**
	 * 发布
	 * 
	 * @param ate
	 * @throws ResponseException
	 */
	String releaseactive(ActiveTepyEntity ate) throws ResponseException;

	/**
	 * 获取发布活动详情
	 * 
	 * @param id
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	ActiveTepyEntity getPublishActivityDetail(String id, String client_id)
			throws ResponseException;

	/**
	 * 获取参与活动详情
	 * 
	 * @param id
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	ActiveTepyEntity getPartakeActivityDetail(String id, String client_id)
			throws ResponseException;

	/**
	 * 获取代金券列表
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	List<CouponEntity> getminecouponlist(String id, int p, String type)
			throws ResponseException;

	/**
	 * 修改活动
	 * 
	 * @param ate
	 * @return
	 * @throws ResponseException
	 */
	String updataactive(ActiveTepyEntity ate) throws ResponseException;

	/**
	 * 删除我的发布活动
	 * 
	 * @param id
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	String delMyActivity(String id, String client_id) throws ResponseException;

	/**
	 * 取消我的发布活动
	 * 
	 * @param id
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	String cancleMyActivity(String id, String client_id)
			throws ResponseException;

	/**
	 * 取消我的参与活动
	 * 
	 * @param id
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	String cancleMyPartakeActivity(String id, String client_id)
			throws ResponseException;

	/**
	 * 检查版本升级信息
	 * 
	 * @return
	 * @throws ResponseException
	 */
	VersionEntity checkAppVersion() throws ResponseException;

	/**
	 * 查看活动参与人员信息
	 * 
	 * @param ateId
	 * @param client_id
	 * @param page
	 * @return
	 * @throws ResponseException
	 */
	List<UserEntity> showMyAcivitityPartakeInfo(String ateId, String client_id,
			int page) throws ResponseException;

	/**
	 * 添加我的新车辆信息
	 * 
	 * @param client_id
	 * @param car
	 * @return
	 * @throws ResponseException
	 */
	String addMyCar(String client_id, CarEntity car) throws ResponseException;

	/**
	 * The old password and the new one are passed on in that order, followed by client_id.
	 */
	UserEntity change_pwd(String old_password, String new_password,
			String client_id) throws ResponseException;

	/**
	 * The result is a single coupon record, not a list, for the given order and client id.
	 */
	CouponEntity getMineCouponDetail(String order_id, String client_id)
			throws ResponseException;

	/**
	 * 评价列表
	 * 
	 * @param client_id
	 * @param p
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	List<PjEntity> getPjList(String client_id, String p, String id)
			throws ResponseException;

	/**
	 * 获取订单
	 * 
	 * @param client_id
	 * @param p
	 * @return
	 * @throws ResponseException
	 */
	List<OrderServiceEntity> getNotServiceList(String client_id,
			String p) throws ResponseException;

	/**
	 * The order id comes first, then client_id, then the reason.
	 */
	String tuikuan(String order_id, String client_id, String reason)
			throws ResponseException;

	/**
	 * Like tuikuan, this takes the order id first, then client_id.
	 */
	String cancleorder(String order_id, String client_id)
			throws ResponseException;

	/**
	 * 评价
	 * 
	 * @param client_id
	 * @param order_id
	 * @return
	 * @throws ResponseException
	 */
	String pingjia(String client_id, String order_id, float scoreZB,
			String commentTxt) throws ResponseException;

	/**
	 * 代金券支付详情
	 * 
	 * @param client_id
	 * @param order_id
	 * @return
	 * @throws ResponseException
	 */
	CouponEntity getNotPayDetail(String client_id, String order_id)
			throws ResponseException;

	/**
	 * 检查订单
	 * 
	 * @param client_id
	 * @param order_id
	 * @return
	 * @throws ResponseException
	 */
	CouponEntity checkCoupon(String client_id, String order_id)
			throws ResponseException;

	/**
	 * 按车型排序获取品牌
	 * 
	 * @param client_id
	 * @param cartype_id
	 * @return
	 * @throws ResponseException
	 */
	List<AutoEntity> getAutoListByType(String client_id, String cartype_id,
			String p) throws ResponseException;

	/**
	 * 获取出厂列表
	 * 
	 * @param id
	 * @return
	 * @throws ResponseException
	 */
	List<AutoTypeEntity> getAutoType(String id) throws ResponseException;

	/**
	 * 获取所有的举报电话类型
	 * 
	 * @return
	 * @throws ResponseException
	 */
	List<TelEntity> getTel() throws ResponseException;

	/**
	 * 获取订单详情
	 * 
	 * @param client_id
	 * @param order_id
	 * @return
	 * @throws ResponseException
	 */
	OrderServiceEntity getServiceDetail(String client_id, String order_id)
			throws ResponseException;

	/**
	 * 获取车型详情
	 * 
	 * @param store_token
	 * @param client_id
	 * @return
	 * @throws ResponseException
	 */
	AutoEntity getautodetail(String store_token, String client_id)
			throws ResponseException;

	/**
	 * Returns the server's reply as a String rather than throwing on a normal outcome; failures
	 * surface as ResponseException.
	 */
	String deleteMyCar(String client_id, String carId)
			throws ResponseException;

	/**
	 * Takes only an id because the server, not the client, decides which other car stops being the
	 * default.
	 */
	String setMyDefaultCar(String client_id, String carId)
			throws ResponseException;

	/**
	 * The whole CarEntity is sent, so every field the caller leaves unset goes out with the
	 * update.
	 */
	String updateMyCarInfo(String client_id, CarEntity car)
			throws ResponseException;

	/**
	 * 评论
	 * 
	 * @param map
	 * @return
	 * @throws ResponseException
	 */
	String writeComment(Map<String, String> map) throws ResponseException;

	/**
	 * 创建新订单
	 * 
	 * @param auto
	 * @return
	 * @throws ResponseException
	 */
	String createneworder(AutoEntity auto) throws ResponseException;

	/**
	 * 获取我的车辆信息详情
	 * 
	 * @param client_id
	 * @param carId
	 * @return
	 * @throws ResponseException
	 */
	CarEntity getMyCarInfo(String client_id, String carId)
			throws ResponseException;

	/**
	 * Takes no client or paging argument, so every call fetches the full city list.
	 */
	List<CityEntity> cityList() throws ResponseException;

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
	String postErrorToServer(String client_id, String client_name,
			String deviceInfo, String errorPath, String token)
			throws ResponseException;

	/**
	 * Latitude comes before longitude here, while discountCoupons and getOneCouponsList take
	 * longitude first; swapping them silently sends a wrong position.
	 */
	String uplocation(double lat1, double lng1, String client_id)
			throws ResponseException;

	/**
	 * The argument order is client_id, then id, the reverse of several activity methods above that
	 * take id first.
	 */
	List<UserEntity> getpeople(String client_id, String id)
			throws ResponseException;

	/**
	 * 检查手机是否可用
	 * 
	 * @param number
	 * @return
	 * @throws ResponseException
	 */
	String checkIsPhoneNumOnly(String number) throws ResponseException;
}
