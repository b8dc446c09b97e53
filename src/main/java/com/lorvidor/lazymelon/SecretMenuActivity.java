/*
 * Builds a hidden debug settings screen: on the local-test channel it reveals a set of switches,
 * each loaded from SettingStore or PowerInfoSwitch and written back on toggle, plus entries that
 * open the UI kit sample and RN test screens. Every switch follows the same order: find the view,
 * set its checked state from the stored value, then attach the listener. A run of taps on the
 * title unlocks an account and build info panel by setting the application's fromType to 1, which
 * onCreate also checks. channel is read once in setupViews, and through isLocalTest it decides
 * which setup methods run.
 */
package com.lorvidor.lazymelon;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.SettingStore;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.debug.PowerInfoSwitch;
import com.lorvidor.lazymelon.param.AppData;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.samples.UiKitSampleActivity;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;

public class SecretMenuActivity extends BaseActivity {

  /**
   * Time of the first tap in the current title-tap window, in whole seconds since the epoch; 0
   * makes the very first tap start a new window.
   */
  private Long lastClickTime = 0L;
  /**
   * Taps counted after the window's first tap; reset to 0 whenever a tap lands 10 or more seconds
   * after lastClickTime.
   */
  private Integer clickCount = 0;
  private RelativeLayout leakCanaryLayout;
  private SwitchCompat leakCanarySwitch;

  private RelativeLayout productionLayout;
  private SwitchCompat productionSwitch;

  private RelativeLayout splashLayout;
  private SwitchCompat splashSwitch;

  TextView titleView;
  /**
   * Channel name read once by setupViews, empty if reading it threw; isLocalTest compares against
   * it, so it must be set before any isLocalTest call.
   */
  String channel;

  private RelativeLayout playDiffLayout;
  private SwitchCompat playDiffSwitch;

  private RelativeLayout envEncryptLayout;
  private SwitchCompat envEncryptSwitch;

  private RelativeLayout logTestLayout;
  private SwitchCompat logTestSwitch;

  private SwitchCompat ugcVideoVolumeSwitch;
  private SwitchCompat feedRequestSwitch;
  private SwitchCompat feedDebugSwitch;
  private SwitchCompat hotTopicSwitch;

  private TextView accountInfoView;
  /**
   * Text last shown in the account panel, kept so the long-press handler copies exactly what is
   * displayed.
   */
  private String infoText;

  /**
   * Static helper that launches this screen from the given activity.
   */
  public static void start(AppCompatActivity activity) {
    activity.startActivity(new Intent(activity, SecretMenuActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_secret_menu);
    setupViews();
    // fromType 1 is set on the application object by the title tap sequence, so reopening this
    // screen shows the panel without tapping again.
    if (MainApplication.getInstance().getFromType() == 1) {
      showAccountInfo();
    }
  }

  private void setupViews() {
    // Must run first, because isLocalTest below reads channel.
    channel = fetchChannel();

    titleView = (TextView)findViewById(R.id.set_tv_title);
    // A disabled view does not fire its click listener, so the tap sequence only works on the
    // local-test channel.
    titleView.setEnabled(isLocalTest());
    titleView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Example: the first tap at t=1000 s finds 1000-0 >= 10, so it resets clickCount to 0 and
        // sets lastClickTime to 1000; the next six taps before t=1010 raise clickCount to 6, and
        // the sixth exceeds 5 and unlocks. The window is fixed to its first tap, not sliding, and
        // every further tap inside it calls showAccountInfo again.
        if ((System.currentTimeMillis() / 1000) - lastClickTime < 10) {
          clickCount = clickCount + 1;
          if (clickCount > 5) {
            // Stored on the application object so onCreate sees it when the screen is opened
            // again.
            MainApplication.getInstance().setFromType(1);
            showAccountInfo();
          }
        } else {
          clickCount = 0;
          lastClickTime = (System.currentTimeMillis() / 1000);
        }
      }
    });

    //如果是大包为隐藏内容
    if (isLocalTest()) {
      // Only the local-test channel reaches these; on other channels the rows keep whatever
      // visibility the layout gives them.
      setupUiKitEntry();
      setupRnTestEntry();
      setupPlayDiff();
      setupEnvEncrypt();
      setupLeakCanary();
      setupProduction();
      setupSplash();
      setupLogTest();
      setupFeedTab();
      setupUgcVideoVolume();
      setupFeedRequest();
      setupFeedDebug();
      setupHotTopic();
    }
  }

  private void setupFeedTab() {
    findViewById(R.id.layout_four_feed_layout).setVisibility(View.VISIBLE);
    SwitchCompat fourFeedSwitch = (SwitchCompat) findViewById(R.id.setting_feed_tab_switch);
    // The checked state is set before the listener is attached, so loading the stored value does
    // not write it back or show a toast; the other switches keep the same order.
    fourFeedSwitch.setChecked(SettingStore.isFourFeedTab(this));
    fourFeedSwitch.setOnCheckedChangeListener(this::onFeedTabChecked);
  }

  private void onFeedTabChecked(CompoundButton button, boolean isCheck) {
    SettingStore.setFourFeedTab(this, isCheck);
    // Only the stored setting changes here; the toast tells the user a restart is needed before it
    // applies.
    Toaster.show(this, "重启生效");
  }

  private void setupLogTest() {
    logTestLayout = (RelativeLayout) findViewById(R.id.layout_log_test_layout);
    logTestLayout.setVisibility(View.VISIBLE);
    logTestSwitch = (SwitchCompat) findViewById(R.id.log_test_switch);
    // Stored as an int: 0 means off, any other value means on.
    if (SettingStore.getLogTest(this) == 0) {
      logTestSwitch.setChecked(false);
    } else {
      logTestSwitch.setChecked(true);
    }
    logTestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingStore.setLogTest(SecretMenuActivity.this, isChecked);
        Toaster.show(SecretMenuActivity.this, "重启生效");
      }
    });
  }

  private void setupSplash() {
    splashLayout = (RelativeLayout) findViewById(R.id.layout_splash);
    splashLayout.setVisibility(View.VISIBLE);

    splashSwitch = (SwitchCompat) findViewById(R.id.setting_splash_switch);

    if (SettingStore.getSplashSetting(this) == 0) {
      splashSwitch.setChecked(false);
    } else {
      splashSwitch.setChecked(true);
    }
    splashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingStore.setSplashSetting(SecretMenuActivity.this, isChecked);
        Toaster.show(SecretMenuActivity.this, "重启生效");
      }
    });
  }

  private void setupProduction() {
    productionLayout = (RelativeLayout) findViewById(R.id.layout_production);
    productionLayout.setVisibility(View.VISIBLE);

    productionSwitch = (SwitchCompat) findViewById(R.id.setting_production_switch);
    // Only a stored 1 counts as on here; any other value leaves the switch off, the same rule as
    // the leakCanary and envEncrypt switches.
    if (SettingStore.getEnvSetting(this) == 1) {
      productionSwitch.setChecked(true);
    } else {
      productionSwitch.setChecked(false);
    }
    productionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle, on or off, also clears the stored user info, so the user is logged out;
        // the toast says a force stop is needed for the change.
        SettingStore.setEnvSetting(SecretMenuActivity.this, isChecked);
        UserInfoManager.clearUserInfo(SecretMenuActivity.this);
        Toaster.show(SecretMenuActivity.this, "已退出登录，强杀生效");
      }
    });
  }

  private void setupLeakCanary() {
    leakCanaryLayout = (RelativeLayout) findViewById(R.id.layout_set_leakcanary);
    leakCanaryLayout.setVisibility(View.VISIBLE);

    leakCanarySwitch = (SwitchCompat) findViewById(R.id.setting_leakcanary_switch);
    if (SettingStore.getLeakCanarySetting(this) == 1) {
      leakCanarySwitch.setChecked(true);
    } else {
      leakCanarySwitch.setChecked(false);
    }
    leakCanarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingStore.setLeakCanarySetting(SecretMenuActivity.this, isChecked);
        Toaster.show(SecretMenuActivity.this, "重启生效");
      }
    });
  }

  private void setupPlayDiff() {
    playDiffLayout = (RelativeLayout) findViewById(R.id.layout_playdiff);
    playDiffLayout.setVisibility(View.VISIBLE);

    playDiffSwitch = (SwitchCompat) findViewById(R.id.setting_playdiff_switch);
    if (SettingStore.getShowPlayToast(this) == 1) {
      playDiffSwitch.setChecked(true);
      // Besides the stored setting, the static EMConstant.debugOverlayEnabled flag is synced here
      // and in the listener, so this switch takes effect at once instead of after a restart.
      EMConstant.debugOverlayEnabled = true;
    } else {
      playDiffSwitch.setChecked(false);
      EMConstant.debugOverlayEnabled = false;
    }
    playDiffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingStore.setShowPlayToast(SecretMenuActivity.this, isChecked);
        EMConstant.debugOverlayEnabled = isChecked;
        Toaster.show(SecretMenuActivity.this, "已生效");
      }
    });
  }

  private void setupEnvEncrypt() {
    envEncryptLayout = (RelativeLayout) findViewById(R.id.layout_env_encrypt);
    envEncryptLayout.setVisibility(View.VISIBLE);

    envEncryptSwitch = (SwitchCompat) findViewById(R.id.setting_env_encrypt_switch);
    if (SettingStore.getEnvSettingEncrypt(this) == 1) {
      envEncryptSwitch.setChecked(true);
    } else {
      envEncryptSwitch.setChecked(false);
    }
    envEncryptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingStore.setEnvSettingEncrypt(SecretMenuActivity.this, isChecked);
        Toaster.show(SecretMenuActivity.this, "重启生效");
      }
    });
  }

  private void setupUgcVideoVolume() {
    ugcVideoVolumeSwitch = (SwitchCompat) findViewById(R.id.ugc_video_volume_switch);
    // Boolean setting; unlike the rows above, its row is not made visible here and a change shows
    // no toast.
    if (SettingStore.isUgcVolume(this)) {
      ugcVideoVolumeSwitch.setChecked(true);
    } else {
      ugcVideoVolumeSwitch.setChecked(false);
    }
    ugcVideoVolumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingStore.setUgcVolume(SecretMenuActivity.this, isChecked);
      }
    });
  }

  private void setupHotTopic() {
    hotTopicSwitch = (SwitchCompat) findViewById(R.id.vc_hot_topic_switch);
    // Read and written without a Context, unlike the other SettingStore values on this screen.
    if (SettingStore.isVcHotTopic()) {
      hotTopicSwitch.setChecked(true);
    } else {
      hotTopicSwitch.setChecked(false);
    }
    hotTopicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingStore.setVcHotTopic(isChecked);
      }
    });
  }

  private void setupUiKitEntry() {
    findViewById(R.id.uikit_container).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Opens the UI kit sample screen with the clicked view's context.
        UiKitSampleActivity.start(v.getContext());
      }
    });
  }

  private void setupRnTestEntry() {
    findViewById(R.id.rn_test_container).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(SecretMenuActivity.this, RNTestActivity.class);
        startActivity(intent);
      }
    });
  }

  private void setupFeedRequest() {
    feedRequestSwitch = (SwitchCompat) findViewById(R.id.feed_request_switch);
    if (SettingStore.isFeedRequestShow(this)) {
      feedRequestSwitch.setChecked(true);
    } else {
      feedRequestSwitch.setChecked(false);
    }
    feedRequestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingStore.setFeedRequestShow(SecretMenuActivity.this, isChecked);
        Toaster.show(SecretMenuActivity.this, "重启生效");
      }
    });
  }

  private void setupFeedDebug() {
    feedDebugSwitch = (SwitchCompat) findViewById(R.id.feed_debug_switch);
    // State lives in PowerInfoSwitch rather than SettingStore, and the toast reports on or off
    // instead of asking for a restart.
    if (PowerInfoSwitch.isEnabled()) {
      feedDebugSwitch.setChecked(true);
    } else {
      feedDebugSwitch.setChecked(false);
    }
    feedDebugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PowerInfoSwitch.setEnabled(isChecked);
        Toaster.show(SecretMenuActivity.this, isChecked ? "已打开" : "已关闭");
      }
    });
  }

  private String fetchChannel() {
    // Any exception from the application lookup yields an empty channel, which makes isLocalTest
    // false so none of the local-test setup runs.
    try {
      return MainApplication.getInstance().getChannelName();
    } catch (Exception e) {
    }
    return "";
  }

  private boolean isLocalTest() {
    // TextUtils.equals also accepts a null channel and returns false for it.
    return TextUtils.equals(channel, "localtest");
  }

  /**
   * Takes a View so it fits the click handler signature; it only closes the screen.
   */
  public void backOff(View v) {
    this.finish();
  }

  private void showAccountInfo() {
    // Everything runs inside one try, so if any lookup throws, the panel may already be visible
    // with its earlier text or stay hidden, and no error reaches the caller.
    try {
      accountInfoView = (TextView)findViewById(R.id.acc_set_info);
      accountInfoView.setVisibility(View.VISIBLE);
      // Lists device id, user id, version code and name and channel, followed by fixed build
      // labels written into the string.
      infoText =
          "UDID:"
              + MainApplication.getInstance().getUdid2()
              + "\n"
              + "UID:"
              + UserInfoManager.getUserId(SecretMenuActivity.this)
              + "\n"
              + "VersionCode:"
              + AppData.getInstance(SecretMenuActivity.this).getvApp()
              + "\n"
              + "VersionName:"
              + AppData.getInstance(SecretMenuActivity.this).getAppName()
              + "\n"
              + "UmengChannel:"
              + MainApplication.getInstance().getChannelName()
              + "\nGIT_BRANCH: HEAD"
              + "\nPACK_TIME: Mon Dec 30 17:54:41 CST 2019"
              + "\nGIT_SHA:9ef0f6012f5db5fc33f938a8a5b6a89f2717fb4b"
          ;
      accountInfoView.setText(infoText);
      // Writes the fixed build branch and commit labels to the log each time the panel is shown.
      Log.e("SecretMenuActivity", "GIT_BRANCH: HEAD");
      Log.e("SecretMenuActivity", "GIT_SHA: 9ef0f6012f5db5fc33f938a8a5b6a89f2717fb4b");
      accountInfoView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          // Long press copies infoText as plain text to the system clipboard and returns true to
          // consume the event.
          ClipboardManager cm =
              (ClipboardManager) SecretMenuActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData mClipData = ClipData.newPlainText("", infoText);
          cm.setPrimaryClip(mClipData);
          Toaster.show(SecretMenuActivity.this, "信息已经复制到剪贴板");
          return true;
        }
      });
    } catch (Exception e) {

    }
  }
}
