/*
 * Stand-in for com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange of xUtils 2:
 * ViewUtils.inject wires the annotated method as the CompoundButton.OnCheckedChangeListener on the
 * buttons; the method takes (CompoundButton, boolean).
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnCompoundButtonCheckedChange {
	int[] value();
}
