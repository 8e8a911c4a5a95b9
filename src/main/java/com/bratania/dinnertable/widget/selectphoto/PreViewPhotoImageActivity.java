/*
 * Shows a swipeable preview of the image paths received through IntentObjectPool under
 * "preViewPic", lets the user drop or re-add each one, and hands the resulting selection back.
 * initComponent starts with every path selected and wires a pager whose pages decode each file at
 * reduced size. The page listener keeps the shared field path on the visible page and syncs the
 * toggle icon from mSelectMap. The toggle updates selectList and mSelectMap together and refreshes
 * the count button. The count button returns the selection with RESULT_OK under
 * "previewSelectPic", and the back image returns it with PREVIEW_BACK_RESULT_CODE under
 * "previewBackSelectPic".
 */
package com.bratania.dinnertable.widget.selectphoto;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bratania.dinnertable.R;
import com.bratania.dinnertable.activity.BaseActivity;
import com.bratania.dinnertable.util.IntentObjectPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片预览界面
 */
public class PreViewPhotoImageActivity extends BaseActivity {

	private ViewPager mViewPager;
	/**
	 * Paths shown by the pager, in the order received; this list is never modified after loading,
	 * so page positions stay stable.
	 */
	private List<String> preViewList = new ArrayList<String>();
	private ImageView[] mImageViews = null;
	private Button preview_btu;
	private String path;
	/**
	 * Per-path selected flag used only to pick the toggle icon when a page becomes visible.
	 */
	private HashMap<String, Boolean> mSelectMap = new HashMap<String, Boolean>();
	/**
	 * Current selection; starts as a copy of preViewList, so removing from it does not remove
	 * pages.
	 */
	private List<String> selectList = new ArrayList<String>();
	private PreViewPagerAdapter adapter;
	private ImageButton id_preview_select;
	private ImageView preview_back;

	@Override
	protected String getScreenName() {
		return "\u56fe\u7247\u9884\u951f\u65a4\u62f7";
	}

	@Override
	protected void onCreateMainView() {
		setMainView(R.layout.preview_photo_activity);
		initComponent();
	}

	public void initComponent() {
		preViewList = (List<String>) IntentObjectPool.getObjectExtra(
				getIntent(), "preViewPic", null);
		// Requires a non-empty list. path starts at the first entry because the listener is not
		// called for the initial page, so the toggle acts on page 0 before any swipe.
		path = preViewList.get(0);
		// Sized once from the list; getCount returns this length, so the page count is fixed at
		// creation.
		mImageViews = new ImageView[preViewList.size()]; 
		preview_back=(ImageView)findViewById(R.id.preview_back);
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		preview_btu = (Button) findViewById(R.id.preview_btu);
		id_preview_select = (ImageButton) findViewById(R.id.id_preview_select);
		selectList.addAll(preViewList);

		for (String select : selectList) {
			mSelectMap.put(select, true);
		}

		id_preview_select.setImageResource(R.drawable.toggle_button_on);

		preview_btu.setText("(" + selectList.size() + ")\u951f\u65a4\u62f7 \u951f\u65a4\u62f7");
		preview_btu.setBackgroundResource(R.drawable.my_button_blue_background);

		adapter = new PreViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new PreViewPageChangeListener());
		 
		modeListener();
	}

	public static Bitmap getLocalBitmap(String url) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes at a fraction of full size per side to limit memory per page; decodeFile returns
		// null when the file cannot be decoded, leaving the page blank.
		opt.inSampleSize = 5;
		return BitmapFactory.decodeFile(url, opt);
	}

	class PreViewPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView imageView = (ImageView) layoutInflater.inflate(
					R.layout.zoom_imageview, null);
			String path = preViewList.get(position);
			Bitmap bitmap = getLocalBitmap(path);
			imageView.setImageBitmap(bitmap);

			container.addView(imageView);

			// Remembered per position so destroyItem can remove the same view.
			mImageViews[position] = imageView;

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViews[position]);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison
			// suffices.
			return view == object;
		}

		@Override
		public int getCount() {
			return mImageViews.length;
		}
	}

	class PreViewPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			path = preViewList.get(position);
			// Unboxes the stored flag; every previewed path was put in initComponent, so get() finds
			// an entry.
			if (mSelectMap.get(path)) {
				id_preview_select.setImageResource(R.drawable.toggle_button_on);
			} else {
				id_preview_select
						.setImageResource(R.drawable.toggle_button_off);
			}
		}
	}

	private void addAnimation(View view) {
		// Fourteen scale keyframes: grow from 0.5 to 1.3, then settle back to 1.0, played on both
		// axes within 150 ms.
		float[] values = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,
				1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", values),
				ObjectAnimator.ofFloat(view, "scaleY", values));
		set.setDuration(150);
		set.start();
	}

	public void modeListener() {

		id_preview_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Re-selected paths are appended, so order can change: preview [a,b,c], deselect
				// a, reselect a gives [b,c,a].
				if (selectList.contains(path)) {
					selectList.remove(path);
					id_preview_select
							.setImageResource(R.drawable.toggle_button_off);
					mSelectMap.put(path, false);
				} else {
					addAnimation(id_preview_select);
					selectList.add(path);
					id_preview_select
							.setImageResource(R.drawable.toggle_button_on);
					mSelectMap.put(path, true);
				}

				// Blue with the count while anything is selected; grey with the plain finish text
				// once the selection is empty.
				if (selectList.size() > 0 && !selectList.isEmpty()) {
					preview_btu
							.setBackgroundResource(R.drawable.my_button_blue_background);
					preview_btu.setText("(" + selectList.size() + ")\u951f\u65a4\u62f7 \u951f\u65a4\u62f7");
				} else {
					preview_btu
							.setBackgroundResource(R.drawable.my_button_hui_background);
					preview_btu.setText(getString(R.string.photo_finish_text));
				}
			}
		});

		preview_btu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(PreViewPhotoImageActivity.this,
						PhotoListActivity.class);
				// The caller forwards this list as its own final result.
				IntentObjectPool.putObjectExtra(intent, "previewSelectPic",
						selectList);
				PreViewPhotoImageActivity.this.setResult(RESULT_OK, intent);
				PreViewPhotoImageActivity.this.finish();
			}
		});
		preview_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Carries only data, no target component; the result code tells the caller this
				// was a back exit.
				Intent intent = new Intent();
				IntentObjectPool.putObjectExtra(intent, "previewBackSelectPic",
						selectList);
				// Returns PREVIEW_BACK_RESULT_CODE as the result code; the caller treats it as
				// "back" and only refreshes its selection from "previewBackSelectPic".
				PreViewPhotoImageActivity.this.setResult(ShowPhotoImageActivity.PREVIEW_BACK_RESULT_CODE, intent);
				PreViewPhotoImageActivity.this.finish();
			}
		});
	}

}
