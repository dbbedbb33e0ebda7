package com.mivilor.main.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.prinevo.thelib.R;

/**
 * 首页轮播图。一次快速滑动只翻一页：不自己惯性滚动，而是向 setHandler 设的 Handler 发
 * what=R.id.home_hottop 的消息，arg1 为 1 表示往回翻一页，0 表示往后翻一页（与自动轮播相同）。
 */
public class HomeGallery extends Gallery {
	private Handler handler;

	public HomeGallery(Context context) {
		super(context);
	}

	public HomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (handler == null) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		handler.obtainMessage(R.id.home_hottop, velocityX > 0 ? 1 : 0, 0).sendToTarget();
		return true;
	}
}
