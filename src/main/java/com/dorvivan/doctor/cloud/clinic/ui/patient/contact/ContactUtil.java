/*
 * Orders contact-like records by their sortKey and turns Chinese text into pinyin for use as such
 * keys. Every comparator here delegates to one shared Collator built for the China locale, so
 * contacts, patients, doctor friends and address-list models all sort by the same rules. getPinyin
 * converts a whole string, while getPinyinFirstChar yields only the uppercase initial of the first
 * character, the index letter that list headers show.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient.contact;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dorvivan.doctor.cloud.clinic.model.AddressListModel;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.model.PatientModel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactUtil {

	/**
	 * Collator implements Comparator<Object>, so it compares the String sortKeys directly using
	 * the China locale's collation rules, and every comparator below shares this one instance.
	 */
	private static Comparator<Object> mChineseComparator = Collator.getInstance(Locale.CHINA);

	public static Comparator<Contact> mDesComparator = new Comparator<Contact>() {
		@Override
		public int compare(Contact lhs, Contact rhs) {
			// Swapping the arguments reverses the ascending order, so keys "A" and "B" come out as
			// "B" before "A".
			return mChineseComparator.compare(rhs.sortKey, lhs.sortKey);
		}
	};
	public static Comparator<Contact> mAscComparator = new Comparator<Contact>() {
		@Override
		public int compare(Contact lhs, Contact rhs) {
			return mChineseComparator.compare(lhs.sortKey, rhs.sortKey);
		}
	};

	/**
	 * Same ascending rule as mAscComparator, applied to model types that carry their own sortKey
	 * field.
	 */
	public static Comparator<PatientModel> mAscPatientModel = new Comparator<PatientModel>() {
		@Override
		public int compare(PatientModel lhs, PatientModel rhs) {
			return mChineseComparator.compare(lhs.sortKey, rhs.sortKey);
		}
	};

	public static Comparator<DoctorFriendModel> mAscDoctorModel = new Comparator<DoctorFriendModel>() {
		@Override
		public int compare(DoctorFriendModel lhs, DoctorFriendModel rhs) {
			return mChineseComparator.compare(lhs.sortKey, rhs.sortKey);
		}
	};

	public static Comparator<AddressListModel> mAscAddressListModel = new Comparator<AddressListModel>() {
		@Override
		public int compare(AddressListModel lhs, AddressListModel rhs) {
			return mChineseComparator.compare(lhs.sortKey, rhs.sortKey);
		}
	};

	/**
     * get the pinyin of Chinese characters
     * 
     * @param chinese Chinese characters
     * @return Get the stitching pinyin Chinese characters
     */
    public static String getPinyin(String chinese) {
        // Null or empty input yields an empty string rather than throwing.
        if (TextUtils.isEmpty(chinese))
            return "";
        StringBuilder pinyin = new StringBuilder();
        char[] chars = chinese.toCharArray();
        // Lowercase, toneless output with ü written as v gives plain ASCII keys that the Collator
        // can order alphabetically.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        try {
            for (char c : chars) {
                if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {// 如果字符是中文,则将中文转为汉语拼音
                    // For a character with several readings only the first one is kept, so "王5"
                    // becomes "wang5" because digits and Latin letters are copied unchanged.
                    pinyin.append(PinyinHelper.toHanyuPinyinStringArray(c, format)[0]);
                } else {// 如果字符不是中文,则不转换
                    pinyin.append(Character.toString(c));
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
        }
        // If the format combination is rejected, the loop stops and whatever was built before the
        // exception is returned.
        return pinyin.toString();
    }

    /**
     * Get the uppercase pinyin initial of the first character
     * 
     * @param chinese
     * @return Pinyin initial
     */
    @SuppressLint("DefaultLocale")
    public static String getPinyinFirstChar(String chinese) {
        // Null or empty input returns an empty string, so callers get no index letter.
        if (TextUtils.isEmpty(chinese))
            return "";
        StringBuilder pinyin = new StringBuilder();
        char firstChar = chinese.charAt(0);
        // Get a Chinese character pinyin output string array, for example, multi音字.
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(firstChar);
        if (readings != null) {
            // Take the first letter of the first reading.
            pinyin.append(readings[0].charAt(0));
        } else {
            // Not a Chinese character, so the character itself is used.
            pinyin.append(firstChar);
        }
        // The initial is upper-cased, so a first reading "wang2" gives "W", "abc" gives "A" and
        // "3x" stays "3".
        return pinyin.toString().toUpperCase();
    }
}
