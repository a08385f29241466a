/*
 * Builds a full-screen black ViewPager over the uris extra, with one XAADraweeView per page. The
 * pager asks for each page when it needs it and drops it again when it no longer does. A tap on
 * any picture closes the screen.
 */
package com.lanririo.guimi.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lanririo.guimi.ui.widget.XAADraweeView;

import java.util.List;

/** Pictures to swipe through, starting at {@link #EXTRA_INDEX}. */
public class DraweeGalleryActivity extends Activity {

    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_URIS = "uris";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Uri> uris = getIntent().getParcelableArrayListExtra(EXTRA_URIS);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return uris.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its view itself, so this identity check is how the
                // pager matches a key to its view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                XAADraweeView picture = new XAADraweeView(DraweeGalleryActivity.this);
                picture.setImageURI(uris.get(position));
                picture.setOnClickListener(v -> finish());
                container.addView(picture);
                return picture;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The adapter must already be set for the pager to move to this index; without the extra,
        // the first picture shows.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
        setContentView(pager);
    }
}
