/*
 * Declares the operations the app calls for accounts, city and area lists, car-wash coupons,
 * emergency contacts, ads, version checks, orders, sharing and feedback. Methods return entities,
 * lists or plain strings. Every method declares ResponseException, so each caller must catch or
 * rethrow it. The interface holds no state.
 */
package com.draroren.cxb.core.service;

import com.draroren.cxb.core.entity.AreaEntity;
import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.core.entity.CarWashCouponsEntity;
import com.draroren.cxb.core.entity.CityEntity;
import com.draroren.cxb.core.entity.EmergencyEntity;
import com.draroren.cxb.core.entity.TelEntity;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.entity.VersionEntity;
import com.draroren.cxb.core.entity.ViewFlowEntity;
import com.draroren.cxb.core.service.exception.ResponseException;

import java.util.List;
import java.util.Map;

public interface CxbAPI {

	/**
	 * Returns a String-to-String map rather than an updated UserEntity, so callers read the
	 * results by key.
	 */
	public Map<String, String> updateUserInfo(UserEntity userEntity) throws ResponseException;
	
	public String postErrorToServer(String userId, String userName, String deviceInfo, String errorPath,String token) throws ResponseException;

	public List<CityEntity> cityList() throws ResponseException;
	
	public List<AreaEntity> areaList() throws ResponseException;
	
	/**
	 * Takes the plain username and password and returns a UserEntity for that pair.
	 */
	public UserEntity isExistUser(String username,String password) throws ResponseException;
	
	public String register(UserEntity userEntity)throws  ResponseException;

	/**
	 * The int num is the number of red packets the user spends on this coupon.
	 */
	public String checkSubmit(String userId, String couponId,int num)
			throws ResponseException;
	
	/**
	 * Takes no count, unlike checkSubmit, which also passes the number of red packets spent.
	 */
	public String checkOneSubmit(String userId, String couponId)
			throws ResponseException;

	/**
	 * Coupon lists are sorted by sortType relative to lat and lng, filtered by maxDistance and
	 * area, and paged.
	 */
	public List<CarWashCouponsEntity> discountCoupons(String UserId,double lng, double lat, String maxDistance,String sortType, String areaName, int page) throws ResponseException;
	
	/**
	 * Takes the same seven parameters, in the same order, as discountCoupons.
	 */
	public List<CarWashCouponsEntity> getOneCouponsList(String UserId,double lng, double lat, String maxDistance,String sortType, String areaName, int page) throws ResponseException;
	
	public List<EmergencyEntity> oneKeyEmergency(String userId)throws ResponseException;
	public List<EmergencyEntity> getemergencytype(String typeId,String userId)throws ResponseException;
	/**
	 * getTel, getHomeAdList and checkAppVersion take no user id or any other argument.
	 */
	public List<TelEntity> getTel( )throws ResponseException;
	public String storePay(String userId,String couponId) throws ResponseException;
	/**
	 * Parameters come as a Map with Object values, whereas submitFeedback takes String values.
	 */
	public String forgetPass( Map<String, Object> params)throws ResponseException;
	public List<ViewFlowEntity> getHomeAdList( )throws ResponseException;
	public VersionEntity checkAppVersion()throws ResponseException;
	public String activeShare( String userId ,String activeId)throws  ResponseException;
	public String createneworder( AutoEntity autoEntity)throws  ResponseException;
	/**
	 * storeToken comes before userId here, while activeShare and informationShare put userId
	 * first.
	 */
	public AutoEntity getautodetail( String storeToken,String userId)throws  ResponseException;
	/**
	 * 意见反馈
	 * @param params
	 * @throws ResponseException
	 */
	public String submitFeedback(Map<String,String> params) throws  ResponseException;
	public String informationShare(  String userId ,  String infoId)throws  ResponseException;
}
