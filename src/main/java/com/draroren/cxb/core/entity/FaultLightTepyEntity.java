/*
 * Plain holder of two public strings, name and table, without methods.
 */
package com.draroren.cxb.core.entity;

public class FaultLightTepyEntity {

	public String name;
	public String table;

}
