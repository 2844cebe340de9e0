/*
 * Turns Chinese text into pinyin for sorting and indexing, and orders DoctorFriendModel items by
 * sortKey. getPinyin swaps each basic CJK ideograph for its first toneless lowercase reading and
 * copies every other character as it is. getPinyinFirstChar returns the uppercased initial of the
 * first character's pinyin. Both comparators share one China-locale Collator and differ only in
 * argument order.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinController {

    /**
     * Collator implements Comparator<Object>, so sortKey strings are compared by Chinese-locale
     * collation rules rather than by raw char codes.
     */
    private static Comparator<Object> mChineseComparator = Collator.getInstance(Locale.CHINA);

    ///降序排序
    public static Comparator<DoctorFriendModel> mDesComparator = new Comparator<DoctorFriendModel>() {

        public int compare(DoctorFriendModel oL, DoctorFriendModel oR) {
            // The operands are swapped so that the collator's order is reversed.
            return mChineseComparator.compare(oR.sortKey,oL.sortKey);
        }

    };

    //升序排序
    public static Comparator<DoctorFriendModel> mAscComparator = new Comparator<DoctorFriendModel>() {

        public int compare(DoctorFriendModel oL, DoctorFriendModel oR) {
            return mChineseComparator.compare(oL.sortKey,oR.sortKey);
        }

    };

    public static String getPinyin(String hanzi) {
        if (StringUtils.isEmpty(hanzi)) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        char[] chartArray = hanzi.toCharArray();

        final HanyuPinyinOutputFormat hanYuPinYinOutputFormat = new HanyuPinyinOutputFormat();
        // 转换拼音小写
        hanYuPinYinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // 不带声调 zhong
        hanYuPinYinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 女 becomes "nv" and stays plain ASCII.
        hanYuPinYinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

        try {
            for (char c : chartArray) {
                // Tests one character against the U+4E00 to U+9FA5 range. For "李A" the loop yields
                // "li" and then the "A" as it is, giving "liA".
                if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
                    // A character with several readings uses only the first one the library
                    // returns.
                    result.append(PinyinHelper.toHanyuPinyinStringArray(c, hanYuPinYinOutputFormat)[0]);
                }else{
                    result.append(Character.toString(c));
                }
            }
            return result.toString();
        } catch (BadHanyuPinyinOutputFormatCombination e) {

        }
        // If the library rejects the format combination, the pinyin built up to the failing
        // character is returned.
        return result.toString();
    }

    public static String getPinyinFirstChar(String name) {
        if (StringUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        char tempChar = name.charAt(0);
        // Without a format the library returns lowercase readings with tone digits, or null for
        // non-Chinese characters. Only the first letter is kept, so "王" gives "wang2", then 'w',
        // then "W", and "a" gives "A".
        String[] tempArr = PinyinHelper.toHanyuPinyinStringArray(tempChar);
        if (tempArr!=null) {
            result.append(tempArr[0].charAt(0));
        }else {
            result.append(tempChar);
        }
        return result.toString().toUpperCase();
    }
}
