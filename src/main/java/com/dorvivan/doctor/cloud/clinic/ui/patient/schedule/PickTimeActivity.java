/*
 * Lets the user choose a start and an end time on one date with a shared pair of wheels (hours 8
 * to 23, minutes in 10-minute steps) and posts the slot to the server. The intent supplies
 * "selDate", an optional "time" holding an existing "HH:MM-HH:MM" slot, and an optional "index".
 * Tapping the start or end label sets setStartTime, which decides which label the wheels write
 * into. Confirm checks that the start is not earlier than now and that the end is after the start,
 * then posts. A reply with errcode "0" returns RESULT_OK and finishes.
 */
package com.dorvivan.doctor.cloud.clinic.ui.patient.schedule;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.base.BaseActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.OnWheelChangedListener;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.WheelView;
import com.dorvivan.doctor.cloud.clinic.utils.widgets.wheel.adapters.NumericWheelAdapter;
import com.dorvivan.yiyuntong.R;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择时间
 *
 */

public class PickTimeActivity extends BaseActivity {
    private TextView pickStartTime, pickEndTime;
    private Button btnConfirm;
    private WheelView wheelHour;
    private WheelView wheelMins;
    /**
     * Chooses which label the wheel listeners and showWheel write into: true for start, false for
     * end.
     */
    private boolean setStartTime = true;
    /**
     * Each flag is set once its label has been tapped, and confirm requires both unless an
     * existing time was passed in.
     */
    private boolean hasStart = false, hasEnd = false;
    private String alreadySelTime;
    private TextView presentTime;
    private String selDate;
    private String index;
    /**
     * Parsed from the passed-in time and used to position the wheels when a label is tapped.
     */
    private int startHour, startMin, endHour, endMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_time);

        pickStartTime = (TextView) findViewById(R.id.pickStartTime);
        pickEndTime = (TextView) findViewById(R.id.pickEndTime);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        wheelHour = (WheelView) findViewById(R.id.wheelHour);
        wheelMins = (WheelView) findViewById(R.id.wheelMins);
        presentTime = (TextView) findViewById(R.id.presentTime);
        tvTitle.setText(getString(R.string.set_time));
        selDate = getIntent().getStringExtra("selDate");
        // The label shows the raw extra before selDate is rewritten below.
        presentTime.setText(selDate);
        // Each dash-separated part is zero-padded to two digits and the trailing dash is cut, so a
        // part "5" becomes "05". The padded form is what is sent as create_date and used in the
        // past-time check.
        String[] arr = selDate.split("-");
        selDate = "";
        for (String s : arr) {
            selDate += String.format("%02d", Integer.parseInt(s)) + "-";
        }
        selDate = selDate.substring(0, selDate.lastIndexOf("-"));
        index = getIntent().getStringExtra("index");
        try {
            alreadySelTime = getIntent().getStringExtra("time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    private void init() {
        // An existing slot "HH:MM-HH:MM" is split at the dash into start and end, and each at the
        // colon into hour and minute fields.
        if (alreadySelTime != null && !alreadySelTime.isEmpty()) {
            String start, end;
            start = alreadySelTime.split("-")[0];
            end = alreadySelTime.split("-")[1];
            pickStartTime.setText(start);
            pickEndTime.setText(end);
            startHour = Integer.parseInt(start.split(":")[0]);
            startMin = Integer.parseInt(start.split(":")[1]);
            endHour = Integer.parseInt(end.split(":")[0]);
            endMin = Integer.parseInt(end.split(":")[1]);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm proceeds only if an existing time was passed in or both labels have been
                // tapped.
                if (!((alreadySelTime != null && !alreadySelTime.isEmpty()) || (hasStart && hasEnd))) {
                    ToastUtil.showToast(R.string.please_set_time);
                    return;
                }
                //判断选中的时间是否已经过时
                try {
                    // Date digits and the start's HHmm are concatenated into one long and compared
                    // with the same layout built from the current Calendar (month plus 1, since
                    // Calendar months start at 0). This ordering holds only for fixed-width
                    // year-month-day parts.
                    long selYearMonthDay = Long.parseLong(PickTimeActivity.this.selDate.replace("-", "") + PickTimeActivity.this.pickStartTime.getText().toString().replace(":", ""));
                    Calendar calendar = Calendar.getInstance();
                    long newYearMonthDay = Long.parseLong(calendar.get(Calendar.YEAR) + "" + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "" + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) + "" + String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + "" + String.format("%02d", calendar.get(Calendar.MINUTE)));
                    // Removing the colon turns "09:30" into 930 and "10:00" into 1000, so the end
                    // must be numerically larger than the start.
                    int startTime = Integer.parseInt(PickTimeActivity.this.pickStartTime.getText().toString().replace(":", ""));
                    int endTime = Integer.parseInt(PickTimeActivity.this.pickEndTime.getText().toString().replace(":", ""));

                    if (selYearMonthDay < newYearMonthDay) {
                        ToastUtil.showToast(R.string.start_must_big_then_now);
                        return;
                    }
                    if (endTime <= startTime) {
                        ToastUtil.showToast(R.string.end_must_big);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isCreate = false;
                // A missing or empty index marks the request as isCreate, which picks the first
                // cmd code and sends per_price. Otherwise it picks the second code and sends the
                // index as arrange_id.
                if (index == null || index.isEmpty()) {
                    isCreate = true;
                }
                RequestParams params = new RequestParams();
                params.put("cmd", isCreate ? "0123" : "0301");
                params.put("doctor_id", PrefController.getAccount().id);
                if (isCreate) {
                    params.put("per_price", "60000");
                } else {
                    params.put("arrange_id", index);
                }
                params.put("create_date", selDate);
                String[] start = pickStartTime.getText().toString().split(":");
                String startTime = ScheduleFragment.FormatUtils.format("00", Integer.parseInt(start[0])) + ":" + ScheduleFragment.FormatUtils.format("00", Integer.parseInt(start[1]));
                params.put("start_id", startTime);
                String[] end = pickEndTime.getText().toString().split(":");
                String endTime = ScheduleFragment.FormatUtils.format("00", Integer.parseInt(end[0])) + ":" + ScheduleFragment.FormatUtils.format("00", Integer.parseInt(end[1]));
                params.put("end_id", endTime);

                HttpReqClient.post(params, new BaseJsonHttpResponse(PickTimeActivity.this) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // On errcode "0" the caller receives RESULT_OK and this screen closes; any
                        // other code shows the server's msg text.
                        if (response != null) {
                            try {
                                if (response.getString("errcode").equals("0")) {
                                    setResult(RESULT_OK);
                                    PickTimeActivity.this.finish();
                                    ToastUtil.showToast("排版时间设置成功");
                                } else {
                                    ToastUtil.showToast(response.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
        pickStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasStart = true;
                setStartTime = true;
                if (alreadySelTime != null && !alreadySelTime.isEmpty()) {
                    // Wheel indices are offsets: the hour wheel starts at 8, so 14 becomes index
                    // 6, and minutes become tens, so 30 becomes 3 and 35 also becomes 3.
                    wheelHour.setCurrentItem((startHour - 8));
                    wheelMins.setCurrentItem(startMin / 10);
                }
                showWheel();
            }
        });
        pickEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasEnd = true;
                setStartTime = false;
                if (alreadySelTime != null && !alreadySelTime.isEmpty()) {
                    wheelHour.setCurrentItem((endHour - 8));
                    wheelMins.setCurrentItem(endMin / 10);
                }
                showWheel();
            }
        });
        // The hour wheel holds the 16 values 8 to 23, and the minute wheel holds six items,
        // indices 0 to 5, whose index times ten is the minute.
        wheelHour.setViewAdapter(new NumericWheelAdapter(this, 8, 23));
        wheelMins.setViewAdapter(new NumericWheelAdapter(this, 0, 5, "%02d", "10"));
        // Cyclic wheels wrap, so scrolling past 23 returns to 8 and past index 5 returns to 0.
        wheelHour.setCyclic(true);
        wheelMins.setCyclic(true);
        Calendar c = Calendar.getInstance();
        int curHours = c.get(Calendar.HOUR_OF_DAY);
        int curMinutes = c.get(Calendar.MINUTE);
        wheelHour.setCurrentItem(curHours - 8);
        wheelMins.setCurrentItem(curMinutes);
        addChangingListener(wheelHour, "hour");
        addChangingListener(wheelMins, "min");
    }

    private void addChangingListener(final WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Both wheels are read whichever one moved, so hour index 1 and minute index 3
                // write "09:30" into the active label.
                if (setStartTime) {
                    pickStartTime.setText(String.format("%02d", wheelHour.getCurrentItem() + 8) + ":"
                            + String.format("%02d", wheelMins.getCurrentItem() * 10));
                } else {
                    pickEndTime.setText(String.format("%02d", wheelHour.getCurrentItem() + 8) + ":"
                            + String.format("%02d", wheelMins.getCurrentItem() * 10));
                }

            }
        });
    }

    /**
     * The current wheel position is written immediately, so tapping a label fills it even if the
     * user never scrolls.
     */
    private void showWheel() {
        wheelHour.setVisibility(View.VISIBLE);
        wheelMins.setVisibility(View.VISIBLE);
        if (setStartTime) {
            pickStartTime.setText(String.format("%02d", wheelHour.getCurrentItem() + 8) + ":"
                    + String.format("%02d", wheelMins.getCurrentItem() * 10));
        } else {
            pickEndTime.setText(String.format("%02d", wheelHour.getCurrentItem() + 8) + ":"
                    + String.format("%02d", wheelMins.getCurrentItem() * 10));
        }
    }
}
