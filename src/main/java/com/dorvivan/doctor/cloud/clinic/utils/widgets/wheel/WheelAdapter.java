package com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * Get maximum length of text item. Return 0 if you want to adjust view
	 * dimensions according to its children sizes
	 * 
	 * @return the max length of text item
	 */
	int getMaximumLength();
}
