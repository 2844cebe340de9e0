/*
 * Binds group members to rows that show name, clinic, hospital and department, an avatar fetched
 * through a disk-cached BitmapUtils, and two action buttons. The add-friend button posts a friend
 * request through sendData and toasts the server's reply. The send-message button builds a chat
 * Intent and hands it to the ClickBack owner, which starts it. Which buttons show depends on the
 * member's is_friend flag and on whether the member is the logged-in doctor.
 */
package com.dorvivan.doctor.cloud.clinic.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.loopj.android.http.RequestParams;
import com.dorvivan.doctor.cloud.clinic.chat.activity.ChatActivity;
import com.dorvivan.doctor.cloud.clinic.http.HttpReqClient;
import com.dorvivan.doctor.cloud.clinic.http.response.BaseJsonHttpResponse;
import com.dorvivan.doctor.cloud.clinic.model.DoctorFriendModel;
import com.dorvivan.doctor.cloud.clinic.ui.message.models.GroupDetail;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.doctor.cloud.clinic.utils.RoundedImageView.RoundedImageView;
import com.dorvivan.doctor.cloud.clinic.utils.ToastUtil;
import com.dorvivan.yiyuntong.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read on every getCount, getItem and getView call; the adapter itself only reads it.
     */
    private List<GroupDetail.Member_Data> list;
    private ClickBack clickBack;
    private BitmapUtils bUtils;

    public GroupDetailAdapter(Context context, List<GroupDetail.Member_Data> list, ClickBack clickBack) {
        this.context = context;
        this.list = list;
        this.clickBack = clickBack;
        // The avatar disk cache lives under yiyuntong/image on external storage.
        bUtils = new BitmapUtils(context, Environment.getExternalStorageDirectory()
                + "/yiyuntong/image");
        bUtils.configDiskCacheEnabled(true); // 设置启用磁盘缓存
        bUtils.configThreadPoolSize(5); // 设置线程池大小
        bUtils.configDefaultLoadingImage(R.drawable.default_face);// 设置默认显示图片
        bUtils.configDefaultLoadFailedImage(R.drawable.default_face);// 设置默认加载失败时显示的图片

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder ;
        if (convertView == null) {
            // Inflating with a null parent means the row layout's root layout parameters are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_groupdetail, null);
            holder = new ViewHolder();
            holder.image = (RoundedImageView) convertView.findViewById(R.id.member_img);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);
            holder.posName = (TextView) convertView.findViewById(R.id.member_pos);
            holder.hosName = (TextView) convertView.findViewById(R.id.hospital_name);
            holder.depName = (TextView) convertView.findViewById(R.id.depart_name);
            holder.addFriend= (TextView) convertView.findViewById(R.id.tv_add_friend);
            holder.sendMsg= (TextView) convertView.findViewById(R.id.tv_send_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupDetail.Member_Data mData = list.get(position);
        // Null fields become empty strings, so the equals checks and the values captured by the
        // listeners are never null.
        String  doctor_id = mData.id == null ? "" : mData.id;
        String  name = mData.name == null ? "" : mData.name;
        String  hos_name = mData.hos_name == null ? "" : mData.hos_name;
        String  dep_name = mData.dep_name == null ? "" : mData.dep_name;
        String  create_time = mData.create_time == null ? "" : mData.create_time;
        String  postname = mData.clinic_name == null ? "" : mData.clinic_name;
        String  headimg = mData.img == null ? "" : mData.img;
        String  isFriend=mData.is_friend==null?"":mData.is_friend;

        // The friend check runs first and the self check second, so the self check wins. For the
        // logged-in doctor with is_friend "0", add-friend is first made visible and then hidden,
        // together with send-message.
        if (isFriend.equals("1")){
            holder.addFriend.setVisibility(View.GONE);
        }else {
            holder.addFriend.setVisibility(View.VISIBLE);
        }
        if (doctor_id.equals(PrefController.getAccount().id)){
            holder.addFriend.setVisibility(View.GONE);
            holder.sendMsg.setVisibility(View.GONE);
        }else {
            holder.sendMsg.setVisibility(View.VISIBLE);
        }
        // The clinic name fills the position field.
        holder.name.setText(mData.name == null ? "" : mData.name);
        holder.posName.setText(mData.clinic_name == null ? "" : mData.clinic_name);
        holder.hosName.setText(mData.hos_name == null ? "" : mData.hos_name);
        holder.depName.setText(mData.dep_name == null ? "" : mData.dep_name);
        // Loading targets a new ImageView; the bitmap reaches the row only through the callback,
        // and only while the row still shows the member it was asked for.
        holder.image.setTag(headimg);
        bUtils.display(new ImageView(context), "http://img.clinic-media.example/v1/tfs/" + headimg, new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                if (headimg.equals(holder.image.getTag()))
                    holder.image.setImageBitmap(bitmap);
            }

            // On failure nothing is set, so the row keeps the image it already had.
            @Override
            public void onLoadFailed(View view, String s, Drawable drawable) {

            }
        });
        holder.addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member's name is sent as the cause field of the friend request.
                sendData(doctor_id,name);
            }
        });
        holder.sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ChatActivity.class);
                intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                // The chat id is "doctor" followed by the member id, so id 42 gives doctor42.
                intent.putExtra("userId", "doctor" + doctor_id);
                intent.putExtra("receiverHeadImg", headimg);
                intent.putExtra("img", headimg);
                intent.putExtra("receiverName", name);
                // is_friend "1" sends relation "5" and "0" sends "4"; any other value, including
                // the empty string from a null flag, sends no messageRelation extra.
                if (isFriend.equals("1")){
                    intent.putExtra("messageRelation","5");
                    //好友
                }else if (isFriend.equals("0")){
                    intent.putExtra("messageRelation", "4");
                    //群友
                }

                // The adapter does not start the chat itself; the owner receives the Intent.
                clickBack.sendMsg(intent);
            }
        });
        return convertView;
    }
    /**
     * Posts command "0412" with the logged-in doctor's id, the target id and the cause. On success
     * it toasts the server's msg whether or not errcode is "0".
     */
    public void sendData(String sourceId, String cause){
        RequestParams params = new RequestParams();
        params.put("cmd", "0412");
        params.put("doctor_id", PrefController.getAccount().id);
        params.put("friend_id", sourceId);
        params.put("cause", cause);
        HttpReqClient.post(params, new BaseJsonHttpResponse(context) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The reply is dropped when there is no context or the response is null or empty.
                if (context == null) {
                    return;
                }
                if (response == null || response.toString().isEmpty()) {
                    return;
                }
                // optString gives an empty string for a missing errcode, so that case takes the
                // else branch, which toasts msg, itself empty if missing.
                if (response.optString("errcode").equals("0")) {
                    try {
                        String message = response.getString("msg");
                        ToastUtil.showToast("" + message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(response.optString("msg"));
                }
            }
        });
    }

    class ViewHolder {
        RoundedImageView image;
        TextView name, posName, hosName, depName,addFriend,sendMsg;
    }
    /**
     * Implemented by the adapter's owner; in this adapter only sendMsg is called, by the
     * send-message button.
     */
    public interface ClickBack {
        void sendMsg(Intent intent);
        void addFriend( DoctorFriendModel info);
    }
}
