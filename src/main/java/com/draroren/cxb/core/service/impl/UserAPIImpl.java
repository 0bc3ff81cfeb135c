/*
 * Wraps the backend's mobile HTTP endpoints so callers get entities or server messages instead of
 * raw JSON. Every method builds a JSONObject of request fields, posts it with
 * getHttpClient().executePostJSON, and reads the body through getSimpleString only when
 * response.isSuccess() holds. After that, parsingJson decides whether the payload is usable. List
 * methods map each element of the "data" array to an entity, detail methods map the "data" object,
 * and action methods return the "info" string. Methods return null when either check fails, wrap
 * JSONException and IOException in ResponseException, and release the response in a finally block.
 */
package com.draroren.cxb.core.service.impl;

import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.core.entity.AutoTypeEntity;
import com.draroren.cxb.core.entity.CarEntity;
import com.draroren.cxb.core.entity.CouponEntity;
import com.draroren.cxb.core.entity.MsgEntity;
import com.draroren.cxb.core.entity.OrderServiceEntity;
import com.draroren.cxb.core.entity.PublicNoticeEntity;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.http.AbstractBaseAPI;
import com.draroren.cxb.core.http.RLHttpResponse;
import com.draroren.cxb.core.service.UserAPI;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; all it shares is what AbstractBaseAPI supplies, namely the HTTP
 * client and the getSimpleString and parsingJson helpers. Each call builds its own params and
 * response, so calls do not depend on one another's order.
 */
public class UserAPIImpl extends AbstractBaseAPI implements UserAPI {

	/**
	 * Posts only client_id and returns one CarEntity per element of "data". Returns null when the
	 * HTTP call or parsingJson fails, and an empty list when "data" is an empty array. Callers can
	 * therefore tell a failed request from a user with no cars.
	 */
	@Override
	public List<CarEntity> getCarList(String client_id)throws ResponseException {
		
		List<CarEntity> listEntity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",client_id);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/UserCar/myCarLists", params, null);
			
			// When isSuccess is false the body is never read, and listEntity stays null for the
			// return below.
			if( response.isSuccess() )
			{
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
				// The list is created only once parsingJson accepts the payload. Creating it
				// earlier would turn a rejected response into an empty list instead of null.
				if (parsingJson(responseJson))
				{
					listEntity = new ArrayList<CarEntity>();
					
					// getJSONArray throws JSONException if "data" is absent or not an array, and
					// the catch below turns that into a ResponseException.
					JSONArray jsonArray =  responseJson.getJSONArray("data");
					
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						
						CarEntity entity = new CarEntity();
						// Each getString throws when its key is missing, so every key read here
						// must appear in every element. When StringUtils.isEmpty reports true for
						// the raw value, the ternary stores "" in its place.
						entity.setId(StringUtils.isEmpty(obj.getString("id"))?"":obj.getString("id"));
						entity.setPlate(StringUtils.isEmpty(obj.getString("plate"))?"":obj.getString("plate"));
						entity.setCarBrandImage(StringUtils.isEmpty(obj.getString("car_brand_image"))?"":obj.getString("car_brand_image"));
						entity.setCarBrandName(StringUtils.isEmpty(obj.getString("car_brand_name"))?"":obj.getString("car_brand_name"));
						entity.setCarSeriesName(StringUtils.isEmpty(obj.getString("car_series_name"))?"":obj.getString("car_series_name"));
						entity.setCarModelName(StringUtils.isEmpty(obj.getString("car_model_name"))?"":obj.getString("car_model_name"));
						// Only an is_default of exactly 1 marks the car as default; 0, 2 or any
						// other integer gives false. A non-numeric value makes getInt throw.
						entity.setDefault(obj.getInt("is_default") == 1 ? true : false);
						
						listEntity.add(entity);
					}
				}
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			// Both failure kinds leave as the single checked ResponseException that the UserAPI
			// signature declares. The finally block still runs first.
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			// response is still null when executePostJSON itself threw, so the guard avoids a
			// NullPointerException. The block also runs on the early returns in the other methods,
			// so every response that was obtained gets released.
			if (response != null) 
			{
				response.release();
			}
		}
		
		return listEntity;
	}

	/**
	 * Sends page and client_id and maps each message from "data". Note the renamings: create_time
	 * goes to setDate and msg_type goes to setActionType.
	 */
	@Override
	public List<MsgEntity> getMsgList(String client_id,String page)throws ResponseException {
		
		List<MsgEntity> listEntity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			// page is passed through as the caller's string; no check or conversion happens here.
			params.put("page",page);
			params.put("client_id",client_id);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/UserMessage/messageLists", params, null);
			
			if( response.isSuccess() )
			{
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
				if (parsingJson(responseJson))
				{
					listEntity = new ArrayList<MsgEntity>();
					
					JSONArray jsonArray =  responseJson.getJSONArray("data");
					
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						
						MsgEntity entity = new MsgEntity();
						entity.setId(StringUtils.isEmpty(obj.getString("id")) ? "" : obj.getString("id"));
						entity.setContent(StringUtils.isEmpty(obj.getString("content")) ? "" : obj.getString("content"));
						entity.setDate(StringUtils.isEmpty(obj.getString("create_time")) ? "" : obj.getString("create_time"));
						entity.setActionType(StringUtils.isEmpty(obj.getString("msg_type"))? "" : obj.getString("msg_type"));
						
						listEntity.add(entity);
					}
				}
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return listEntity;
	}

	/**
	 * status picks both the endpoint and the fields read. "3" queries the temporary order list,
	 * and any other value, null included, queries the coupon list with that value as show_type.
	 * Unlike the other paging methods, page is an int here.
	 */
	@Override
	public List<CouponEntity> getminecouponlist(String id, int page,String status) throws ResponseException {
		
		List<CouponEntity> listEntity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		
		try
		{
			params.put("client_id", id);
			params.put("page", page);
			// The literal comes first, so equals is null-safe: a null status does not throw and
			// takes this branch.
			if (!"3".equals(status)) {
				params.put("show_type", status);
					response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/WashCouponList/myCouponList", params, null);
			}else {
				//3:暂存订单 直接读order
				response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/WashTemporaryOrder/orderLists", params, null);
			}
			
			// Both branches converge here, so the same success and parsingJson checks apply
			// whichever endpoint answered.
			if( response.isSuccess() )
			{
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
				if (parsingJson(responseJson))
				{
					listEntity = new ArrayList<CouponEntity>();
					
					JSONArray jsonArray =  responseJson.getJSONArray("data");
					
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						
						CouponEntity entity = new CouponEntity();
						// These four keys are read for both endpoints, so both responses must
						// carry them. No empty-string substitution happens here, unlike the other
						// list methods.
						entity.setTitle(obj.getString("title"));
						entity.setOrder_number(obj.getString("order_number"));
						entity.setSummary(obj.getString("summary"));
						entity.setImg(obj.getString("image"));
						// Repeats the endpoint test. For status "3" the status, final_price and
						// status_text fields are not read and keep whatever CouponEntity holds by
						// default.
						if (!"3".equals(status)) {
							entity.setStatus(obj.getInt("status"));
							entity.setFinal_price(obj.getString("final_price"));
							entity.setStatus_text(obj.getString("status_text"));
						}
						listEntity.add(entity);
					}
				}
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return listEntity;
	}

	/**
	 * Sends client_id and page. Each element of "data" becomes a PublicNoticeEntity with id,
	 * title, create_time as the date, and url.
	 */
	@Override
	public List<PublicNoticeEntity> getPublicNoticeList(String userId,String page) throws ResponseException {
		
		List<PublicNoticeEntity> listEntity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id", userId);
			params.put("page", page);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/Announcement/announcementList", params, null);
			
			if( response.isSuccess() )
			{
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
				if (parsingJson(responseJson))
				{
					listEntity = new ArrayList<PublicNoticeEntity>();
					
					JSONArray jsonArray =  responseJson.getJSONArray("data");
					
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						
						PublicNoticeEntity entity = new PublicNoticeEntity();
						// Same empty-to-"" substitution as the other list parsers. Each of the
						// four keys must exist or getString throws.
						entity.setId(StringUtils.isEmpty(obj.getString("id")) ? "" : obj.getString("id"));
						entity.setTitle(StringUtils.isEmpty(obj.getString("title")) ? "" : obj.getString("title"));
						entity.setDate(StringUtils.isEmpty(obj.getString("create_time")) ? "" : obj.getString("create_time"));
						entity.setUrl(StringUtils.isEmpty(obj.getString("url"))? "" : obj.getString("url"));
						
						listEntity.add(entity);
					}
				}
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return listEntity;
	}

	/**
	 * Registers a car from its brand, series and model ids only. It returns the server's "info"
	 * message on success and null otherwise. car must not be null, since its getters are called
	 * before any request is made.
	 */
	@Override
	public String addMyCar(String userId, CarEntity car) throws ResponseException {
		
		String result = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",userId);
			params.put("car_brand_id", car.getCarBrandId());
			params.put("car_series_id", car.getCarSeriesId());
			params.put("car_model_id",car.getCarModelId());
			// A car added through this method is always sent as non-default. updateMyCarInfo and
			// setMyDefaultCar are the methods that send a default flag.
			params.put("is_default", 0);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/UserCar/addMyCar", params, null);
			
			// Returning inside try still passes through finally, so the response is released
			// before null reaches the caller.
			if( !response.isSuccess() ) return	result;
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------>"+responseJson);
			if (!parsingJson(responseJson)) return result;
				// getString throws JSONException if "info" is missing, which becomes a
				// ResponseException rather than a null result.
				result = responseJson.getString("info");
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return result;
	}

	/**
	 * Sends the old and new passwords with client_id. On success it returns a new UserEntity with
	 * no fields set, so only null versus non-null carries meaning for the caller.
	 */
	@Override
	public UserEntity change_pwd(String old_pwd, String new_pwd,String id) throws ResponseException {
		
		UserEntity entity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("old_password",old_pwd);
			params.put("new_password", new_pwd);
			params.put("client_id", id);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/UserInfo/updatePassword", params, null);
			
			if( !response.isSuccess() ) return entity;
			
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
			if (!parsingJson(responseJson)) return entity;
				// Nothing from the response body is copied into the entity. Its existence alone
				// signals that parsingJson accepted the reply.
				entity = new UserEntity();
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return entity;
	}

	/**
	 * coupon_id is sent under the key order_id, paired with client_id. The method returns one
	 * CouponEntity built from the "data" object, or null when either check fails.
	 */
	@Override
	public CouponEntity getMineCouponDetail(String coupon_id, String id) throws ResponseException {
		CouponEntity entity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("order_id",coupon_id);
			params.put("client_id", id);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/WashMyCouponDetail/myCouponDetail", params, null);
			
			if( !response.isSuccess() ) return entity;
			
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
			if (!parsingJson(responseJson)) return entity;
				// Every key below is read without a fallback, so a missing one aborts the whole
				// detail with a ResponseException. status must also be numeric for getInt.
				JSONObject o = responseJson.getJSONObject("data");
				entity = new CouponEntity();
				// Store coordinates, prices and times are kept as the server's strings; none is
				// converted to a number here.
				entity.setCoupon_code(o.getString("coupon_code"));
				entity.setCoupon_code_url(o.getString("coupon_code_url"));
				entity.setStore_address(o.getString("store_address"));
				entity.setStore_latitude(o.getString("store_latitude"));
				entity.setStore_longitude(o.getString("store_longitude"));
				entity.setCoupon_content(o.getString("coupon_content"));
				entity.setBuy_time(o.getString("buy_time"));
				entity.setCoupon_end_time(o.getString("coupon_end_time"));
				entity.setPay_way(o.getString("pay_way"));
				entity.setPayway_type(o.getString("payway_type"));
				entity.setTotal_price(o.getString("total_price"));
				entity.setStore_name(o.getString("store_name"));
				entity.setStore_tel(o.getString("store_tel"));
				entity.setStatus(o.getInt("status"));
				entity.setOrderStatusText(o.getString("status_text"));
				entity.setStatus_text(o.getString("status_text"));//和上面的重复
				entity.setComment_content(o.getString("comment_content"));
				entity.setComment_create_time(o.getString("comment_create_time"));
				entity.setComment_score(o.getString("comment_score"));
				entity.setComment_username(o.getString("comment_username"));
				entity.setComment_user_image(o.getString("comment_user_image"));
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return entity;
	}

	/**
	 * Sends the order id with refund_reason set to cause and returns the server's "info" text.
	 * Unlike most methods here, it does not log the response body.
	 */
	@Override
	public String tuikuan(String coupon_id, String id,String cause) throws ResponseException {

		
		String result = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",id);
			params.put("order_id", coupon_id);
			params.put("refund_reason", cause);
			// The order id travels as order_id even though the parameter is called coupon_id,
			// matching getMineCouponDetail.
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/WashOrder/refundOrder", params, null);
			
			if( !response.isSuccess() ) return	result;
				JSONObject responseJson = new JSONObject(getSimpleString(response));
			if (!parsingJson(responseJson)) return result;
				result = responseJson.getString("info");
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return result;
	
	}

	/**
	 * Sends client_id and order_id to the order cancel endpoint. It returns "info" when
	 * parsingJson accepts the reply and null otherwise.
	 */
	@Override
	public String cancleorder(String coupon_id, String id) throws ResponseException {
		String result = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",id);
			params.put("order_id", coupon_id);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/WashOrder/cancleOrder", params, null);
		
			if( !response.isSuccess() ) return	result;
				
				JSONObject responseJson = new JSONObject(getSimpleString(response));
			if (!parsingJson(responseJson)) 
				return	result;
				result = responseJson.getString("info");
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return result;
	}

	/**
	 * Submits a comment with its score for order_id and returns the server's "info" text. A null
	 * result means either the HTTP call or parsingJson failed.
	 */
	@Override
	public String pingjia(String id, String order_id, float rating,
			String content) throws ResponseException {
		String result = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",id);
			params.put("order_id", order_id);
			params.put("comment_content", content);
			// The float is sent as its Java string form: 4.5f becomes "4.5" and 4f becomes "4.0",
			// never an int such as "4".
			params.put("score_num", rating+"");
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/WashComment/writeComment", params, null);
			
			if( !response.isSuccess() ) return	result;
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				// This uses Log.i's two-argument form, unlike the single concatenated string used
				// elsewhere.
				Log.i("----",responseJson+"----");
			if (!parsingJson(responseJson)) return	result;
				result = responseJson.getString("info");
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return result;
	}

	/**
	 * Reads one temporary order's detail from the "data" object into a CouponEntity. Only six
	 * fields are set: store name and address, content, total price, use_redbag_num and
	 * create_time.
	 */
	@Override
	public CouponEntity getNotPayDetail(String client_id, String order_id)throws ResponseException {
		
		CouponEntity entity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",client_id);
			params.put("order_id", order_id);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/WashTemporaryOrder/detail", params, null);
			
			if( !response.isSuccess() ) return	entity;
			
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
			if (!parsingJson(responseJson)) return entity;
			
				// The entity is created before "data" is read. If getJSONObject or any getString
				// throws, the half-built entity is dropped and the caller gets a ResponseException
				// instead.
				entity = new CouponEntity();
				
				JSONObject obj = responseJson.getJSONObject("data");

				entity.setStore_name(obj.getString("store_name"));
				entity.setStore_address(obj.getString("store_address"));
				entity.setCoupon_content(obj.getString("coupon_content"));
				entity.setTotal_price(obj.getString("total_price"));
				entity.setUse_redbag_num(obj.getString("use_redbag_num"));
				entity.setCreate_time(obj.getString("create_time"));
		
			
		}catch (JSONException e) {
			// The exception is logged once via Log and again as a stack trace before being
			// wrapped.
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return entity;
	}

	/**
	 * Posts client_id and order_id and builds a CouponEntity holding pid, coupon_type and a value
	 * taken from total_price. It returns null when the HTTP call or parsingJson fails.
	 */
	@Override
	public CouponEntity checkCoupon(String client_id, String order_id)throws ResponseException {
		
		CouponEntity entity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",client_id);
			params.put("order_id", order_id);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/WashTemporaryOrder/checkSubmitAgain", params, null);
			
			if( !response.isSuccess() ) return	entity;
			
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				
				Log.i("------"+responseJson);
				
			if (!parsingJson(responseJson)) return entity;
				
					entity = new CouponEntity();
					
					JSONObject obj = responseJson.getJSONObject("data");
					
					// All three keys must be present in "data"; each is read with getString and no
					// fallback.
					entity.setPid(obj.getString("pid"));
					entity.setCoupon_type(obj.getString("coupon_type"));
					entity.setUse_redbag_num(obj.getString("total_price"));
				
		}catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return entity;
	}

	/**
	 * 获取车小帮list
	 */
	@Override
	public List<AutoEntity> getAutoListByType(String client_id, String type_id,String page) throws ResponseException {

		// Sends client_id, type_id and page. Each element of "data" becomes an AutoEntity with
		// name, introduction, image and store_token.
		List<AutoEntity> listEntity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",client_id);
			params.put("type_id", type_id);
			params.put("page", page);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/MaintenanceList/storeList", params, null);
			
			if(response.isSuccess())
			{
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
				if (parsingJson(responseJson))
				{
					listEntity = new ArrayList<AutoEntity>();
					
					JSONArray jsonArray =  responseJson.getJSONArray("data");
					
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						
						AutoEntity entity = new AutoEntity();
						// Any value StringUtils.isEmpty flags is stored as "". A missing key still
						// throws and fails the whole page, not just that element.
						entity.setName(StringUtils.isEmpty(obj.getString("name")) ? "" : obj.getString("name"));
						entity.setIntroduction(StringUtils.isEmpty(obj.getString("introduction")) ? "" : obj.getString("introduction"));
						entity.setImg(StringUtils.isEmpty(obj.getString("image"))? "" : obj.getString("image"));
						entity.setStore_token(StringUtils.isEmpty(obj.getString("store_token")) ? "" : obj.getString("store_token"));
						listEntity.add(entity);
					}
				}
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return listEntity;
	}
	
	/**
	 * 车小帮type
	 */
	@Override
	public List<AutoTypeEntity> getAutoType(String client_id)throws ResponseException {
		// Sends only client_id. Each element of "data" becomes an AutoTypeEntity holding a name
		// and an id.
		List<AutoTypeEntity> listEntity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			
			params.put("client_id",client_id);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/MaintenanceList/getAllCategory", params, null);
			
			// Same null-versus-empty contract as the other lists: null on failure, and an empty
			// list when "data" has no elements.
			if( response.isSuccess() )
			{
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
				if (parsingJson(responseJson))
				{
					listEntity = new ArrayList<AutoTypeEntity>();
					
					JSONArray jsonArray =  responseJson.getJSONArray("data");
					
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						
						AutoTypeEntity entity = new AutoTypeEntity();
						entity.setName(StringUtils.isEmpty(obj.getString("name")) ? "" : obj.getString("name"));
						entity.setId(StringUtils.isEmpty(obj.getString("id"))? "" : obj.getString("id"));
						listEntity.add(entity);
					}
				}
			}
			
		}catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return listEntity;
	}

	/**
	 * Pages through maintenance orders for client_id. It maps eleven keys per element into
	 * OrderServiceEntity, and several are renamed along the way.
	 */
	@Override
	public List<OrderServiceEntity> getNotServiceList(String client_id,String page)
			throws ResponseException {
		List<OrderServiceEntity> listEntity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",client_id);
			params.put("page",page);
			
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/MaintenanceOrder/myOrderList", params, null);
			
			if( response.isSuccess() )
			{
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
				if (parsingJson(responseJson))
				{
					listEntity = new ArrayList<OrderServiceEntity>();
					
					JSONArray jsonArray =  responseJson.getJSONArray("data");
					
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						
						OrderServiceEntity entity = new OrderServiceEntity();
						
						// Renamings to keep in mind: car_model_name goes to setCar_type,
						// total_price to setTotal, maintenance_type_name to setBy_type,
						// store_image to setImg, and store_name to setTitle.
						entity.setOrder_number(StringUtils.isEmpty(obj.getString("order_number")) ? "" :obj.getString("order_number"));
						entity.setCar_brand_name(StringUtils.isEmpty(obj.getString("car_brand_name")) ? "" :obj.getString("car_brand_name"));
						entity.setCar_series_name(StringUtils.isEmpty(obj.getString("car_series_name")) ? "" :obj.getString("car_series_name"));
						entity.setCar_type(StringUtils.isEmpty(obj.getString("car_model_name")) ? "" :obj.getString("car_model_name"));
						entity.setTotal(StringUtils.isEmpty(obj.getString("total_price")) ? "" :obj.getString("total_price"));
						entity.setCreate_time(StringUtils.isEmpty(obj.getString("create_time")) ? "" :obj.getString("create_time"));
						entity.setContract_date(StringUtils.isEmpty(obj.getString("contract_date")) ? "" :obj.getString("contract_date"));
						// status stays a string here, whereas the coupon methods read it with
						// getInt.
						entity.setStatus(StringUtils.isEmpty(obj.getString("status")) ? "" :obj.getString("status"));
						entity.setBy_type(StringUtils.isEmpty(obj.getString("maintenance_type_name")) ? "" :obj.getString("maintenance_type_name"));
						entity.setImg(StringUtils.isEmpty(obj.getString("store_image")) ? "" :obj.getString("store_image"));
						entity.setTitle(StringUtils.isEmpty(obj.getString("store_name")) ? "" :obj.getString("store_name"));
						
						listEntity.add(entity);
					}
				}
			}
			
		}catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return listEntity;
	}

	/**
	 * Fetches one maintenance order by order_id and fills an OrderServiceEntity from "data". Every
	 * key read below must be present, or the call fails with ResponseException.
	 */
	@Override
	public OrderServiceEntity getServiceDetail(String client_id,String order_id)throws ResponseException {
		OrderServiceEntity entity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try{
			params.put("client_id",client_id);
			params.put("order_id",order_id);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/MaintenanceOrder/orderDetail",params, null);
				
			if( !response.isSuccess() ) return	entity;
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
			if (!parsingJson(responseJson)) return entity;
			
				JSONObject obj = responseJson.getJSONObject("data");
				
				entity = new OrderServiceEntity();
				
				// store_name again lands in setTitle and store_address in setAddress, matching how
				// getNotServiceList fills the same entity type.
				entity.setTitle(StringUtils.isEmpty(obj.getString("store_name")) ? "" : obj.getString("store_name"));
				entity.setStore_tel(StringUtils.isEmpty(obj.getString("store_tel")) ? "" : obj.getString("store_tel"));
				entity.setAddress(StringUtils.isEmpty(obj.getString("store_address")) ? "" : obj.getString("store_address"));
				entity.setStore_longitude(StringUtils.isEmpty(obj.getString("store_longitude")) ? "" : obj.getString("store_longitude"));
				entity.setStore_latitude(StringUtils.isEmpty(obj.getString("store_latitude")) ? "" : obj.getString("store_latitude"));
				entity.setImg(StringUtils.isEmpty(obj.getString("store_image")) ? "" : obj.getString("store_image"));
				// The labour and parts totals come from working_hours_total_price and
				// fittings_total_price and are kept as strings. total_price is read separately
				// rather than derived from them.
				entity.setTime_cost(StringUtils.isEmpty(obj.getString("working_hours_total_price")) ? "" : obj.getString("working_hours_total_price"));
				entity.setWorking_hours_total_time(StringUtils.isEmpty(obj.getString("working_hours_total_time")) ? "" : obj.getString("working_hours_total_time"));
				entity.setParts_cost(StringUtils.isEmpty(obj.getString("fittings_total_price")) ? "" : obj.getString("fittings_total_price"));
				entity.setTotal(StringUtils.isEmpty(obj.getString("total_price")) ? "" : obj.getString("total_price"));
				entity.setCreate_time(StringUtils.isEmpty(obj.getString("create_time")) ? "" : obj.getString("create_time"));
				// contract_date fills setOrder_service_time here, while getNotServiceList puts the
				// same key in setContract_date.
				entity.setOrder_service_time(StringUtils.isEmpty(obj.getString("contract_date")) ? "" : obj.getString("contract_date"));
				entity.setStatus(StringUtils.isEmpty(obj.getString("status")) ? "" : obj.getString("status"));
				entity.setBy_type(StringUtils.isEmpty(obj.getString("type_name")) ? "" : obj.getString("type_name"));
				// project_list_name and fittings_list_name are stored as whole strings; no
				// splitting into items happens here.
				entity.setService_item(StringUtils.isEmpty(obj.getString("project_list_name")) ? "" : obj.getString("project_list_name"));
				entity.setParts(StringUtils.isEmpty(obj.getString("fittings_list_name")) ? "" : obj.getString("fittings_list_name"));
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return entity;
	}

	/**
	 * Deletes the car whose id is sent as "id" for client_id, and returns the server's "info" text
	 * or null.
	 */
	@Override
	public String deleteMyCar(String userId, String carId)throws ResponseException {
		String result = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",userId);
			params.put("id", carId);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/UserCar/delMyCar", params, null);
			
			if( !response.isSuccess() ) return	result;
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------>"+responseJson);
			if (!parsingJson(responseJson)) return result;
				result = responseJson.getString("info");
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return result;
	}

	/**
	 * Sends the same client_id and id pair as deleteMyCar to the default-car endpoint and returns
	 * "info" on success.
	 */
	@Override
	public String setMyDefaultCar(String userId, String carId)throws ResponseException {
		String result = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{	
			params.put("client_id",userId);
			params.put("id", carId);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/UserCar/setMyDefaultCar", params, null);
			
			if( !response.isSuccess() )  return	result;
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------>"+responseJson);
				
			if (!parsingJson(responseJson)) return result;
				result = responseJson.getString("info");
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return result;
	}

	/**
	 * Sends the car's full editable record, its own id included, and returns "info". car must not
	 * be null, and each getter's value is sent as is.
	 */
	@Override
	public String updateMyCarInfo(String userId, CarEntity car)throws ResponseException {
		String result = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id", userId);
			params.put("id", car.getId());
			params.put("car_brand_id", car.getCarBrandId());
			params.put("car_series_id", car.getCarSeriesId());
			params.put("car_model_id",car.getCarModelId());
			// The getter getFarmeNumber supplies the frame_number key. getMyCarInfo reads that key
			// back through setFarmeNumber, so the two stay symmetric.
			params.put("frame_number",car.getFarmeNumber());
			params.put("engine_number", car.getEngineNumber());
			params.put("user_name", car.getUserName());
			params.put("plate",car.getPlate());
			params.put("buy_date",car.getBuyDate());
			params.put("mileage", car.getMileage());
			// The boolean becomes 1 or 0, the same encoding getCarList and getMyCarInfo decode
			// through is_default == 1.
			params.put("is_default", car.isDefault()? 1 : 0);
			
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/UserCar/updateMyCarInfo", params, null);
			
			if( !response.isSuccess() ) return	result;
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------>"+responseJson);
				
			if (!parsingJson(responseJson)) return	result;
				result = responseJson.getString("info");
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return result;
	}

	/**
	 * Takes its request fields from a map instead of separate parameters. It reads client_id,
	 * activity_id, content and pid and returns the server's "info" text.
	 */
	@Override
	public String writeComment(Map<String, String> map) throws ResponseException {
		
		String result = null;
		
		// Map.get returns null for a key the caller did not supply. No check is made before the
		// value is used.
		String client_id = map.get("client_id");
		String activity_id = map.get("activity_id");
		String content = map.get("content");
		String pid = map.get("pid");
		
		RLHttpResponse response = null;
		
		try
		{
			JSONObject params = new JSONObject();
			
			// org.json's put drops the mapping when the value is null, so any key absent from the
			// map is simply left out of the request body.
			params.put("content", content);
			params.put("pid", pid);
			params.put("activity_id", activity_id);
			params.put("client_id", client_id);

			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/Activity/writeComment", params, null);
			
			if( !response.isSuccess() ) return	result;
		
			// This method skips logging the response and goes straight to parsingJson.
			JSONObject responseJson = new JSONObject(getSimpleString(response));
		
			if (!parsingJson(responseJson)) return	result;
				result = responseJson.getString("info");
		
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return result;
	}

	/**
	 * Loads one car's full record by id for client_id. It reads the same key names that
	 * updateMyCarInfo sends, plus the brand, series and model names.
	 */
	@Override
	public CarEntity getMyCarInfo(String userId, String carId)throws ResponseException {
		
		CarEntity entity = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("client_id",userId);
			params.put("id", carId);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/UserCar/showMyCarInfo", params, null);
			
			if( !response.isSuccess() ) return	entity;
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------"+responseJson);
				
			if (!parsingJson(responseJson)) return entity;
				JSONObject obj = responseJson.getJSONObject("data");
				
				// The entity is created only after "data" is fetched. A missing "data" object
				// therefore throws before any CarEntity exists.
				entity = new CarEntity();
				
				entity.setId(StringUtils.isEmpty(obj.getString("id")) ? "" : obj.getString("id"));
				entity.setCarBrandId(StringUtils.isEmpty(obj.getString("car_brand_id")) ? "" : obj.getString("car_brand_id"));
				entity.setCarBrandName(StringUtils.isEmpty(obj.getString("car_brand_name")) ? "" : obj.getString("car_brand_name"));
				entity.setCarSeriesId(StringUtils.isEmpty(obj.getString("car_series_id")) ? "" : obj.getString("car_series_id"));
				entity.setCarSeriesName(StringUtils.isEmpty(obj.getString("car_series_name")) ? "" : obj.getString("car_series_name"));
				entity.setCarModelId(StringUtils.isEmpty(obj.getString("car_model_id")) ? "" : obj.getString("car_model_id"));
				entity.setCarModelName(StringUtils.isEmpty(obj.getString("car_model_name")) ? "" : obj.getString("car_model_name"));
				entity.setFarmeNumber(StringUtils.isEmpty(obj.getString("frame_number")) ? "" : obj.getString("frame_number"));
				entity.setEngineNumber(StringUtils.isEmpty(obj.getString("engine_number")) ? "" : obj.getString("engine_number"));
				entity.setUserName(StringUtils.isEmpty(obj.getString("user_name")) ? "" : obj.getString("user_name"));
				entity.setPlate(StringUtils.isEmpty(obj.getString("plate")) ? "" : obj.getString("plate"));
				entity.setBuyDate(StringUtils.isEmpty(obj.getString("buy_date")) ? "" : obj.getString("buy_date"));
				entity.setMileage(StringUtils.isEmpty(obj.getString("mileage")) ? "" : obj.getString("mileage"));
				// Decodes is_default the same way getCarList does: 1 means true and any other
				// integer means false.
				entity.setDefault(obj.getInt("is_default") == 1 ? true : false);
		
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return entity;
	}

	/**
	 * Sends the number as "tel" and returns the server's "info" text. This method does not
	 * interpret that text; a null result means only that the HTTP call or parsingJson failed.
	 */
	@Override
	public String checkIsPhoneNumRegistered(String number) throws ResponseException {
		
		String result = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("tel", number);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/UserInfo/checkMobileExists", params, null);
			
			if( !response.isSuccess() )  return result;
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------>"+responseJson);
			if (!parsingJson(responseJson))  return result;
				result = responseJson.getString("info");
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return result;
	}

	/**
	 * Follows the same request and result shape as checkIsPhoneNumRegistered but posts to the
	 * uniqueness endpoint. Callers must read the returned "info" text themselves.
	 */
	@Override
	public String checkIsPhoneNumOnly(String number) throws ResponseException {

		String result = null;
		
		RLHttpResponse response = null;
		
		JSONObject params = new JSONObject();
		try
		{
			params.put("tel", number);
			response = getHttpClient().executePostJSON("http://backend.example/app/index.php?s=/Jmobile/UserInfo/checkMobileIsOnly", params, null);
			
			// As with every method here, the early return still releases the response in finally.
			if(! response.isSuccess()) return result;
				JSONObject responseJson = new JSONObject(getSimpleString(response));
				Log.i("------>"+responseJson);
			if (!parsingJson(responseJson)) return result;
				result = responseJson.getString("info");
			
		}catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally 
		{
			if (response != null) 
			{
				response.release();
			}
		}
		
		return result;
	}
}
