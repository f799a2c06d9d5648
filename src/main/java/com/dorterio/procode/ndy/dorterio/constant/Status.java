/*
 * Account lifecycle states; the Firebase status field stores their names.
 */
package com.dorterio.procode.ndy.dorterio.constant;

public enum  Status {
    REGISTER,
    ACTIVE,
    INACTIVE,
    BLOCKED,
    REQUEST_UPDATE,
    VALIDATED,
    ADMIN
}
