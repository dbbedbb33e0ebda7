/*
 * Shows a product's rating summary and up to a list of user comments, using a product id and score
 * passed in the launching intent. onCreate binds the views, then starts an asynchronous
 * "getProductDetailComment" request whose result comes back through the shared handler tagged with
 * R.id.product_getproductdetailcomment. handleResult either hands the returned product to
 * updateAppraisals or reveals the empty view, and hides the progress indicator in both cases.
 * updateAppraisals fills the score, count, three rate bars and labels, then calls addUserAppraisal
 * once per comment, or once with null, to append rows to commentLayout.
 */
package com.torromex.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivilor.net.DBHelper;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.product.ProductExperienceVO;
import com.prinevo.mobile.vo.product.ProductRatingVO;
import com.prinevo.mobile.vo.product.ProductVO;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class ProductAppraisalActivity  extends MainActivity {

	private View commoentBody;
	private View empty;
	private TextView totalExperienceTextView = null;
	private TextView experienceStrTextView = null;
	private TextView goodRatingTextView = null;
	private TextView middleRatingTextView = null;
	private TextView badRatingTextView = null;
	private ProgressBar goodBar = null;
	private ProgressBar middleBar = null;
	private ProgressBar badBar = null;
	private LinearLayout commentLayout = null;
	private LayoutInflater inflater = null;
	private long productId;
	/**
	 * Shown as the overall score; it comes from the intent, not from the server response.
	 */
	private int score;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBottomView(-1);
		this.setContentView(R.layout.product_appraisal);
		this.setTitle(R.string.productdetail_evaluation_title);
		this.setLeftButton();
		this.initViews();
		this.inflater = this.getLayoutInflater();

		Intent intent = getIntent();
		productId = intent.getLongExtra("PRODUCT_ID", 0);
		score = intent.getIntExtra("PRODUCT_SCORE", 0);

		// With no id in the intent (default 0) no request is made and no progress indicator is
		// shown.
		if (productId > 0) {
			this.showProgress();
			MainAsyncTask mainAsyncTask = new MainAsyncTask(
					"getProductDetailComment", handler,
					R.id.product_getproductdetailcomment);
			// Arguments go to the named remote method in this order; the result is posted to
			// handler with what set to the id given above.
			mainAsyncTask.execute(DBHelper.getTrader(), productId,
					User.provinceId);
		}
	}

	@Override
	public void initViews() {
		commoentBody = findViewById(R.id.productdetail_comment);
		empty = findViewById(R.id.empty);

		totalExperienceTextView = (TextView) findViewById(R.id.comment_rating_score);
		goodBar = (ProgressBar) findViewById(R.id.goodrating_prograssbar);
		goodRatingTextView = (TextView) findViewById(R.id.goodrating_experience_rate);
		middleBar = (ProgressBar) findViewById(R.id.middlerating_prograssbar);
		middleRatingTextView = (TextView) findViewById(R.id.middlerating_experience_rate);
		badBar = (ProgressBar) findViewById(R.id.badrating_prograssbar);
		badRatingTextView = (TextView) findViewById(R.id.badrating_experience_rate);
		experienceStrTextView = (TextView) findViewById(R.id.comment_rating_counts);
		commentLayout = (LinearLayout) findViewById(R.id.rating_experience_layout);
	}

	@Override
	public void handleResult(Message msg) {
		switch (msg.what) {
		case R.id.product_getproductdetailcomment: {
			ProductVO productCommentVO = (ProductVO) msg.obj;
			// A null product or a product without rating shows the empty view; cancelProgress
			// below runs on both paths.
			if (productCommentVO != null && productCommentVO.getRating() != null) {
				this.updateAppraisals(productCommentVO);
			} else {
				empty.setVisibility(View.VISIBLE);
			}
			this.cancelProgress();
		}
			break;
		default:
			super.handleResult(msg);
		}
	}

	private void updateAppraisals(ProductVO productCommentVO) {
		ProductRatingVO productRating = productCommentVO.getRating();

		if (productRating != null) {
			// The trailing character is a literal suffix, so a score of 4 formats as "4.0分".
			DecimalFormat df = new DecimalFormat("#0.0分");

			totalExperienceTextView.setText(df.format(score));

			experienceStrTextView.setText("共"
					+ productRating.getTotalExperiencesCount() + "条");

			// Rates that the server leaves null count as 0, so their bars stay empty and their
			// labels read "0.0%".
			double goodRate = 0.0;
			double middleRate = 0.0;
			double badRate = 0.0;

			if (productRating.getGoodRating() != null) {
				goodRate = productRating.getGoodRating();
			}

			if (productRating.getMiddleRating() != null) {
				middleRate = productRating.getMiddleRating();
			}

			if (productRating.getBadRating() != null) {
				badRate = productRating.getBadRating();
			}

			// Rates are read as fractions; the int cast truncates, so 0.856 gives progress 85
			// while the label below shows "85.6%".
			goodBar.setProgress((int) (goodRate * 100));
			middleBar.setProgress((int) (middleRate * 100));
			badBar.setProgress((int) (badRate * 100));

			goodRatingTextView.setText(new DecimalFormat("#0.0")
					.format(goodRate * 100) + "%");
			middleRatingTextView.setText(new DecimalFormat("#0.0")
					.format(middleRate * 100) + "%");
			badRatingTextView.setText(new DecimalFormat("#0.0")
					.format(badRate * 100) + "%");

			List<ProductExperienceVO> experienceList = productRating
					.getTop5Experience();
			if (experienceList != null && experienceList.size() > 0) {
				// Iterates from last to first, so rows are appended in reverse list order: for [a,
				// b, c] the rows read c, b, a.
				for (int i = experienceList.size() - 1; i >= 0; i--) {
					ProductExperienceVO productExperienceVO = experienceList.get(i);
					this.addUserAppraisal(productExperienceVO);
				}
			} else {
				// A missing or empty list still adds one row, the placeholder message.
				this.addUserAppraisal(null);
			}
			// The comment section becomes visible only after every row has been added.
			commoentBody.setVisibility(View.VISIBLE);
		}
	}

	private void addUserAppraisal(ProductExperienceVO productExperienceVO) {
		// Inflated with no parent, so the row takes default layout parameters when added to
		// commentLayout.
		LinearLayout commetnItem = (LinearLayout) inflater.inflate(
				R.layout.comment_text, null);

		TextView titleTextView = (TextView) commetnItem
				.findViewById(R.id.comment_title);
		TextView scoreTextView = (TextView) commetnItem
				.findViewById(R.id.comment_score);
		TextView commenTextView = (TextView) commetnItem
				.findViewById(R.id.comment_content);
		TextView userNameTextView = (TextView) commetnItem
				.findViewById(R.id.comment_username);
		TextView createDateTextView = (TextView) commetnItem
				.findViewById(R.id.comment_createdate);

		if (productExperienceVO != null) {
			titleTextView.setText("");
			// The rating is truncated to a whole number before the suffix is appended.
			scoreTextView.setText(productExperienceVO.getRatingLog().intValue() + "分");

			String commentContent = productExperienceVO.getContent();
			if (commentContent == null)// 内容为空时显示为“暂无评价”。
			{
				commentContent = "暂无评价";
			}
			commenTextView.setText(commentContent);

			String userName = productExperienceVO.getUserName();
			if (userName == null) {
				userName = "匿名";
			} else {
				int count = userName.indexOf("@");
				if (count > 0) {
					userName = userName.substring(0, count);
				}
			}

			userNameTextView.setText(userName);

			String createDate;
			if (productExperienceVO.getCreatetime() != null) {
				createDate = Util.getDateString(
						productExperienceVO.getCreatetime(), "yyyy-MM-dd");
			} else {
				// Without a creation time, today's date is shown instead.
				createDate = Util.getDateString(new Date(), "yyyy-MM-dd");
			}

			createDateTextView.setText(createDate);
		} else {
			// Placeholder row: title, score, user name and date keep whatever the layout defines.
			commenTextView.setText("很抱歉！暂无评价信息！");
			commenTextView.setTextColor(Color.BLACK);
			commenTextView.setTextSize(16);
			commenTextView.setGravity(Gravity.CENTER);
		}

		// Rows accumulate; nothing here clears earlier rows from commentLayout.
		commentLayout.addView(commetnItem);
	}
}
