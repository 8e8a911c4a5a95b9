/*
 * Lists the image albums on the device, each with its newest image, name and count, by grouping
 * one media-store query into an ordered map. Tapping an album opens ShowPhotoImageActivity with
 * that album's paths and a limit of one. When that returns RESULT_OK, the chosen object moves to a
 * new IntentObjectPool key under "PhotoListselectPic" and this screen finishes with RESULT_OK. Any
 * other result leaves the list open.
 */
package com.bratania.dinnertable.widget.selectphoto;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratania.dinnertable.R;
import com.bratania.dinnertable.activity.BaseActivity;
import com.bratania.dinnertable.util.IntentObjectPool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册列表：按相册列出媒体库中的图片（首张图、相册名、张数）
 * 点选相册进入 ShowPhotoImageActivity，选好的图片以 "PhotoListselectPic" 返回；返回键为 RESULT_CANCELED
 */
public class PhotoListActivity extends BaseActivity {

    private static final int SHOW_PHOTO_CODE = 1;
    /** 相册名 → 图片路径 */
    private final LinkedHashMap<String, ArrayList<String>> albums = new LinkedHashMap<String, ArrayList<String>>();
    /**
     * A snapshot of the album names in map order, so that list positions map to albums.
     */
    private List<String> names;

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onCreateMainView() {
        setMainView(R.layout.photolist_activity);
        showNavigationBar();
        navigationBar.setTitle(getString(R.string.albums_text));

        // Newest-modified first. For rows (a.jpg, Camera), (b.jpg, Shots), (c.jpg, Camera), the
        // map becomes Camera → [a, c] and Shots → [b]. Albums are therefore ordered by their
        // newest image, and each list starts with that image.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor leaves the map empty and the list blank.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // Grouping is by display name only, so two folders with the same bucket name
                // appear as one album.
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                ArrayList<String> paths = albums.get(name);
                if (paths == null) {
                    paths = new ArrayList<String>();
                    albums.put(name, paths);
                }
                paths.add(path);
            }
            cursor.close();
        }
        names = new ArrayList<String>(albums.keySet());

        ListView listView = (ListView) $(R.id.photo_list);
        listView.setAdapter(new AlbumAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ShowPhotoImageActivity.class);
                intent.putStringArrayListExtra("data", albums.get(names.get(position)));
                // MainActivity 只上传一张
                intent.putExtra("imageCount", 1);
                startActivityForResult(intent, SHOW_PHOTO_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked; SHOW_PHOTO_CODE is the only request started here.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            // If data is null or has no pooled "selectPic", the new key resolves to nothing and
            // the caller gets its default.
            IntentObjectPool.putObjectExtra(intent, "PhotoListselectPic",
                    IntentObjectPool.getObjectExtra(data, "selectPic", null));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled; every field is reset below, so a reused row shows no stale
                // album.
                convertView = layoutInflater.inflate(R.layout.grid_group_item, parent, false);
            }
            List<String> paths = albums.get(names.get(position));
            ((TextView) convertView.findViewById(R.id.album_name)).setText(names.get(position));
            ((TextView) convertView.findViewById(R.id.album_num)).setText(String.valueOf(paths.size()));
            // paths.get(0) cannot fail, because an album exists only once a path has been added to
            // it. The bare path loads through ImageLoaderFactory's file fallback.
            ImageLoader.getInstance().displayImage(paths.get(0),
                    (ImageView) convertView.findViewById(R.id.album_image));
            return convertView;
        }
    }
}
