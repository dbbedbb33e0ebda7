/*
 * Shows the signed-in user's saved delivery addresses in a list and lets the user pick, add or
 * edit one. On each onResume, and on each RESULT_OK return from the add screen, the list is
 * requested by User.token. handleResult stores the reply in goodReceiverList and then binds or
 * refreshes ReceiverAdapter. Tapping a row stores that address in goodReceiverVO, which the later
 * save, province-change and dialog callbacks all read. The launching intent's SET_GOODRECEIVER
 * value picks the mode: groupon returns the tapped address directly, mystore attaches no row tap,
 * and any other value saves the address to the session order, or opens the disAddress dialog when
 * the provinces differ.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.LocationUtil;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.address.GoodReceiverVO;
import com.prinevo.mobile.vo.order.SaveGoodReceiverResult;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;

/**
 * 收货地址
 */
public class UserReceiver extends MainActivity {
	private ListView addressListView;
	private ReceiverAdapter adapter = null;
	private List<GoodReceiverVO> goodReceiverList = null;
	/**
	 * Id of the address that gets the receiver_tag image; -1 when the intent carries none.
	 */
	private long goodReceiverId = -1;
	/**
	 * Mode read from SET_GOODRECEIVER and compared with set_goodreceiver_from_mystore and
	 * set_goodreceiver_from_groupon; any other value, including the default 0, takes the
	 * session-order path.
	 */
	private int setReveiverType = 0;
	private final int EDITREQUESTCODE = 1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBottomView(-1);
		setContentView(R.layout.user_receiver);
		setTitle("收货地址选择");
		setLeftButton();
		setImageButton(R.drawable.title_right_add_bg);
		initViews();
		// The extras are read after initViews but before any list result arrives, so the adapter
		// always sees the final mode and id.
		setReveiverType = getIntent().getIntExtra("SET_GOODRECEIVER", 0);
		goodReceiverId = getIntent().getLongExtra("GOODRECEIVER_ID", -1);
		if(setReveiverType == R.id.set_goodreceiver_from_mystore){
			setTitle("地址管理");
		}
	}

	/**
	 * Reloads on every return to the screen, so edits made in UserEditReceiver, which is started
	 * without a request code, appear when the user comes back.
	 */
	protected void onResume() {
		super.onResume();
		showProgress();
		// The reply comes back to handleResult under address_getgoodreceiverlistbytoken.
		MainAsyncTask mainAsyncTask = new MainAsyncTask("getGoodReceiverListByToken", handler, R.id.address_getgoodreceiverlistbytoken);
		mainAsyncTask.execute(User.token);
	};

	public void initViews() {
		addressListView = (ListView) findViewById(R.id.order_sendadd_listview);
	}

	/**
	 * The address tapped most recently. The save result, the province-change result and both
	 * dialog buttons read it, so those paths depend on a row having been tapped first.
	 */
	private GoodReceiverVO goodReceiverVO;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_image_btn:
			Intent intent = new Intent(UserReceiver.this, UserEditReceiver.class);
			// Sends the current count, which is 0 before the first load has finished.
			intent.putExtra("reveiver_count", goodReceiverList == null ? 0 : goodReceiverList.size());
			startActivityForResult(intent, EDITREQUESTCODE);
			break;
		default:
			super.onClick(v);
		}
	}

	/**
	 * 新增地址返回后刷新地址列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {// 编辑返回的地址
		case EDITREQUESTCODE:
			if (resultCode == RESULT_OK) {
				showProgress();
				MainAsyncTask task = new MainAsyncTask("getGoodReceiverListByToken", handler, R.id.address_getgoodreceiverlistbytoken);
				task.execute(User.token);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Dispatches async replies by msg.what. super.handleResult runs after every case, including
	 * the ones handled here.
	 */
	public void handleResult(Message msg) {
		switch (msg.what) {

		case R.id.address_getgoodreceiverlistbytoken:
			// A null reply keeps the previous list and adapter; the spinner is still cancelled
			// below.
			if (msg.obj != null) {
				goodReceiverList = (List<GoodReceiverVO>) msg.obj;
				/*设置显示或者隐藏地址列表与空地址提示*/
				if (goodReceiverList != null) {
					// The adapter reads the outer goodReceiverList directly, so on later loads
					// replacing the field and calling notifyDataSetChanged is enough.
					if (adapter == null) {
						adapter = new ReceiverAdapter(this);
						addressListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					if (goodReceiverList.size() > 0) {
						addressListView.setVisibility(View.VISIBLE);
						findViewById(R.id.address_null_linear).setVisibility(View.GONE);
					}else{
						addressListView.setVisibility(View.GONE);
						findViewById(R.id.address_null_linear).setVisibility(View.VISIBLE);
					}
				}
			}
			cancelProgress();
			break;
		// Reply to saving the tapped address into the session order. Code 1 hands goodReceiverVO
		// back to the caller and closes, -2 opens the province dialog, and other codes only show a
		// toast.
		case R.id.order_savegoodreceivertosessionorderv2:
			cancelProgress();
			if (msg.obj != null) {
				SaveGoodReceiverResult saveGoodReceiverResult = (SaveGoodReceiverResult) msg.obj;
				int result = saveGoodReceiverResult.getResultCode();
				if (result == 1) {
					showToast("更新成功！");
					Intent intent = new Intent();
					intent.putExtra("GROUPON_CHECKORDER_INTENT_GOODRECEIVERVO", goodReceiverVO);
					setResult(RESULT_OK, intent);
					finish();
				} else if (result == -1) {
					showToast("地址不属于本人");
				} else if (result == -2) {
					// Calling removeDialog before showDialog makes onCreateDialog run again, so
					// the message uses the current User.provinceId instead of a cached dialog.
					removeDialog(R.id.disAddress);
					showDialog(R.id.disAddress);
				} else if (result == -4) {
					showToast("不支持货到付款");
				} else if (result == -19) {
					showToast("订单不存在！");
				} else {
					showToast("更新失败！");
				}
			}
			break;
		// Reply to the province change started from the dialog. A value of 1 stores the tapped
		// address's province, opens the cart and refreshes the cart count.
		case R.id.user_changeprovince:
			if (msg.obj != null) {
				int intResult = (Integer) msg.obj;
				if (intResult == 1) {
					saveNewProvice(goodReceiverVO.getProvinceId());
					Intent intent = new Intent(this, CartActivity.class);
					startActivity(intent);
					getCartCount();
				} else {
					showToast(R.string.homepersonal_changeprovince_fail);
				}
			}
			cancelProgress();
			break;
		default:
			break;
		}
		super.handleResult(msg);
	}

	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case R.id.disAddress:
			AlertDialog.Builder disAddressBuilder = new AlertDialog.Builder(this);
			disAddressBuilder.setTitle(R.string.order_cannot);
			disAddressBuilder.setIcon(android.R.drawable.ic_dialog_info);

			String info = MessageFormat.format(getString(R.string.order_dialog_info), LocationUtil.getProvinceName(User.provinceId));
			SpannableStringBuilder style = new SpannableStringBuilder(info);
			// Colors red the characters from index 9 up to 9 plus the province-name length; for a
			// two-character name the span covers 9 to 11. The formatted text must reach that end
			// index, or setSpan throws.
			int len = LocationUtil.getProvinceName(User.provinceId).length() + 9;
			style.setSpan(new ForegroundColorSpan(Color.RED), 9, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			disAddressBuilder.setMessage(style);
			disAddressBuilder.setPositiveButton(R.string.order_change_province, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 更换地区请求
					showProgress();
					// Switches to the tapped address's province; the reply arrives as
					// user_changeprovince.
					changeProvince(goodReceiverVO.getProvinceId(), handler, R.id.user_changeprovince);
				}
			});
			disAddressBuilder.setNegativeButton(R.string.order_update_address, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the editor in mode 1 with the tapped address. Because no result is
					// requested, the list refreshes through onResume.
					Intent intent = new Intent(UserReceiver.this, UserEditReceiver.class);
					intent.putExtra("reveiver_type", 1);
					intent.putExtra("GROUPON_CHECKORDER_INTENT_GOODRECEIVERVO", goodReceiverVO);
					startActivity(intent);
				}
			});
			dialog = disAddressBuilder.create();
			return dialog;
		default:
			// Any other dialog id is left to the superclass.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 地址列表适配器
	 */
	private class ReceiverAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public ReceiverAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		/**
		 * Reads the outer list, which handleResult always sets non-null before it creates this
		 * adapter.
		 */
		public int getCount() {
			return goodReceiverList.size();
		}

		/**
		 * getItem and getItemId both return the position itself; rows read goodReceiverList by
		 * index instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; its child views are
			// cached in a ViewHolder kept as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.receiver_text, null);
				holder.textView = (TextView) convertView.findViewById(R.id.receiver_content);
				holder.receiver_img = (ImageView) convertView.findViewById(R.id.receiver_img);
				holder.receiverLayout = (LinearLayout) convertView.findViewById(R.id.receiver_linear);
				holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.edit_linear);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String address = OrderActivity.getGoodReceiverString(goodReceiverList.get(position));
			holder.textView.setText(address);
			// Marks the row whose id matches the goodReceiverId passed in by the caller; every
			// other row gets the empty image.
			if (goodReceiverList.get(position).getId() == goodReceiverId) {
				holder.receiver_img.setBackgroundResource(R.drawable.receiver_tag);
			} else {
				holder.receiver_img.setBackgroundResource(R.drawable.receiver_none);
			}
			final int pos = position;
			// In mystore mode the tag image is hidden and no row-tap listener is attached, so only
			// editing is possible.
			if(setReveiverType == R.id.set_goodreceiver_from_mystore){
				holder.receiver_img.setVisibility(View.GONE);
			}else{
				holder.receiverLayout.setOnClickListener(new View.OnClickListener() {// 收货地址
							@Override
							public void onClick(View v) {
								goodReceiverVO = goodReceiverList.get(pos);
								if (setReveiverType == R.id.set_goodreceiver_from_groupon) {
									// Groupon mode returns the address only when its province
									// equals User.provinceId; otherwise it shows a toast and stays
									// on the screen.
									if (goodReceiverVO.getProvinceId() != User.provinceId) {
										showToast("送货地址与当前地区不统一，\n请重新选择！");
									} else {
										Intent intent = new Intent();
										intent.putExtra("GROUPON_CHECKORDER_INTENT_GOODRECEIVERVO", goodReceiverVO);
										setResult(RESULT_OK, intent);
										finish();
									}
								} else {
									// On the order path, a matching province marks the row and
									// saves the address to the session order; a mismatch opens the
									// province dialog instead.
									if (goodReceiverVO.getProvinceId() == User.provinceId) {
										showProgress();
										holder.receiver_img.setBackgroundResource(R.drawable.receiver_tag);
										// 更改订单地址
										MainAsyncTask mainAsyncTask = new MainAsyncTask("saveGoodReceiverToSessionOrderV2", handler, R.id.order_savegoodreceivertosessionorderv2);
										mainAsyncTask.execute(User.token, goodReceiverVO.getId());
									} else {
										removeDialog(R.id.disAddress);
										showDialog(R.id.disAddress);
									}

								}
							}
						});
			}
			
			// The edit action is attached in every mode and sends the row's own address, not
			// goodReceiverVO.
			holder.editLayout.setOnClickListener(new View.OnClickListener() {// 编辑地址
						public void onClick(View v) {
							Intent intent = new Intent(UserReceiver.this, UserEditReceiver.class);
							intent.putExtra("reveiver_type", 1);
							intent.putExtra("GROUPON_CHECKORDER_INTENT_GOODRECEIVERVO",(Serializable) goodReceiverList.get(position));
							startActivity(intent);
						}
					});

			return convertView;
		}

		/**
		 * Caches the row's child views so getView skips findViewById on recycled rows.
		 */
		class ViewHolder {
			TextView textView;
			ImageView receiver_img;
			LinearLayout receiverLayout;
			RelativeLayout editLayout;
		}

	}
}
