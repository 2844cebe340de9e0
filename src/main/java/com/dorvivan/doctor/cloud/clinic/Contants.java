/*
 * Holds the app's shared constants: request addresses, the four-digit command codes, the request
 * and response key names, the int selectors that pick a mode or screen section, and the storage
 * paths on the device. It also has one helper that checks the network. Most fields are
 * compile-time constants, but DOCTOR_PATH and CRASH_PATH are set once in the static block when the
 * class first loads. Some codes appear under two names (0107 and 0222). The int selector groups
 * reuse the same small values, so a value only means something within its own group.
 */
package com.dorvivan.doctor.cloud.clinic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 存放一些静态常量
 * 
 */
public class Contants {

	/**
	 * Key name, not a command code, unlike most of the string constants around it.
	 */
	public static final String ISFINDPSWD = "isfindpswd";

	/**
	 * Single request address. The command codes below are Strings, so leading zeros such as the 0
	 * in "0111" are kept, which a numeric literal would not keep.
	 */
	public static final String BASE_URL = "https://api.clinic.example/cmd.php";

	/**
	 * Ends with a slash, so an image path can be appended directly.
	 */
	public static final String BASE_IMAGE_URL = "http://img.clinic.example/v1/tfs/";

	/**
	 * Ends with "doc_id=", so the doctor id is concatenated straight onto it to form the full
	 * address.
	 */
	public static final String BASE_PROFILE = "http://api.clinic.example/webreg/register.php?doc_id=";

	/**
	 * The only non-final field here, so any class can change it. It starts as false each time the
	 * class is loaded.
	 */
	public static boolean HAS_DYNAMIC_DATA = false;

	/**
	 * Full upload address, separate from BASE_URL, so upload calls do not go through the cmd-code
	 * scheme.
	 */
	public static final String OPENAPI_IMG_UPLOAD = "http://openapi.clinic.example/rest/upload/androidGeneralUpload.do";
	// 动态详情
	public static final String Dynamic_DETAIL = "http://m.clinic.example/trends/detail/?id=";
	// 活动详情
	public static final String ACTIVE_DETAIL = "http://m.clinic.example/union/active/?id=";
	// cmd - 0111 更新医生位置
	public static final String UPDATE_DOCTOR_LOCATION = "0111";

	// cmd - 0110 验证验证码
	public static final String VALIDATE_IDENTIFY_CMD = "0110";

	// //cmd - 0109 修改用户头像
	public static final String UPLOAD_DOCTOR_AVATAR = "0109";

	// //cmd - 0108 修改用户密码
	public static final String MODIFY_PSWD_CMD = "0108";

	// //cmd -0107 修改用户信息
	public static final String UPDATE_DOCTOR_INFO_CMD = "0107";

	/**
	 * Key name string, unlike the numeric command codes around it.
	 */
	public static final String IDENTIFY = "identify";

	/**
	 * SAME_HOS and SAME_DEP hold the short values "hos" and "dep". The next four lines are key
	 * names again.
	 */
	public static final String SAME_HOS = "hos";
	public static final String SAME_DEP = "dep";
	public static final String ACTIVITY_ID = "activity_id";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	/**
	 * ADD_REPLY and ADD_DOCTOR_FRIEND are command codes placed among the key names. The 04xx codes
	 * sit with the other 04xx entries further down.
	 */
	public static final String ADD_REPLY = "0116";
	public static final String ADD_DOCTOR_FRIEND = "0412";
	// //cmd - 0106 修改医生执业信息
	public static final String UPDATE_DOC_EXPER_INFO = "0106";

	// //cmd - 0105 重置用户密码
	public static final String MODIFY_PASSWORD_CMD = "0105";

	// 广告信息
	public static final String GET_ADVERTISEMENT = "0220";

	/**
	 * Key name string, not a command code.
	 */
	public static final String USER_NAME = "username";

	// cmd - 0102
	public static final String REGISTER_CMD = "0102";

	// cmd - 0103
	public static final String lOGIN_CMD = "0103";

	// cmd - 0101
	public static final String GET_IDENTIFY_CMD = "0101";

	// 同事好友
	public static final String GET_DOC_FRIEND = "0222";
	/**
	 * Same value "0107" as UPDATE_DOCTOR_INFO_CMD, so either name sends the same command.
	 */
	public static final String UPDATE_DOC_INFO = "0107";
	// //头像下载
	public static final String DOWN_DOCTOR_AVATAR = "0241";
	// 获取医生系统消息
	public static final String GET_DOCTOR_SYSMSG = "0246";

	// cmd - 0112
	public static final String SEND_OFFEN = "0112";

	/**
	 * Key under which the four-digit command codes in this class are sent.
	 */
	public static final String CMD = "cmd";

	// 同事好友
	public static final String GET_DOCTOR_FRIEND = "0222";

	// 通讯录
	public static final String GET_CONTACTS = "0218";
	// cmd - 0401
	public static final String CREARE_ALLIANCE = "0401";

	// cmd - 0214
	public static final String GET_ALLIANCE_HOT_DOT = "0214";

	// cmd - 0402
	public static final String APPLY_JOIN_UNION = "0402";

	// cmd - 0204
	public static final String QUERY_SCHEDULE = "0204";

	// cmd - 0205
	public static final String QUERT_ALL_ALLIANCE = "0205";

	// cmd - 0206
	public static final String GET_ALLIANCE_MEMBERS = "0206";

	// cmd - 0207
	public static final String QUERY_APPLY_UNION_MEMBERS = "0207";

	// cmd - 0404
	public static final String PUBLISH_ARTICLE = "0404";

	// cmd - 0115
	public static final String POST_FAVOUR = "0115";

	// cmd - 0117
	public static final String PUBLISHALLIANCE_ACTIVITY = "0117";

	/**
	 * Command 0118, next in the 01xx series after PUBLISHALLIANCE_ACTIVITY's 0117.
	 */
	public static final String ADD_DONATEGIF = "0118";

	/**
	 * Command 0114.
	 */
	public static final String APPLICATION_FOR = "0114";

	// cmd - 0601
	public static final String ADD_DYNAMIC = "0601";

	// cmd - 0234
	public static final String GET_NEW_FRIEND_NUM = "0234";

	// cmd - 0219
	public static final String GET_CHAT = "0219";

	// cmd - 0211
	public static final String QUERT_MY_ALLIANCE = "0211";

	// cmd - 0208
	public static final String QUERY_UNION_ARTICLE = "0208";

	// cmd - 0209
	public static final String QUERY_UNION_ACTIVITY = "0209";

	// cmd - 0236
	public static final String GET_UNIONDYNAMIC_INFO = "0236";

	/**
	 * Command 0224, distinct from GET_UNIONDYNAMIC_INFO's 0236.
	 */
	public static final String GET_DYNAMIC_INFO = "0224";

	// cmd - 0235
	public static final String GET_MYALLIANCENAME = "0235";

	// cmd - 0212
	public static final String QUERY_APPLY_DETAIL = "0212";

	// cmd - 0405
	public static final String PUBLISH_ACTIVITY = "0405";

	// cmd - 0410
	public static final String DOCTOR_EXIT_APPLY = "0410";

	/**
	 * Join counterpart of DOCTOR_EXIT_APPLY: 0409 versus 0410.
	 */
	public static final String DOCTOR_JOIN_APPLY = "0409";

	// cmd - 0413
	public static final String APPLY_EXIT_UNION = "0413";

	/**
	 * Command 0414, one above APPLY_EXIT_UNION's 0413.
	 */
	public static final String FRIEND_APPLY = "0414";

	// cmd - 0411
	public static final String DELETE_UNION_MEMBER = "0411";

	// cmd - 0403
	public static final String APPROVE_REFUSE_APPLY = "0403";
	/**
	 * Key name placed among the command codes.
	 */
	public static final String PATIENT_MODEL = "patient_model";
	// CMD 0406
	public static final String APPROVE_REFUSE_HOT = "0406";

	// CMD 0240
	public static final String GET_HEALTH_RECORD = "0240";
	/**
	 * 0245 and 0247 belong to the 02xx series. UP_TALK_GRUOUP below is 0131, in the 01xx series.
	 */
	public static final String GET_VIDEO_RECORD = "0245";
	public static final String GET_TALK_GRUOUP = "0247";
	public static final String UP_TALK_GRUOUP = "0131";
	// CMD 0301
	public static final String MODIFY_SCHEDULT = "0301";

	// CMD 0121
	public static final String DEL_UNIACTIVITY = "0121";

	// CMD 0123
	public static final String CREATE_SCHEDULT = "0123";

	// CMD 0126
	public static final String DEL_SCHEDULE = "0126";

	/**
	 * Command 0128.
	 */
	public static final String GET_PATIENT_REMARK = "0128";

	/**
	 * Command 0210.
	 */
	public static final String QUERT_PATIENT_INFO = "0210";

	// CMD 0202
	public static final String QUERT_ALL_PATIENT = "0202";

	// CMD 0501
	public static final String SAVE_CHAT = "0501";

	// //CMD - 0225 获取医生信息
	public static final String GET_DOCTOR_INFO = "0225";

	/**
	 * Command 0244, adjacent to GET_ADMISSIONS_FRAGMENT's 0243.
	 */
	public static final String GET_ADMISSIONS_DETAIL = "0244";

	// CMD 0303
	public static final String UPDATE_ORDER_REMARK = "0303";
	/**
	 * Command 0133.
	 */
	public static final String DEL_DOCTOR_SYSMSG = "0133";

	/**
	 * 0215, followed by GET_VIDEO_DETAIL's 0216.
	 */
	public static final String GET_TODAY_VIDEO = "0215";

	// CMD 0130
	public static final String DELETE_INDENT = "0130";

	public static final String GET_VIDEO_DETAIL = "0216";

	/**
	 * Command 0120.
	 */
	public static final String ADD_BANK_CARD = "0120";

	/**
	 * Command 0233.
	 */
	public static final String GET_SAME_DEP_HOS = "0233";

	// //cmd - 0134
	public static final String ADD_FEEDBACK = "0134";

	/**
	 * 0232. GET_MY_BENEFIT and GET_MY_BENEFIT_DETAIL follow as 0229 and 0230.
	 */
	public static final String GET_WITHDRAW_INFO = "0232";

	public static final String GET_MY_BENEFIT = "0229";

	public static final String GET_MY_BENEFIT_DETAIL = "0230";

	/**
	 * Command 0407.
	 */
	public static final String CONTACTS_MATCH = "0407";

	/**
	 * Key names from here to FRIEND_NAME. They are plain strings, so a typo in a key only surfaces
	 * at runtime.
	 */
	public static final String BANK_CARD = "bank_card";
	public static final String ORDER_ID = "order_id";
	public static final String FEE = "fee";
	public static final String PER_PRICE = "per_price";
	public static final String START_ID = "start_id";
	public static final String REAL_MONEY = "real_money";
	public static final String END_ID = "end_id";
	public static final String MONEY = "money";
	public static final String CREATE_TIME = "create_time";
	public static final String CREATE_DATE = "create_date";
	public static final String PAGE_ID = "page_id";
	public static final String STATUS = "status";
	public static final String ARRANGE_DATE = "arrange_date";
	public static final String ARRANGE_ID = "arrange_id";
	public static final String DOCTOR_ID = "doctor_id";
	public static final String DOCTOR_NAME = "doctor_name";
	public static final String FRIEND_ID = "friend_id";
	public static final String FRIEND_NAME = "friend_name";

	// cmd - 0237
	public static final String GET_ALLIANCE_ACTIVITY = "0237";

	// CMD 0125
	public static final String GET_HEALTHDETAILS = "0125";

	/**
	 * Command 0217, separate from GET_DOCTOR_SYSMSG's 0246.
	 */
	public static final String GET_SYSTEM_MSG = "0217";

	// //cmd - 0226 根据ID获取职务名称
	public static final String GET_POSITION = "0226";

	/**
	 * Command 0408.
	 */
	public static final String SET_REMOVE_MANAGER = "0408";

	/**
	 * EXIT_GRUOUP is 0135, OPTION_GRUOUP 0132 and DISSOLVE_GRUOUP 0136, all in the 01xx series.
	 */
	public static final String EXIT_GRUOUP = "0135";

	// //cmd - 0113
	public static final String ADD_DOCTOR_INFO_CMD = "0113";

	public static final String OPTION_GRUOUP = "0132";

	/**
	 * Key names FLAG and MOBILE are mixed in among the command codes.
	 */
	public static final String FLAG = "flag";

	public static final String MOBILE = "mobile";

	/**
	 * Command 0242.
	 */
	public static final String GET_PATIENT_DETAILS = "0242";

	// cmd - 0227
	public static final String GET_HOSPITAL = "0227";

	// cmd - 0228
	public static final String GET_KESHI = "0228";

	public static final String DISSOLVE_GRUOUP = "0136";

	/**
	 * Command 0243.
	 */
	public static final String GET_ADMISSIONS_FRAGMENT = "0243";

	/**
	 * JD and WD hold "jd" and "wd". They are used as they stand.
	 */
	public static final String JD = "jd";

	public static final String WD = "wd";

	/**
	 * Key names from DATA through PASSWORD.
	 */
	public static final String DATA = "data";

	public static final String PHONES = "phones";

	public static final String ERROR_CODE = "errcode";

	public static final String MSG = "msg";

	public static final String UID = "uid";

	public static final String ID = "id";

	public static final String PASSWORD = "password";

	/**
	 * Declared final without a value. Both paths depend on a runtime call, so they can only be
	 * assigned in the static block below.
	 */
	public static final String DOCTOR_PATH;

	public static final String CRASH_PATH;

	/**
	 * Selector group with values 0 to 2. These values overlap the other groups below, so compare
	 * them only with constants from this same group.
	 */
	public static final int FRIEND_SHOW_ITEM = 0;
	public static final int FRIEND_SELECT_ITEM = 1;
	public static final int SPONSER_UNIT_SELECT_ITEM = 2;
	// 专家联盟模块选择
	public static final int ALLIANCE_PROFILE = 0;
	/**
	 * Consecutive values after ALLIANCE_PROFILE's 0, so ALLIANCE_MEMBER at 3 is the fourth choice.
	 */
	public static final int ALLIANCE_DYNAMIC = 1;
	public static final int ALLIANCE_ACTIVITY = 2;
	public static final int ALLIANCE_MEMBER = 3;
	// 无提供功能 判断
	public static final int ADD_PRODUCT = 1;
	// 收益模块判断
	public static final int BENEFIT_ALL = 0;
	/**
	 * BENEFIT_ALL is 0, week is 1 and month is 2.
	 */
	public static final int BENEFIT_WEEK = 1;
	public static final int BENEFIT_MONTH = 2;

	// 动态模块选择
	public static final int PERSONAL_DYNAMIC = 0;
	/**
	 * Same value 0 as PERSONAL_DYNAMIC, so a check against 0 matches both.
	 */
	public static final int PUBLISH_DYNAMIC = 0;
	/**
	 * Value 100, outside the 1 to 11 range of the PERSONAL_EDIT values below.
	 */
	public static final int REQUESTCODE_EDIT = 100;

	// 个人信息详细编辑
	public static final int PERSONAL_EDIT_DOC_NAME = 1;
	/**
	 * Each value is the previous one plus 1, starting from 1. That makes HOS 2, DEP 3 and so on up
	 * to SECTION_PHONE_NUM at 11. Inserting a new entry in the middle shifts every later value.
	 */
	public static final int PERSONAL_EDIT_HOS_NAME = PERSONAL_EDIT_DOC_NAME + 1;
	public static final int PERSONAL_EDIT_DEP_NAME = PERSONAL_EDIT_HOS_NAME + 1;
	public static final int PERSONAL_EDIT_POS_NAME = PERSONAL_EDIT_DEP_NAME + 1;
	public static final int PERSONAL_EDIT_DISEASE_NAME = PERSONAL_EDIT_POS_NAME + 1;
	public static final int PERSONAL_EDIT_INFO_NAME = PERSONAL_EDIT_DISEASE_NAME + 1;
	public static final int PERSONAL_EDIT_CETICIFY_NUM = PERSONAL_EDIT_INFO_NAME + 1;
	public static final int PERSONAL_EDIT_ZHIYE_NUM = PERSONAL_EDIT_CETICIFY_NUM + 1;
	public static final int PERSONAL_EDIT_PHONE_NUM = PERSONAL_EDIT_ZHIYE_NUM + 1;
	public static final int PERSONAL_EDIT_EMA_NAME = PERSONAL_EDIT_PHONE_NUM + 1;
	public static final int PERSONAL_EDIT_SECTION_PHONE_NUM = PERSONAL_EDIT_EMA_NAME + 1;

	/**
	 * Key names sharing the "personal_edit_" prefix, kept apart from the plain keys such as
	 * "doctor_id".
	 */
	public static final String PERSONAL_EDIT_TITLE = "personal_edit_title";
	public static final String PERSONAL_EDIT_TKEY = "personal_edit_key";
	public static final String PERSONAL_EDIT_CONTENT = "personal_edit_content";
	public static final String PERSONAL_EDIT_DOCTOR_ID = "personal_edit_doctor_id";

	static {
		// Runs once at class load. For a storage path of "/storage/emulated/0", this gives
		// "/storage/emulated/0/doctor/". The trailing slash lets file names be appended directly.
		DOCTOR_PATH = (Environment.getExternalStorageDirectory().getPath() + "/doctor/");

		// Must come after DOCTOR_PATH, since it builds on it. In the example above it gives
		// "/storage/emulated/0/doctor/CrashLog/".
		CRASH_PATH = DOCTOR_PATH + "CrashLog/";
	}

	/**
	 * 当前网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {

		// A null context falls through to false instead of throwing.
		if (context != null) {
			// getSystemService returns Object, hence the cast.
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Null when the device has no active network, which is handled by the check below.
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();

			if (mNetworkInfo != null) {

				// Returns the active network's availability flag unchanged.
				return mNetworkInfo.isAvailable();

			}

		}

		// Reached when the context is null or there is no active network.
		return false;

	}

}
