/*
 * A transparent dialog that shows one image from a URL inside a single-page ViewPager. The
 * constructor sets the layout, stops taps outside the dialog from closing it and builds the views.
 * After that, only the close icon dismisses the dialog. ImagePagerAdapter creates the one
 * TouchImageView page and loads the image into it through AppUtils.
 */
package com.brinetia.vehicledocument;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.brinetia.utils.AppUtils;
import com.brinetia.utils.ExtendedViewPager;
import com.brinetia.utils.TouchImageView;

public class ImageDialog extends Dialog {
	private Context context;
	ExtendedViewPager viewPager;
	String imageUrl;


	public ImageDialog(Context context, String imageUrl) {
		super(context, R.style.DialogTransparent);
		this.context = context;
		this.imageUrl = imageUrl;
		setContentView(R.layout.dialog_show_image);
		// With outside taps turned off, the close icon's listener is the only dismiss path set up
		// here.
		setCanceledOnTouchOutside(false);
		initViews(imageUrl);
	}

	private void setCloseListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initViews(String imageUrl) {
		// The layout must be set after setContentView, and here it makes the dialog span the full
		// screen width.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		setCloseListener(findViewById(R.id.iv_close));

		viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(new ImagePagerAdapter(imageUrl));
		viewPager.setCurrentItem(0);
	}

	/**
	 * Serves exactly one page, so position is never used to pick an image.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private String imageUrl;

		public ImagePagerAdapter(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createImageView(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that createImageView added, so the container holds no stale page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as its key, so a plain identity check is
			// enough to match them.
			return view == object;
		}

		@Override
		public int getCount() {
			return 1;
		}

		public View createImageView(ViewGroup container, final int position) {
			// A new view is built each time the pager asks for the page; it is not cached.
			final TouchImageView imageView = new TouchImageView(container.getContext());
			AppUtils.getInstance().loadImage(context, imageView, imageUrl);

			// The view has to be added to the container before it is returned, because the pager
			// expects instantiateItem to attach the page itself.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			return imageView;
		}
	}
}
