/*
 * Two-valued flag for whether a member has premium access.
 */
package com.dorterio.procode.ndy.dorterio.constant;

public enum Premium {
    YES,
    NO
}
