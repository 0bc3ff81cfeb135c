package com.draroren.cxb.core.service;

import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.entity.PjEntity;
import com.draroren.cxb.core.entity.UserEntity;
import com.draroren.cxb.core.service.exception.ResponseException;

import java.util.List;

/**
 * Server calls for car-club activities. Each method throws ResponseException when the request or
 * its response fails.
 */
public interface ActiveAPI {

	/**
	 * 我参与的活动
	 * @throws ResponseException
	 */
	public List<ActiveTepyEntity> getactivebaoming(String userId,int page) throws ResponseException;


	/**
	 * 我关注的活动
	 * @throws ResponseException
	 */
	public List<ActiveTepyEntity> getactivexiaobai(String userId,int page) throws ResponseException;

	/**
	 * 活动分类
	 * @throws ResponseException
	 */
	public List<ActiveTepyEntity> getactivetype(String userId) throws ResponseException;
	/**
	 * 我发起的活动
	 * @throws ResponseException
	 */
	public List<ActiveTepyEntity> getactivefaqi(String userId,int page) throws ResponseException;
	/**
	 * 车友会活动
	 * @throws ResponseException
	 */
	public List<ActiveTepyEntity> getactivecheyou(String userId,int page) throws ResponseException;
	/**
	 * 报名人数
	 * @throws ResponseException
	 */
	public List<UserEntity> getpeople(String userId,String activeId) throws ResponseException;
	/**
	 * 获取发布活动详情
	 * @param activeId
	 * @param userId
	 * @throws ResponseException
	 */
	public ActiveTepyEntity getPublishActivityDetail(String activeId, String userId) throws ResponseException;
	/**
	 * 获取参与活动详情
	 * @param activeId
	 * @param userId
	 * @throws ResponseException
	 */
	public ActiveTepyEntity getPartakeActivityDetail(String activeId, String userId) throws ResponseException;
	/**
	 * 取消我参与的活动
	 * @param actionId
	 * @param userId
	 * @throws ResponseException
	 */
	public String cancleMyPartakeActivity(String actionId, String userId)throws ResponseException;
	/**
	 * 删除我发布的活动
	 * @param actionId
	 * @param userId
	 * @throws ResponseException
	 */
	public String delMyActivity(String actionId, String userId)throws ResponseException;
	/**
	 * 取消我发布的活动
	 * @param actionId
	 * @param userId
	 * @throws ResponseException
	 */
	public String cancleMyActivity(String actionId, String userId)throws ResponseException;
	/**
	 * 查看车友报名信息
	 * @param actionId
	 * @param userId
	 * @param page
	 * @throws ResponseException
	 */
	public List<UserEntity> showMyAcivitityPartakeInfo(String actionId, String userId, int page)throws ResponseException;
	/**
	 * 发布活动
	 * @param activeEntity
	 * @throws ResponseException
	 */
	public String releaseactive(ActiveTepyEntity activeEntity) throws ResponseException;
	/**
	 * 修改活动
	 * @param activeEntity
	 * @throws ResponseException
	 */
	public String updataactive(ActiveTepyEntity activeEntity) throws ResponseException;
    /**
     * 活动评价
     * @param userId
     * @param page
     * @param activeId
     * @throws ResponseException
     */
    public List<PjEntity> getpjList(String userId, String page,String activeId) throws ResponseException;

    /**
     * 活动  根据IP地址获取所属地址
     * @param lat
     * @param lng
     * @param userId
     * @throws ResponseException
     */
    public String iplocation(double lat,double lng,String userId) throws ResponseException;
    
    
	
}
