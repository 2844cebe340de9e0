/*
 * Callback contract through which an adapter reports an item click, an option action or a
 * deletion, each by row position.
 */
package com.dorvivan.doctor.cloud.clinic.adapters;

/**
 * 适配器自定义回调(规范)
 *
 */

public interface AdapterCallBack {

	void onItemClickListener(int position);

	void onOption(int position, int invisible, String id);

	void delItem(int position);
}
