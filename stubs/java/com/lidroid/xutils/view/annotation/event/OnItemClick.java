/*
 * Stand-in for com.lidroid.xutils.view.annotation.event.OnItemClick of xUtils 2: ViewUtils.inject
 * wires the annotated method as the AdapterView.OnItemClickListener on the adapter views; the
 * method takes (AdapterView<?>, View, int, long).
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	int[] value();
}
