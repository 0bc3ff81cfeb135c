/*
 * Fetches news types and news lists by posting JSON to two fixed server endpoints, then turns the
 * "data" array of each reply into a list of entities. Both methods take the same path: build
 * params, call executePostJSON on the inherited HTTP client, read the body through
 * getSimpleString, check it with parsingJson, then map each array element. JSON and IO errors are
 * rethrown wrapped in ResponseException, and the response is released in finally however the call
 * ends.
 */
package com.draroren.cxb.core.service.impl;

import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.entity.AdvertisingEntity;
import com.draroren.cxb.core.http.AbstractBaseAPI;
import com.draroren.cxb.core.http.RLHttpResponse;
import com.draroren.cxb.core.service.InformationAPI;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationAPIImpl extends AbstractBaseAPI implements
		InformationAPI {

	@Override
	public List<ActiveTepyEntity> getinfotype() throws ResponseException {
		// Returned as null when the reply is not a success or parsingJson rejects it; an empty
		// list comes back only when "data" is an empty array.
		List<ActiveTepyEntity> listEntity = null;
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			response = getHttpClient().executePostJSON(
					"http://carservice.example/app/index.php?s=/Jmobile/InformationNews/typeList",
					params, null);
			if (response.isSuccess()) {
				JSONObject object = new JSONObject(getSimpleString(response));
				Log.i("------" + object);
				if (parsingJson(object)) {
					listEntity = new ArrayList<ActiveTepyEntity>();
					JSONArray jsonArray = object.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						ActiveTepyEntity entity = new ActiveTepyEntity();
						// Each element needs an int "id" and a string "name"; a missing or
						// mistyped key throws JSONException, which fails the whole call instead of
						// skipping that element.
						entity.setId(obj.getInt("id"));
						entity.setTitle(obj.getString("name"));
						listEntity.add(entity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ResponseException(e);
		} finally {
			// Release runs on success and on both error paths; the null check covers an exception
			// thrown before executePostJSON returned.
			if (response != null) {
				response.release();
			}
		}
		return listEntity;
	}

	@Override
	public List<AdvertisingEntity> getinfobytype(String client_id,
			String infotype_id) throws ResponseException {
		List<AdvertisingEntity> listEntity = null;
		RLHttpResponse response = null;
		JSONObject params = new JSONObject();
		try {
			params.put("client_id", client_id);
			// The caller's infotype_id is sent under the key "type_id".
			params.put("type_id", infotype_id);
			response = getHttpClient().executePostJSON(
					"http://carservice.example/app/index.php?s=/Jmobile/InformationNews/latestNews",
					params, null);
			if (response.isSuccess()) {
				JSONObject object2 = new JSONObject(getSimpleString(response));
				Log.i("------" + object2);
				if (parsingJson(object2)) {
					listEntity = new ArrayList<AdvertisingEntity>();
					JSONArray jsonArray = object2.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						AdvertisingEntity entity = new AdvertisingEntity();
						// Here id is read as a string, unlike the int id in getinfotype, and
						// "introduction" fills the detail field.
						entity.setId(obj.getString("id"));
						entity.setTitle(obj.getString("title"));
						entity.setDetail(obj.getString("introduction"));
						entity.setImage(obj.getString("image"));
						listEntity.add(entity);
					}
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
				response.release();
			}
		}
		return listEntity;
	}
}
