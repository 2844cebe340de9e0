/*
 * Declares the public class GsonUtil, which has no members.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

public class GsonUtil {

}
