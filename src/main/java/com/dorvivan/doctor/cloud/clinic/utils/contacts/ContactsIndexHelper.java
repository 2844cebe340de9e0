/*
 * Maps each initial letter to the index of its first contact in a list sorted by sort key. Because
 * of that sorting, each letter's contacts sit together, and the first index found is where they
 * begin.
 */
package com.dorvivan.doctor.cloud.clinic.utils.contacts;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The alphabet index of the loaded contacts: for each initial letter ('#' for anything else), the
 * position of its first contact in the sorted list.
 */
public class ContactsIndexHelper {

	private static ContactsIndexHelper instance;

	private Map<Character, Integer> mLetterPositions = new LinkedHashMap<Character, Integer>();

	private ContactsIndexHelper() {
	}

	public static synchronized ContactsIndexHelper getInstance() {
		if (instance == null) {
			instance = new ContactsIndexHelper();
		}
		return instance;
	}

	public void praseContacts(List<Contacts> contacts) {
		// Cleared so that letters from an earlier list do not remain.
		mLetterPositions.clear();
		for (int i = 0; i < contacts.size(); i++) {
			String sortKey = contacts.get(i).getSortKey();
			// Needs a non-empty sort key; ContactsHelper gives "#" rather than "".
			char letter = Character.toUpperCase(sortKey.charAt(0));
			if (letter < 'A' || letter > 'Z') {
				letter = '#';
			}
			// Only the first index per letter is kept, so keys "AN", "BAI", "BO" give A→0 and B→1.
			if (!mLetterPositions.containsKey(letter)) {
				mLetterPositions.put(letter, i);
			}
		}
	}
}
