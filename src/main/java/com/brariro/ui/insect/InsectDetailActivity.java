/*
 * Shows one insect passed in by Intent: a swipeable image gallery whose caption follows the page,
 * text fields, a size comparison between a category picture and a scaled coin, and rows of feature
 * icons. onCreate reads the insect first and finishes if it is absent, because the adapter, the
 * page listener and the worker thread all read the shared mInsect field. The coin is scaled on a
 * background thread from the height worked out for the category picture, then handed back to the
 * UI thread. Tapping a gallery image opens PhotoPagerActivity with the insect and the tapped
 * index.
 */
package com.brariro.ui.insect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brariro.R;
import com.brariro.api.model.Category;
import com.brariro.api.model.Insect;
import com.brariro.ui.BaseActivity;
import com.brariro.utils.FileManager;
import com.brariro.utils.UnitConverter;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.apmem.tools.layouts.FlowLayout;

public class InsectDetailActivity extends BaseActivity {
	/**
	 * Key for the serialized Insect extra; PhotoPagerActivity reads the insect back under the same
	 * key.
	 */
	public final static String EXTRA_INSECT = "insect";

	private Insect					mInsect;
	/**
	 * Pages the insect's images; with no images it still reports one page, so a default picture
	 * fills the gallery instead of leaving it blank.
	 */
	private PagerAdapter			imageAdapter	= new PagerAdapter() {
														public Object instantiateItem(
																ViewGroup container,
																final int position) {
															ImageView imageView = new ImageView(
																	mContext);
															imageView
																	.setLayoutParams(new ViewGroup.LayoutParams(
																			ViewGroup.LayoutParams.MATCH_PARENT,
																			ViewGroup.LayoutParams.MATCH_PARENT));
															container
																	.addView(imageView);

															// Same empty test as getCount, so with no images
															// position 0 gets the default drawable and never
															// indexes an empty list.
															if (mInsect == null
																	|| mInsect.images == null
																	|| mInsect.images
																			.size() == 0) {
																imageView.setImageResource(R.drawable.img_big_default);
																imageView.setAdjustViewBounds(true);
																imageView
																		.setMaxWidth(10000);
																imageView
																		.setMaxHeight(10000);
															} else {
																// Image paths are relative to the unzipped data
																// directory; decodeFile returns null for a missing
																// or unreadable file, which leaves the view empty.
																imageView
																		.setImageBitmap(BitmapFactory
																				.decodeFile(FileManager.FILE_UNZIPED_DIR
																						+ mInsect.images
																								.get(position)));
																imageView
																		.setAdjustViewBounds(true);
																imageView
																		.setMaxWidth(10000);
																imageView
																		.setMaxHeight(10000);
																// The tag carries the page index to the click
																// listener, which reads it back from the clicked
																// view rather than from this method's parameter.
																imageView
																		.setTag(position);
																imageView
																		.setOnClickListener(new View.OnClickListener() {
																			@Override
																			public void onClick(
																					View v) {
																				Intent i = new Intent(
																						mContext,
																						PhotoPagerActivity.class);
																				i.putExtra(
																						EXTRA_INSECT,
																						mInsect);
																				int position = (Integer) v
																						.getTag();
																				// Sent under "index", the key PhotoPagerActivity
																				// reads to open on the same image.
																				i.putExtra(
																						"index",
																						position);
																				startActivity(i);
																			}
																		});
															}

															return imageView;
														}

														@Override
														public int getCount() {
															return mInsect == null
																	|| mInsect.images == null
																	|| mInsect.images
																			.size() == 0 ? 1
																	: mInsect.images
																			.size();
														}

														@Override
														public boolean isViewFromObject(
																View view,
																Object object) {
															// instantiateItem returns the page view itself as
															// the key object, so an identity comparison is
															// enough.
															return view == object;
														}

														@Override
														public void destroyItem(
																ViewGroup container,
																int position,
																Object object) {
															container
																	.removeView((View) object);
														}
													};
	private TextView				galleryTitleView;
	private CircleIndicator			indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insect_detail);

		// Every later step reads mInsect, so without the extra the activity closes before any view
		// is filled.
		mInsect = (Insect) getIntent().getSerializableExtra(EXTRA_INSECT);
		if (mInsect == null) {
			finish();
			return;
		}

		// title
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mInsect.name);

		// gallery title
		galleryTitleView = (TextView) findViewById(R.id.insect_gallery_title);
		// Seeds the caption for the first page, since onPageSelected only runs when the selection
		// changes.
		if (mInsect.imagesdesc != null && mInsect.imagesdesc.size() > 0) {
			galleryTitleView.setText(mInsect.imagesdesc.get(0));
		}

		// gallery
		ViewPager insectGallery = (ViewPager) findViewById(R.id.insect_gallery);
		insectGallery.setAdapter(imageAdapter);
		insectGallery
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						if (mInsect.imagesdesc == null
								|| mInsect.imagesdesc.size() == 0) {
							return;
						}
						// With fewer captions than images, later pages reuse the last caption; for
						// example, 3 images and 2 captions show caption 1 on page 2.
						if (position >= mInsect.imagesdesc.size()) {
							position = mInsect.imagesdesc.size() - 1;
						}
						String desc = mInsect.imagesdesc.get(position);
						galleryTitleView.setText(desc);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		indicator = (CircleIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(insectGallery);

		// title
		TextView insectTitleView = (TextView) findViewById(R.id.insect_title);
		insectTitleView.setText(mInsect.name);

		// sub title
		TextView subTitleView = (TextView) findViewById(R.id.insect_sub_title);
		subTitleView.setText(mInsect.scientificName);

		// appraiser
		TextView appraiserView = (TextView) findViewById(R.id.insect_appraiser);
		appraiserView.setText(mInsect.appraiser);

		// number title
		TextView numberTitleView = (TextView) findViewById(R.id.insect_number_title);
		numberTitleView.setText(mInsect.hold);

		// description
		TextView descriptionView = (TextView) findViewById(R.id.insect_description);
		descriptionView.setText(mInsect.describe);

		final ImageView sizeView = (ImageView) findViewById(R.id.size_insect);
		final ImageView coinView = (ImageView) findViewById(R.id.size_coin);
		// Probe holding only the id; indexOf matches it through Category.equals, and if nothing
		// matches the probe itself stays in use.
		Category category = new Category();
		category.id = mInsect.categoryId;
		ArrayList<Category> subCategories = new ArrayList<Category>();
		// Flattens every sub-category list in topSubMap so the id can be found under any top
		// category.
		for (ArrayList<Category> list : FileManager.topSubMap.values()) {
			subCategories.addAll(list);
		}
		int index = subCategories.indexOf(category);
		if (index >= 0) {
			category = subCategories.get(index);
		}

		// Half the screen width after a 10-unit margin on each side; the subtraction and halving
		// run in int before widening, so 1081 px with 30 px margins gives (1081 - 60) / 2 = 510.
		int totalWidth = getResources().getDisplayMetrics().widthPixels;
		double width = (totalWidth - UnitConverter.dip2px(10,
				getResources().getDisplayMetrics().scaledDensity) * 2) / 2;
		// Fallback height for the coin scale when no category picture is drawn.
		double height = UnitConverter.dip2px(150,
				getResources().getDisplayMetrics().scaledDensity);
		if (!TextUtils.isEmpty(category.image)) {
			Bitmap bitmap = BitmapFactory.decodeFile(FileManager.FILE_UNZIPED_DIR
					+ category.image);
			// A missing or undecodable image leaves the size view empty, like an unset one.
			if (bitmap != null) {
				// Keeps the picture's aspect ratio at the computed width; for example, a 400x200
				// picture at width 510 gets height 255.
				height = ((double) bitmap.getHeight() / (double) bitmap.getWidth())
						* width;
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
				sizeView.setImageBitmap(bitmap);
			}
		}

		// Copied into a final local so the worker thread can read it.
		final double theStandardHeight = height;
		new Thread(new Runnable() {
			@Override
			public void run() {
				double insectSize = mInsect.size;
				// A zero size would divide to infinity; treating it as 1 keeps the target height
				// finite.
				if (insectSize == 0) {
					insectSize = 1;
				}
				// The coin's height is the picture height times SIZE_COIN over the insect size, so
				// a smaller insect draws a larger coin; for example, height 255 with a ratio of 2
				// gives 510.
				double targetHeight = theStandardHeight * Insect.SIZE_COIN / insectSize;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.coin);
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) targetHeight,
						(int) targetHeight, true);
				// A coin taller than the picture is cut to a square of the picture's height,
				// starting at x = 0 and moved down by half the excess; for 510 against 255 the
				// crop starts at y = 127.
				if (targetHeight > theStandardHeight) {
					bitmap = Bitmap
							.createBitmap(
									bitmap,
									0,
									(int) (targetHeight - theStandardHeight) / 2,
									(int) theStandardHeight,
									(int) theStandardHeight);
				}
				final Bitmap coinBitmap = bitmap;
				// Views may only be touched on the UI thread, so the finished bitmap is handed
				// back there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						coinView.setImageBitmap(coinBitmap);
					}
				});
			}
		}).start();

		// adult eat
		setImagesInFlowLayout(R.id.insect_adult_eat,
				mInsect.getFeedImages(true));
		// adult habitat
		setImagesInFlowLayout(R.id.insect_adult_habitat,
				mInsect.getHabitatImages(true));
		// child eat
		setImagesInFlowLayout(R.id.insect_child_eat,
				mInsect.getFeedImages(false));
		// child habitat
		setImagesInFlowLayout(R.id.insect_child_habitat,
				mInsect.getHabitatImages(false));
		// patten
		setImagesInFlowLayout(R.id.insect_life_patten,
				mInsect.getPattenImages());
		// hint
		setImagesInFlowLayout(R.id.insect_hint, mInsect.getHintImages());
		// remark
		setImagesInFlowLayout(R.id.insect_remark, mInsect.getRemarkImages());
	}

	/**
	 * Fills the FlowLayout with id layoutId with one icon per drawable resource id. Each icon is
	 * 40 units high and 50 wide, so 5 units of spacing sit on each side. A missing layout, or a
	 * null or empty list, adds nothing. All icons share one params object.
	 */
	private void setImagesInFlowLayout(int layoutId,
			ArrayList<Integer> imageIds) {
		FlowLayout flowLayout = (FlowLayout) findViewById(layoutId);
		if (flowLayout != null && imageIds != null && imageIds.size() > 0) {
			int wh = UnitConverter.dip2px(40,
					getResources().getDisplayMetrics().scaledDensity);
			int margin = UnitConverter.dip2px(5,
					getResources().getDisplayMetrics().scaledDensity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(wh + margin * 2, wh);
			for (int res : imageIds) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(res);
				imageView.setLayoutParams(params);
				flowLayout.addView(imageView);
			}
		}
	}
}
