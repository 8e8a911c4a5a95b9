/*
 * Shows a two-page introductory guide: a full-screen image page followed by an inflated page with
 * an enter button. Touches on the activity go through a GestureDetector whose swipes and taps move
 * the ViewFlipper, while currentPage is kept in step by hand. Moving forward on the last page, or
 * pressing the enter button, closes the screen. Every close goes through the overridden finish,
 * which first sends GUIDE_FINISH through the PureMVC facade, and the back key is swallowed so the
 * guide cannot be left any other way.
 */
package com.bratania.dinnertable.activity;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bratania.dinnertable.R;
import com.bratania.dinnertable.UINotification;

import org.puremvc.java.patterns.facade.Facade;

public class FirstStartActivity extends BaseActivity {
	private ViewFlipper flipper;
	/**
	 * Index of the flipper child on screen; updated alongside each showNext/showPrevious, since
	 * the flipper's own index is never read.
	 */
	private int currentPage = 0;
	/**
	 * When false, moving forward on the last page does nothing instead of closing.
	 */
	private boolean canEnter = true;

	@Override
	protected void onCreateMainView() {
		setMainView(R.layout.frist_start_activity);
		hideNavigationBar();
		// initData must come first: initComponent adds pages to the flipper that initData looks
		// up.
		initData();
		initComponent();
	}

	private void initData() {
		flipper = (ViewFlipper) findViewById(R.id.fsa_flipper);
	}

	private void initComponent() {
		// The enter page must be added last, because the last-page checks compare currentPage with
		// getChildCount() - 1, which is 1 with these two pages.
		flipper.addView(addImageView(R.drawable.guiter_1));
		flipper.addView(addEnterView());
	}

	private View addImageView(int resId) {
		ImageView image = new ImageView(this);
		// FIT_XY stretches the image to fill the page without keeping its aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(resId);
		return image;

	}

	@Override
	protected String getScreenName() {
		return "\u68e3\u6828\ue0bc\u935a\ue21a\u59e9";
	}

	private View addEnterView() {
		// Inflated with no parent; the flipper becomes its parent through addView in
		// initComponent.
		View view = layoutInflater.inflate(R.layout.guiter_2, null);
		ImageView enterBtn = (ImageView) view.findViewById(R.id.enterBtn);
		enterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This calls the overridden finish, so the button also posts GUIDE_FINISH.
				finish();
				overridePendingTransition(R.anim.r2l_push_in_noalpha_anim,
						R.anim.r2l_push_out_noalpha_anim);
			}
		});
		return view;
	}

	/**
	 * Right-to-left animations for advancing; they must be set before showNext for the transition
	 * to use them.
	 */
	private void setFlingRightAnim() {
		flipper.setInAnimation(this, R.anim.r2l_push_in_noalpha_anim);
		flipper.setOutAnimation(this, R.anim.r2l_push_out_noalpha_anim);

	}

	private void setFlingLeftAnim() {
		flipper.setInAnimation(this, R.anim.l2r_push_in_noalpha_anim);
		flipper.setOutAnimation(this, R.anim.l2r_push_out_noalpha_anim);

	}

	private GestureDetector detector = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// Start x minus end x above 120 is a forward swipe, e.g. 500 to 350 gives 150;
					// below -120 is a backward swipe; anything between returns false.
					if (e1.getX() - e2.getX() > 120) {
						if (currentPage >= flipper.getChildCount() - 1) {
							if (canEnter) {
								finish();
								overridePendingTransition(
										R.anim.r2l_push_in_noalpha_anim,
										R.anim.r2l_push_out_noalpha_anim);
							}
						} else {
							currentPage++;
							setFlingRightAnim();
							flipper.showNext();
						}
						return true;
					} else if (e1.getX() - e2.getX() < -120) {
						// A backward swipe on the first page is still consumed but changes
						// nothing.
						if (currentPage != 0) {
							setFlingLeftAnim();
							currentPage--;
							flipper.showPrevious();
						}

						return true;
					}
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {

				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// A tap behaves like a forward swipe: advance, or close from the last page.
					if (currentPage >= flipper.getChildCount() - 1) {
						if (canEnter) {
							finish();
							overridePendingTransition(
									R.anim.r2l_push_in_noalpha_anim,
									R.anim.r2l_push_out_noalpha_anim);
						}
					} else {
						currentPage++;
						setFlingRightAnim();
						flipper.showNext();
					}
					return true;
				}
			});

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity is handed to the detector, whose result tells Android
		// whether the event was consumed.
		return detector.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Sent before super.finish, so observers are told on every close, whether by button, swipe
		// or tap.
		Facade.getInstance(Facade::new).sendNotification(UINotification.GUIDE_FINISH);
		super.finish();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is consumed here as well, so neither the key nor onBackPressed can close the guide.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
