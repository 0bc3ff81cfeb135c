/*
 * Implements each CxbAPI call as one blocking HTTP POST through getHttpClient() from
 * AbstractBaseAPI, sending a JSONObject body, or a multipart entity with an optional file for
 * profile updates and crash reports. Most methods follow the same sequence: build the body, post,
 * check isSuccess, read the reply text with getSimpleString, gate on parsingJson, then copy fields
 * from the reply's data member, or its info text, into entities. A failed status or a rejected
 * reply yields null, while JSONException and IOException are printed and rethrown as
 * ResponseException. Every response is released in a finally block. The class keeps no fields;
 * getautodetail builds the AutoEntity tree whose checked flags createneworder reads.
 */
package com.draroren.cxb.core.service.impl;

import com.draroren.cxb.core.entity.AreaEntity;
import com.draroren.cxb.core.entity.AutoChildEntity;
import com.draroren.cxb.core.entity.AutoEntity;
import com.draroren.cxb.core.entity.CarWashCouponsEntity;
import com.draroren.cxb.core.entity.CityEntity;
import com.draroren.cxb.core.entity.DistrictEntity;
import com.draroren.cxb.core.entity.EmergencyEntity;
import com.draroren.cxb.core.entity.ServerChildEntity;
import com.draroren.cxb.core.entity.ServerEntity;
import com.draroren.cxb.core.entity.TelEntity;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.entity.VersionEntity;
import com.draroren.cxb.core.entity.ViewFlowEntity;
import com.draroren.cxb.core.http.AbstractBaseAPI;
import com.draroren.cxb.core.http.RLHttpResponse;
import com.draroren.cxb.core.service.CxbAPI;
import com.draroren.cxb.core.service.exception.ResponseException;
import com.draroren.cxb.utils.Log;
import com.draroren.cxb.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务接口实现(post以json形式发送请求)
 */
public class CxbAPIImpl extends AbstractBaseAPI implements CxbAPI {
    /**
     * Posts username and a StringUtils.md5 form of password, and returns a filled UserEntity only
     * when the transport succeeds and parsingJson accepts the reply; otherwise it returns null.
     * Every data key is read with getString, so a reply missing any one of them, such as
     * default_car_id, raises JSONException. That exception surfaces as ResponseException, and no
     * partial entity is returned.
     */
    @Override
    public UserEntity isExistUser(String username,String password) throws ResponseException {
        UserEntity result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try {
            body.put("username",username);
            // The password goes through StringUtils.md5 before it enters the body. forgetPass does
            // the same for both new passwords, while register puts getPassword() in as given.
            body.put("password", StringUtils.md5(password));
            Log.i("---executePostJSON----", "executePostJSON");
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/Common/login", body,null);
            // A non-success status returns null without reading the body; the finally block still
            // releases the response.
            if (!response.isSuccess()){
                return result;
            }
            // getSimpleString supplies the whole reply as text; a reply that is not a JSON object
            // makes this constructor throw JSONException.
            JSONObject bodyResponse = new JSONObject(getSimpleString(response));
            Log.i("------" + bodyResponse);
            // parsingJson, from the base class, decides whether the parsed reply is usable; false
            // returns null even though the HTTP call succeeded.
            if (!parsingJson(bodyResponse)) {
                return result;
            }
            result = new UserEntity();
            JSONObject data = bodyResponse.getJSONObject("data");
            result.setId(data.getString("client_id"));
            // This value is overwritten after relation_wash_client_id is set by the username
            // argument, so the returned entity carries the caller's name rather than the server's.
            result.setUserName(data.getString("username"));
            result.setRealname(data.getString("real_name"));
            result.setTel(data.getString("tel"));
            result.setSex(data.getString("sex"));
            result.setAge(data.getString("age"));
            result.setImage(data.getString("image"));
            result.setDefault_carid(data.getString("default_car_id"));
            result.setDefault_car_logo(data.getString("default_car_logo"));
            result.setDefault_car_plate(data.getString("default_car_plate"));
            result.setCarModelName(data.getString("default_car_model_name"));
            result.setCarSeriesName(data.getString("default_car_series_name"));
            result.setRelationWashUserId(data.getString("relation_wash_client_id"));
            //以下字段交由客户端填充数据
            result.setUserName(username);
        }catch (JSONException e) {
            e.printStackTrace();
            // Both JSON and I/O failures are printed and wrapped, so callers handle a single
            // checked ResponseException type.
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            // response stays null if executePostJSON threw before assignment, hence the guard
            // before release.
            if (response != null) {
                response.release();
            }
        }
        return result;
    }

    /**
     * Fetches ViewFlowEntity items with an empty request body. It returns null on a failed status
     * or a rejected reply, but an empty list when data is an empty array, so callers can tell no
     * answer from no items.
     */
    @Override
    public List<ViewFlowEntity> getHomeAdList() throws ResponseException {
        List<ViewFlowEntity> result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/Adv/advLists", body,null);
            if (response.isSuccess()) {
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                Log.i("------" + bodyResponse);
                if (!parsingJson(bodyResponse)) return result;
                result = new ArrayList<ViewFlowEntity>();
                JSONArray data = bodyResponse.getJSONArray("data");
                // Items keep the server's order; each element must be a JSON object or
                // getJSONObject throws and the whole list is lost.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    ViewFlowEntity viewFlow = new ViewFlowEntity();
                    viewFlow.setImgUrl(object.getString("image"));
                    viewFlow.setUrl(object.getString("url"));
                    viewFlow.setTitle(object.getString("title"));
                    // type is read with getInt, so a value such as "abc" throws JSONException and
                    // aborts the list, while a numeric string such as "2" is coerced by org.json
                    // and accepted.
                    viewFlow.setType(object.getInt("type"));
                    result.add(viewFlow);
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
        return result;
    }

    /**
     * Sends the content, contact and user_id entries of the map and returns the reply's info text
     * on success, or null otherwise.
     */
    @Override
    public String submitFeedback(Map<String, String> map) throws ResponseException {
        String result = null;
        // A missing map key gives null here, and org.json's put with a null value removes the key,
        // so absent entries are left out of the request rather than sent as null.
        String content = map.get("content");
        String contact = map.get("contact");
        RLHttpResponse response = null;
        try {
            JSONObject body = new JSONObject();
            body.put("content", content);
            // The map's contact entry is sent under the key tel.
            body.put("tel", contact);
            String userId = map.get("user_id");//用户ID
            body.put("user_id",userId);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/Feedback/feedBack", body,null);
            if (response.isSuccess()) {
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if (!parsingJson(bodyResponse))
                    return result;
                // Only info is read; any data member in the reply is ignored.
                return bodyResponse.getString("info");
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
        return result;
    }

    /**
     * Creates an account from the user's name, password, tel and real name, and returns the
     * reply's info text when accepted, or null.
     */
    @Override
    public String register(UserEntity user) throws ResponseException {
        String result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try {
            body.put("username",user.getUserName());
            // The password is put in as getPassword() returns it, with no StringUtils.md5 call
            // here, unlike isExistUser and forgetPass.
            body.put("password",user.getPassword());
            body.put("tel",user.getTel());
            body.put("real_name",user.getRealname());
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/Common/register", body,null);
            if (response.isSuccess()) {
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if (!parsingJson(bodyResponse))
                    return result;
                return bodyResponse.getString("info");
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
        return result;
    }
    /**
     * Requires username, tel, new_password and new_confirm_password in the map. It returns the
     * info text on success, or null when the status fails or parsingJson rejects.
     */
    @Override
    public String forgetPass(Map<String, Object> map) throws ResponseException {
        String result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try {
            // Each value is converted with toString, so a missing key throws NullPointerException.
            // That exception is not caught here and reaches the caller unwrapped, while the
            // finally still runs with response null.
            body.put("username",map.get("username").toString());
            body.put("tel",map.get("tel").toString());
            // The new password and its confirmation each go through StringUtils.md5 separately, so
            // equal inputs put equal values in the body.
            body.put("new_password", StringUtils.md5(map.get("new_password").toString()));
            body.put("new_confirm_password", StringUtils.md5(map.get("new_confirm_password").toString()));
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/UserInfo/forgetPassword", body,null);
            if (response.isSuccess()) {
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if (!parsingJson(bodyResponse))
                    return result;
                return bodyResponse.getString("info");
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
        return result;
    }

    /**
     * Maps each data element to an EmergencyEntity with id, image and title, in server order. It
     * returns null on failure and an empty list for an empty data array.
     */
    @Override
    public List<EmergencyEntity> oneKeyEmergency(String type) throws ResponseException {
        List<EmergencyEntity> result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            body.put("client_id", "1");
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/OneRescure/typeLists", body,null);
            if (response.isSuccess()) {
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                Log.i("------" + bodyResponse);
                // A rejected reply returns null before any list is created.
                if(!parsingJson(bodyResponse)) return result;
                result = new ArrayList<EmergencyEntity>();
                JSONArray data = bodyResponse.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    EmergencyEntity emergency = new EmergencyEntity();
                    emergency.setId(object.getString("id"));
                    emergency.setImgUrl(object.getString("image"));
                    emergency.setTitle(object.getString("title"));
                    result.add(emergency);
                }
            }
        } catch (JSONException e) {
            // Here the exception is also logged through Log.i before being printed and wrapped.
            Log.i("-------" + e);
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return result;
    }

    /**
     * Posts id under type_id and maps each element to an EmergencyEntity with id, url and title.
     * Unlike oneKeyEmergency, imgUrl is not set here.
     */
    @Override
    public List<EmergencyEntity> getemergencytype(String id, String user_id) throws ResponseException {
        List<EmergencyEntity> result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            body.put("client_id", "1");
            body.put("type_id", id);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/OneRescure/contentLists", body,null);
            if (response.isSuccess()) {
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                Log.i("------" + bodyResponse);
                if(!parsingJson(bodyResponse)) return result;
                result = new ArrayList<EmergencyEntity>();
                JSONArray data = bodyResponse.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    EmergencyEntity emergency = new EmergencyEntity();
                    emergency.setId(object.getString("id"));
                    emergency.setUrl(object.getString("url"));
                    emergency.setTitle(object.getString("title"));
                    result.add(emergency);
                }
            }
        } catch (JSONException e) {
            Log.i("-------" + e);
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return result;
    }

    /**
     * Updates profile fields and optionally uploads an image in one multipart POST. On success it
     * returns a map holding the reply's info text under info and data.image under image_url;
     * otherwise it returns null.
     */
    @Override
    public Map<String,String> updateUserInfo(UserEntity entity) throws ResponseException {
        Map<String,String> result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try {
            body.put("client_id", entity.getId());
            // The real name goes under the key realname, whereas register sends it as real_name.
            body.put("realname", entity.getRealname());
            body.put("tel", entity.getTel());
            body.put("sex", entity.getSex());
            body.put("age", entity.getAge());
            MultipartEntity mime = new MultipartEntity();
            // The inner try isolates file handling. If getImage() is null, new File throws
            // NullPointerException, which is printed and swallowed, so the request is still posted
            // without a file part.
            try {
                File imageFile = new File(entity.getImage());
                // A path that does not exist takes the else branch, which adds file1 with a null
                // body; any exception from that call also ends in the inner catch.
                if (imageFile.exists()) {
                    FileBody fileBody = new FileBody(imageFile);
                    mime.addPart("file1", fileBody);
                } else {
                    mime.addPart("file1", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The multipart entity and the JSON fields are handed to executePostMIME together; the
            // trailing argument is null, as in every call in this class.
            response = getHttpClient().executePostMIME("http://api.carapp.example/app/index.php?s=/Jmobile/UserInfo/updateUserInfo",
                    mime,body,null);
            if(!response.isSuccess())return result;
            JSONObject bodyResponse = new JSONObject(getSimpleString(response));
            if(!parsingJson(bodyResponse))return result;
            result = new HashMap<String, String>();
            JSONObject data = bodyResponse.getJSONObject("data");
            result.put("info",bodyResponse.getString("info"));
            // data.image is read unconditionally, so a success reply must carry an image field
            // even when no file was sent, or JSONException is raised.
            result.put("image_url",data.getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return result;
    }

    /**
     * Fetches one page of CarWashCouponsEntity items. lng and lat go in as JSON numbers,
     * maxDistance as a string under mi, areaName under areaname, and page as an int.
     */
    @Override
    public List<CarWashCouponsEntity> discountCoupons(String userId, double lng, double lat,
                                                      String maxDistance, String sortType, String areaName,int page) throws ResponseException {
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try {
            body.put("client_id",userId);
            body.put("longitude",lng);
            body.put("latitude",lat);
            body.put("mi",maxDistance);
            body.put("sort_type",sortType);
            body.put("areaname",areaName);
            body.put("page",page);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/WashCouponList/discountCouponList",
                    body, null);
            if(response.isSuccess()){
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                // A list is produced only on this branch; every other non-throwing path falls
                // through to the final return null.
                if (parsingJson(bodyResponse)) {
                    JSONArray data = bodyResponse.getJSONArray("data");
                    List<CarWashCouponsEntity> list = new ArrayList<CarWashCouponsEntity>();
                    for(int i=0;i < data.length(); i ++ ){
                        CarWashCouponsEntity entity = new CarWashCouponsEntity();
                        JSONObject jsonObject = data.getJSONObject(i);
                        entity.setId(jsonObject.getString("id"));
                        entity.setTitle(jsonObject.getString("title"));
                        entity.setSummary(jsonObject.getString("summary"));
                        entity.setNormalPrice(jsonObject.getString("normal_price"));
                        // discount_price is stored via setDicountPrice. Prices, counts, averages
                        // and distance are all kept as strings, exactly as the server sends them.
                        entity.setDicountPrice(jsonObject.getString("discount_price"));
                        entity.setCommentTotal(jsonObject.getString("comment_total"));
                        entity.setAverageNum(jsonObject.getString("average_num"));
                        entity.setImage(jsonObject.getString("image"));
                        entity.setDistance(jsonObject.getString("distance"));
                        list.add(entity);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        // Reached on a non-success status or when parsingJson rejects the reply.
        return null;
    }

    /**
     * Builds a two-level result: each data element gives an AreaEntity's id and name, and its
     * nested list array gives that area's DistrictEntity items.
     */
    @Override
    public List<AreaEntity> areaList() throws ResponseException {
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try {
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/WashCouponList/getAreaInfo",
                    body,null);
            if(response.isSuccess()){
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if (parsingJson(bodyResponse)) {
                    JSONArray data = bodyResponse.getJSONArray("data");
                    List<AreaEntity> list = new ArrayList<AreaEntity>();
                    for(int i=0;i < data.length(); i ++ ){
                        JSONObject jsonObject = data.getJSONObject(i);
                        AreaEntity area = new AreaEntity();
                        area.setId(jsonObject.getString("id"));
                        area.setName(jsonObject.getString("name"));
                        List<DistrictEntity> districtList = new ArrayList<DistrictEntity>();
                        // Every area must carry a list key, even as an empty array; a missing key
                        // throws and discards the whole result.
                        JSONArray listArray = jsonObject.getJSONArray("list");
                        for (int j=0;j<listArray.length();j++){
                            JSONObject listObject = listArray.getJSONObject(j);
                            DistrictEntity district = new DistrictEntity();
                            district.setId(listObject.getString("id"));
                            district.setName(listObject.getString("name"));
                            districtList.add(district);
                        }
                        area.setDistrictList(districtList);
                        list.add(area);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return null;
    }

    /**
     * Posts client_id and coupon_id, and returns the reply's info text when accepted, or null.
     */
    @Override
    public String checkOneSubmit(String userId, String couponId) throws ResponseException {
        String result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            body.put("client_id",userId);
            body.put("coupon_id",couponId);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/WashCouponFetch/fetchOneCoupon",
                    body,null);
            if(response.isSuccess()){
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if (!parsingJson(bodyResponse)) return result;
                return bodyResponse.getString("info");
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
        return result;
    }

    /**
     * Same body as checkOneSubmit plus num, sent as an int, to a different endpoint; it returns
     * info or null.
     */
    @Override
    public String checkSubmit(String userId, String couponId,int num) throws ResponseException {
        String result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            body.put("client_id",userId);
            body.put("coupon_id",couponId);
            body.put("num",num);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/WashCouponFetch/fetchDiscountCoupon",
                    body,null);
            if(response.isSuccess()){
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if (!parsingJson(bodyResponse)) return result;
                return bodyResponse.getString("info");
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
        return result;
    }

    /**
     * Same request shape as checkOneSubmit, with client_id and coupon_id, to another endpoint; it
     * returns info or null.
     */
    @Override
    public String storePay(String userId, String couponId) throws ResponseException {
        String result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            body.put("client_id",userId);
            body.put("coupon_id",couponId);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/WashCouponFetch/atStoreBuy",
                    body,null);
            if(response.isSuccess()){
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if (!parsingJson(bodyResponse)) return result;
                return bodyResponse.getString("info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return result;
    }

    /**
     * Posts client_id and the shareId as id. The reply body is never read: success returns an
     * empty string and a failed status returns null.
     */
    @Override
    public String informationShare(String userId, String shareId) throws ResponseException {
        String result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            body.put("client_id",userId);
            body.put("id",shareId);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/InformationNews/calcShareNum",
                    body,null);
            // Callers must test for null rather than emptiness, since "" is the success value.
            if(response.isSuccess()){
                result = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return result;
    }

    /**
     * Identical to informationShare except for the endpoint, with the same "" for success and null
     * for failure.
     */
    @Override
    public String activeShare(String userId, String shareId) throws ResponseException {
        String result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            body.put("client_id",userId);
            body.put("id",shareId);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/Activity/calcShareNum",
                    body,null);
            if(response.isSuccess()){
                result = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return result;
    }

    /**
     * Reads version_code, content, path and must_update from data into a VersionEntity. All four
     * stay strings; must_update is not converted to a boolean here.
     */
    @Override
    public VersionEntity checkAppVersion() throws ResponseException {
        VersionEntity versionEntity = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try {
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/Version/getVersion/",
                    body,null);
            if (!response.isSuccess()){
                return versionEntity;
            }
            JSONObject bodyResponse = new JSONObject(getSimpleString(response));
            // A rejected reply returns the still-null versionEntity, the same as a failed status.
            if (!parsingJson(bodyResponse)){
                return versionEntity;
            }
            JSONObject data = bodyResponse.getJSONObject("data");
            versionEntity = new VersionEntity();
            versionEntity.setVersionCode(data.getString("version_code"));
            versionEntity.setContent(data.getString("content"));
            versionEntity.setPath(data.getString("path"));
            versionEntity.setMustUpdate(data.getString("must_update"));
        }catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return versionEntity;
    }

    /**
     * Uses the same body and per-item mapping as discountCoupons, posted to a different endpoint.
     * A field change in one mapping needs the same change in the other to keep
     * CarWashCouponsEntity filled the same way.
     */
    @Override
    public List<CarWashCouponsEntity> getOneCouponsList(String userId, double lng, double lat,
                                                        String maxDistance, String sortType, String areaName, int page) throws ResponseException {
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try {
            body.put("client_id",userId);
            body.put("longitude",lng);
            body.put("latitude",lat);
            body.put("mi",maxDistance);
            body.put("sort_type",sortType);
            body.put("areaname",areaName);
            body.put("page",page);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/WashCouponList/oneCouponList",
                    body, null);
            if(response.isSuccess()){
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if (parsingJson(bodyResponse)) {
                    JSONArray data = bodyResponse.getJSONArray("data");
                    List<CarWashCouponsEntity> list = new ArrayList<CarWashCouponsEntity>();
                    for(int i=0;i < data.length(); i ++ ){
                        CarWashCouponsEntity entity = new CarWashCouponsEntity();
                        JSONObject jsonObject = data.getJSONObject(i);
                        entity.setId(jsonObject.getString("id"));
                        entity.setTitle(jsonObject.getString("title"));
                        entity.setSummary(jsonObject.getString("summary"));
                        entity.setNormalPrice(jsonObject.getString("normal_price"));
                        entity.setDicountPrice(jsonObject.getString("discount_price"));
                        entity.setCommentTotal(jsonObject.getString("comment_total"));
                        entity.setAverageNum(jsonObject.getString("average_num"));
                        entity.setImage(jsonObject.getString("image"));
                        entity.setDistance(jsonObject.getString("distance"));
                        list.add(entity);
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return null;
    }

    /**
     * Returns name and tel pairs as TelEntity items. result stays null on a failed status or
     * rejection, so the single final return serves every path.
     */
    @Override
    public List<TelEntity> getTel() throws ResponseException {
        List<TelEntity> result = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try {
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/InsureCompany/insureLists",
                    body,null);
            if(response.isSuccess()){
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if (parsingJson(bodyResponse)) {
                    JSONArray data = bodyResponse.getJSONArray("data");
                    result = new ArrayList<TelEntity>();
                    for(int i=0;i < data.length(); i ++ ){
                        TelEntity entity = new TelEntity();
                        JSONObject jsonObject = data.getJSONObject(i);
                        entity.setName(jsonObject.getString("name"));
                        entity.setTel(jsonObject.getString("tel"));
                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return result;
    }

    /**
     * Loads one store's details and its three-level service tree for store_token and client_id.
     * The AutoEntity built here has the shape createneworder walks, including the initial checked
     * flags.
     */
    @Override
    public AutoEntity getautodetail(String token, String userid) throws ResponseException {
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            body.put("store_token", token);
            body.put("client_id", userid);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/MaintenanceDetail/detail",body,null);
            if(response.isSuccess()){
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if(parsingJson(bodyResponse)){
                    AutoEntity auto = new AutoEntity();
                    List<AutoChildEntity> autochild = new ArrayList<AutoChildEntity>();
                    // data is an array whose first element is a store object and whose second
                    // element is itself an array of categories; with fewer than two elements,
                    // getJSONObject or getJSONArray throws JSONException.
                    JSONArray array = bodyResponse.getJSONArray("data");
                    JSONObject ob1 = array.getJSONObject(0);
                    auto.setName(ob1.getString("name"));
                    // store_token is copied from the argument, not read from the reply.
                    auto.setStore_token(token);
                    auto.setIntroduction(ob1.getString("introduction"));
                    auto.setImg(ob1.getString("image"));
                    auto.setAddress(ob1.getString("address"));
                    auto.setLat(ob1.getString("latitude"));
                    auto.setLng(ob1.getString("longitude"));
                    // is_support goes through getInt, so it must be numeric or a numeric string.
                    auto.setIs_support(ob1.getInt("is_support"));
                    auto.setCar_brand_name(ob1.getString("car_brand_name"));
                    auto.setCar_model_name(ob1.getString("car_model_name"));
                    auto.setCar_series_name(ob1.getString("car_series_name"));
                    auto.setService_car_id(ob1.getString("service_car_id"));

                    JSONArray array1 = array.getJSONArray(1);
                    AutoChildEntity ace;
                    for(int i=0;i< array1.length();i++){
                        ace = new AutoChildEntity();
                        JSONObject ace_jo = array1.getJSONObject(i);
                        ace.setId(ace_jo.getString("id"));
                        ace.setName(ace_jo.getString("name"));
                        // Only the first category starts checked, giving createneworder a default.
                        // For example, with categories A, B and C, only A is checked until
                        // setChecked changes it.
                        ace.setChecked(i==0);
                        JSONArray ace_ja = ace_jo.getJSONArray("project_info");
                        List<ServerEntity> list_server = new ArrayList<ServerEntity>();
                        ServerEntity se;
                        for(int j=0;j<ace_ja.length();j++){
                            se = new ServerEntity();
                            JSONObject se_jo = ace_ja.getJSONObject(j);
                            se.setId(se_jo.getString("id"));
                            se.setName(se_jo.getString("name"));
                            se.setWork_price(se_jo.getString("working_hours_price"));
                            se.setWord_hour(se_jo.getString("working_hours_time"));
                            // Every service starts with havepj false, which createneworder later
                            // sends as is_own.
                            se.setHavepj(false);
                            JSONArray sce_ja = se_jo.getJSONArray("fitting_list");
                            List<ServerChildEntity> list_sce = new ArrayList<ServerChildEntity>();
                            ServerChildEntity sce;
                            for(int k=0;k<sce_ja.length();k++){
                                sce = new ServerChildEntity();
                                JSONObject sce_jo = sce_ja.getJSONObject(k);
                                sce.setId(sce_jo.getString("id"));
                                sce.setName(sce_jo.getString("name"));
                                sce.setNum(sce_jo.getString("num"));
                                sce.setType_name(sce_jo.getString("type_name"));
                                sce.setPrice(sce_jo.getString("price"));
                                // Within each service only the first fitting starts checked. An
                                // empty fitting_list leaves none checked, so createneworder omits
                                // fitting_id for that service.
                                sce.setChecked(k == 0);
                                list_sce.add(sce);
                            }
                            se.setChildList(list_sce);
                            list_server.add(se);
                        }
                        ace.setList(list_server);
                        autochild.add(ace);
                    }
                    auto.setList(autochild);
                    return auto;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        // Reached on a non-success status or when parsingJson rejects the reply.
        return null;
    }

    /**
     * Builds an order from an AutoEntity shaped like getautodetail's result, using whatever
     * checked flags it now carries. It returns the reply's info text on success, or null.
     */
    @Override
    public String createneworder(AutoEntity auto) throws ResponseException {
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            body.put("client_id", auto.getUserid());
            body.put("store_token", auto.getStore_token());
            body.put("client_name", auto.getUsername());
            body.put("client_tel", auto.getUsertel());
            // remark_info is a fixed literal, not taken from auto.
            body.put("remark_info", "无");
            body.put("contract_date", auto.getDate());
            body.put("service_car_id", auto.getService_car_id());
            // This instance is a placeholder that the loop replaces; it is kept only when auto's
            // list is empty.
            AutoChildEntity autochild = new AutoChildEntity();
            // The loop stops at the first checked category, and if none is checked it runs to the
            // end and keeps the last one. With flags false, true, false it picks index 1; with all
            // false it picks index 2.
            for(int i=0;i<auto.getList().size();i++){
                autochild = auto.getList().get(i);
                if(autochild.isChecked()){
                    break;
                }
            }
            body.put("category_id",autochild.getId());
            JSONArray ja = new JSONArray();
            JSONObject jo;
            ServerEntity server;
            // Every service of the chosen category is sent, whether or not a fitting is checked
            // for it.
            for(int j=0; j<autochild.getList().size();j++){
                jo = new JSONObject();
                server = autochild.getList().get(j);
                jo.put("id",server.getId());
                // is_own carries isHavepj as a JSON boolean.
                jo.put("is_own",server.isHavepj());
                // Only the first checked fitting's id is sent; with none checked, the object holds
                // only id and is_own.
                for(int k=0;k<server.getChildList().size();k++){
                    if(server.getChildList().get(k).isChecked()){
                        jo.put("fitting_id",server.getChildList().get(k).getId());
                        break;
                    }
                }
                ja.put(jo);
            }
            // project_list holds one object per service of the chosen category, in list order.
            body.put("project_list",ja);
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/MaintenanceOrder/createNewOrder",body,null);
            if(response.isSuccess()){
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if(parsingJson(bodyResponse)){
                    return bodyResponse.getString("info");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return null;
    }

    /**
     * Returns every city with id, name and first_letter in the order the server sends them; no
     * sorting happens here.
     */
    @Override
    public List<CityEntity> cityList() throws ResponseException {
        List<CityEntity> cityList = null;
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try{
            response = getHttpClient().executePostJSON("http://api.carapp.example/app/index.php?s=/Jmobile/Common/getCityLists",body,null);
            if(response.isSuccess()){
                JSONObject bodyResponse = new JSONObject(getSimpleString(response));
                if(parsingJson(bodyResponse)){
                    JSONArray array = bodyResponse.getJSONArray("data");
                    cityList = new ArrayList<CityEntity>();
                    JSONObject data;
                    CityEntity city = null;
                    for(int i=0; i< array.length();i++){
                        data = array.getJSONObject(i);
                        city = new CityEntity();
                        city.setCityId(data.getString("id"));
                        city.setCityName(data.getString("name"));
                        city.setCityFirstLetter(data.getString("first_letter"));
                        cityList.add(city);
                    }
                    return cityList;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        // Reached only on failure paths, where cityList is still null.
        return cityList;
    }

    /**
     * 崩溃信息上报服务程序
     */
    @Override
    public String postErrorToServer(String userId, String userName, String deviceInfo, String errorPath,String token)
            throws ResponseException {
        // Posts crash details with an optional file read from errorPath. package and type are
        // fixed values, while client_id, client_name and phone_model come from the arguments.
        RLHttpResponse response = null;
        JSONObject body = new JSONObject();
        try {
            body.put("package", "com.draroren.cxb");
            body.put("type", "1");
            body.put("client_id",userId);
            body.put("client_name",userName);
            body.put("phone_model",deviceInfo);
            MultipartEntity mime = new MultipartEntity();
            // As in updateUserInfo, a null errorPath makes new File throw NullPointerException,
            // which the inner catch swallows, so the report is still posted without a file part.
            // The part name here is file rather than file1.
            try {
                File imageFile = new File(errorPath);
                if (imageFile.exists()) {
                    FileBody fileBody = new FileBody(imageFile);
                    mime.addPart("file", fileBody);
                } else {
                    mime.addPart("file", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            response = getHttpClient().executePostMIME("http://api.carapp.example/app/index.php?s=/Jmobile/MobileErrorLog/submitError",mime, body, null);
            // The isSuccess result is not used; every path that does not throw returns null.
            response.isSuccess();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ResponseException(e);
        } finally{
            if (response != null) {
                response.release();
            }
        }
        return null;
    }
}
