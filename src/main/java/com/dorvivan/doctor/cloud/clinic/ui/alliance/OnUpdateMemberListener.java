/*
 * Callback that asks a screen to reload its alliance member list.
 */
package com.dorvivan.doctor.cloud.clinic.ui.alliance;

public interface OnUpdateMemberListener {
	public void updateMembers();
}
