/*
 * Runs a keyword search screen: each edit to the search field calls startQuery, which either posts
 * a message to load saved history or starts a MainAsyncTask for remote suggestions. handleResult
 * then refills the shared adapterData list that SearchAdapter draws. Footer views on the list
 * carry state: progressfooter while a request is pending, linkfooter when no rows came back, and
 * clearHistoryButton under history rows. Picking a row or pressing search either opens
 * SearchResultActivity or, when the screen was started with a keyword extra, hands the text back
 * to the caller and finishes. Voice input goes through the speech recognizer, puts the first match
 * in the field and offers any other matches in a drop-down popup.
 */
package com.torromex.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.mivilor.main.view.MyEditText;
import com.mivilor.main.view.SearchRootLayout;
import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.net.Tracker;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.search.SearchKeywordVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchActivity extends MainActivity implements OnFocusChangeListener
{
	/**
	 * Matches the recognizer's reply in onActivityResult; replies with any other request code are
	 * ignored there.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private ListView mListView;
	/**
	 * Rebuilt on every startVoiceActivity call; onActivityResult uses it, so the popup exists
	 * before a voice result can arrive.
	 */
	private PopupWindow pop;

	private Button deleteButton;
	private MyEditText searchEditText;
	private View progressfooter, linkfooter, clearHistoryButton;

	private RelativeLayout scanButton,categoriesButton;
	private LinearLayout buttonPanel;
	private SearchAdapter searchAdapter;
	/**
	 * The same instance is held by SearchAdapter, so prepareData clears and refills it in place
	 * and notifyDataSetChanged redraws; assigning a new list here would detach it from the
	 * adapter.
	 */
	private List<String> adapterData;
	/**
	 * Kept so a newer keystroke can cancel the previous request and drop its queued result
	 * message.
	 */
	private MainAsyncTask mainAsyncTask = null;
	// 原始的关键字
	private String orignalKeyword = "";
	private View view;

	private ListView voiceListView;

	// 存储无效的关键词，减少服务器访问次数
	private Set<String> invalidateKeywordsCache = new HashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitleView(-1);
		setContentView(R.layout.type_keyword);
		// initViews must follow setContentView, because every findViewById call in it reads the
		// inflated layout.
		initViews();
		setLeftButton();
	}

	/** 关键字补全和历史搜索 */
	private void startQuery()
	{
		// The history footer and the old rows are removed first, so nothing stale stays visible
		// while the new data loads.
		mListView.removeFooterView(clearHistoryButton);
		adapterData.clear();
		searchAdapter.notifyDataSetChanged();

		final String keyword = searchEditText.getText().toString();

		// Empty field: the progress footer is attached only when no footer is present, so it is
		// never added twice. Any running request is cancelled and its queued message dropped. A
		// message is then posted that handleResult treats as a history load.
		if (Util.isEmpty(searchEditText))
		{
			mListView.removeFooterView(linkfooter);
			if (mListView.getFooterViewsCount() == 0)
				mListView.addFooterView(progressfooter);

			if (mainAsyncTask != null)
			{
				mainAsyncTask.cancel(false);
				handler.removeMessages(R.id.search_getsearchkeyword);
			}
			if (!Util.isEmpty(searchEditText))
			{
				buttonPanel.setVisibility(View.GONE);
				// 搜索关键字
				mainAsyncTask = new MainAsyncTask("getSearchKeyword", handler, R.id.search_getsearchkeyword, keyword);
				mainAsyncTask.execute(DBHelper.getTrader(), 1l, keyword, (long) User.provinceId);
			}
			else
			{
				buttonPanel.setVisibility(View.GONE);
				handler.obtainMessage(R.id.type_keyword_listview).sendToTarget();
			}
			return;
		}
		
		// The keyword is the untrimmed text, so "abc " still contains a cached "abc" and is
		// skipped too.
		for (String invaldKey : invalidateKeywordsCache)
		{
			if (keyword.contains(invaldKey)) {
				// The pending request and its progress footer are dropped, so its completions
				// cannot fill the list for the current text.
				if (mainAsyncTask != null)
				{
					mainAsyncTask.cancel(false);
					handler.removeMessages(R.id.search_getsearchkeyword);
				}
				mListView.removeFooterView(progressfooter);
				// If rows or a footer are still showing, they are left as they are. Otherwise
				// the link footer is added, so an empty list still offers a way onward.
				if(adapterData.size() != 0 || mListView.getFooterViewsCount() != 0) {
					return;
					
				}else{
					mListView.addFooterView(linkfooter, null, true);
					return;
				}
			}

		}
		
		// The link footer is swapped for the progress footer; the footer count check avoids
		// attaching a second footer.
		mListView.removeFooterView(linkfooter);
		if (mListView.getFooterViewsCount() == 0)
			mListView.addFooterView(progressfooter);

		// Cancelling the old task and removing its queued message keeps suggestions for an earlier
		// keyword from replacing those for the current text.
		if (mainAsyncTask != null)
		{
			mainAsyncTask.cancel(false);
			handler.removeMessages(R.id.search_getsearchkeyword);
		}
		if (!Util.isEmpty(searchEditText))
		{
			buttonPanel.setVisibility(View.GONE);
			// 搜索关键字
			mainAsyncTask = new MainAsyncTask("getSearchKeyword", handler, R.id.search_getsearchkeyword, keyword);
			// The arguments are DBHelper.getTrader(), a constant 1, the keyword and the province
			// id widened to long. handleResult later reads a keyword from the message data under
			// "getSearchKeyword" to cache empty results.
			mainAsyncTask.execute(DBHelper.getTrader(), 1l, keyword, (long) User.provinceId);
		}
		else
		{
			buttonPanel.setVisibility(View.GONE);
			handler.obtainMessage(R.id.type_keyword_listview).sendToTarget();
		}

	}

	/**
	 * Null is ignored silently. Empty text and text over 50 characters show a toast, so 50 passes
	 * and 51 is refused. Otherwise SearchResultActivity opens with the keyword under
	 * "TYPES_INTENT_KEYWORD" and a tracking event is sent.
	 */
	private void handleSearchBtn(String keyword)
	{
		if (keyword == null)
			return;

		if (keyword.equals(""))
		{
			showToast(R.string.search_keyword_null);
		}
		else if (keyword.length() > 50)
		{
			showToast(R.string.search_keyword_more);
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(this, SearchResultActivity.class);
			intent.putExtra("TYPES_INTENT_KEYWORD", keyword);
			startActivity(intent);

			// For example, province 3 and keyword "tea" give "searchProduct_3_tea_1".
			String refInfo = "searchProduct_" + User.provinceId + "_" + keyword + "_1";

			Tracker.doTrack(refInfo, "http://m.shop.example", null, null, null, null, null, null, null, null, "search", null, null, null, keyword, null, 
					null);
		}
	}

	/**
	 * Tells prepareData which element type to cast its untyped data argument to.
	 */
	private enum DataTypeEnum
	{
		HISTOYRY_KEYWORD, KEYWORK_SEARCH_RESULT;
	}

	/**
	 * Clears adapterData and copies the strings in; null data leaves the list empty. The casts are
	 * unchecked, so callers must pass a List of String for history and a List of SearchKeywordVO
	 * for remote results, or the loop throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private List<String> prepareData(Object data, DataTypeEnum type)
	{
		adapterData.clear();
		if (data != null)
		{
			if (DataTypeEnum.HISTOYRY_KEYWORD == type)
			{
				List<String> dataList = (List<String>) data;
				for (String keyword : dataList)
				{
					adapterData.add(keyword);
				}
			}
			else if (DataTypeEnum.KEYWORK_SEARCH_RESULT == type)
			{
				List<SearchKeywordVO> dataList = (List<SearchKeywordVO>) data;
				for (SearchKeywordVO searchKeywordVO : dataList)
				{
					adapterData.add(searchKeywordVO.getKeyword());
				}
			}
		}
		return adapterData;
	}

	/**
	 * Only notifies the adapter; callers must refill adapterData before calling it.
	 */
	private void updateListView()
	{
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Focus is requested again on every resume, and onFocusChange then moves the cursor to the
		// end of the text.
		searchEditText.requestFocus();

	}

	/** 失去焦点时隐藏键盘 */
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// The cursor moves to the end on both gaining and losing focus. The keyboard is hidden
		// only on loss, which the SearchRootLayout listener causes by clearing focus on touches in
		// the list panel.
		switch (v.getId())
		{
		case R.id.type_keyword_search_edittext:
			searchEditText.setSelection(searchEditText.getText().length());
			if (!hasFocus)
			{
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
			break;

		}
	}

	@Override
	public void onClick(View view)
	{
		// The keyboard is hidden for every click before the switch runs.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (view.getId())
		{
		case R.id.type_keyword_search_btn:

			// The trimmed text is saved to history before validation, so an over-long entry is
			// still stored even though the search is refused.
			String string = searchEditText.getText().toString().trim();

			if (!TextUtils.isEmpty(string))
				localKeyWordUtil.addKeyWord(string);

			// With a keyword extra, the same empty and length checks as handleSearchBtn run, but
			// the text goes back to the caller and no tracking event is sent.
			if (TextUtils.isEmpty(orignalKeyword))
			{
				handleSearchBtn(string);
			}
			else
			{
				if (string.equals(""))
				{
					showToast(R.string.search_keyword_null);
				}
				else if (string.length() > 50)
				{
					showToast(R.string.search_keyword_more);
				}
				else
				{
					setResult(string);
				}
			}

			break;
		case R.id.product_scan:
			 // The scanner screen is started by its action string alone.
			 startActivity(new Intent("com.torromex.scan.CaptureActivity"));
			break;
		case R.id.type_keyword_clear_history_button:
			showDialog(R.id.type_keyword_clear_history_button);
			break;
		}

		// These two views are matched by reference rather than by id; the link footer opens
		// TypeFirstActivity and categoriesButton starts voice input.
		if (view == linkfooter)
		{
			Intent intent = new Intent();
			intent.setClass(this, TypeFirstActivity.class);
			startActivity(intent);
		}
		if(view == categoriesButton)
		{
			startVoiceActivity();
		}
		// Every click also reaches MainActivity.onClick after the handling here.
		super.onClick(view);

	}

	/**
	 * The popup is built here but shown only in onActivityResult when more than one match comes
	 * back. If starting the recognizer throws, the exception is caught and a toast is shown
	 * instead.
	 */
	private void startVoiceActivity() {
		view = getLayoutInflater().inflate(R.layout.google_voice_pop, null);
		pop = new PopupWindow(view, searchEditText.getWidth(), LayoutParams.WRAP_CONTENT);
		voiceListView = (ListView) view.findViewById(R.id.voicelist);

		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setFocusable(true);

		pop.setOutsideTouchable(false);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores type 0 on dismissal; onActivityResult sets type 1 just before it shows
				// the popup.
				searchEditText.setType(0);

				searchEditText.postInvalidate();
			}
		});

		try {
			// 步骤一，构建一个Action为RecognizerIntent.ACTION_RECOGNIZE_SPEECH的Intent
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

			// 步骤二，增加两个extra，一个是语言模型的设置，使用的是自由提示；另外一个是prompt，提示说话
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "开始语音");
			// 步骤三，开始Activity，等待语音并处理结果
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("对不起，本机未安装语音包，无法进行语音搜索");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled replies and other request codes are ignored.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

			// 获取检测到的语音的文字，也就是你说话的内容

			final List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Zero matches show a toast, and one fills the field. With more, for example
			// ["tea","tee","key"], the field gets "tea" and the popup lists "tee","key". Setting
			// the text fires the TextWatcher, so startQuery runs for the new text.
			switch (matches.size()) {

			case 0:
				showToast("识别失败");
				break;
			case 1:

				searchEditText.setText(matches.get(0));
				searchEditText.setSelection(searchEditText.getText().length());

				break;
			default:

				searchEditText.setText(matches.get(0));
				searchEditText.setSelection(searchEditText.getText().length());
				// The first match is removed before the adapter is built, so popup positions index
				// the remaining list directly; the click listener reads the same list, where
				// position 0 is "tee".
				matches.remove(0);
				voiceListView.setAdapter(new VoiceAdapter(this, matches));

				// The popup is shown only if it is not already showing, with its width refreshed
				// from the field's current width.
				if (!pop.isShowing()) {
					searchEditText.setType(1);

					pop.setWidth(searchEditText.getWidth());
					pop.setAnimationStyle(R.style.mypopwindow_anim_style);
					pop.showAsDropDown(searchEditText);
				}

				voiceListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						searchEditText.setText(matches.get(position));
						searchEditText.setSelection(searchEditText.getText().length());
						pop.dismiss();
					}
				});
				break;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case R.id.type_keyword_clear_history_button:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.homepersonal_clear_keyword_message);
			builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(R.id.homepersonal_clearkeyword_dialog);
				}
			});
			builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// After the saved keywords are cleared, startQuery reruns so the list reloads
					// the now-empty history.
					localKeyWordUtil.clearKeyWord();
					startQuery();
				}
			});
			return builder.create();
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Returns the text to the caller under the same extra key as the intent, then finishes this
	 * screen.
	 */
	private void setResult(String string)
	{
		Intent intent = new Intent();
		intent.putExtra("TYPES_INTENT_KEYWORD", string);
		setResult(RESULT_OK, intent);
		finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleResult(Message msg)
	{
		// The progress footer is removed for every message, including those passed on to the
		// superclass.
		mListView.removeFooterView(progressfooter);
		switch (msg.what)
		{
		case R.id.search_getsearchkeyword:
			// With a null result the rows stay empty, because startQuery already cleared them, so
			// the footer check below adds the link footer.
			if (msg.obj != null)
			{
				String keyword = msg.getData().getString("getSearchKeyword");
				prepareData((List<SearchKeywordVO>) msg.obj, DataTypeEnum.KEYWORK_SEARCH_RESULT);
				searchAdapter.setSearchType(SearchAdapter.SEARCH_TYPE_REMOTE);
				updateListView();
				// Caching the keyword lets startQuery skip it, and any text containing it, on
				// later edits.
				if (adapterData.size() == 0 && keyword!=null)
					invalidateKeywordsCache.add(keyword);
			}

			// The link footer is added only when there are no rows and no footer, so it is never
			// attached twice.
			if (adapterData.size() == 0 && mListView.getFooterViewsCount() == 0)
				mListView.addFooterView(linkfooter);
			else if (adapterData.size() != 0)
				mListView.removeFooterView(linkfooter);
			break;
		case R.id.type_keyword_listview:
			// History rows are drawn with the history icon, and the clear button footer is added
			// only when at least one row exists.
			prepareData(localKeyWordUtil.queryKeyWord(), DataTypeEnum.HISTOYRY_KEYWORD);
			searchAdapter.setSearchType(SearchAdapter.SEARCH_TYPE_LOCAL);
			updateListView();
			if (adapterData.size() > 0)
				mListView.addFooterView(clearHistoryButton);
			break;
		default:
			super.handleResult(msg);
			break;

		}
	}

	@Override
	public void initViews()
	{
		mListView = (ListView) findViewById(R.id.type_keyword_listview);
		searchEditText = (MyEditText) findViewById(R.id.type_keyword_search_edittext);
		deleteButton = (Button) findViewById(R.id.type_keyword_clear_text);
		Button searchButton = (Button) findViewById(R.id.type_keyword_search_btn);
		buttonPanel = (LinearLayout) findViewById(R.id.button_panel);
		scanButton = (RelativeLayout) findViewById(R.id.product_scan);
		categoriesButton = (RelativeLayout) findViewById(R.id.product_categories);
		clearHistoryButton = getLayoutInflater().inflate(R.layout.type_keyword_clear_history_button, null);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		categoriesButton.setOnClickListener(this);
		clearHistoryButton.findViewById(R.id.type_keyword_clear_history_button).setOnClickListener(this);
		Intent intent = getIntent();
		orignalKeyword = intent.getStringExtra("TYPES_INTENT_KEYWORD");
		
		searchEditText.setType(0);
		searchEditText.setText(orignalKeyword);
		
		// An int extra "voice" equal to 1 opens the recognizer as soon as the screen starts.
		if(intent.getIntExtra("voice", 0)==1)
		{
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			startVoiceActivity();
		}
		
		searchEditText.setSelection(searchEditText.getText().length());
		
		cleanEditText(searchEditText, deleteButton);

		// The watcher is registered after setText, so the initial keyword does not trigger
		// startQuery here; the explicit call at the end runs the first query.
		searchEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				startQuery();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				searchEditText.postInvalidate();
			}
		});
		searchEditText.setOnFocusChangeListener(this);
		// startQuery uses the list, the adapter and both footers, so they must exist before the
		// call at the end of this method.
		adapterData = new ArrayList<String>();
		searchAdapter = new SearchAdapter(this, adapterData);
		progressfooter = getLayoutInflater().inflate(R.layout.type_keyword_list_header, null);
		linkfooter = getLayoutInflater().inflate(R.layout.type_keyword_list_footer, null);
		// The footer is attached before setAdapter, which older ListView versions require.
		mListView.addFooterView(progressfooter);
		mListView.setAdapter(searchAdapter);// 自定义适配器
		mListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Footer clicks also reach this listener; they are excluded by reference, so
				// position only indexes adapterData for real rows.
				if (v != progressfooter && v != clearHistoryButton && v != linkfooter)
				{
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					localKeyWordUtil.addKeyWord(adapterData.get(position));
					if (TextUtils.isEmpty(orignalKeyword))
					{
						handleSearchBtn(adapterData.get(position));
					}
					else
					{
						setResult(adapterData.get(position));
					}
				}

			}
		});
		linkfooter.setOnClickListener(this);

		SearchRootLayout searchRootLayout = (SearchRootLayout) findViewById(R.id.list_panel);
		searchRootLayout.isPreventEventDispatch(false);
		// Touches in the list panel clear the field's focus, which makes onFocusChange hide the
		// keyboard.
		searchRootLayout.setInterceptTouchEventListener(new Runnable()
		{
			public void run()
			{
				if (searchEditText.isFocused())
				{
					searchEditText.clearFocus();
				}
			}
		});

		startQuery();

	}

	/**
	 * Draws the shared keyword list, shows the history icon only in local mode, and greys the
	 * first place where the trimmed field text appears in each row.
	 */
	private class SearchAdapter extends BaseAdapter
	{
		public static final int SEARCH_TYPE_LOCAL = 1; // 本地查询历史
		public static final int SEARCH_TYPE_REMOTE = 2; // 远程查询补全

		private Context mContext;
		private List<String> mDataContainer;
		/**
		 * Stays in remote mode until handleResult calls setSearchType.
		 */
		private int mSearchType = SEARCH_TYPE_REMOTE;

		public SearchAdapter(Context context, List<String> data)
		{
			mContext = context;
			mDataContainer = data;
		}

		public void setSearchType(int searchType)
		{
			mSearchType = searchType;
		}

		@Override
		public int getCount()
		{
			return mDataContainer.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mDataContainer.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.type_keyword_list_item, null);
				holder = new ViewHolder();
				holder.keywordsTv = (TextView) convertView.findViewById(R.id.type_keyword_name_tv);
				holder.historyIcon = (ImageView) convertView.findViewById(R.id.type_keyword_history_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			if (mSearchType == SEARCH_TYPE_LOCAL)
			{
				holder.historyIcon.setVisibility(View.VISIBLE);
			}else{
				holder.historyIcon.setVisibility(View.GONE);
			}

			// The SPANNABLE buffer type lets getText be cast to Spannable so a colour span can be
			// applied.
			holder.keywordsTv.setText(mDataContainer.get(position), BufferType.SPANNABLE);

			Spannable span = (Spannable) holder.keywordsTv.getText();

			String subtext = searchEditText.getText().toString().trim();

			if (subtext.length() > 0)
			{
				// Only the first, case-sensitive occurrence is coloured. For example, row "green
				// tea" with field text " tea " trims to "tea", i is 6, and characters 6 to 9 turn
				// grey.
				int i = mDataContainer.get(position).indexOf(subtext);
				if (i != -1)
					span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return convertView;
		}

		class ViewHolder
		{
			TextView keywordsTv;
			ImageView historyIcon;
		}

	}
	/**
	 * Lists the alternative recognizer matches shown in the voice popup; getItem returns the
	 * position, not the text.
	 */
	class VoiceAdapter extends BaseAdapter {
		private List<String> matches;
		private LayoutInflater mInflater;

		public VoiceAdapter(Context context, List<String> matches) {
			mInflater = LayoutInflater.from(context);
			this.matches = matches;
		}

		@Override
		public int getCount() {
			return matches.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.simple_text_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are read by position from the match list, which has the first match already
			// removed.
			holder.text.setText(matches.get(position));
			return convertView;
		}

		private class ViewHolder {
			TextView text;
		}
	}
}
