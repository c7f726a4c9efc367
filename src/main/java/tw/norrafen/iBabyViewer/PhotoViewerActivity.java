/*
 * Swipeable viewer for image files whose paths come in the intent. onCreate reads the paths, a
 * file name and a start index from the extras, decodes every file into a Drawable up front, then
 * sets a pager adapter that serves those drawables by position and jumps to the start index. All
 * decoded images stay in memory for the life of the activity.
 */
package tw.norrafen.iBabyViewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mars.cloud.Tools;

import java.util.List;

public class PhotoViewerActivity extends Activity {

	List<String> imageFiles;
	private static final int DEFAULT_LIST_SIZE = 20;
	private ViewPager photoPager;
	private MyPagerAdapter photoAdapter;	
	private String mFileName;
	private int index_Image_Files;

	/**
	 * Constructor
	 */
	public PhotoViewerActivity()
	{
		imageFiles = null;
	}

		/**
		 * Parallel to imageFiles: slot i holds the drawable for path i, and stays null if decoding
		 * that file threw.
		 */
		private Drawable[] images = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			try {
				super.onCreate(savedInstanceState);
				System.gc();
	
				Bundle extras = getIntent().getExtras();
				imageFiles = extras.getStringArrayList("Image_files");
				mFileName = extras.getString("filename");
				index_Image_Files = extras.getInt("index_Image_Files");
	
				images = new Drawable[imageFiles.size()];
	
				// Each file is decoded in its own try block, so one failing file does not stop the
				// rest.
				for (int i = 0; i < imageFiles.size(); i++) {
					try {
						String file_name = imageFiles.get(i);
						Bitmap bitmap = BitmapFactory.decodeFile(file_name);
						images[i] = new BitmapDrawable(getResources(), bitmap);
						
					} catch (Exception e) {
						Tools.ExceptionMsgPrintOut(e, new Object() {
						}.getClass());
					}
				}
	
				setContentView(R.layout.photo_viewer);
	
				photoAdapter = new MyPagerAdapter();
	
				photoPager = (ViewPager) findViewById(R.id.awesomepager);
				photoPager.setAdapter(photoAdapter);
							
				// getInt returns 0 when the extra is absent, so the pager then opens at the first
				// image.
				photoPager.setCurrentItem(index_Image_Files);
				
			} catch (Exception e) {
				Tools.ExceptionMsgPrintOut(e, new Object() {
				}.getClass());
			}
		}
				
		private class MyPagerAdapter extends PagerAdapter {

			@Override
			public int getCount() {
				// The page count equals the number of paths, including any whose decoding failed.
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are matched by identity because instantiateItem returns the page view
				// itself as the key.
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				try {
					LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.layout.photo_viewer_page,
							null);

					ImageView imageId = (ImageView) view.findViewById(R.id.imageId);
					imageId.setImageDrawable(images[position]);
					
					((ViewPager) container).addView(view, 0);
					return view;
				} catch (Exception e) {
					Tools.ExceptionMsgPrintOut(e, new Object() {
					}.getClass());
				}

				return null;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public void finishUpdate(View container) {

			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {

			}

			@Override
			public void startUpdate(View container) {

			}

		}
	
}
