/*
 * Shows a full-screen dialog holding a ViewPager with one page per image. onCreateView reads the
 * list and the start index from the arguments. The inner adapter inflates each page and hands its
 * large URL to Glide, and pages are added and removed as the user swipes.
 */
package com.sydenex.cokestudiopk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sydenex.cokestudiopk.gallery_helper.Image;

import java.util.ArrayList;

/**
 * Full-screen slideshow of the gallery's large images. The "images" argument holds the whole
 * list and "position" the tapped index, where the pager opens.
 */
public class SlideshowDialogFragment extends DialogFragment {

    private ArrayList<Image> images;

    /**
     * Returns a bare instance. The caller must set an arguments bundle holding "images" and
     * "position" before showing it, because onCreateView reads both.
     */
    public static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme with no title bar makes the dialog cover the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_slider, container, false);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        // The list must have been put in as a Serializable ArrayList of Image; the cast is
        // unchecked.
        images = (ArrayList<Image>) getArguments().getSerializable("images");

        viewPager.setAdapter(new MyViewPagerAdapter());
        // Passing false jumps straight to the tapped image instead of animating there from the
        // first page.
        viewPager.setCurrentItem(getArguments().getInt("position"), false);

        return v;
    }

    /**
     * One page per image, each loading its large URL.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.image_fullscreen_preview, container, false);

            ImageView imageViewPreview = (ImageView) view.findViewById(R.id.image_preview);

            // Reads the fragment's images field, so this relies on onCreateView having set it
            // before the pager asks for pages.
            Glide.with(getActivity()).load(images.get(position).getLarge()).into(imageViewPreview);

            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // This comparison works because instantiateItem returns the page view itself as its
            // key object.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
