/*
 * Static helpers shared across the app. Callers open the shared SQLiteDatabase with openDB and
 * register their work with addDBName while they use dataBase or queryTheCursor. closeDB then
 * closes the database only once no names are left. promptModel holds the prompt settings:
 * loadUserSetting replaces it from preferences, and setUserSetting writes it back under the same
 * keys. The other helpers build dialogs from layouts, set image-loader options and compound
 * drawables, convert units and times, and log into the chat service.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.db.OrderedDBManager;
import com.dorvivan.doctor.cloud.clinic.model.PromptModel;
import com.dorvivan.yiyuntong.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * App-wide helpers: the shared local database, the prompt settings, image options, dialogs,
 * compound drawables, dates and the chat login.
 */
public final class Utils {

	private static final String TAG = "Utils";

	/** 本地数据库文件名 */
	private static final String DB_NAME = "doctor_cloud_clinic.db";

	/** 消息提醒设置的偏好文件 */
	private static final String SETTING_NAME = "user_setting";

	/** 环信账号的密码 (账号为 "doctor" + 医生 id) */
	private static final String HUANXIN_PSWD = "123456";

	/** The shared database; open between openDB() and closeDB(). */
	public static SQLiteDatabase dataBase;

	/** Set up by DoctorApplication, whose start also creates its table. */
	public static OrderedDBManager orderedDBManager;

	/** 消息提醒设置, loaded by DoctorApplication and saved by setUserSetting. */
	public static PromptModel promptModel = new PromptModel();

	/**
	 * Names of the database operations in progress. While any is listed, closeDB leaves the
	 * database open, so an operation may call another one inside it.
	 */
	private static List<String> dbNames = new ArrayList<String>();

	private Utils() {
	}

	/**
	 * openDB and closeDB lock the same class, so they never run at the same time; calling openDB
	 * while the database is open keeps the same instance.
	 */
	public static synchronized void openDB() {
		if (dataBase == null || !dataBase.isOpen()) {
			dataBase = DoctorApplication.getDoctorContext().openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null);
		}
	}

	public static synchronized void closeDB() {
		// While any name is listed the call does nothing, so whoever removes the last name must
		// call closeDB again or the database stays open.
		if (dbNames.isEmpty() && dataBase != null && dataBase.isOpen()) {
			dataBase.close();
			// Set to null so that the next openDB opens a new connection.
			dataBase = null;
		}
	}

	public static synchronized void addDBName(String name) {
		// The names are kept in a list, not a set, so a name added twice must be removed twice
		// before closeDB will close.
		dbNames.add(name);
	}

	public static synchronized void removeDBName(String name) {
		// remove(Object) drops only the first equal entry.
		dbNames.remove(name);
	}

	/**
	 * All rows of the table, or null when the query fails (for example, no such table).
	 */
	public static Cursor queryTheCursor(String table) {
		try {
			// Needs openDB first; if dataBase is null, the NullPointerException is caught here and
			// null is returned. The caller owns the cursor it gets and must close it.
			return dataBase.rawQuery("SELECT * FROM " + table, null);
		} catch (Exception e) {
			Log.e(TAG, "queryTheCursor " + table, e);
			return null;
		}
	}

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	public static String MD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0..255, and %02x pads it to two digits, so
				// -1 gives "ff" and 10 gives "0a". The result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are wrapped, because MD5 and UTF-8 are required on every
			// Java platform.
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static int dip2px(float dpValue) {
		float scale = DoctorApplication.getDoctorContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values, so 3 dp at
		// density 1.5 is 4.5 + 0.5 → 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** The same picture while loading, for an empty address and on failure. */
	public static DisplayImageOptions getImageOptions(int resId) {
		return getImageOptions(resId, resId);
	}

	/**
	 * Loaded images are kept in both the memory cache and the disk cache.
	 */
	public static DisplayImageOptions getImageOptions(int loadingResId, int failResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingResId)
				.showImageForEmptyUri(failResId)
				.showImageOnFail(failResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * A message with one button, R.id.btn_confirm, which dismisses the dialog unless the caller
	 * sets its own listener. The caller shows it.
	 */
	public static Dialog createOneBtnDiolog(Context context, String msg) {
		final Dialog dialog = createDialog(context, R.layout.utils_one_btn_dialog);
		((TextView) dialog.findViewById(R.id.tvDialogMsg)).setText(msg);
		// A view holds only one OnClickListener, so a listener the caller sets later replaces this
		// dismiss.
		dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * An input box, R.id.tvContent, with a confirm button, R.id.btn_confirm, whose listener the
	 * caller sets. The caller shows it.
	 */
	public static Dialog createInputDialog(Context context) {
		return createDialog(context, R.layout.utils_input_dialog);
	}

	/**
	 * A message with a confirm button, R.id.btnDialogConfirm, whose listener the caller sets. The
	 * caller shows it.
	 */
	public static Dialog initDialog(Context context, String msg) {
		Dialog dialog = createDialog(context, R.layout.utils_init_dialog);
		((TextView) dialog.findViewById(R.id.tvInitDialogMsg)).setText(msg);
		return dialog;
	}

	/**
	 * Two wheels side by side, R.id.wheel_bank and R.id.wheel_bank_type, and R.id.btnConfirm, at
	 * the bottom of the screen. Already shown when returned.
	 */
	public static Dialog createWheelDialog(Activity activity) {
		Dialog dialog = createDialog(activity, R.layout.utils_wheel_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// MATCH_PARENT width with WRAP_CONTENT height makes a full-width panel that is only as
		// tall as its content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}

	private static Dialog createDialog(Context context, int layoutResId) {
		Dialog dialog = new Dialog(context);
		// The title feature must be requested before setContentView, or requestWindowFeature
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutResId);
		return dialog;
	}

	/** 显示或隐藏软键盘 */
	public static void showOrHideSoftKey() {
		InputMethodManager imm = (InputMethodManager) DoctorApplication.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so the same call shows a hidden keyboard and
		// hides a shown one. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in
		// place.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 保存消息提醒设置 */
	public static void setUserSetting(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("isVibrator", promptModel.isVibrator());
		editor.putBoolean("isCloudPatient", promptModel.isCloudPatient());
		editor.putBoolean("isFindMe", promptModel.isFindMe());
		editor.putBoolean("isPatiendTalk", promptModel.isPatiendTalk());
		editor.putBoolean("isContactMe", promptModel.isContactMe());
		editor.putBoolean("isCueTone", promptModel.isCueTone());
		// commit writes synchronously. These keys must match the ones loadUserSetting reads, or
		// saved values are lost on the next load.
		editor.commit();
	}

	/** 读取消息提醒设置; unsaved settings are on. */
	public static void loadUserSetting(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
		// A new model is filled and then assigned, so code still holding the previous promptModel
		// object sees no change.
		PromptModel model = new PromptModel();
		model.setVibrator(sp.getBoolean("isVibrator", true));
		model.setCloudPatient(sp.getBoolean("isCloudPatient", true));
		model.setFindMe(sp.getBoolean("isFindMe", true));
		model.setPatiendTalk(sp.getBoolean("isPatiendTalk", true));
		model.setContactMe(sp.getBoolean("isContactMe", true));
		model.setCueTone(sp.getBoolean("isCueTone", true));
		promptModel = model;
	}

	/**
	 * Logs the doctor into the chat service as "doctor" + doctorId. With goMain, a successful
	 * login opens MainActivity and finishes the given activity, on the main thread.
	 */
	public static void loginByHuanxin(final Activity activity, final String doctorId, final boolean goMain) {
		// The account is "doctor" + doctorId, so id 25 logs in as "doctor25". The callbacks are
		// not assumed to run on the main thread, so UI work is posted with runOnUiThread.
		EMChatManager.getInstance().login("doctor" + doctorId, HUANXIN_PSWD, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.i(TAG, "环信登录成功: doctor" + doctorId);
				// If activity is null or goMain is false, both outcomes are only logged.
				if (goMain && activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.startActivity(new Intent(activity, MainActivity.class));
							// finish removes the calling screen, so Back from MainActivity does
							// not return to it.
							activity.finish();
						}
					});
				}
			}

			@Override
			public void onError(int code, final String message) {
				Log.e(TAG, "环信登录失败: " + code + " " + message);
				if (goMain && activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast("登录聊天服务器失败: " + message);
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.i(TAG, "环信登录中: " + progress + " " + status);
			}
		});
	}

	/**
	 * Formats a time given in seconds since 1970; "" gives "".
	 */
	public static String getDateFromTimestamp(String seconds, String pattern) {
		if (seconds == null || seconds.length() == 0) {
			return "";
		}
		// Date takes milliseconds, hence × 1000, so "90" becomes 90000 ms after the epoch. Text
		// that is not a number, such as "12a", makes parseLong throw NumberFormatException.
		// Formatting uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000L));
	}

	/** Puts the drawable (null for none) on the left and clears the other sides. */
	public static void textViewLeftDrawable(TextView textView, Drawable drawable) {
		if (drawable != null) {
			// setCompoundDrawables does not size the drawable itself, so its intrinsic size is set
			// first or it would draw with empty bounds.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	public static void textViewLeftDrawable(Context context, TextView textView, int drawableResId) {
		textViewLeftDrawable(textView, context.getResources().getDrawable(drawableResId));
	}

	/** Puts the drawable on the right and clears the other sides. */
	public static void textViewRightDrawable(Context context, TextView textView, int drawableResId) {
		Drawable drawable = context.getResources().getDrawable(drawableResId);
		// Bounds are set for the same reason as in textViewLeftDrawable.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		textView.setCompoundDrawables(null, null, drawable, null);
	}

	public static void textViewNullDrawable(TextView textView) {
		textView.setCompoundDrawables(null, null, null, null);
	}
}
