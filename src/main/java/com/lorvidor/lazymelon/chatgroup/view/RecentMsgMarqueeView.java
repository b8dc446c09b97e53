/*
 * A marquee row for recent messages: createView inflates default_marquee_view, shows the
 * MarqueeModel's text, and loads its image as a round avatar. It returns the row tagged with the
 * inherited position.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.model.MarqueeModel;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

public class RecentMsgMarqueeView<T> extends MarqueeView {
  public RecentMsgMarqueeView(Context context) {
    super(context);
  }

  public RecentMsgMarqueeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  View createView(Object data) {
    View recentView = LayoutInflater.from(getContext()).inflate(R.layout.default_marquee_view, null);
    ImageView imageView = (ImageView) recentView.findViewById(R.id.iv_img);
    TextView textView = (TextView) recentView.findViewById(R.id.tv_text);
    // Other data types get the bare inflated layout with the tag set and nothing filled in.
    if(data instanceof MarqueeModel){
      try {
        MarqueeModel marqueeModel= (MarqueeModel) data;
        textView.setText(marqueeModel.getText());
        
        // The avatar is shown only when the text is non-empty; an empty text hides the image even
        // if an image URL is present.
        if(!TextUtils.isEmpty(marqueeModel.getText())){
          ImageLoader2.with(getContext()).load(marqueeModel.getImg()).placeholder(R.drawable.v8_author_avatar_default).circleCrop().dontAnimate().into(imageView);
          imageView.setVisibility(View.VISIBLE);
        } else {
          imageView.setVisibility(View.GONE);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    recentView.setTag(position);
    return recentView;
  }
}
