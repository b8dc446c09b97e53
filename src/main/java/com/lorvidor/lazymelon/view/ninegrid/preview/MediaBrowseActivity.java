package com.lorvidor.lazymelon.view.ninegrid.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Full-screen browsing of a message's images, opened on the tapped one; a tap closes it. */
public class MediaBrowseActivity extends Activity {

    private static final String KEY_MEDIA = "media";
    private static final String KEY_INDEX = "index";

    public static void start(Context context, List<MessageResourceInfo> media, List<View> views, int index) {
        Intent intent = new Intent(context, MediaBrowseActivity.class);
        intent.putExtra(KEY_MEDIA, (Serializable) new ArrayList<>(media));
        intent.putExtra(KEY_INDEX, index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        final List<MessageResourceInfo> media = (List<MessageResourceInfo>) getIntent().getSerializableExtra(KEY_MEDIA);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return media.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                MessageResourceInfo info = media.get(position);
                Glide.with(image).load(info.getOrigin_url() != null ? info.getOrigin_url() : info.getThumbnail_url()).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        pager.setCurrentItem(getIntent().getIntExtra(KEY_INDEX, 0));
    }
}
