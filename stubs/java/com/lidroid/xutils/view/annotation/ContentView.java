/*
 * Stand-in for com.lidroid.xutils.view.annotation.ContentView of xUtils 2: the layout that
 * ViewUtils.inject(Activity) sets on the activity.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
	int value();
}
