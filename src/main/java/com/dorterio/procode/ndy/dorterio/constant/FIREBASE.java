/*
 * Re-exports the Firebase client's EMAIL_TAKEN error code as ERR_USER_ALREADY_EXIST.
 */
package com.dorterio.procode.ndy.dorterio.constant;

import com.firebase.client.FirebaseError;

public class FIREBASE {

	public static int ERR_USER_ALREADY_EXIST = FirebaseError.EMAIL_TAKEN;
}
