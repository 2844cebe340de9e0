package com.dorvivan.doctor.cloud.clinic.ui.patient.contact;

/**
 * One list entry; the contact list is sorted and grouped by sortKey, not by name.
 */
public class Contact {

	public String name;				// Name, for example, David
	public String sortKey;			// Sort key, its first letter is used as the index letter

}
