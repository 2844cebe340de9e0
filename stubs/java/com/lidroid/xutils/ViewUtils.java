/*
 * Stand-in for com.lidroid.xutils.ViewUtils of xUtils 2: view injection by annotations.
 * inject(Activity) sets the layout of @ContentView through the activity's own setContentView(int)
 * (so an override, like BaseActivity's, wraps it) and then looks views up in the activity;
 * inject(Object, View) looks them up in the given view. In both, every @ViewInject field of the
 * class and of its superclasses up to the framework ones gets the view with its id (when there is
 * one), and the @OnClick, @OnItemClick and @OnCompoundButtonCheckedChange methods, of any
 * visibility, become the listeners of the views with their ids.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	/** Where views are looked up: the activity or a view. */
	private interface Finder {
		View find(int id);
	}

	public static void inject(final Activity activity) {
		for (Class<?> c : ownClasses(activity.getClass())) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				activity.setContentView(contentView.value());
				break;
			}
		}
		inject(activity, new Finder() {
			@Override
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	public static void inject(Object handler, final View view) {
		inject(handler, new Finder() {
			@Override
			public View find(int id) {
				return view.findViewById(id);
			}
		});
	}

	private static void inject(Object handler, Finder finder) {
		List<Class<?>> classes = ownClasses(handler.getClass());
		// From the base class down, so that a subclass's wiring of a view replaces its superclass's.
		for (int i = classes.size() - 1; i >= 0; i--) {
			Class<?> c = classes.get(i);
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View v = finder.find(viewInject.value());
				if (v != null) {
					field.setAccessible(true);
					try {
						field.set(handler, v);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					bindClick(handler, method, onClick.value(), finder);
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				if (onItemClick != null) {
					bindItemClick(handler, method, onItemClick.value(), finder);
				}
				OnCompoundButtonCheckedChange onChecked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
				if (onChecked != null) {
					bindCheckedChange(handler, method, onChecked.value(), finder);
				}
			}
		}
	}

	private static void bindClick(final Object handler, final Method method, int[] ids, Finder finder) {
		method.setAccessible(true);
		for (int id : ids) {
			View v = finder.find(id);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						call(handler, method, view);
					}
				});
			}
		}
	}

	private static void bindItemClick(final Object handler, final Method method, int[] ids, Finder finder) {
		method.setAccessible(true);
		for (int id : ids) {
			View v = finder.find(id);
			if (v instanceof AdapterView) {
				((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						call(handler, method, parent, view, position, id);
					}
				});
			}
		}
	}

	private static void bindCheckedChange(final Object handler, final Method method, int[] ids, Finder finder) {
		method.setAccessible(true);
		for (int id : ids) {
			View v = finder.find(id);
			if (v instanceof CompoundButton) {
				((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						call(handler, method, buttonView, isChecked);
					}
				});
			}
		}
	}

	private static void call(Object handler, Method method, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}

	/** The class and its superclasses, up to (without) the framework's and the JDK's. */
	private static List<Class<?>> ownClasses(Class<?> type) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
					|| name.startsWith("javax.")) {
				break;
			}
			classes.add(c);
		}
		return classes;
	}
}
