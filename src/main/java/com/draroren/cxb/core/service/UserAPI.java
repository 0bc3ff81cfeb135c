package com.draroren.cxb.core.service;

import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.core.entity.AutoTypeEntity;
import com.draroren.cxb.core.entity.CarEntity;
import com.draroren.cxb.core.entity.CouponEntity;
import com.draroren.cxb.core.entity.MsgEntity;
import com.draroren.cxb.core.entity.OrderServiceEntity;
import com.draroren.cxb.core.entity.PublicNoticeEntity;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.service.exception.ResponseException;

import java.util.List;
import java.util.Map;

/**
 * Server calls for the signed-in user's password, messages, cars, orders and coupons. Each throws
 * ResponseException on failure.
 */
public interface UserAPI {
	
	/**
	 * Changes the password. Returns the updated user on success.
	 */
	public UserEntity change_pwd(String oldPwd, String newPwd, String userId) throws  ResponseException;
	 
	 public List<MsgEntity> getMsgList(String user_id, String page) throws  ResponseException;
	 
	 public List<PublicNoticeEntity> getPublicNoticeList(String userId,String page) throws ResponseException;
	 
	 public List<AutoTypeEntity> getAutoType(String userId)throws ResponseException;
	 public List<AutoEntity> getAutoListByType(String userId,String typeId,String page)throws ResponseException;
	 
	 /**
	  * page is passed as a String, as the server receives it.
	  */
	 public List<OrderServiceEntity>   getNotServiceList(String userId,String page)throws ResponseException;
	 
	 public OrderServiceEntity getServiceDetail(String userId,String orderId)throws ResponseException; 
	 
	 public CarEntity getMyCarInfo(String userId,String carId)throws ResponseException;
	 
	 public CouponEntity getNotPayDetail(String userId,String orderId)throws ResponseException;
	 
	 public List<CarEntity> getCarList(String userId) throws ResponseException;
	 
	 public String  setMyDefaultCar(String userId,String carId)throws ResponseException;
	 
	 public String updateMyCarInfo(String userId,CarEntity carInfo)throws ResponseException;
	 
	 /**
	  * Takes the user id and the order id, and returns the coupon the server resolves from them.
	  */
	 public CouponEntity checkCoupon(String userId,String orderId)throws ResponseException;
	 
	 /**
	  * 判断手机号是否已注册过
	  * @param phoneNum
	  * @throws ResponseException
	  */
	 public String checkIsPhoneNumRegistered(String phoneNum)throws ResponseException;
	 
	 /**
	  * 判断手机号是否已经统计过本季度参与活动人数
	  * @param phoneNum
	  * @throws ResponseException
	  */
	 public String checkIsPhoneNumOnly(String phoneNum)throws ResponseException;
	 /**
	  * 删除我的爱车
	  * @param userId
	  * @param carId
	  * @throws ResponseException
	  */
	 public String deleteMyCar(String userId,String carId)throws ResponseException;
	 
	 /**
	  * 添加我的爱车
	  * @param userId
	  * @param carInfo
	  * @throws ResponseException
	  */
	 public String addMyCar(String userId,CarEntity carInfo)throws ResponseException;
	 
	 public String writeComment(Map<String, String> params)throws ResponseException;
	 /**
	  * star carries the rating as a float, so half values can be sent.
	  */
	 public String pingjia(String userId,String orderId,float star,String content)throws ResponseException;
	 public String cancleorder(String orderId,String userId)throws ResponseException;
	 public CouponEntity getMineCouponDetail(String id,String userId)throws ResponseException;
	 public String tuikuan(String orderId,String userId,String content)throws ResponseException;
	 /**
	  * The status selects which group of the user's coupons is returned.
	  */
	 public List<CouponEntity> getminecouponlist(String userId,int page,String status)throws ResponseException;

	
}
