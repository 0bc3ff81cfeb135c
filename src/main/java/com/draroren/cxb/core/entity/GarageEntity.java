/*
 * Declares an empty class that holds no fields and defines no methods.
 */
package com.draroren.cxb.core.entity;

public class GarageEntity {

}
