/*
 * Shows full-screen previews of local image files in a swipeable pager, with optional 90-degree
 * rotation of the current page. start packs a PreviewBean and a rotation flag into the intent.
 * loadData reads them back, finishes at once when there are no paths, wires the rotate button and
 * calls populatePages. populatePages builds every page view up front and keeps each PhotoAttacher
 * in photoViews by page index; the pager adapter only attaches and detaches those prebuilt views.
 * Rotation angles are kept per index in rotations and drop back to 0 whenever a page is
 * instantiated again.
 */
package com.ixsatra.search.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixsatra.search.R;
import com.ixsatra.search.base.MultiTouchViewPager;
import com.ixsatra.search.base.StatusBarUtils;
import com.ixsatra.search.base.WakeLockActivity;
import com.ixsatra.search.base.photoview.PhotoView;
import com.ixsatra.search.base.photoview.PhotoAttacher;
import com.ixsatra.search.base.photoview.PhotoTapListener;
import com.ixsatra.search.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageActivity extends WakeLockActivity {
    protected PreviewBean previewBean;
    //旋转，找到当前页图片
    protected MultiTouchViewPager viewPager;
    /**
     * Maps each page index to its PhotoAttacher; populatePages fills it, and the rotate button
     * looks up the current page here.
     */
    protected SparseArray<PhotoAttacher> photoViews = new SparseArray<>();
    /**
     * 记录旋转角度
     */
    protected SparseIntArray rotations = new SparseIntArray();
    /**
     * Prebuilt page views in path order; the adapter takes its count and its pages straight from
     * this list.
     */
    private List<View> pageViews = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.hall_image_preview;
    }

    /**
     * 初始化 PageViews
     */
    private void populatePages() {
        // Without paths there are no pages and no adapter; loadData has already finished the
        // activity in that case.
        if (previewBean.getArrayList() == null || previewBean.getArrayList().isEmpty()) {
            return;
        }
        if (previewBean.getArrayList().size() > 0) {
            for (int i = 0; i < previewBean.getArrayList().size(); i++) {
                // One page per path, all inflated and decoded before the adapter is set, so a long
                // list decodes every file up front.
                @SuppressLint("InflateParams") View pageView = LayoutInflater.from(this).inflate(R.layout.hall_image_vp, null);
                PhotoView photoView = pageView.findViewById(R.id.img);
                final String imagePath = previewBean.getArrayList().get(i);
                PhotoAttacher photoAttacher = new PhotoAttacher(photoView);
                photoView.setVisibility(View.VISIBLE);
                //图片自身高度与屏幕比较
                Bitmap photoBit = BitmapFactory.decodeFile(imagePath);
                int height = photoBit != null ? photoBit.getHeight() : 0;
                // Images taller than the screen get only the bitmap; shorter ones also refresh the
                // attacher right away.
                if (height > ScreenUtils.getScreenHeight(this)) {
                    photoView.setImageBitmap(photoBit);
                } else {
                    photoView.setVisibility(View.VISIBLE);
                    photoView.setImageBitmap(photoBit);
                    photoAttacher.update();
                }
                // Subclass hook, called with the decoded bitmap, which may be null.
                onBitmapLoaded(i, photoBit);
                // The image is then set again from the path parsed as a URI, and the attacher is
                // refreshed for it.
                photoView.setImageURI(Uri.parse(imagePath));
                photoAttacher.update();
                // Tapping the photo or clicking through the attacher finishes the activity.
                photoAttacher.setPhotoTapListener(new PhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view) {
                        PreviewImageActivity.this.close();
                    }
                });
                photoAttacher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreviewImageActivity.this.close();
                    }
                });
                pageViews.add(pageView);
                // The key equals the page index, so photoViews keys run from 0 to size-1, which
                // the rotate handler relies on.
                registerPhotoView(i, photoAttacher);
            }
            viewPager.setAdapter(new ImagePagerAdapter());
            // ViewPager clamps an out-of-range index to the first or last page.
            viewPager.setCurrentItem(previewBean.getIndex());
        }
    }

    public void close() {
        finish();
    }

    /**
     * override this method to supplement logic
     */
    @Override
    protected void initView() {
    }

    @Override
    protected void loadData() {
        viewPager = findViewById(R.id.id_vp);
        View rotateView = findViewById(R.id.rotateView);
        previewBean = (PreviewBean) getIntent().getSerializableExtra("data");
        // A missing bean or an empty path list finishes the activity before any view is wired.
        if (previewBean == null || previewBean.getArrayList() == null || previewBean.getArrayList().size() <= 0) {
            finish();
        } else {
            // The rotate button shows only when start was called with rotation true; without the
            // extra it stays hidden.
            rotateView.setVisibility(getIntent().getBooleanExtra("rotation", false) ? View.VISIBLE : View.GONE);
            rotateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //旋转
                    if (viewPager != null) {
                        //该方法取的是真实位置
                        final int currentItem = viewPager.getCurrentItem();
                        if (photoViews.size() > 0) {
                            // Since every index below size was registered in populatePages, the
                            // get below finds an attacher.
                            if (currentItem < photoViews.size()) {
                                final PhotoAttacher photoAttacher = photoViews.get(currentItem);
                                // Missing entries read as 0. Example: a page at 90 goes to 180 on
                                // the next click, and the angle keeps growing past 360.
                                final int rotation = rotations.get(currentItem);
                                int newRotation = rotation + 90;
                                photoAttacher.setRotation(newRotation);
                                photoAttacher.update();
                                //多次点旋转时，rotations只能保存每页的最新角度
                                rotations.put(currentItem, newRotation);
                            }
                        }
                    }
                }
            });
            populatePages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.makeStatusBarTransparent(this);
    }

    /**
     * The bean travels as a Serializable extra, and rotation controls the rotate button.
     */
    public static void start(Context context, PreviewBean bean, boolean rotation) {
        final Intent intent = new Intent(context, PreviewImageActivity.class);
        intent.putExtra("data", bean);
        intent.putExtra("rotation", rotation);
        context.startActivity(intent);
    }

    /**
     * 每次新创建页面，都要重置旋转角度
     */
    public void resetRotation(int position) {
        // SparseIntArray.append acts like put when the key is not above the largest key, so this
        // overwrites an existing angle with 0.
        rotations.append(position, 0);
    }

    public void registerPhotoView(int position, PhotoAttacher photoAttacher) {
        photoViews.put(position, photoAttacher);
    }

    /**
     * Empty hook for subclasses, called once per page during populatePages with the decoded bitmap
     * or null.
     */
    public void onBitmapLoaded(int position, Bitmap bitmap) {

    }

    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key object and the view are
            // compared by identity.
            return view == object;
        }

        /**
         * Only detaches the view; it stays in pageViews and is added back when the page is
         * instantiated again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //移除对应页面的view
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the prebuilt view and resets the stored angle, so the next rotate click on
            // this page starts from 90.
            View v = pageViews.get(position);
            //重置该页的旋转角度
            resetRotation(position);
            container.addView(v);
            return v;
        }
    }
}
