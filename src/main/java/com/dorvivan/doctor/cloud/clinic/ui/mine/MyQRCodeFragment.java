/*
 * Shows the logged-in doctor's QR code, with the doctor's name and, when known, a title line. The
 * code's content is Contants.BASE_PROFILE followed by the account id. It is drawn as a
 * black-and-white bitmap built pixel by pixel from ZXing's BitMatrix. A name passed to the
 * constructor is shown at once. Without one, the line starts hidden and loadClinicName asks the
 * server, revealing the line only if a non-empty name comes back. The clinicName field is shared
 * between the constructor and that callback.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.Contants;
import com.dorvivan.doctor.cloud.clinic.base.BaseFragment;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.StringUtils;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的二维码：二维码内容为医生的注册链接 Contants.BASE_PROFILE + 医生 id，上方是医生姓名和
 * 职称（clinic_name）。「我的」页面带上职称打开；患者页面不带，这时用 0225 取医生信息。
 */
@SuppressLint("ValidFragment")
public class MyQRCodeFragment extends BaseFragment {

	@ViewInject(R.id.iv_my_qrcode)
	private ImageView ivQRCode;
	@ViewInject(R.id.tv_my_qrcode_name)
	private TextView tvName;
	@ViewInject(R.id.tv_my_qrcode_clinic)
	private TextView tvClinic;

	/**
	 * Null after the no-argument constructor; overwritten by the server's value when
	 * loadClinicName succeeds.
	 */
	private String clinicName;

	/**
	 * Android recreates fragments through the public no-argument constructor. That path passes
	 * null, so a recreated fragment always fetches the name.
	 */
	public MyQRCodeFragment() {
		this(null);
	}

	public MyQRCodeFragment(String clinicName) {
		this.clinicName = clinicName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createContentView(R.layout.actionbar, R.layout.fragment_my_qrcode);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText("我的二维码");
		LoginUser account = PrefController.getAccount();
		tvName.setText(account.doctor_name);
		// A name given at construction is shown directly. Otherwise the line is hidden until the
		// request can fill it.
		if (!StringUtils.isEmpty(clinicName)) {
			tvClinic.setText(clinicName);
			tvClinic.setVisibility(View.VISIBLE);
		} else {
			tvClinic.setVisibility(View.GONE);
			loadClinicName(account.id);
		}
		try {
			// An encoding failure is only logged, leaving the image view without a bitmap.
			ivQRCode.setImageBitmap(createQRCode(Contants.BASE_PROFILE
					+ account.id, Utils.dip2px(220)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0225：data[0].clinic_name 为医生职称。
	 */
	private void loadClinicName(String doctorId) {
		RequestParams params = new RequestParams();
		params.put(Contants.CMD, Contants.GET_DOCTOR_INFO);
		params.put(Contants.DOCTOR_ID, doctorId);
		HttpReqClient.post(params, new BaseJsonHttpResponse(getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A detached fragment, a missing body or an error code other than "0" ends
				// silently, and the title line stays hidden.
				if (getActivity() == null || response == null
						|| !"0".equals(response.optString(Contants.ERROR_CODE))) {
					return;
				}
				JSONArray data = response.optJSONArray("data");
				if (data != null && data.length() > 0) {
					// Only the first element is read. An empty clinic_name leaves the line hidden.
					clinicName = data.optJSONObject(0).optString("clinic_name");
					if (!StringUtils.isEmpty(clinicName)) {
						tvClinic.setText(clinicName);
						tvClinic.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private Bitmap createQRCode(String content, int size)
			throws WriterException {
		// Width and height are read back from the matrix below rather than assumed equal to size.
		BitMatrix matrix = new QRCodeWriter().encode(content,
				BarcodeFormat.QR_CODE, size, size);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major layout: the module at (x, y) goes to index y * width + x. For example,
				// x 3 and y 2 in a width of 10 lands at index 23.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK
						: Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The stride equals width because the array holds rows back to back with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
