/*
 * Two-value enum, PUBLIC and PRIVATE, for an image status.
 */
package com.dorterio.procode.ndy.dorterio.constant;

public enum ImageStatus {

	PUBLIC, PRIVATE

}
