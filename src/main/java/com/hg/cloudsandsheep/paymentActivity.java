/*
 * Shows a full-screen landscape purchase prompt for one of three offers, picked by the "payment"
 * int extra. Its text and hotspots sit on a 960x640 design grid scaled to the screen. A tap on the
 * close hotspot ends the activity; a tap on the buy hotspot sets a local guard and posts a request
 * message to MainGroup's handler. A background thread polls MainGroup.paymentSuccessful every 100
 * ms (1 means success, 2 means failure) and forwards the outcome to this activity's handler on the
 * main thread. That handler swaps in a result image, and a second thread finishes the activity
 * about three seconds later.
 */
package com.hg.cloudsandsheep;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hg.android.R;

public class paymentActivity extends Activity {

	/**
	 * Values of the "payment" extra; each selects the text, placement, background and hotspots
	 * used in onCreate and onTouchEvent.
	 */
	static public final int paymentLevel = 1;

	static public final int paymentStar = 2;

	static public final int paymentProp = 3;

	/**
	 * Static, so it outlives the instance; onCreate overwrites it from the intent before any touch
	 * reads it.
	 */
	static public int paymentIndex = 0;

	/**
	 * Screen size divided by the 960x640 design size; every design coordinate is multiplied by
	 * these before layout or hit testing.
	 */
	private float scalex, scaley;

	private float screenWidth, screenHeight;

	// 是否已经购买了,防止多点击
	private boolean selectPayment = false;

	private float picWidth = 960;
	private float picHeight = 640;

	/**
	 * okThread keeps the result poller running and okThread1 keeps the close countdown running;
	 * clearing either ends its loop at the next 100 ms check.
	 */
	private boolean okThread;
	private boolean okThread1;
	Thread thread;

	AbsoluteLayout layout;

	private ImageView imageView;

	AlphaAnimation animation = null;
	private  ImageView successImageView;

	Thread thread1;

	private ProgressBar progressBar;

	/**
	 * Counts countdown ticks; the activity finishes when it reaches 30.
	 */
	private int countTime = 0;
	
	/**
	 * Message codes passed from the poller to mHandler; they must stay distinct so handleMessage
	 * can tell success from failure.
	 */
	private final int SuccessfulInt  = 1;
	private final int FailInt  = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取消title的灰色部分
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// 获取屏幕
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		okThread1 = true;
		okThread =true;
		// Clears the shared MainGroup result and flags, so that a value left by an earlier
		// purchase is not read as this one's outcome by the poller started below.
		MainGroup.getInstance().selectPayment = false;
		MainGroup.getInstance().isPauseGame = false;
		MainGroup.getInstance().paymentSuccessful = 0;
		selectPayment = false;

		// Example: a 1920x1080 screen gives scalex 2.0 and scaley 1.6875.
		scalex = screenWidth / picWidth;
		scaley = screenHeight / picHeight;
		countTime = 0;

		// 支付界面的标识
		Bundle intent = this.getIntent().getExtras();
		// A missing key reads as 0, which matches no case below. The text then stays empty in a
		// 0x0 box at (0,0) and the image gets no background.
		paymentIndex = intent.getInt("payment");

		layout = new AbsoluteLayout(this);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				(int) screenWidth, (int) screenHeight, 0, 0);

		String paymentString = "";
		String temps = "";
		int ax = 0;
		int ay = 0;
		int awidth = 0;
		int aheight = 0;
		int textcolor = 0;
		
		switch (paymentIndex) {
		case paymentLevel:

			paymentString = this.getString(R.string.T_TX_PAYMENTLEVEL)
					.toString();
			// On the 1920x1080 example the level text box starts at (440, 411) and is 1120 by 253
			// pixels.
			ax = (int) (220 * scalex);
			ay = (int) (244 * scaley);
			awidth = (int) (560 * scalex);
			aheight = (int) (150 * scaley);
			textcolor = Color.BLACK;
			
			break;
		case paymentStar:
			paymentString = this.getString(R.string.T_TX_PAYMENTSTAR)
					.toString();
			ax = (int) (180 * scalex);
			ay = (int) (278 * scaley);
			awidth = (int) (560 * scalex);
			aheight = (int) (170 * scaley);
			textcolor = Color.WHITE;

			break;
		case paymentProp:
			paymentString = this.getString(R.string.T_TX_PAYMENTPROP)
					.toString();
			ax = (int) (220 * scalex);
			ay = (int) (330 * scaley);
			awidth = (int) (540 * scalex);
			aheight = (int) (150 * scaley);
			textcolor = Color.BLACK;
			break;
		default:
			break;
		}

		AbsoluteLayout.LayoutParams textLayout = new AbsoluteLayout.LayoutParams(
				awidth, aheight, ax, ay);
		TextView txt = new TextView(this);
		txt.setLayoutParams(textLayout);

		txt.setText(paymentString+temps);
		txt.setTextSize(13.0f);
		txt.setTextColor(textcolor);

		layout.setLayoutParams(layoutParams);
		imageView = new ImageView(this);

		switch (paymentIndex) {
		case paymentLevel:
			imageView.setBackgroundResource(R.drawable.payment1);
			break;
		case paymentStar:
			imageView.setBackgroundResource(R.drawable.payment2);
			break;
		case paymentProp:
			imageView.setBackgroundResource(R.drawable.payment3);
			break;
		default:
			break;
		}

		 // Runs until okThread is false. It resets paymentSuccessful to 0 and clears okThread
		 // before sending, so a result is reported once and at most one message reaches mHandler.
		 // View changes are left to mHandler because they must run on the main thread.
		 thread = new Thread() {
			public void run() {
				while (okThread) {
					if (MainGroup.getInstance().paymentSuccessful == 1) { // 成功
						MainGroup.getInstance().paymentSuccessful = 0;
						okThread = false;
						mHandler.sendEmptyMessage(SuccessfulInt);
					
					} else if (MainGroup.getInstance().paymentSuccessful == 2) { // 失败
						MainGroup.getInstance().paymentSuccessful = 0;
						okThread = false;
						mHandler.sendEmptyMessage(FailInt);
			
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
		
		AbsoluteLayout.LayoutParams progressBarLayout = new AbsoluteLayout.LayoutParams(
				100, 100, (int) (screenWidth / 2 -50), (int) (screenHeight / 2 -50));
		progressBar =  new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(progressBarLayout);
		// Stays hidden until a buy tap shows it.
		progressBar.setVisibility(View.GONE);


		// Children draw in the order they are added, so the background image sits under the text
		// and spinner.
		layout.addView(imageView);
		layout.addView(txt);
		layout.addView(progressBar);

		setContentView(layout);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		// Returns without calling super.onKeyDown, so the back key does not start the activity's
		// default close; leaving goes through the close hotspot.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchx = event.getX();
		float touchy = event.getY();

		// Only the initial touch is tested; moves and lifts fall through to the final return.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			switch (paymentIndex) {
			case paymentLevel:// 左下和右下
				// Close hotspot at the bottom left, in design units.
				float x = 30;
				float y = 508;
				float width = 224;
				float height = 110;

				if (collision(touchx, touchy, scalex * x, scaley * y, scalex
						* width, scaley * height)) {
					// Closing is refused while a purchase is pending. Otherwise the poller is
					// stopped and MainGroup's selectPayment flag is cleared before finishing.
					if (!selectPayment) {
						okThread = false;
						layout.setVisibility(View.GONE);
						MainGroup.getInstance().selectPayment = false;
						finish();
					}

					// Leaves the switch, so a tap inside the close hotspot is never also tested as
					// a buy tap.
					break;
				}

				// Mirrors the close hotspot: 960 - 224 - 30 = 706, so the buy hotspot spans x 706
				// to 930 on the same row.
				x = picWidth - width - x;
				if (collision(touchx, touchy, scalex * x, scaley * y, scalex
						* width, scaley * height)) {
					if (!selectPayment) {
						// Set first so that further taps on either button are ignored until a
						// result arrives. The level billing runs in MainGroup; the outcome
						// arrives through MainGroup.paymentSuccessful.
						selectPayment = true;
						MainGroup.getInstance().mHandler.sendEmptyMessage(MainGroup.Message_PaymentLevel);

						Toast.makeText(this,getResources().getText(R.string.T_TX_WAIT).toString(),Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.VISIBLE);
						

					}
				}

				break;
			case paymentStar:
				// Here the two hotspots are not mirrored: close is at (90, 430) and buy at (730,
				// 350), both 160x114.
				x = 90;
				y = 430;
				width = 160;
				height = 114;

				if (collision(touchx, touchy, scalex * x, scaley * y, scalex
						* width, scaley * height)) {
					if (!selectPayment) {
						okThread = false;
						layout.setVisibility(View.GONE);
						MainGroup.getInstance().selectPayment = false;
						finish();
					}

					break;
				}
				x = 730;
				y = 350;
				if (collision(touchx, touchy, scalex * x, scaley * y, scalex
						* width, scaley * height)) {
					if (!selectPayment) {

						selectPayment = true;
						// paymentId 0 requests the 300-star message and any other value the
						// 1000-star one, in line with productCount holding 300 at index 0 and 1000
						// after it.
						MainGroup.getInstance().mHandler.sendEmptyMessage(paymentInform.paymentId == 0
								? MainGroup.Message_PaymentStar_300 : MainGroup.Message_PaymentStar_1000);

						Toast.makeText(this,getResources().getText(R.string.T_TX_WAIT).toString(),Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.VISIBLE);
					}
				}
				break;
			case paymentProp:
				// Both hotspots are 172x70 on the same row; only x changes, from 190 for close to
				// 664 for buy.
				x = 190;
				y = 496;
				width = 172;
				height = 70;
				if (collision(touchx, touchy, x * scalex, y * scaley, width
						* scalex, height * scaley)) {
					if (!selectPayment) {
						okThread = false;
						layout.setVisibility(View.GONE);
						MainGroup.getInstance().selectPayment = false;
						finish();
					}
					break;
				}
				x = 664;
				if (collision(touchx, touchy, x * scalex, y * scaley, width
						* scalex, height * scaley)) {
					if (!selectPayment) {
						selectPayment = true;
						MainGroup.getInstance().mHandler.sendEmptyMessage(MainGroup.Message_PaymentProp);
	
						Toast.makeText(this,getResources().getText(R.string.T_TX_WAIT).toString(),Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.VISIBLE);
						
					}
				}
				break;
			}

		}
		// Every touch is reported as consumed, whether or not it hit a hotspot.
		return true;
	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change views; unknown codes are ignored.
	 */
	public  Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
          switch (msg.what) {  
            case SuccessfulInt:  
              successfulView(true);
              break;  
           
            case FailInt:  
            	successfulView(false);
              break;  
            }  
        }  
    };
    

	/**
	 * Runs on the main thread when the poller reports a result. It replaces the whole content view
	 * with a white result image, so the prompt layout and spinner are no longer shown.
	 */
	public void successfulView(boolean  successfull) {

		layout.setVisibility(View.GONE);
		System.out.println("successfull======="+successfull);
		successImageView = new ImageView(this);
		successImageView.setBackgroundColor(Color.WHITE);
		
		if(successfull){
			successImageView.setImageResource(R.drawable.payment_success);
			
		}else {
			successImageView.setImageResource(R.drawable.payment_fail);
		}

		// 显示结果约3秒后关闭
		thread1 = new Thread() {
			public void run() {
				// Each pass checks before it sleeps, so finish is called on the 30th pass;
				// clearing okThread1 there ends the loop, so finish is not called again.
				while (okThread1) {

					countTime++;
					System.out.println("successfull======="+countTime);
					if (countTime == 30) {
						countTime = 0;
						selectPayment = false;
						okThread1 = false;
						finish();
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		};

		thread1.start();

		setContentView(successImageView);

	}

	
	/**
	 * The bounds are strict, so a point exactly on an edge misses. Example: with x 60 and width
	 * 448, a touch at 60 or 508 misses and one at 60.5 hits.
	 */
	public boolean collision(float touchx, float touchy, float x, float y,
			float width, float height) {

		if (touchx > x && touchx < x + width && touchy > y
				&& touchy < y + height) {
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
