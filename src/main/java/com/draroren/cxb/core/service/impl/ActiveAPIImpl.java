/*
 * Client calls for the activity features: each method packs its arguments into a JSONObject, POSTs
 * it to a fixed endpoint through the inherited HTTP client, and turns the JSON reply into entities
 * or a message string. Every call takes the same path: send, check response.isSuccess(), read the
 * body with getSimpleString, pass it through the inherited parsingJson, then read data or info. A
 * failed request or a reply that parsingJson rejects gives null, while JSON and I/O errors are
 * wrapped in ResponseException. Each method's finally block releases the response, so the body is
 * always read before it is released. The class declares no fields, so each call stands alone.
 */
package com.draroren.cxb.core.service.impl;

import com.draroren.cxb.GlobalConstants;
import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.entity.PjEntity;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.http.AbstractBaseAPI;
import com.draroren.cxb.core.http.RLHttpResponse;
import com.draroren.cxb.core.service.ActiveAPI;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getHttpClient, getSimpleString and parsingJson, used by every method below, come from
 * AbstractBaseAPI.
 */
public class ActiveAPIImpl extends AbstractBaseAPI implements ActiveAPI {

	/**
	 * 车友活动列表
	 */
	@Override
	public List<ActiveTepyEntity> getactivecheyou(String id,int page) throws ResponseException {
		// Stays null unless the reply passes parsingJson, so callers get null for a failed or
		// rejected request and a possibly empty list otherwise.
		List<ActiveTepyEntity> listEntity = null;
		RLHttpResponse response = null;
		// The request body is client_id and page, and page is passed through unchanged.
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", id);
			params.put("page", page);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/carActivityLists";
			// An IOException from the request is caught below and rethrown as ResponseException.
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				// The body is read and parsed here, before finally releases the response; text
				// that is not a JSON object raises JSONException.
				JSONObject object2 = new JSONObject(getSimpleString(response));
				Log.i("------"+object2);
				// When parsingJson returns false the method skips the loop and reaches the outer
				// return with listEntity still null.
				if (parsingJson(object2)) {
					listEntity = new ArrayList<ActiveTepyEntity>();
					// getJSONArray throws JSONException if data is absent or not an array, and
					// that surfaces as ResponseException.
					JSONArray jsonArray = object2.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						ActiveTepyEntity entity = new ActiveTepyEntity();
						// Each text field goes through StringUtils.isEmpty: a value it flags
						// becomes "", otherwise getString is called a second time for the value. A
						// missing key still throws from the first getString, so one absent field
						// fails the whole page.
						entity.setTitle(StringUtils.isEmpty(obj.getString("title"))?"":obj.getString("title"));
						// getInt throws JSONException when id cannot be read as a number.
						entity.setId(obj.getInt("id"));
						// image is copied directly, without the isEmpty guard used for the
						// neighbouring fields.
						entity.setImg(obj.getString("image"));
						entity.setFqr(StringUtils.isEmpty(obj.getString("launch_man"))?"":obj.getString("launch_man"));
						entity.setAdd(StringUtils.isEmpty(obj.getString("address"))?"":obj.getString("address"));
						// The head-count fields stay strings: max_man_number goes to setRs,
						// min_man_number to setRx and partake_num to setR.
						entity.setRs(StringUtils.isEmpty(obj.getString("max_man_number"))?"":obj.getString("max_man_number"));
						entity.setRx(StringUtils.isEmpty(obj.getString("min_man_number"))?"":obj.getString("min_man_number"));
						entity.setR(StringUtils.isEmpty(obj.getString("partake_num"))?"":obj.getString("partake_num"));
						entity.setTime_start(StringUtils.isEmpty(obj.getString("activity_start_date"))?"":obj.getString("activity_start_date"));
						listEntity.add(entity);
					}
					// An empty data array yields an empty list here, not null.
					return listEntity;
				}
			}
			// Reached only when isSuccess or parsingJson failed, so this returns null.
			return listEntity;
		} catch (JSONException e) {
			// JSON errors are logged and then wrapped, so callers handle one checked exception
			// type.
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			// response is still null when executePostJSON threw, and this guard avoids a
			// NullPointerException in that case; otherwise the response is released on every exit
			// path.
			if (response != null) {
				response.release();;
			}
		}
	}
	/**
	 * 小白活动列表
	 */
	@Override
	public List<ActiveTepyEntity> getactivexiaobai(String id,int page) throws ResponseException {
		List<ActiveTepyEntity> listEntity = null;
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", id);
			params.put("page", page);
			// Same request shape as getactivecheyou, sent to a different endpoint.
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/ownActivityLists";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object2 = new JSONObject(getSimpleString(response));
				Log.i("------"+object2);
				if (parsingJson(object2)) {
					listEntity = new ArrayList<ActiveTepyEntity>();
					JSONArray jsonArray = object2.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						ActiveTepyEntity entity = new ActiveTepyEntity();
						entity.setTitle(StringUtils.isEmpty(obj.getString("title"))?"":obj.getString("title"));
						entity.setId(obj.getInt("id"));
						entity.setImg(obj.getString("image"));
						entity.setAdd(StringUtils.isEmpty(obj.getString("address"))?"":obj.getString("address"));
						// Unlike getactivecheyou, create_time is kept through setTime, and
						// launch_man and the max and min head counts are not read.
						entity.setTime(StringUtils.isEmpty(obj.getString("create_time"))?"":obj.getString("create_time"));
						entity.setR(StringUtils.isEmpty(obj.getString("partake_num"))?"":obj.getString("partake_num"));
						entity.setTime_start(StringUtils.isEmpty(obj.getString("activity_start_date"))?"":obj.getString("activity_start_date"));
						listEntity.add(entity);
					}
					return listEntity;
				}
			}
			// null here means the request or parsingJson failed; an empty list means the reply had
			// no rows.
			return listEntity;
		} catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();
			}
		}
	}
	/**
	 * Lists activities from a third endpoint. Fields come straight from getString with no
	 * empty-string guard, so any missing key aborts the whole list with ResponseException.
	 */
	@Override
	public List<ActiveTepyEntity> getactivefaqi(String id,int page)
			throws ResponseException {
		List<ActiveTepyEntity> listEntity = null;
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", id);
			params.put("page", page);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/myPublishActivity";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object2 = new JSONObject(getSimpleString(response));
				Log.i("------"+object2);
				if (parsingJson(object2)) {
					listEntity = new ArrayList<ActiveTepyEntity>();
					JSONArray jsonArray = object2.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						ActiveTepyEntity entity = new ActiveTepyEntity();
						// title, image, address and partake_num map to the same setters as in the
						// earlier list methods.
						entity.setTitle(obj.getString("title"));
						entity.setId(obj.getInt("id"));
						entity.setImg(obj.getString("image"));
						entity.setAdd(obj.getString("address"));
						entity.setR(obj.getString("partake_num"));
						// setTime gets display text: a fixed label followed by
						// registration_end_date, so a value "D" is stored as the label then "D".
						entity.setTime("报名截止至"+obj.getString("registration_end_date"));
						// status is kept as the raw string from the reply.
						entity.setStatus(obj.getString("status"));
						listEntity.add(entity);
					}
					return listEntity;
				}
			}
			return listEntity;
		} catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();
			}
		}
	}
	/**
	 * Mirrors getactivefaqi against the partake endpoint; the mapping differs only in the text
	 * passed to setTime.
	 */
	@Override
	public List<ActiveTepyEntity> getactivebaoming(String id, int page) throws ResponseException {
		List<ActiveTepyEntity> listEntity = null;
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", id);
			params.put("page", page);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/myPartakeActivity";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object2 = new JSONObject(getSimpleString(response));
				Log.i("------"+object2);
				if (parsingJson(object2)) {
					listEntity = new ArrayList<ActiveTepyEntity>();
					JSONArray jsonArray = object2.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						ActiveTepyEntity entity = new ActiveTepyEntity();
						entity.setTitle(obj.getString("title"));
						entity.setId(obj.getInt("id"));
						entity.setImg(obj.getString("image"));
						entity.setAdd(obj.getString("address"));
						entity.setR(obj.getString("partake_num"));
						// Here setTime gets a different fixed label followed by
						// activity_start_date instead of the registration end date.
						entity.setTime("活动开始时间:"+obj.getString("activity_start_date"));
						entity.setStatus(obj.getString("status"));
						listEntity.add(entity);
					}
					return listEntity;
				}
			}
			return listEntity;
		} catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();
			}
		}
	}
	/**
	 * Fetches the activity types; only client_id is sent, with no page parameter.
	 */
	@Override
	public List<ActiveTepyEntity> getactivetype(String id) throws ResponseException {
		List<ActiveTepyEntity> listEntity = null;
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", id);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/typeList";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object1 = new JSONObject(getSimpleString(response));
				Log.i("------"+object1);
				if (parsingJson(object1)) {
					listEntity = new ArrayList<ActiveTepyEntity>();
					JSONArray jsonArray = object1.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						ActiveTepyEntity entity = new ActiveTepyEntity();
						// Each entity carries one type: name goes to setType and id to setId, and
						// no other field is filled.
						entity.setType(obj.getString("name"));
						entity.setId(obj.getInt("id"));
						listEntity.add(entity);
					}
					return listEntity;
				}
			}
			return listEntity;
		} catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();
			}
		}
	}
	/**
	 * Publishes a new activity as a multipart POST: text fields go in params and each local image
	 * path in getImg_url becomes a file part. Returns the server's info text when parsingJson
	 * accepts the reply, else null.
	 */
	@Override
	public String releaseactive(ActiveTepyEntity ate) throws ResponseException {
		RLHttpResponse response = null;
		String info = null;
		JSONObject params = new JSONObject();
		try {
			// Every field is read from ate as it stands; getImg_url must not be null, because its
			// size drives the loop below.
			params.put("client_id", ate.getUserid());
			params.put("title", ate.getTitle());
			// activity_type_id is filled from getType.
			params.put("activity_type_id", ate.getType());
			params.put("registration_end_date", ate.getTime_bm());
			params.put("activity_start_date", ate.getTime_start());
			params.put("activity_end_date", ate.getTime_end());
			params.put("max_man_number", ate.getRs());
			params.put("min_man_number", ate.getRx());
			params.put("address", ate.getAdd());
			params.put("latitude", ate.getLat());
			params.put("longitude", ate.getLng());
			params.put("description", ate.getContent());
			// pic_num comes from getImage_number and is sent independently of how many file parts
			// the loop adds.
			params.put("pic_num", ate.getImage_number());
			// city_id is taken from GlobalConstants.CITY_ID, not from ate.
			params.put("city_id", GlobalConstants.CITY_ID);
			MultipartEntity multipartEntity = new MultipartEntity();
			// Parts are named by position: three paths give file0, file1 and file2, so the order
			// of getImg_url decides which name each file gets.
			for(int i =0;i<ate.getImg_url().size();i++){
				File f = new File(ate.getImg_url().get(i));
				// Existence is only logged; the FileBody is built and added whether or not the
				// file exists.
				Log.i("--------"+f.exists());
				FileBody imgBody = new FileBody(f);
				Log.i("--------"+"file"+i);
				multipartEntity.addPart("file"+i, imgBody);
			}
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/publishActivity";
			// executePostMIME receives both the multipart entity and params in a single request.
			response = getHttpClient().executePostMIME(url, multipartEntity, params, null);
			if (response.isSuccess()) {
				JSONObject object14 = new JSONObject(getSimpleString(response));
				Log.i("------"+object14);
				if (parsingJson(object14)) {
					 // info is read only from an accepted reply; a missing info key throws
					 // JSONException.
					 return object14.getString("info");
				}
			}
			// info is never assigned, so this path returns null.
			return info;
		} catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();
			}
		}
	}
	/**
	 * Loads one activity the user published: returns null when the request fails or parsingJson
	 * rejects the reply, otherwise an entity filled from the data object.
	 */
	@Override
	public ActiveTepyEntity getPublishActivityDetail(String id,String client_id) //我发起的详情页面
			throws ResponseException {
		RLHttpResponse response = null;
		ActiveTepyEntity entity = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", client_id);
			params.put("id", id);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/myPublishActiviyDetail";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object2 = new JSONObject(getSimpleString(response));
				Log.i("------"+object2);
				if (parsingJson(object2)) {
					entity = new ActiveTepyEntity();
					// data is a single object here, not an array as in the list calls.
					JSONObject obj = object2.getJSONObject("data");
					// Every field uses getString, so any absent key throws and no partial entity
					// is returned.
					entity.setTitle(obj.getString("title"));
					entity.setId(obj.getInt("id"));
					entity.setUrl(obj.getString("activity_url"));
				
					entity.setTime_bm(obj.getString("registration_end_date"));
					entity.setTime_start(obj.getString("activity_start_date"));
					entity.setTime_end(obj.getString("activity_end_date"));
					entity.setRs(obj.getString("max_man_number"));
					entity.setRx(obj.getString("min_man_number"));
					entity.setAdd(obj.getString("address"));
					entity.setLat(obj.getString("latitude"));
					entity.setLng(obj.getString("longitude"));
					entity.setContent(obj.getString("description"));
					// share_number, see_number and create_time are kept as strings.
					entity.setShare_number(obj.getString("share_number"));
					entity.setSee_number(obj.getString("see_number"));
					entity.setCreate_time(obj.getString("create_time"));
					entity.setType_name(obj.getString("type_name"));
					entity.setR(obj.getString("partake_num"));
					entity.setStatus_text(obj.getString("status_text"));
					// image is an array of strings; each element is copied in order into a new
					// list for setImg_url, and a missing or non-array image raises JSONException.
					ArrayList<String> imageList = new ArrayList<String>();
					JSONArray imageArray = obj.getJSONArray("image");
					for(int j =0;j<imageArray.length();j++){
						String imageUrl = imageArray.getString(j);
						imageList.add(imageUrl);
					}
					entity.setImg_url(imageList);
					entity.setStatus(obj.getString("status"));
					return entity;
				}
			}
			return entity;
		} catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();
			}
		}
	}
	/**
	 * Same as getPublishActivityDetail, but for an activity the user signed up for, on its own
	 * endpoint. It also reads comment_num, launch_man and tel, so those keys must be present too.
	 */
	@Override
	public ActiveTepyEntity getPartakeActivityDetail(String id, String client_id) //我报名的详情页面
			throws ResponseException {
		RLHttpResponse response = null;
		ActiveTepyEntity entity = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", client_id);
			params.put("id", id);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/myPartakeActivityDetail";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object2 = new JSONObject(getSimpleString(response));
				Log.i("------"+object2);
				if (parsingJson(object2)) {
					entity = new ActiveTepyEntity();
					JSONObject obj = object2.getJSONObject("data");
					entity.setTitle(obj.getString("title"));
					entity.setId(obj.getInt("id"));
					entity.setUrl(obj.getString("activity_url"));
				
					entity.setTime_bm(obj.getString("registration_end_date"));
					entity.setTime_start(obj.getString("activity_start_date"));
					entity.setTime_end(obj.getString("activity_end_date"));
					entity.setRs(obj.getString("max_man_number"));
					entity.setRx(obj.getString("min_man_number"));
					entity.setAdd(obj.getString("address"));
					entity.setLat(obj.getString("latitude"));
					entity.setLng(obj.getString("longitude"));
					entity.setContent(obj.getString("description"));
					entity.setShare_number(obj.getString("share_number"));
					entity.setSee_number(obj.getString("see_number"));
					entity.setCreate_time(obj.getString("create_time"));
					entity.setType_name(obj.getString("type_name"));
					entity.setR(obj.getString("partake_num"));
					entity.setComment_num(obj.getString("comment_num"));
					entity.setStatus_text(obj.getString("status_text"));
					entity.setLaunch_man(obj.getString("launch_man"));
					entity.setTel(obj.getString("tel"));
					// The image array is copied element by element, as in
					// getPublishActivityDetail.
					ArrayList<String> imageList = new ArrayList<String>();
					JSONArray imageArray = obj.getJSONArray("image");
					for(int j =0;j<imageArray.length();j++){
						String imageUrl = imageArray.getString(j);
						imageList.add(imageUrl);
					}
					entity.setImg_url(imageList);
					entity.setStatus(obj.getString("status"));
					return entity;
				}
			}
			return entity;
		} catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();
			}
		}
	}
	/**
	 * Updates an existing activity with the same multipart layout as releaseactive. It also sends
	 * id to select the record, and it does not send city_id.
	 */
	@Override
	public String updataactive(ActiveTepyEntity ate) throws ResponseException {
		RLHttpResponse response = null;
		String info = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", ate.getUserid());
			// id comes from ate.getId(), so the entity must carry the id of the activity being
			// edited.
			params.put("id", ate.getId());
			params.put("title", ate.getTitle());
			params.put("activity_type_id", ate.getType());
			params.put("registration_end_date", ate.getTime_bm());
			params.put("activity_start_date", ate.getTime_start());
			params.put("activity_end_date", ate.getTime_end());
			params.put("max_man_number", ate.getRs());
			params.put("min_man_number", ate.getRx());
			params.put("address", ate.getAdd());
			params.put("latitude", ate.getLat());
			params.put("longitude", ate.getLng());
			params.put("description", ate.getContent());
			params.put("pic_num", ate.getImage_number());
			MultipartEntity multipartEntity = new MultipartEntity();
			// As in releaseactive, each getImg_url entry is opened as a local file and sent as
			// part file0, file1 and so on in list order.
			for(int i =0;i<ate.getImg_url().size();i++){
				File f = new File(ate.getImg_url().get(i));
				Log.i("--------"+f.exists());
				FileBody imgBody = new FileBody(f);
				Log.i("--------"+"file"+i);
				multipartEntity.addPart("file"+i, imgBody);
			}
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/updateMyPublishActivity";
			response = getHttpClient().executePostMIME(url, multipartEntity, params, null);
			if (response.isSuccess()) {
				JSONObject object14 = new JSONObject(getSimpleString(response));
				Log.i("------"+object14);
				if (parsingJson(object14)) {
					 return object14.getString("info");
				}
			}
			// Like releaseactive, this returns null when the request fails or parsingJson rejects
			// the reply.
			return info;
		} catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();
			}
		}
	}
	/**
	 * Deletes an activity; returns the info text on an accepted reply and null otherwise.
	 */
	@Override
	public String delMyActivity(String id, String client_id) throws ResponseException {
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", client_id);
			params.put("id", id);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/delMyActivity";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object2 = new JSONObject(getSimpleString(response));
				if (parsingJson(object2)) {
					// Returning from inside try still runs finally, so the response is released
					// after info has been read.
					return object2.getString("info");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();;
			}
		}
		// Reached when isSuccess or parsingJson is false, since the exception paths rethrow.
		return null;
	}
	/**
	 * Same request and result handling as delMyActivity, sent to the cancel endpoint.
	 */
	@Override
	public String cancleMyActivity(String id, String client_id) throws ResponseException {
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", client_id);
			params.put("id", id);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/cancleMyActivity";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object2 = new JSONObject(getSimpleString(response));
				if (parsingJson(object2)) {
					return object2.getString("info");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();;
			}
		}
		return null;
	}
	/**
	 * Same pattern again, for withdrawing from an activity the user signed up for; null means the
	 * request failed or the reply was rejected.
	 */
	@Override
	public String cancleMyPartakeActivity(String id, String client_id) //我报名的取消活动
			throws ResponseException {
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", client_id);
			params.put("id", id);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/cancleMyPartakeActivity";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object2 = new JSONObject(getSimpleString(response));
				if (parsingJson(object2)) {
					return object2.getString("info");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();;
			}
		}
		return null;
	}
	/**
	 * Fetches one page of the people who joined an activity, sending client_id, the activity id
	 * and page; each row yields a UserEntity with only name and tel set.
	 */
	@Override
	public List<UserEntity> showMyAcivitityPartakeInfo(String id, String client_id , int page) //查看参与某活动的人的信息
			throws ResponseException {
		List<UserEntity> listEntity = null;
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", client_id);
			params.put("id", id);
			params.put("page", page);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/showMyAcivitityPartakeInfo";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object3 = new JSONObject(getSimpleString(response));
				Log.i("------"+object3);
				if (parsingJson(object3)) {
					listEntity = new ArrayList<UserEntity>();
					JSONArray jsonArray = object3.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						UserEntity entity = new UserEntity();
						// The reply's name key is stored through setRealname.
						entity.setRealname(obj.getString("name"));
						entity.setTel(obj.getString("tel"));
						listEntity.add(entity);
					}
					return listEntity;
				}
			}
			return listEntity;
		} catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();;
			}
		}
	}
	/**
	 * Fetches a page of comments for activity_id. In this method page is a String, unlike the int
	 * pages elsewhere, so it goes into the body as JSON text rather than a number.
	 */
	@Override
	public List<PjEntity> getpjList(String id ,String page, String activity_id)
			throws ResponseException {
			List<PjEntity> listEntity = null;
			RLHttpResponse response = null;
			JSONObject params = new JSONObject();
			try {
				params.put("client_id", id);
				params.put("page", page);
				// activity_id is logged before it is put into the request.
				Log.i("------"+activity_id);
				params.put("activity_id", activity_id);
				String url = "http://server.example/app/index.php?s=/Jmobile/Activity/commentLists";
				response = getHttpClient().executePostJSON(url, params, null);
				if (response.isSuccess()) {
					JSONObject object3 = new JSONObject(getSimpleString(response));
					Log.i("------"+object3);
					if (parsingJson(object3)) {
						listEntity = new ArrayList<PjEntity>();
						JSONArray jsonArray = object3.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject o = jsonArray.getJSONObject(i);
							PjEntity entity = new PjEntity();
							// Each comment keeps content, client_name, create_time and
							// client_image as strings.
							entity.setContent(o.getString("content"));
							entity.setName(o.getString("client_name"));
							entity.setName(o.getString("client_name"));
							entity.setTime(o.getString("create_time"));
							entity.setClientImage(o.getString("client_image"));
							listEntity.add(entity);
						}
						// An empty data array gives an empty list, and a rejected reply gives null
						// through the outer return.
						return listEntity;
					}
				}
				return listEntity;
			} catch (JSONException e) {
				Log.i("-------"+e);
				e.printStackTrace();
				throw new ResponseException(e);
			} catch (IOException e) {
				Log.i("-------"+e);
				e.printStackTrace();
				throw new ResponseException(e);
			} finally {
				if (response != null) {
					response.release();;
				}
			}
	}
	/**
	 * Sends a position to the user-info endpoint. lat and lng are doubles, so they go into the
	 * JSON as numbers, and the reply's info text is returned, or null on failure.
	 */
	@Override
	public String iplocation(double lat, double lng ,String id)
			throws ResponseException {
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", id);
			// Key order does not matter in a JSONObject, so putting longitude before latitude has
			// no effect.
			params.put("longitude", lng);
			params.put("latitude", lat);
			String url = "http://server.example/app/index.php?s=/Jmobile/UserInfo/updateMyPosition";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object3 = new JSONObject(getSimpleString(response));
				if (parsingJson(object3)) {
					return object3.getString("info");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();;
			}
		}
		return null;
	}
	/**
	 * Lists where the people in an activity are; each row becomes a UserEntity with name, tel,
	 * image and coordinates.
	 */
	@Override
	public List<UserEntity> getpeople(String id,String activeId) throws ResponseException {
		List<UserEntity> listEntity = null;
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", id);
			// Unlike showMyAcivitityPartakeInfo, the activity is sent as activity_id and no page
			// is sent.
			params.put("activity_id", activeId);
			String url = "http://server.example/app/index.php?s=/Jmobile/Activity/showPartakePeoplePosition";
			response = getHttpClient().executePostJSON(url, params, null);
			if (response.isSuccess()) {
				JSONObject object2 = new JSONObject(getSimpleString(response));
				Log.i("------"+object2);
				if (parsingJson(object2)) {
					listEntity = new ArrayList<UserEntity>();
					JSONArray jsonArray = object2.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						UserEntity entity = new UserEntity();
						entity.setRealname(obj.getString("name"));
						entity.setTel(obj.getString("tel"));
						entity.setImage(obj.getString("image"));
						// getDouble accepts a number or a numeric string; anything else throws
						// JSONException and fails the whole list.
						entity.setLng(obj.getDouble("longitude"));
						entity.setLat(obj.getDouble("latitude"));
						listEntity.add(entity);
					}
					return listEntity;
				}
			}
			// As in the other list calls, null here means the request or parsingJson failed, while
			// an empty list means no rows.
			return listEntity;
		} catch (JSONException e) {
			Log.i("-------"+e);
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			if (response != null) {
				response.release();;
			}
		}
	}
}
