/*
 * Holds contact data that is set once in the constructor, along with search and selection state
 * that ContactsHelper changes. The search state (what matched and the matched text) is overwritten
 * on each search that includes the contact, so it reflects only the latest query.
 */
package com.dorvivan.doctor.cloud.clinic.utils.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact: id, name, its first phone number and the sort key (the name's pinyin). Further
 * numbers of the same person are kept as extra Contacts in getMultipleNumbersContacts.
 */
public class Contacts {

	/** What the current search matched in this contact. */
	public enum SearchByType {
		SearchByNull, SearchByName, SearchByPhoneNumber
	}

	private String mId;
	private String mName;
	private String mPhoneNumber;
	private String mSortKey;
	/** Phone contacts carry no picture address. */
	private String mAvatar = "";
	/** 10 marks a contact that can be added as a friend; phone contacts are 0. */
	private int mType = 0;
	private boolean mSelected;
	private List<Contacts> mMultipleNumbersContacts = new ArrayList<Contacts>();
	/**
	 * Stays SearchByNull until a search runs.
	 */
	private SearchByType mSearchByType = SearchByType.SearchByNull;
	/**
	 * Kept as a single instance: setMatchKeywords empties and refills it, so a buffer returned by
	 * getMatchKeywords changes with the next search.
	 */
	private StringBuffer mMatchKeywords = new StringBuffer();

	public Contacts(String id, String name, String phoneNumber, String sortKey) {
		mId = id;
		mName = name;
		mPhoneNumber = phoneNumber;
		mSortKey = sortKey;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getSortKey() {
		return mSortKey;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public int getType() {
		return mType;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public List<Contacts> getMultipleNumbersContacts() {
		return mMultipleNumbersContacts;
	}

	public SearchByType getSearchByType() {
		return mSearchByType;
	}

	public void setSearchByType(SearchByType searchByType) {
		mSearchByType = searchByType;
	}

	public StringBuffer getMatchKeywords() {
		return mMatchKeywords;
	}

	public void setMatchKeywords(String keywords) {
		mMatchKeywords.delete(0, mMatchKeywords.length());
		mMatchKeywords.append(keywords);
	}
}
