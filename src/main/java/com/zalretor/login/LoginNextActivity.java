/*
 * Collects optional profile details (nickname, gender and age group) right after login, prefilled
 * from the LoginRsp that start puts in the intent. initViews reads that response, seeds the fields
 * and routes every tap to onClick. A gender already present in the response locks the gender
 * buttons, and age is chosen in a NumberPickerDialog whose dismiss listener turns the picked index
 * back into an age code. The ok button hands gender, age code and nickname to SexChangePresenter.
 * Skip and back both show the login-success text and report result 0 to LoginManager2, and a touch
 * outside the focused view hides the keyboard.
 */
package com.zalretor.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.KeyboardUtil;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.dialog.NumberPickerDialog;
import com.zalretor.login.presenter.SexChangePresenter;
import com.zalretor.login.quicklogin.EventLogger;

public class LoginNextActivity extends BaseMVPActivity implements TextWatcher, View.OnClickListener {

  /**
   * Index i holds the label for age code i+1 for the first five entries, and the last entry stands
   * for code 99. initViews and the picker's dismiss listener both depend on this layout, so
   * reordering or inserting labels shifts every code.
   */
  private static final String[] ageLabels = new String[]{"50后", "60后", "70后", "80后", "90后", "其它"};
  private EditText nickName;
  private ImageView femaleIcon;
  private TextView femaleText;
  private View femaleIndicator;
  private ImageView maleIcon;
  private TextView maleText;
  private View maleIndicator;
  private TextView ageText;
  private TextView okButton;
  /**
   * Non-null only while the age dialog is showing. onClick checks it to avoid opening a second
   * dialog, and the dismiss listener clears it.
   */
  private NumberPickerDialog agePicker;

  /**0 未知，1男，2 女*/
  private int gender = 0;
  /**1:50后，2：60后，3：70后，4：80后，5：90后，99：其它*/
  private int ageGroup;
  /**
   * Set once in initViews from whether the login response already carried a nonzero sex. While
   * true, male and female taps only show a toast.
   */
  private boolean genderLocked;

  /**
   * onCreate casts mPresenter to SexChangePresenter, so whatever newPresenter returns, including
   * in an override, must be of that type.
   */
  @Override protected BasePresenter createPresenter() {
    return newPresenter();
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen. The response goes under
   * "login_rsp", which initViews reads and dereferences directly, so callers must always supply
   * it.
   */
  public static void start(Context context, LoginRsp loginResp) {
    Intent intent = new Intent(context, LoginNextActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("login_rsp", loginResp);
    context.startActivity(intent);
  }

  /**
   * The layout must be set before initViews because every findViewById there depends on it. The
   * presenter is attached only once the views exist.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_next);
    setStatusBarTransparent(true);
    initViews();
    ((SexChangePresenter) mPresenter).attachView(this);
    EventLogger.getInstance().logEvent("registration_info_page_show");
  }

  protected SexChangePresenter newPresenter() {
    return new SexChangePresenter();
  }

  private void initViews() {
    LoginRsp loginRsp = getIntent().getParcelableExtra("login_rsp");
    nickName = findViewById(R.id.nick_name);
    nickName.setText(loginRsp.getNickName());
    // Puts the cursor after the prefilled nickname so typing appends to it.
    nickName.setSelection(nickName.getText().length());
    // The watcher is added after setText, so the prefill does not run afterTextChanged (okButton
    // is still unassigned here). The ok button therefore starts in whatever enabled state the
    // layout gives it.
    nickName.addTextChangedListener(this);
    femaleIcon = findViewById(R.id.female_icon);
    femaleText = findViewById(R.id.female_text);
    femaleIndicator = findViewById(R.id.female_indicator);
    maleIcon = findViewById(R.id.male_icon);
    maleText = findViewById(R.id.male_text);
    maleIndicator = findViewById(R.id.male_indicator);
    gender = loginRsp.getSex();
    // A sex of 0 means unknown; any other value fixes the gender for this screen.
    genderLocked = gender != 0;
    setGender(loginRsp.getSex());

    ageText = findViewById(R.id.age);
    ageGroup = loginRsp.getAgeGroup();
    // Codes of 0 or below leave the layout's default age text. Code 99 shows the last label, and
    // other positive codes index ageLabels at code-1; for example, code 4 shows ageLabels[3],
    // "80后".
    if (ageGroup > 0){
      if (ageGroup == 99){
        ageText.setText("其它");
      } else{
        ageText.setText(ageLabels[ageGroup - 1]);
      }
    }

    okButton = findViewById(R.id.ok);
    okButton.setOnClickListener(this);
    findViewById(R.id.female).setOnClickListener(this);
    findViewById(R.id.male).setOnClickListener(this);
    findViewById(R.id.skip).setOnClickListener(this);
    findViewById(R.id.age_container).setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.male) {
      if (genderLocked){
        showToast("选择性别后不支持更改哦");
        return;
      }
      setGender(1);
    } else if (v.getId() == R.id.female) {
      if (genderLocked){
        showToast("选择性别后不支持更改哦");
        return;
      }
      setGender(2);
    } else if (v.getId() == R.id.skip) {
      // Skip finishes without sending any profile data, reporting result 0 to LoginManager2 just
      // as back does, but it also logs a pass event.
      showToast(ClientConfig.getUserLoginSucc(this));
      EventLogger.getInstance().logEvent("registration_info_page_pass");
      LoginManager2.getInstance().dispatchLoginResult(0);
      finish();
    } else if (v.getId() == R.id.ok) {
      // The click event records which fields were filled, then the presenter receives the current
      // state. The activity stays open here; what follows is left to the presenter.
      EventLogger.getInstance().logEvent("registration_info_page_clk", buildClickEvent());
      ((SexChangePresenter) mPresenter).changeSex(gender, ageGroup, nickName.getEditableText()
          .toString());
    }else if (v.getId() == R.id.age_container){
      // Ignores taps while a picker is already open, so only one dialog and one dismiss listener
      // exist at a time.
      if (agePicker != null){
        return;
      }
      agePicker = new NumberPickerDialog(this);
      agePicker.setValues(ageLabels);
      // Converts the age code to a picker index: 99 becomes 6-1=5 (the last label), 3 becomes 2,
      // and 0 (nothing chosen yet) becomes -1.
      agePicker.setSelectedIndex((ageGroup == 99 ? ageLabels.length : ageGroup) - 1);
      agePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

        @Override public void onDismiss() {
          ageGroup = agePicker.getSelectedIndex();
          if (ageGroup >= 0){
            if (ageGroup == ageLabels.length - 1){
              ageGroup = 99;
            } else{
              ageGroup = ageGroup + 1;
            }
          }
          if (ageGroup >= 0) {
            ageText.setText(agePicker.getSelectedValue());
          }
          // Clearing the reference lets the next tap on the age row open a fresh picker.
          agePicker = null;
        }
      });
      agePicker.show();
    }
  }

  /**
   * Only gender and ageGroup decide the tag, not the nickname. For example, gender 2 with ageGroup
   * 0 gives "gender", and gender 0 with ageGroup 5 gives "age".
   */
  private String buildClickEvent(){
    // 都未选择 name, 选择性别，gender，选择年龄：age，都选择 all
    if (gender == 0 && ageGroup == 0){
      return "name";
    }else if (gender != 0 && ageGroup != 0){
      return "all";
    }else if (gender != 0){
      return "gender";
    }else {
      return "age";
    }
  }

  /**
   * Stores the value, then restyles both options: 1 highlights male, 2 highlights female, and any
   * other value, including 0, greys out both.
   */
  private void setGender(int newGender) {
    gender = newGender;
    if (gender == 1) {
      femaleIcon.setImageResource(R.drawable.girl_grey);
      femaleText.setTextColor(getResources().getColor(R.color.login_gender_text));
      femaleIndicator.setBackgroundColor(getResources().getColor(R.color.login_divider));

      maleIcon.setImageResource(R.drawable.boy_selected);
      maleText.setTextColor(getResources().getColor(R.color.login_gender_text_light));
      maleIndicator.setBackgroundColor(getResources().getColor(R.color.login_v8_style_color));
    } else if (gender == 2) {
      femaleIcon.setImageResource(R.drawable.girl_selected);
      femaleText.setTextColor(getResources().getColor(R.color.login_gender_text_light));
      femaleIndicator.setBackgroundColor(getResources().getColor(R.color.login_v8_style_color));

      maleIcon.setImageResource(R.drawable.boy_grey);
      maleText.setTextColor(getResources().getColor(R.color.login_gender_text));
      maleIndicator.setBackgroundColor(getResources().getColor(R.color.login_divider));
    } else{
      femaleIcon.setImageResource(R.drawable.girl_grey);
      femaleText.setTextColor(getResources().getColor(R.color.login_gender_text));
      femaleIndicator.setBackgroundColor(getResources().getColor(R.color.login_divider));

      maleIcon.setImageResource(R.drawable.boy_grey);
      maleText.setTextColor(getResources().getColor(R.color.login_gender_text));
      maleIndicator.setBackgroundColor(getResources().getColor(R.color.login_divider));
    }
  }

  /**
   * Reports the same result as skip after the default back handling, but logs no event.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    showToast(ClientConfig.getUserLoginSucc(this));
    LoginManager2.getInstance().dispatchLoginResult(0);
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override public void afterTextChanged(Editable s) {
    // The ok button is enabled only while the nickname is non-empty, so clearing the name blocks
    // submitting.
    okButton.setEnabled(s.length() > 0);
  }

  /**
   * On each ACTION_DOWN outside the focused view the keyboard is hidden. The event is still passed
   * to super so the tapped view gets it.
   */
  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (isOutsideTouch(v, ev)) {
        KeyboardUtil.hideKeyboard(this);
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Compares the touch point with the focused view's window bounds using strict inequalities, so a
   * touch exactly on an edge counts as outside. For example, with the view at (40,300) and size
   * 600x120, a touch at (100,350) is inside and (100,450) is outside. With no focused view it
   * returns false.
   */
  private boolean isOutsideTouch(View v, MotionEvent event) {
    if (v == null) return false;
    int[] location = { 0, 0 };
    v.getLocationInWindow(location);
    int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
    return !(event.getX() > left && event.getX() < right && event.getY() > top
        && event.getY() < bottom);
  }

  @Override public void showToast(String msg) {
    // Uses the application context rather than the activity, so a toast shown just before finish
    // is not tied to this window.
    Toast toast = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
    if (toast != null) {
      toast.show();
    }
  }
}
