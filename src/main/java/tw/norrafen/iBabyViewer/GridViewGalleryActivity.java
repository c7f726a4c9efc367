/*
 * Lists the folder named by the "images_path" extra, keeps plain files ending in .jpg, .jpeg or
 * .png in any letter case, sorts their absolute paths and shows them in a grid. ThumbAdapter
 * decodes each tile the first time it is shown, through decodeThumb, and caches the bitmap in
 * thumbs, which uses the same positions as imageFiles. A tap hands the whole sorted list, the
 * tapped path and its position to PhotoViewerActivity.
 */
package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mars.cloud.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The snapshots in the "images_path" folder as thumbnails, sorted by name; a tap opens
 * PhotoViewerActivity on that picture.
 */
public class GridViewGalleryActivity extends Activity {

    private final ArrayList<String> imageFiles = new ArrayList<>();
    private Bitmap[] thumbs;
    private int thumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_gallery);
        try {
            String path = getIntent().getStringExtra("images_path");
            // A missing extra or a folder that can't be listed leaves the list empty, so the grid
            // shows nothing.
            File[] files = path == null ? null : new File(path).listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName().toLowerCase();
                    if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))
                        imageFiles.add(f.getAbsolutePath());
                }
            }
            // All paths share one folder, so this orders them by file name; the grid position, the
            // thumbs slot and the viewer index all rely on this one order.
            Collections.sort(imageFiles);
            thumbs = new Bitmap[imageFiles.size()];
            // One third of the screen width, e.g. 480 px gives 160; it is both the tile height and
            // the floor that decodeThumb keeps the smaller side above.
            thumbSize = getResources().getDisplayMetrics().widthPixels / 3;

            GridView grid = (GridView) findViewById(R.id.gridview);
            grid.setAdapter(new ThumbAdapter());
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(GridViewGalleryActivity.this, PhotoViewerActivity.class);
                    // The full list lets the viewer page through every picture, and the index
                    // tells it which page to start on.
                    intent.putStringArrayListExtra("Image_files", imageFiles);
                    intent.putExtra("filename", imageFiles.get(position));
                    intent.putExtra("index_Image_Files", position);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Tools.ExceptionMsgPrintOut(e, new Object() {
            }.getClass());
        }
    }

    /**
     * Decodes a file scaled down by a power of two so that its smaller side stays at least
     * the thumbnail size.
     */
    private Bitmap decodeThumb(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= thumbSize) sample *= 2;
        // Fresh options clear inJustDecodeBounds, which made the first decode read only the size
        // and return no bitmap.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    private class ThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return imageFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(GridViewGalleryActivity.this);
                // The width fills the grid column and the height is fixed at thumbSize.
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbSize));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Each file is decoded once and kept for the activity's life, so a recycled view only
            // gets the cached bitmap.
            if (thumbs[position] == null) thumbs[position] = decodeThumb(imageFiles.get(position));
            iv.setImageBitmap(thumbs[position]);
            return iv;
        }
    }
}
