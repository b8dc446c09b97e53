/*
 * Title bar for a private chat. It inflates its own bar and forwards taps on the back, more and
 * user areas to a ChatTitleListener. bindData fills in the avatar, group name, online mark,
 * gender, location and age. Each field is shown only when it has a value and hidden otherwise, so
 * one call fully resets the bar for a new chat.
 */
package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.view.SexView;
import com.zalretor.android.jarvis.R;

public class PrivateChatTitleView extends RelativeLayout {
  private ImageView backButton;
  private ImageView moreButton;
  private View onlineView;
  private AuthorLayout authorLayout;
  private TextView groupNameView;
  private View onlineIndicator;
  private SexView genderView;
  private TextView locationView;
  private TextView ageView;

  private LinearLayout userLayout;
  private ChatTitleListener listener;

  public PrivateChatTitleView(Context context) {
    this(context, null);
  }

  public PrivateChatTitleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PrivateChatTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    // Inflating with this as root attaches the layout and returns this view itself, so onlineView
    // is the title view and not a child of it.
    onlineView = inflate(context, R.layout.view_private_chat_title_bar, this);
    backButton = onlineView.findViewById(R.id.iv_back);
    moreButton = onlineView.findViewById(R.id.iv_more);
    authorLayout = onlineView.findViewById(R.id.vw_author);
    onlineIndicator = onlineView.findViewById(R.id.vw_online);
    groupNameView = onlineView.findViewById(R.id.tv_xgroup_name);
    genderView = onlineView.findViewById(R.id.tv_gender);
    locationView = onlineView.findViewById(R.id.tv_location);
    ageView = onlineView.findViewById(R.id.tv_age);
    userLayout = onlineView.findViewById(R.id.ll_user);

    // Taps made before setListener is called are dropped by the null check in each handler.
    backButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.back();
        }
      }
    });

    moreButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.more();
        }
      }
    });

    userLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.clickUser();
        }
      }
    });
  }

  /**
   * Null or empty strings hide their views. Example: a url, a group name, status 1, gender 3, an
   * empty location and age "20" show the avatar, name, online dot and age, and hide the gender and
   * location views.
   */
  public void bindData(String url, String groupName, int onlineStatus, int gender, String location,
      String age) {
    if (TextUtils.isEmpty(url)) {
      authorLayout.setVisibility(GONE);
    } else {
      authorLayout.setVisibility(VISIBLE);
      authorLayout.loadImage(getContext(), url, R.drawable.v8_author_avatar_default);
      authorLayout.setVAuthorVisible(View.VISIBLE);
    }

    if (TextUtils.isEmpty(groupName)) {
      groupNameView.setVisibility(GONE);
    } else {
      groupNameView.setVisibility(VISIBLE);
      groupNameView.setText(groupName);
    }

    // Only status 1 shows the online indicator; any other value hides it.
    if (onlineStatus == 1) {
      onlineIndicator.setVisibility(VISIBLE);
    } else {
      onlineIndicator.setVisibility(GONE);
    }

    // Only 1 and 2 are passed to SexView; any other value hides the gender view.
    if (gender == 1) {
      genderView.setSex(1);
      genderView.setVisibility(VISIBLE);
    } else if (gender == 2) {
      genderView.setSex(2);
      genderView.setVisibility(VISIBLE);
    } else {
      genderView.setVisibility(GONE);
    }

    if (TextUtils.isEmpty(location)) {
      locationView.setVisibility(GONE);
    } else {
      locationView.setVisibility(VISIBLE);
      locationView.setText(location);
    }

    if (TextUtils.isEmpty(age)) {
      ageView.setVisibility(GONE);
    } else {
      ageView.setVisibility(VISIBLE);
      ageView.setText(age);
    }
  }

  /**
   * Returns this so the call can be chained.
   */
  public PrivateChatTitleView setListener(ChatTitleListener listener) {
    this.listener = listener;
    return this;
  }

  public interface ChatTitleListener {
    void back();

    void more();

    void clickUser();
  }
}
