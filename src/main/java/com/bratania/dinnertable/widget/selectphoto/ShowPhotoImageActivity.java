/*
 * Shows a grid of image paths passed as "data" and lets the user pick up to "imageCount" of them.
 * ChildAdapter binds each cell through ImageLoader and marks it from the activity's selectList
 * with a check icon and a dark tint. Its click handlers add or remove paths, then selectPhoto
 * recolours the two buttons. select_btu returns selectList as "selectPic" with RESULT_OK. show_btu
 * opens PreViewPhotoImageActivity with PREVIEW_PHOTO_CODE. onActivityResult then either forwards
 * the preview's confirmed list as this screen's result, or replaces selectList with the list
 * returned on back and rebinds the grid.
 */
package com.bratania.dinnertable.widget.selectphoto;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bratania.dinnertable.R;
import com.bratania.dinnertable.activity.BaseActivity;
import com.bratania.dinnertable.util.IntentObjectPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图片展示界面
 */
public class ShowPhotoImageActivity extends BaseActivity {

	/**
	 * Selection limit; defaults to 0 when the extra is absent, in which case size() < imageCount
	 * is never true and nothing can be selected.
	 */
	private int imageCount;
	/**
	 * Request code for the preview; onActivityResult reacts only to results carrying it.
	 */
	public static int PREVIEW_PHOTO_CODE = 1001;
	/**
	 * Result code the preview sets on its back button, distinct from RESULT_OK so the two exits
	 * are told apart.
	 */
	public static int PREVIEW_BACK_RESULT_CODE = 101;
	private GridView mGridView;// 显示图片的容器
	private List<String> list; // 传过来的图片数据
	private Button select_btu;
	private Button show_btu;
	private ChildAdapter adapter;
	private List<String> selectList = new ArrayList<String>();

	@Override
	protected String getScreenName() {
		return "\u942a\u5b2a\u6d58";
	}

	public void initComponent() {
		mGridView = (GridView) findViewById(R.id.child_grid);
		select_btu = (Button) findViewById(R.id.select_btu);
		show_btu = (Button) findViewById(R.id.show_btu);
		// Precondition: the intent must carry "data", since the adapter calls list.size().
		list = getIntent().getStringArrayListExtra("data");
		imageCount = getIntent().getIntExtra("imageCount", 0);
		// The buttons are handed to the adapter so getView can attach their click listeners.
		adapter = new ChildAdapter(this, list, mGridView, select_btu, show_btu);
		mGridView.setAdapter(adapter);
	}

	@Override
	protected void onCreateMainView() {
		setMainView(R.layout.show_image_activity);
		showNavigationBar();
		navigationBar.setTitle(getResources()
				.getString(R.string.select_picture));
		TextView cancelText = new TextView(context);
		cancelText.setText(getString(R.string.cancel));
		cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		cancelText.setTextColor(getResources().getColor(R.color.dark_gray));
		navigationBar.addRightView(cancelText);
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setting a result, so the caller receives RESULT_CANCELED.
				finish();
			}
		});

		initComponent();
	}

	public void selectPhoto() {
		// Example: three paths selected gives "(3)" plus the finish text on a blue button; zero
		// selected greys both buttons.
		if (selectList.size() > 0 && !selectList.isEmpty()) {
			show_btu.setBackgroundResource(R.drawable.my_button_blue_background);
			select_btu
					.setBackgroundResource(R.drawable.my_button_blue_background);
			select_btu.setText("(" + selectList.size() + ")"
					+ getString(R.string.photo_finish_text));
		} else {
			show_btu.setBackgroundResource(R.drawable.my_button_hui_background);
			select_btu
					.setBackgroundResource(R.drawable.my_button_hui_background);
			select_btu.setText(R.string.photo_finish_text);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PREVIEW_PHOTO_CODE) {
			// The preview confirmed, so its list becomes this screen's result and both screens
			// close in one step.
			if (resultCode == RESULT_OK) {

				List<String> previewselectPicList = (List<String>) IntentObjectPool
						.getObjectExtra(data, "previewSelectPic", null);
				Intent intent = new Intent();
				IntentObjectPool.putObjectExtra(intent, "selectPic",
						previewselectPicList);
				ShowPhotoImageActivity.this.setResult(RESULT_OK, intent);
				ShowPhotoImageActivity.this.finish();

			} else if (resultCode == PREVIEW_BACK_RESULT_CODE) {
				List<String> previewselectPicList = (List<String>) IntentObjectPool
						.getObjectExtra(data, "previewBackSelectPic", null);
				selectList.clear();
				selectList.addAll(previewselectPicList);
				// Rebinding makes getView re-read selectList for each cell's icon and tint. A
				// preview closed by system back returns RESULT_CANCELED and leaves the selection
				// unchanged.
				adapter.notifyDataSetChanged();
				selectPhoto();
			}
		}
	}

	class ChildAdapter extends BaseAdapter {
		private Button select_btu;
		private Button show_btu;
		WindowManager wm;
		private List<String> list;
		protected LayoutInflater mInflater;
		private GridView mGridView;
		/**
		 * Keyed by grid position, not path; it records each cell's last toggle but is not
		 * consulted when binding.
		 */
		private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
		int width;
		int height;

		public ChildAdapter(Context context, List<String> list,
				GridView mGridView, Button select_btu, Button show_btu) {
			this.list = list;
			this.mGridView = mGridView;
			this.select_btu = select_btu;
			this.show_btu = show_btu;
			wm = (WindowManager) ShowPhotoImageActivity.this.context
					.getSystemService(Context.WINDOW_SERVICE);
			// Display width in pixels; each cell image is width/4 square, e.g. 1080 gives 270 px.
			width = wm.getDefaultDisplay().getWidth();
			height = wm.getDefaultDisplay().getHeight();
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			final String path = list.get(position);
			final ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_child_item, null);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.child_image);

				holder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(width/4, width/4));
				holder.mCheckBox = (ImageButton) convertView
						.findViewById(R.id.id_item_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled view still shows the previous row's image, so the placeholder is set
				// before ImageLoader loads the new one.
				holder.mImageView.setImageResource(R.drawable.imag);
			}

			holder.mImageView.setTag(path);

			// The checkmark and the tint are set again on every bind, since a reused view keeps the
			// state of its previous row.
			if (selectList.contains(path)) {
				holder.mCheckBox
						.setImageResource(R.drawable.toggle_button_on);
				holder.mImageView.setColorFilter(Color.parseColor("#77000000"));
			} else {
				holder.mCheckBox
						.setImageResource(R.drawable.toggle_button_off);
				holder.mImageView.setColorFilter(null);
			}

			// Recreated on every bind so the handler captures this bind's path, position and
			// holder.
			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (selectList.contains(path)) {
						selectList.remove(path);
						holder.mCheckBox
								.setImageResource(R.drawable.toggle_button_off);
						holder.mImageView.setColorFilter(null);
						mSelectMap.put(position, false);
					} else {

						// Deselecting is always allowed; selecting stops at the limit, e.g.
						// imageCount 9 with 9 chosen shows a toast and changes nothing.
						if (selectList.size() < imageCount) {
							addAnimation(holder.mCheckBox);
							selectList.add(path);
							holder.mCheckBox
									.setImageResource(R.drawable.toggle_button_on);
							holder.mImageView.setColorFilter(Color.parseColor("#77000000"));  

							mSelectMap.put(position, true);
						} else {
							showToastMessage(getString(R.string.has_added_max_pics));
						}
					}

					selectPhoto();
				}
			});

			// Both button listeners are reassigned on every bind with identical behaviour. With an
			// empty list no cell is bound, so these buttons get no listener here.
			select_btu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					IntentObjectPool.putObjectExtra(intent, "selectPic",
							selectList);
					ShowPhotoImageActivity.this.setResult(RESULT_OK, intent);
					ShowPhotoImageActivity.this.finish();

				}
			});

			show_btu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The preview opens only with a non-empty selection, which it requires because
					// it reads the first path.
					if (selectList.size() > 0) {
						Intent intent = new Intent(ShowPhotoImageActivity.this,
								PreViewPhotoImageActivity.class);
						IntentObjectPool.putObjectExtra(intent, "preViewPic",
								selectList);
						ShowPhotoImageActivity.this.startActivityForResult(
								intent, PREVIEW_PHOTO_CODE);
					} else {
						showToastMessage(getString(R.string.please_choose_pic));
					}
				}
			});

			ImageLoader.getInstance().displayImage(path, holder.mImageView);
			return convertView;
		}

		class ViewHolder {
			public ImageButton mCheckBox;
			public ImageView mImageView;
		}

		/**
		 * Same fourteen-keyframe pop as in the preview: scale 0.5 up to 1.3, back to 1.0, over 150
		 * ms.
		 */
		private void addAnimation(View view) {
			float[] values = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,
					1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", values),
					ObjectAnimator.ofFloat(view, "scaleY", values));
			set.setDuration(150);
			set.start();
		}

		/**
		 * Collects the positions whose last toggle was a select; HashMap iteration order is
		 * unspecified, so the result is unordered.
		 */
		public List<Integer> getSelectItems() {
			List<Integer> list = new ArrayList<Integer>();
			for (Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap
					.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Integer, Boolean> entry = it.next();
				if (entry.getValue()) {
					list.add(entry.getKey());
				}
			}
			return list;
		}

	}

}
