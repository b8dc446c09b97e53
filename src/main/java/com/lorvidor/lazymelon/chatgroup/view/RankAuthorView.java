/*
 * A rank badge and flower count around an AuthorLayout avatar, built from view_author_rank. The
 * two icon methods number ranks differently. loadPlaceHolderIcon counts from zero and sets a
 * default avatar image. loadRankIcon counts from one and loads a badge image from a URL into
 * ivRank, using a bundled icon when loading fails. setFlowerCnt formats large counts in units of 万
 * (ten thousand) and hides the text when the count is zero.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

import java.text.DecimalFormat;

public class RankAuthorView extends RelativeLayout {
  private View rootView;
  private TextView tvFlower;
  private AuthorLayout alAuthor;
  private ImageView ivRank;

  public RankAuthorView(Context context) {
    this(context, null);
  }

  public RankAuthorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RankAuthorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public AuthorLayout getAuthorView() {
    return alAuthor;
  }

  private void init(Context context) {
    rootView = View.inflate(context, R.layout.view_author_rank, this);
    tvFlower = rootView.findViewById(R.id.tv_flower);
    alAuthor = rootView.findViewById(R.id.al_author);
    ivRank = rootView.findViewById(R.id.iv_rank);
    tvFlower.setText("0");
  }

  /**
   * Zero-based: 0 gives the first-place placeholder, 1 the second, and any other value, including
   * negatives, the third.
   */
  public void loadPlaceHolderIcon(int rank) {
    int resId;
    if (rank == 0) {
      resId = R.drawable.chatroom_icon_top_1_default;
    } else if (rank == 1) {
      resId = R.drawable.chatroom_icon_top_2_default;
    } else {
      resId = R.drawable.chatroom_icon_top_3_default;
    }
    getAuthorView().setIconDrawable(getContext(), resId);
  }

  public void loadRankIcon(int rank) {
  }

  public void loadRankIcon(int rank, String rankUrl) {

    // One-based here: ranks of 0 or less hide the badge and load nothing.
    if(rank>0)
    {
      // SIZE_ORIGINAL keeps Glide from scaling the badge down to the view's measured size.
      RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL);

      ImageLoader2.with(ivRank).asBitmap().apply(options)
              .load(rankUrl)
              .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                  // Fallback icons: 1 and 2 pick the matching icon, and every other positive rank
                  // gets the third-place one.
                  if(rank==1)
                  {
                    ivRank.setImageResource(R.drawable.chatroom_icon_top_1);
                  }
                  else if(rank==2)
                  {
                    ivRank.setImageResource(R.drawable.chatroom_icon_top_2);
                  }
                  else
                  {
                    ivRank.setImageResource(R.drawable.chatroom_icon_top_3);
                  }
                  ivRank.setVisibility(View.VISIBLE);
                  // Returning true keeps Glide from replacing the fallback icon with its error drawable.
                  return true;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                  ivRank.setVisibility(View.VISIBLE);

                  // Returning false lets Glide place the loaded bitmap into ivRank as usual.
                  return false;
                }
              }).into(ivRank);

    }
    else
    {
      // INVISIBLE keeps the badge's space, so the neighbouring views do not shift.
      ivRank.setVisibility(INVISIBLE);
    }
  }

  public void setFlowerCnt(long flowerCnt) {
    // Integer division keeps one decimal and drops the rest: 123456 / 1000 = 123, then 123 / 10.0
    // = 12.3, giving "12.3万".
    if(flowerCnt>=100000){
      DecimalFormat df = new DecimalFormat("#.0");
      tvFlower.setText((df.format((flowerCnt/1000)/10.0)+"万"));
    }else if(flowerCnt>=10000){
      DecimalFormat df = new DecimalFormat("#.0");
      tvFlower.setText(df.format((flowerCnt/100)/100.0)+"万");
    }else{
      tvFlower.setText(""+flowerCnt);
    }
    // Only an exact zero hides the text; a negative count is shown as a plain number.
    if (flowerCnt == 0) {
      tvFlower.setVisibility(INVISIBLE);
    } else {
      tvFlower.setVisibility(VISIBLE);
    }

  }

  public void setFlowerVisible(int visible){
    tvFlower.setVisibility(visible);
  }
}
