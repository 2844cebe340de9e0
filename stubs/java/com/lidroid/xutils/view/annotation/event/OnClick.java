/*
 * Stand-in for com.lidroid.xutils.view.annotation.event.OnClick of xUtils 2: ViewUtils.inject
 * wires the annotated method as the View.OnClickListener on the views; the method takes (View).
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
