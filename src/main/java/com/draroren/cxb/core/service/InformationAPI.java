package com.draroren.cxb.core.service;

import com.draroren.cxb.core.entity.ActiveTepyEntity;
import com.draroren.cxb.core.entity.AdvertisingEntity;
import com.draroren.cxb.core.service.exception.ResponseException;

import java.util.List;

/**
 * Server calls for information categories and the items in each category.
 */
public interface InformationAPI {

	public List<ActiveTepyEntity> getinfotype() throws ResponseException;
	/**
	 * Items are filtered by a type id taken from getinfotype.
	 */
	public List<AdvertisingEntity> getinfobytype(String userId,String typeId) throws ResponseException;
}
