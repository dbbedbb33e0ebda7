/*
 * Shows a province picker and hands the chosen province id back to the caller as an activity
 * result. initViews fills 36 clickable rows: five fixed hot provinces, then four regional groups
 * whose names come in order from the province string array. It also starts a background locate,
 * and the located id comes back through handleResult, which stores it as the tag of the location
 * row. Clicking the location row or any province row sends the id under the "reveiver_type" extra
 * with RESULT_OK and closes. onPause sets a stored flag so that later visits show the second
 * notice text.
 */
package com.torromex.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilor.util.LocationUtil;
import com.mivilor.util.User;

import java.util.ArrayList;

public class ProvinceActivity extends MainActivity {

	private TextView locationProvinceTV;	//定位省份TextView用于显示定位省份的名字
	private String[] array;					//省份名字列表
	private TextView tipsTextView;			//省份提示信息TextView用于显示省份选项信息
	/**
	 * Read from the launching intent's "type" extra, and 0 when the extra is absent.
	 */
	private int type;						//启动时传入的type参数
	/**
	 * Key of the boolean in sp that records whether this screen has been left before; it is never
	 * reset here.
	 */
	private final String PROVINCE_COUNT = "province_count"; //保存在本地变量
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.province_new);
		setLeftButton();
		String title=getString(R.string.province_receive);
		// The title is the receive label plus the name of the province held in User.provinceId.
		setTitle(title+"-"+LocationUtil.getProvinceName(User.provinceId));
		// Must follow setContentView, because initViews looks up every row by id in that layout.
		initViews();
	}
	/**
	 * onPause
	 * 将省份请求过的变量标志存入到本地变量文件，用于控制显示哪一条省份提示
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Written on every pause, so from the second visit on initViews picks the
		// province_info_two notice.
		sp.edit().putBoolean(PROVINCE_COUNT, true).commit();
	}
	
	/*
	 *初始化省份界面视图元素
	 */
	@Override
	public void initViews() {
		tipsTextView=(TextView)this.findViewById(R.id.province_notice_text);
		array = getResources().getStringArray(R.array.province);
		// The flag is false until onPause has run once, so the very first visit gets
		// province_info_one both as the notice and as a toast.
		if (sp.getBoolean(PROVINCE_COUNT,false)) {
			tipsTextView.setText(R.string.province_info_two);
			showToast(R.string.province_info_two);
		} else {
			tipsTextView.setText(R.string.province_info_one);
			showToast(R.string.province_info_one);
		}
		type=getIntent().getIntExtra("type",0);
		
		LinearLayout locationTitle = (LinearLayout)findViewById(R.id.location_province_bar);
		TextView location_province_bar_tv=(TextView) locationTitle.findViewById(R.id.province_blue_item_tv);
		location_province_bar_tv.setText(R.string.province_location);
		LinearLayout locationProvince=(LinearLayout)findViewById(R.id.location_province);
		locationProvinceTV=(TextView) locationProvince.findViewById(R.id.province_item_tv);
		// The loading text stays until handleResult delivers a located id or a failure.
		locationProvinceTV.setText(getString(R.string.province_loading));
		// The listener sits on the TextView itself, whose id is province_item_tv, so onClick sends
		// this row to the tag-reading case and not to the name lookup.
		locationProvinceTV.setOnClickListener(this);	//设置按钮的响应函数
		
		// The order of adds matters: indices 0 to 4 are the hot rows, and every later index is
		// mapped to array[i-5] by the loop below.
		ArrayList<LinearLayout> linearLayouts=new ArrayList<LinearLayout>();
		
		//热门省份
		LinearLayout hotProvinceBar = (LinearLayout)findViewById(R.id.hot_province_bar);
		LinearLayout hotProvinceOne=(LinearLayout)findViewById(R.id.hot_province_one);
		LinearLayout hotProvinceTwo=(LinearLayout)findViewById(R.id.hot_province_two);
		LinearLayout hotProvinceThree=(LinearLayout)findViewById(R.id.hot_province_three);
		LinearLayout hotProvinceFour=(LinearLayout)findViewById(R.id.hot_province_four);
		LinearLayout hotProvinceFive=(LinearLayout)findViewById(R.id.hot_province_five);
		
		TextView hotProvinceTv = (TextView) hotProvinceBar.findViewById(R.id.province_blue_item_tv);
		TextView hotProvinceOneTv = (TextView) hotProvinceOne.findViewById(R.id.province_item_tv);
		TextView hotProvinceTwoTv = (TextView) hotProvinceTwo.findViewById(R.id.province_item_tv);
		TextView hotProvinceThreeTv = (TextView) hotProvinceThree.findViewById(R.id.province_item_tv);
		TextView hotProvinceFourTv = (TextView) hotProvinceFour.findViewById(R.id.province_item_tv);
		TextView hotProvinceFiveTv = (TextView) hotProvinceFive.findViewById(R.id.province_item_tv);
		
		// Gives rows pressed feedback: the pressed drawable on down, and plain white again on up
		// or cancel.
		OnTouchListener touchListener=new OnTouchListener() {
			public boolean onTouch(View v,MotionEvent event){
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.search_result_product_pressed);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(Color.WHITE);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the view still handles it and
				// the click listener fires.
				return false;
			}
		};
		hotProvinceOne.setOnTouchListener(touchListener);
		hotProvinceTwo.setOnTouchListener(touchListener);
		hotProvinceThree.setOnTouchListener(touchListener);
		hotProvinceFour.setOnTouchListener(touchListener);
		hotProvinceFive.setOnTouchListener(touchListener);
		
		hotProvinceOne.setOnClickListener(this);
		hotProvinceTwo.setOnClickListener(this);
		hotProvinceThree.setOnClickListener(this);
		hotProvinceFour.setOnClickListener(this);
		hotProvinceFive.setOnClickListener(this);
		
		linearLayouts.add(hotProvinceOne);
		linearLayouts.add(hotProvinceTwo);
		linearLayouts.add(hotProvinceThree);
		linearLayouts.add(hotProvinceFour);
		linearLayouts.add(hotProvinceFive);
		
		// The hot rows get fixed names; the default branch of onClick turns whatever text a row
		// shows back into an id.
		hotProvinceTv.setText("热门省份");
		hotProvinceOneTv.setText("上海");
		hotProvinceTwoTv.setText("北京");
		hotProvinceThreeTv.setText("广东");
		hotProvinceFourTv.setText("江苏");
		hotProvinceFiveTv.setText("浙江");
		
		//华东
		LinearLayout ec_province_bar=(LinearLayout)findViewById(R.id.ec_province_bar);
		LinearLayout ec_province_one=(LinearLayout)findViewById(R.id.ec_province_one);
		LinearLayout ec_province_two=(LinearLayout)findViewById(R.id.ec_province_two);
		LinearLayout ec_province_three=(LinearLayout)findViewById(R.id.ec_province_three);
		LinearLayout ec_province_four=(LinearLayout)findViewById(R.id.ec_province_four);
		LinearLayout ec_province_five=(LinearLayout)findViewById(R.id.ec_province_five);
		TextView ec_province_tv=(TextView)ec_province_bar.findViewById(R.id.province_blue_item_tv);
		ec_province_tv.setText(R.string.province_huadong);
		
		linearLayouts.add(ec_province_one);
		linearLayouts.add(ec_province_two);
		linearLayouts.add(ec_province_three);
		linearLayouts.add(ec_province_four);
		linearLayouts.add(ec_province_five);
		
		//华北
		LinearLayout nc_province_bar=(LinearLayout)findViewById(R.id.nc_province_bar);
		LinearLayout nc_province_one=(LinearLayout)findViewById(R.id.nc_province_one);
		LinearLayout nc_province_two=(LinearLayout)findViewById(R.id.nc_province_two);
		LinearLayout nc_province_three=(LinearLayout)findViewById(R.id.nc_province_three);
		LinearLayout nc_province_four=(LinearLayout)findViewById(R.id.nc_province_four);
		LinearLayout nc_province_five=(LinearLayout)findViewById(R.id.nc_province_five);
		LinearLayout nc_province_six=(LinearLayout)findViewById(R.id.nc_province_six);
		LinearLayout nc_province_seven=(LinearLayout)findViewById(R.id.nc_province_seven);
		LinearLayout nc_province_eight=(LinearLayout)findViewById(R.id.nc_province_eight);
		TextView nc_province_tv=(TextView)nc_province_bar.findViewById(R.id.province_blue_item_tv);
		nc_province_tv.setText(R.string.province_huabei);
		
		linearLayouts.add(nc_province_one);
		linearLayouts.add(nc_province_two);
		linearLayouts.add(nc_province_three);
		linearLayouts.add(nc_province_four);
		linearLayouts.add(nc_province_five);
		linearLayouts.add(nc_province_six);
		linearLayouts.add(nc_province_seven);
		linearLayouts.add(nc_province_eight);
		
		//华南
		LinearLayout sc_province_bar=(LinearLayout)findViewById(R.id.sc_province_bar);
		LinearLayout sc_province_one=(LinearLayout)findViewById(R.id.sc_province_one);
		LinearLayout sc_province_two=(LinearLayout)findViewById(R.id.sc_province_two);
		LinearLayout sc_province_three=(LinearLayout)findViewById(R.id.sc_province_three);
		LinearLayout sc_province_four=(LinearLayout)findViewById(R.id.sc_province_four);
		LinearLayout sc_province_five=(LinearLayout)findViewById(R.id.sc_province_five);
		LinearLayout sc_province_six=(LinearLayout)findViewById(R.id.sc_province_six);
		LinearLayout sc_province_seven=(LinearLayout)findViewById(R.id.sc_province_seven);
		LinearLayout sc_province_eight=(LinearLayout)findViewById(R.id.sc_province_eight);
		LinearLayout sc_province_nine=(LinearLayout)findViewById(R.id.sc_province_nine);
		TextView sc_province_tv=(TextView)sc_province_bar.findViewById(R.id.province_blue_item_tv);
		sc_province_tv.setText(R.string.province_huanan);
		
		linearLayouts.add(sc_province_one);
		linearLayouts.add(sc_province_two);
		linearLayouts.add(sc_province_three);
		linearLayouts.add(sc_province_four);
		linearLayouts.add(sc_province_five);
		linearLayouts.add(sc_province_six);
		linearLayouts.add(sc_province_seven);
		linearLayouts.add(sc_province_eight);
		linearLayouts.add(sc_province_nine);
		
		//华中
		LinearLayout cc_province_bar=(LinearLayout)findViewById(R.id.cc_province_bar);
		LinearLayout cc_province_one=(LinearLayout)findViewById(R.id.cc_province_one);
		LinearLayout cc_province_two=(LinearLayout)findViewById(R.id.cc_province_two);
		LinearLayout cc_province_three=(LinearLayout)findViewById(R.id.cc_province_three);
		LinearLayout cc_province_four=(LinearLayout)findViewById(R.id.cc_province_four);
		LinearLayout cc_province_five=(LinearLayout)findViewById(R.id.cc_province_five);
		LinearLayout cc_province_six=(LinearLayout)findViewById(R.id.cc_province_six);
		LinearLayout cc_province_seven=(LinearLayout)findViewById(R.id.cc_province_seven);
		LinearLayout cc_province_eight=(LinearLayout)findViewById(R.id.cc_province_eight);
		LinearLayout cc_province_nine=(LinearLayout)findViewById(R.id.cc_province_nine);
		TextView cc_province_tv=(TextView)cc_province_bar.findViewById(R.id.province_blue_item_tv);
		cc_province_tv.setText(R.string.province_huazhong);
		
		linearLayouts.add(cc_province_one);
		linearLayouts.add(cc_province_two);
		linearLayouts.add(cc_province_three);
		linearLayouts.add(cc_province_four);
		linearLayouts.add(cc_province_five);
		linearLayouts.add(cc_province_six);
		linearLayouts.add(cc_province_seven);
		linearLayouts.add(cc_province_eight);
		linearLayouts.add(cc_province_nine);
		
		//前5个为热门省份，其余按顺序填入省份名字列表
		for(int i=0;i<linearLayouts.size();i++){
			linearLayouts.get(i).setOnTouchListener(touchListener);
			linearLayouts.get(i).setOnClickListener(this);
			// For example, i = 5 is ec_province_one and shows array[0], and i = 10 is
			// nc_province_one and shows array[5].
			if(i>4){
				TextView tv=(TextView)linearLayouts.get(i).findViewById(R.id.province_item_tv);
				tv.setText(array[i-5]);
			}
		}
		
		// The outer thread attaches the handler to locationUtil before the inner thread starts
		// locateProvinceID, so the locate call always runs after the handler is set.
		new Thread(new Runnable(){
			///初始化定位类，启动定位线程
			public void run() {
				locationUtil.setmHandler(handler);
				new Thread(new Runnable() {
					
					public void run() {
						locationUtil.locateProvinceID();
					}
				}).start();
			}
		}).start();
	}
	
	/**
	 * Three paths: the title's left button just closes, the location row returns its tagged id,
	 * and any other row looks its id up from its displayed name.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_title_left_btn:
			finish();
			break;
		case R.id.province_item_tv: {
			// The tag is null until handleResult has run, and 0 after a failed locate.
			Long locatedProvinceId=(Long)view.getTag();
			// Both the not-yet-located case and the failed case only show a toast and keep the
			// screen open.
			if(locatedProvinceId==null||locatedProvinceId==0){
				showToast("正在定位。");
			}else{
				//返回定位到的省份ID
				Intent data=new Intent();
				// The caller reads the id under this key, spelled exactly "reveiver_type".
				data.putExtra("reveiver_type",locatedProvinceId);
				setResult(Activity.RESULT_OK,data);
				finish();
			}
			break;
		}
		default: {
			// Rows other than the location row are the LinearLayouts, so the name is read from
			// their province_item_tv child.
			TextView tv=(TextView)view.findViewById(R.id.province_item_tv);
			String tempprovince=(String)tv.getText();
			Long tempProvince=LocationUtil.getProvinceID(tempprovince);
			// A result is only set when LocationUtil maps the name to a nonzero id; otherwise the
			// click does nothing.
			if(tempProvince!=0){
				Intent data=new Intent();
				data.putExtra("reveiver_type",tempProvince);
				setResult(Activity.RESULT_OK,data);
				finish();
			}
			break;
		}
		}
	}

	@Override
	public void handleResult(Message msg) {
		switch(msg.what){
		case R.id.baidu_location_callback:
				Long locationProvinceId=(Long)msg.obj;
				// 0 means locating failed, and the row then shows the failure text instead of a
				// name.
				if(locationProvinceId==0){
					locationProvinceTV.setText(getString(R.string.province_location_fail));
				}else{
					locationProvinceTV.setText(LocationUtil.getProvinceName(locationProvinceId));
				}
				// The tag is set in both outcomes, so the location row's click case reads this
				// exact value, 0 included.
				locationProvinceTV.setTag(locationProvinceId);
				break;
		default:
			super.handleResult(msg);
			break;
		}
	}
}
