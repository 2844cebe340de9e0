/*
 * Binds DynamicModel.Data posts into rows that show the author name, elapsed time, text, avatar
 * and attached images. getView sets the shared viewHolder field, fills the text fields, with null
 * becoming "", then passes the post's img string to addImg. addImg rebuilds the image area on
 * every bind: a comma-separated list becomes 120×120 thumbnails spread over three horizontal rows
 * of three, and a single name becomes one 338×338 image in the first row.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvivan.doctor.cloud.clinic.adapters.CommonListAdapter;
import com.dorvivan.doctor.cloud.clinic.model.DynamicModel;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.yiyuntong.R;

public class PersonDynamicAdapter extends CommonListAdapter<DynamicModel.Data>{
	/**
	 * The holder of the row being bound; createItemView writes into it, so it must be assigned
	 * first.
	 */
	private ViewHolder viewHolder;
	private Context mContext;
	private int line = 1;
	private ImageView childView; 
	/**
	 * Overwritten with the current post's image string on each getView call, just before addImg
	 * reads it.
	 */
	private String img;
	
	public PersonDynamicAdapter(Context context){
		mContext=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.person_dynamic, null);
			createItemView(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		DynamicModel.Data model=dataSource.get(position);
		String doctorName=model.user_name==null?"":model.user_name.toString();
		viewHolder.doctotName.setText(doctorName);
		String passTime=model.pass_time==null?"":model.pass_time.toString();
		viewHolder.passTime.setText(passTime);
		String content=model.content==null?"":model.content.toString();
		viewHolder.content.setText(content);
		ImageLoader.getInstance().displayImage("http://img.example/v1/tfs/" + model.user_img,
				viewHolder.doctorImg);
		
		// Null becomes "" so that addImg's contains and equals calls can run on it.
		img = model.img==null?"":model.img;
		addImg(img,viewHolder.img_dynamic1,viewHolder.img_dynamic2,viewHolder.img_dynamic3);
		return convertView;
	}
	
	
	private void addImg(String img , LinearLayout child1,LinearLayout child2,LinearLayout child3 ){
		//每次加载前先清空已有的图片
		child1.removeAllViews();
		child2.removeAllViews();
		child3.removeAllViews();
		// A comma picks thumbnail mode. For example, "a,b,c,d" puts a, b and c in child1 and d in
		// child2. split drops trailing empty parts, so "a," gives one thumbnail, not the large
		// image. Items from the tenth on are inflated and loaded but added to no row.
		if(img.contains(",")){
			String[] imgs = img.split(",");
			for(int i=0;i<imgs.length;i++){
				ImageView childView = (ImageView)LayoutInflater.from(mContext).inflate(R.layout.childview_dynamic_simg, null);
				// The sizes are raw pixels, not dp, so they look smaller on denser screens.
				LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(120,120);
				childView.setLayoutParams(params);
				ImageLoader.getInstance().displayImage("http://img.example/v1/tfs/" + imgs[i], childView, Utils.getImageOptions(R.drawable.default_img));
				if(i<3){
					child1.addView(childView);
				}else if(i<6){
					child2.addView(childView);
				}else if(i<9){
					child3.addView(childView);
				}
			}
		}else{
			// An empty string adds nothing, leaving all three rows empty after the clearing above.
			if(!img.equals("")){
				ImageView childView = (ImageView)LayoutInflater.from(mContext).inflate(R.layout.childview_dynamic_limg, null);
				ImageLoader.getInstance().displayImage("http://img.example/v1/tfs/" + img, childView, Utils.getImageOptions(R.drawable.default_img));
				LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(338,338);
				childView.setLayoutParams(params);
				child1.addView(childView);
			}
		}
	}
	/**
	 * Looks up the text, avatar and three image-row containers of a newly inflated row.
	 */
	private void createItemView(View convertView){
		viewHolder.doctotName=(TextView)convertView.findViewById(R.id.tv_name_personDyna);
		viewHolder.passTime=(TextView)convertView.findViewById(R.id.create_time);
		viewHolder.content=(TextView)convertView.findViewById(R.id.tv_contentDyna);
		viewHolder.doctorImg=(ImageView)convertView.findViewById(R.id.iv_personDyna);
		viewHolder.img_dynamic1=(LinearLayout)convertView.findViewById(R.id.img_dynamic01);
		viewHolder.img_dynamic2=(LinearLayout)convertView.findViewById(R.id.img_dynamic02);
		viewHolder.img_dynamic3=(LinearLayout)convertView.findViewById(R.id.img_dynamic03);

	}
	
	/**
	 * Caches one row's views; the three LinearLayouts are cleared and refilled by addImg on every
	 * bind.
	 */
	class ViewHolder{
		TextView doctotName;
		TextView passTime;
		TextView content;
		ImageView doctorImg;
		LinearLayout img_dynamic1;
		LinearLayout img_dynamic2;
		LinearLayout img_dynamic3;
		ImageView img;
		
	}
}
