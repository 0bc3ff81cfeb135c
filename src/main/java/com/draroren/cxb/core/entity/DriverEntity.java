/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.draroren.cxb.core.entity;

public class DriverEntity {
}
