/*
 * A loading and error overlay that shows a spinning image with a message while loading, and an
 * error icon with a message and a tip line for network errors, bad data or empty data. showByModel
 * is the entry point. It stores the caller's message and tip, cancels any error display still
 * pending, and then applies LOADING or HINDDEN at once, while the three error modes are posted
 * DELAY_TIME milliseconds later through mHandler. The delayed runnables read the stored strings
 * only when they run, and an empty string selects a default string resource.
 */
package net.cyvoria.game.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cyvoria.game.R;

public class HintView extends LinearLayout {

	private TextView errorMessage = null;
	private TextView errorTips = null;

	private ImageView errorImg = null;

	Context mContext;
	private String strErrorMsg = "";
	private String strErrorTips = "";
	/**
	 * Delay in milliseconds before an error mode is drawn.
	 */
	private final int DELAY_TIME = 100;
	/**
	 * Holds the error mode waiting for its delay, so a newer mode can cancel it.
	 */
	private final Handler mHandler = new Handler();

	public HintView(Context context) {
		super(context, null);
		mContext = context;
		initViews();
	}

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	private void initViews() {
		// Attaching to root makes the layout's views children of this LinearLayout, so the
		// findViewById calls below find them.
		LayoutInflater.from(mContext).inflate(R.layout.loadding_page, this,
				true);

		// 初始化数据
		errorMessage = findViewById(R.id.errorMessage);
		errorTips = findViewById(R.id.errorTips);

		errorImg = findViewById(R.id.iv_hint_icon);

		// 默认设置
		setBackgroundResource(R.color.loading_bg);
		// Until the first showByModel call, the view shows the spinning loading look.
		startAnimation(R.drawable.loading);

	}

	public void setErrorListener(OnClickListener listener) {
		this.setOnClickListener(listener);
	}

	public void setErrorBgColor(int color_id) {
		// The argument goes straight to setBackgroundColor, so it is read as a packed ARGB colour
		// value, not a resource id.
		this.setBackgroundColor(color_id);
	}

	public void setErrorBgColor(String color_str) {
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for text it cannot parse.
		this.setBackgroundColor(Color.parseColor(color_str));
	}

	public void setErrorMessage(int rid) {
		errorMessage.setText(rid);
	}

	public void setErrorMessage(String strMsg) {
		errorMessage.setText(strMsg);
	}

	public void setErrorMsgColor(int color) {
		errorMessage.setTextColor(color);
	}

	public void setErrorTipsMsg(int rid) {
		errorTips.setText(rid);
	}

	public void setErrorTipsMsg(String strMsg) {
		errorTips.setText(strMsg);
	}

	private TextView getErrorTextView() {
		return errorMessage;
	}

	private TextView getErrorTipsTextView() {
		return errorTips;
	}

	private ImageView getErrorImageView() {
		return errorImg;
	}

	// 添加动画
	private void startAnimation(int resId) {
		getErrorImageView().setBackgroundResource(resId);
		// One full turn around the image centre (half its width and height) every 2 seconds, at a
		// constant speed, repeated without end.
		Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(2 * 1000);
		rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		getErrorImageView().startAnimation(rotateAnimation);
	}

	// 结束动画
	private void stopAnimation() {
		// Only the rotation stops; the image background stays until something replaces it.
		getErrorImageView().clearAnimation();
	}

	/**
	 * hint view 显示模式
	 */
	public enum HINT_MODE {
		LOADING, // 加载
		NETWORK_ERROR, // 网络错误
		HINDDEN, // 隐藏
		DATA_ERROR, // 网络返回的数据错误
		NO_DATA // 网络返回的数据为空
	}

	public void showByModel(HINT_MODE model) {
		// Empty strings make each mode fall back to its default text resources.
		showByModel(model, "", "");
	}

	/**
	 * 通过不同的模式显示错误
	 * 
	 * @param model
	 * @param errMsg
	 * @param errTips
	 */
	public void showByModel(HINT_MODE model, String errMsg, String errTips) {
		strErrorMsg = errMsg;
		strErrorTips = errTips;
		// Passing null drops every pending runnable on this handler, so NETWORK_ERROR followed
		// within 100 ms by LOADING or HINDDEN never shows the error.
		mHandler.removeCallbacksAndMessages(null);

		// 设置默认为可以点击
		this.setClickable(true);

		switch (model) {
		case LOADING:

			// The view was made clickable just above and is set unclickable here, so a listener
			// from setErrorListener gets taps only in the other modes.
			this.setVisibility(View.VISIBLE);
			this.postInvalidate();

			// 设置为不可以点击
			this.setClickable(false);
			startAnimation(R.drawable.loading);

			// The tip line is hidden while loading; the error modes show it again.
			getErrorTipsTextView().setVisibility(View.GONE);

			if (!"".equals(errMsg)) {
				setErrorMessage(errMsg);
			} else {
				setErrorMessage(R.string.loadding);
			}

			errorMessage.setVisibility(View.VISIBLE);

			break;
		case NETWORK_ERROR:
			// 网络错误
			show_net_error();
			break;
		// Hiding takes effect at once, and since pending error runnables were already removed, no
		// delayed error can reappear afterwards.
		case HINDDEN:
			// 隐藏
			this.setVisibility(View.GONE);
			break;
		case DATA_ERROR:
			// 网络返回的数据错误
			show_data_error();
			break;
		case NO_DATA:
			// 网络返回的数据为空
			show_no_data();
			break;
		default:
			break;
		}
	}

	private void show_net_error() {
		// mHandler is bound to the looper of the thread that made the view. A newer showByModel
		// call within the delay cancels this.
		mHandler.postDelayed(new Runnable() {
			// Runs on the thread whose looper mHandler was bound to when the view was created.
			public void run() {
				net_error();
			}
		}, DELAY_TIME);
	}

	private void show_data_error() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				data_error();
			}
		}, DELAY_TIME);
	}

	private void show_no_data() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				no_data();
			}
		}, DELAY_TIME);
	}

	/**
	 * Stops the spinner before swapping in the error icon, so the icon stays still.
	 */
	private void net_error() {
		stopAnimation();
		this.setVisibility(VISIBLE);
		postInvalidate();
		getErrorTipsTextView().setVisibility(View.VISIBLE);
		getErrorImageView().setBackgroundResource(R.drawable.error);
		errorMessage.setVisibility(View.VISIBLE);
		if (!"".equals(strErrorMsg)) {
			setErrorMessage(strErrorMsg);
		} else {
			setErrorMessage(R.string.network_loading_error);
		}

		if (!"".equals(strErrorTips)) {
			setErrorTipsMsg(strErrorTips);
		} else {
			setErrorTipsMsg(R.string.no_result_tips);
		}

	}

	/**
	 * Same steps as net_error, but the default message is network_data_error.
	 */
	private void data_error() {
		stopAnimation();
		this.setVisibility(VISIBLE);
		postInvalidate();
		getErrorTipsTextView().setVisibility(View.VISIBLE);
		getErrorImageView().setBackgroundResource(R.drawable.error);
		errorMessage.setVisibility(View.VISIBLE);
		if (!"".equals(strErrorMsg)) {
			setErrorMessage(strErrorMsg);
		} else {
			setErrorMessage(R.string.network_data_error);
		}
		if (!"".equals(strErrorTips)) {
			setErrorTipsMsg(strErrorTips);
		} else {
			setErrorTipsMsg(R.string.no_result_tips);
		}

	}

	/**
	 * In this mode the roles swap: errMsg fills the tip line (default goto_feedback) and errTips
	 * fills the main message (default network_no_data).
	 */
	private void no_data() {
		stopAnimation();
		this.setVisibility(VISIBLE);
		postInvalidate();
		getErrorTipsTextView().setVisibility(View.VISIBLE);
		getErrorImageView().setBackgroundResource(R.drawable.error);
		if (!"".equals(strErrorMsg)) {
			setErrorTipsMsg(strErrorMsg);
		} else {
			setErrorTipsMsg(R.string.goto_feedback);
		}

		errorMessage.setVisibility(View.VISIBLE);
		if (!"".equals(strErrorTips)) {
			setErrorMessage(strErrorTips);
		} else {
			setErrorMessage(R.string.network_no_data);
		}

	}

}
