/*
 * Shows a bottom popup where a logged-in user picks a product or types a custom amount, chooses
 * WeChat or Alipay, and pays. Products come from fetchProducts and are stored in productResp, then
 * shown in a ChargeAdapter grid. Pressing pay checks login and phone binding and posts
 * createDepositOrder. The returned order then goes to requestPay or requestPayV2, chosen by the
 * selected option's tag. Alipay results come back through messageHandler, and further results
 * arrive as an EventBus IndexRange event. All Rx requests share one CompositeDisposable, and
 * release must be called to undo the constructor's EventBus, login and balance registrations.
 */
package com.zalretor.charge;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.model.IndexRange;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.charge.adapter.ChargeAdapter;
import com.zalretor.charge.balance.UserMoneyManager;
import com.zalretor.charge.exception.NeedWechatAppException;
import com.zalretor.charge.log.ChargeLogListener;
import com.zalretor.charge.network.ChargeApi;
import com.zalretor.charge.network.entity.CreateOrderResp;
import com.zalretor.charge.network.entity.CreatePayOrderReq;
import com.zalretor.charge.network.entity.PayParams;
import com.zalretor.charge.network.entity.PayResp;
import com.zalretor.charge.network.entity.Product;
import com.zalretor.charge.network.entity.ProductResp;
import com.zalretor.charge.network.entity.SpecialProduct;
import com.zalretor.charge.network.entity.UserMoney;
import com.zalretor.charge.network.entity.alipay.AliPayResult;
import com.zalretor.charge.wechat.WechatPayLauncher;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充值弹窗：选择商品并通过微信或支付宝支付
 */
public class RechargePopup {

    /**
     * Host activity: the context for views, toasts, dialogs and the Alipay PayTask, and its
     * finishing state gates hideTask.
     */
    private FragmentActivity activity;

    /**
     * Copied into every CreatePayOrderReq built by createOrder.
     */
    private long userId;
    /**
     * Created on the first showLoading and reused after that; shown while an order is being
     * created and hidden by the order-error and pay handlers.
     */
    private ProgressDialog progressDialog;

    // 界面元素
    private View contentView;
    /**
     * Created once in initPopup with full width and wrapped height; show and dismiss reuse the
     * same window.
     */
    private PopupWindow popupWindow;
    private RecyclerView chargeGrid;
    /**
     * showInputPanel and hideInputPanel flip this and inputLayout between VISIBLE and GONE.
     */
    private View chargeLayout;
    private View payButton;
    private TextView propertyText;
    private View closeButton;

    private View inputLayout;
    private EditText inputEdit;
    private TextView confirmButton;
    /**
     * Obtained in the constructor before initPopup runs, because the listeners set up there call
     * it.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Null until the first non-empty product list arrives; bindProducts replaces it on every load.
     */
    private ChargeAdapter adapter;

    private View wxOption;
    private View aliOption;
    /**
     * The option currently marked selected, starting as wxOption; startPay copies its Integer tag
     * (2 for WeChat, 1 for Alipay) into the order's pay_type.
     */
    private View selectedOption;

    /**
     * Holds every Rx subscription made here, so release can cancel them all at once.
     */
    private CompositeDisposable disposables;

    /**
     * Last response that had at least one product; it stays null until then, and onChargeClick
     * returns early while it is null.
     */
    private ProductResp productResp;
    /**
     * Product list of productResp; show reloads products while this is null or empty.
     */
    private List<Product> products;

    /**
     * Supplies the type field of each order request; setChargeType refuses null, and being
     * protected, subclasses can also reassign it directly.
     */
    protected ChargeTypeProvider chargeType = new DefaultChargeTypeProvider();

    /**
     * Bound to the looper of the thread that constructs the popup, since field initializers run
     * during construction; receives the Alipay result map posted with what 1.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the Map returned by PayTask.payV2, wrapped here to read its
                    // result status.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        Toaster.show(activity, "充值成功");
                    } else {
                        // 支付失败
                        Toaster.show(activity, "充值失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered with LoginManager2 in the constructor and also passed to startBindPhone, so login
     * and binding outcomes share these callbacks.
     */
    private LoginKey loginCallback;
    /**
     * When run, does nothing if the activity is null or finishing, otherwise requests a balance
     * refresh; release removes any pending copy from messageHandler.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            stopPolling();
        }
    };
    /**
     * Writes the new vcoin balance into propertyText; null updates are ignored.
     */
    private UserMoneyManager.UserMoneyListener moneyListener = new UserMoneyManager.UserMoneyListener() {
        @Override
        public void onUserMoneyChanged(UserMoney userMoney) {
            if (userMoney != null) {
                propertyText.setText(String.valueOf(userMoney.getVcoins()));
            }
        }
    };
    /**
     * Optional logger set through setLogger; every call on it is null-checked, so leaving it unset
     * only drops the log events.
     */
    private ChargeLogListener logger;

    /**
     * Order matters: initPopup builds the views before moneyListener, which writes propertyText,
     * is registered. release undoes the EventBus, balance and login registrations made here.
     */
    public RechargePopup(FragmentActivity activity, long userId) {
        this.activity = activity;
        this.userId = userId;

        EventBus.getDefault().register(this);

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        disposables = new CompositeDisposable();
        initPopup();

        UserMoneyManager.addListener(moneyListener);

        loginCallback = new LoginKey() {

            @Override
            public void onLoginSuccess() {
                // While a phone binding is still required only a toast is shown; otherwise the
                // balance is refreshed and products are reloaded.
                if (LoginManager.getInstance().isBindPhoneRequired()) {
                    Toaster.show(activity.getResources().getString(R.string.login_not_bind));
                } else {
                    stopPolling();
                    loadProducts();
                }
            }

            @Override
            public void onLoginBindSkip() {
                showNotBindToast();
            }

            private void showNotBindToast() {
                Toaster.show(activity.getResources().getString(R.string.logined_not_bind));
            }

        };
        // The key is the runtime class name, so a subclass registers under its own name.
        loginCallback.setKey(getClass().getName());
        LoginManager2.getInstance().addEventListener(loginCallback);
    }

    /**
     * Undoes the constructor's three registrations, removes hideTask and cancels pending requests;
     * it does not dismiss the popup.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        LoginManager2.getInstance().removeEventListener(loginCallback);
        messageHandler.removeCallbacks(hideTask);
        UserMoneyManager.removeListener(moneyListener);
        disposables.clear();
    }

    /**
     * Null is ignored, keeping the current provider.
     */
    public void setChargeType(ChargeTypeProvider chargeType) {
        if (chargeType == null) {
            return;
        }
        this.chargeType = chargeType;
    }

    /**
     * Requests the product list with an empty JSON object body; results go to onProductsLoaded on
     * the schedulers set by SchedulerTransformer, and any failure is swallowed by ignoreError,
     * leaving the old products in place.
     */
    public void loadProducts() {
        final Observable observable = Speedy.get()
                .appendObservalApi(ChargeApi.class)
                .fetchProducts("{}");
        disposables.add(observable.compose(SchedulerTransformer.create())
                .map((Function<RealRsp, ProductResp>) (xs) -> extractProductResp(xs))
                .subscribe((Consumer<ProductResp>) (productResp) -> {
                    onProductsLoaded(productResp);
                }, (Consumer<Throwable>) (throwable) -> ignoreError(throwable)));
    }

    /**
     * RxJava 2 rejects a null mapper result, so a null payload ends in ignoreError rather than in
     * onProductsLoaded.
     */
    private static ProductResp extractProductResp(com.zalretor.android.foundation.speedy.okhttp.RealRsp xs) throws Exception {
        return (ProductResp) xs.data;
    }

    /**
     * Null responses and empty product lists are dropped, leaving productResp and products
     * unchanged.
     */
    private void onProductsLoaded(ProductResp productResp) throws Exception {
        if (productResp == null) {
            return;
        }

        if (CollectionUtil.isCollectionEmpty(productResp.getProducts())) {
            return;
        }

        // Stored before binding because the confirm handler and createOrder read the special
        // product from it.
        this.productResp = productResp;
        // 保存商品信息
        products = productResp.getProducts();
        // 显示商品信息
        bindProducts(productResp);
    }

    /**
     * Starts a product load when none are held, then shows the popup and asks for a fresh balance.
     * The load is asynchronous, so the grid may fill only after the popup appears.
     */
    public void show() {
        if (CollectionUtil.isCollectionEmpty(products)) {
            loadProducts();
        }

        // Skips showing when the window is already up.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }

        stopPolling();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds a new adapter for the regular products plus the special product, laid out in a
     * four-column grid.
     */
    private void bindProducts(ProductResp productResp) {
        adapter = new ChargeAdapter(activity, productResp.getProducts(), productResp.getSpecialProduct(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item tagged with the SpecialProduct opens the custom-amount panel; any other
                // item returns to the product panel.
                if (v.getTag() instanceof SpecialProduct) {
                    showInputPanel();
                } else {
                    hideInputPanel();
                }
            }
        });

        chargeGrid.setAdapter(adapter);
        chargeGrid.setLayoutManager(new GridLayoutManager(activity, 4));
    }

    private void initPopup() {
        initViews();

        // 创建PopupWindow实例
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Background, outside touch and focus are set together so the popup can be dismissed by
        // touching outside and its EditText can take keyboard input.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.live_gifts_appear_animation);
        popupWindow.setFocusable(true);

        // Hides the soft keyboard on every dismissal so it does not stay open over the activity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                }
            }
        });
    }

    private void initViews() {
        // Inflated without a parent; the PopupWindow sets the size instead.
        contentView = LayoutInflater.from(activity).inflate(R.layout.live_charge_layout, null);
        chargeGrid = contentView.findViewById(R.id.grid_charge);
        chargeLayout = contentView.findViewById(R.id.ll_charge);
        payButton = contentView.findViewById(R.id.btn_charge);
        payButton.setOnClickListener((v) -> onChargeClick(v));
        propertyText = contentView.findViewById(R.id.tv_property);
        closeButton = contentView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener((v) -> onCloseClick(v));

        inputEdit = contentView.findViewById(R.id.et_input);
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates the custom amount: at most 9 characters, at most 100000000, and at
                // least the special product's minimum; only then are the derived values stored.
                String money = inputEdit.getText().toString();
                // Checking length first keeps the parse within long range; a 9-digit value such as
                // 999999999 still passes here and is rejected by the numeric limit.
                if (money.length() > 9) {
                    Toaster.show(activity, "最多充值100000000元");
                    return;
                }

                long num = Long.valueOf(money);
                if (num > 100000000) {
                    Toaster.show(activity, "最多充值100000000元");
                    return;
                }

                // min_pay_cash is held at 100 times the entered unit; integer division truncates,
                // so 650 gives a minimum of 6.
                int minPayCash = productResp.getSpecialProduct().getMin_pay_cash() / 100;
                if (num < minPayCash) {
                    Toaster.show(activity, "最少充值" + minPayCash + "元");
                    return;
                }

                SpecialProduct specialProduct = productResp.getSpecialProduct();
                // Stores the amount times 100 and the vcoins at the special product's rate.
                // Entering 50 with pay_cash 100 and vcoins 10 gives pay cash 5000 and 5000 / 100 *
                // 10 = 500 vcoins.
                specialProduct.setIntputPayCash(num * 100);
                specialProduct.setIntputVCoins(num * 100 / specialProduct.getPay_cash() * specialProduct.getVcoins());
                // Refreshes the grid after the special product changed, then returns to the
                // product panel.
                adapter.notifyDataSetChanged();
                hideInputPanel();
            }
        });
        // Disabled until afterTextChanged sees text; this must come after setOnClickListener,
        // which makes a view clickable again.
        confirmButton.setClickable(false);
        inputLayout = contentView.findViewById(R.id.ll_input);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button and switches its background when the field has text, and
                // disables it when the field is empty.
                final int length = inputEdit.getText().toString().length();
                if (length <= 0) {
                    confirmButton.setClickable(false);
                    confirmButton.setBackground(activity.getResources().getDrawable(R.drawable.live_bg_charge_round_corner_solid_disable));
                } else {
                    confirmButton.setClickable(true);
                    confirmButton.setBackground(activity.getResources().getDrawable(R.drawable.live_bg_charge_round_corner_solid));
                }
            }
        });
        // Keyboard visibility follows the field's focus, alongside the explicit calls in
        // showInputPanel and hideInputPanel.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputMethodManager.showSoftInput(inputEdit, 0);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                }
            }
        });

        // Runs last, so contentView is already inflated when the pay options are looked up.
        initPayOptions();
    }

    /**
     * Chooses between login, phone binding and order creation; nothing happens before a product
     * response has loaded.
     */
    private void onChargeClick(View v) {
        if (productResp == null) {
            return;
        }

        if (UserInfoManager.isLogin(activity)) {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                // Binding results are reported to loginCallback.
                LoginManager.getInstance().setCallback(loginCallback).startBindPhone(activity);
            } else {
                if (adapter != null) {
                    // A 0 id makes createOrder return without sending a request.
                    long productId = adapter.getSelectedProductId();
                    if (logger != null) {
                        logger.onSelect(productId, adapter.getSelectedActivityId());
                    }

                    createOrder(productId);
                }
            }
        } else {
            // Not logged in: opens the login dialog without a listener of its own.
            LoginManager2.getInstance()
                    .setSource("live")
                    .loginWithDialog(activity, (LoginListener) null)
                    .setTitle("请登录")
                    .show();
        }
    }

    private void onCloseClick(View v) {
        // 关闭Popup
        dismiss();
    }

    // 支付选项
    private void initPayOptions() {
        // Moves the selected state to the tapped option; selectedOption is never null here because
        // wxOption is assigned before the listeners are attached.
        View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换选择状态
                selectedOption.setSelected(false);
                v.setSelected(true);

                selectedOption = v;
            }
        };

        wxOption = contentView.findViewById(R.id.ll_wx);

        wxOption.setSelected(true);
        // Tags double as pay_type values: 2 sends startPay to requestPay, 1 to requestPayV2.
        wxOption.setTag(Integer.valueOf(2));

        selectedOption = wxOption;

        aliOption = contentView.findViewById(R.id.ll_ali);
        aliOption.setTag(Integer.valueOf(1));

        // INVISIBLE rather than GONE keeps the option's space in the layout.
        if (ClientConfig.isAlipayOn()) {
            aliOption.setVisibility(View.VISIBLE);
        } else {
            aliOption.setVisibility(View.INVISIBLE);
        }

        wxOption.setOnClickListener(optionClickListener);
        aliOption.setOnClickListener(optionClickListener);
    }

    /**
     * Swaps the product panel for the amount input and focuses the field so the keyboard can open.
     */
    private void showInputPanel() {
        chargeLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideInputPanel() {
        chargeLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        inputEdit.clearFocus();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * Only asks UserMoneyManager to refresh the balance.
     */
    private void stopPolling() {
        UserMoneyManager.refresh();
    }

    /**
     * The dialog is cancelable, so the user can close it while a request is still running.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("订单准备中...");
            progressDialog.setCancelable(true);
        }

        progressDialog.show();
    }

    private void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds and posts the deposit order. For the special product, priceTime is the entered vcoins
     * divided by its unit vcoins: with the confirm handler's numbers, 500 / 10 = 50. Regular
     * products use 1.
     */
    private void createOrder(long productId) {
        // 0 means no product is selected: no request is sent and no loading dialog appears.
        if (productId == 0) {
            return;
        }

        long priceTime = 1;

        SpecialProduct specialProduct = productResp.getSpecialProduct();
        if (specialProduct != null && specialProduct.getProduct_id() == productId) {
            priceTime = specialProduct.getIntputVCoins() / specialProduct.getVcoins();
        }

        // Serialized with Gson into the JSON string body that createDepositOrder takes.
        CreatePayOrderReq req = new CreatePayOrderReq(productId, priceTime, chargeType.getType(), userId);

        Gson gson = new Gson();
        String reqMsg = gson.toJson(req);

        Observable observable = Speedy.get()
                .appendObservalApi(ChargeApi.class)
                .createDepositOrder(reqMsg);

        // The loading dialog shown here is hidden by onOrderError or by whichever pay handler runs
        // after startPay.
        showLoading();
        disposables.add(
                observable.compose(SchedulerTransformer.create())
                        .subscribe((Consumer<RealRsp>) realRsp -> onOrderCreated(realRsp),
                                (Consumer<Throwable>) throwable -> onOrderError(throwable)));
    }

    /**
     * Leaves the loading dialog up; the response or error handler started by startPay hides it.
     */
    private void onOrderCreated(RealRsp realRsp) throws Exception {
        CreateOrderResp orderRsp = (CreateOrderResp) realRsp.data;
        startPay(orderRsp);
    }

    /**
     * Toasts a failure and logs by error kind: codes 1002 and 1003 are logged as empty data, other
     * codes with their value, and other throwables generically.
     */
    private void onOrderError(Throwable throwable) throws Exception {
        hideLoading();

        Toaster.show(activity, "支付失败");

        if (throwable instanceof CodeThrowable) {
            final CodeThrowable codeError = (CodeThrowable) throwable;
            if ("1002".equals(codeError.code) || "1003".equals(codeError.code)) {
                if (logger != null) {
                    logger.onEvent("create order failed, data null");
                }
            } else {
                if (logger != null) {
                    logger.onEvent("create order failed, resp code = " + codeError.code);
                }
            }
        } else {
            if (logger != null) {
                logger.onEvent("create order failed, error");
            }
        }
    }

    /**
     * Copies the selected option's tag into pay_type, serializes the whole order with Gson, and
     * posts it to the pay endpoint chosen by that value.
     */
    private void startPay(CreateOrderResp orderResp) {
        // 设置支付方式
        orderResp.setPay_type((Integer) selectedOption.getTag());

        Gson gson = new Gson();
        String payReq = gson.toJson(orderResp);

        if (orderResp.getPay_type() == 2) {
            // 微信支付
            Observable observable = Speedy.get()
                    .appendObservalApi(ChargeApi.class)
                    .requestPay(payReq);

            disposables.add(
                    observable
                            .compose(SchedulerTransformer.create())
                            .subscribe((Consumer<RealRsp>) (rsp) -> onWxPayResponse(rsp),
                                    (Consumer<Throwable>) (e) -> onWxPayError(e)));
        } else if (orderResp.getPay_type() == 1) {
            // 支付宝支付
            Observable observable = Speedy.get()
                    .appendObservalApi(ChargeApi.class)
                    .requestPayV2(payReq);

            disposables.add(
                    observable
                            .compose(SchedulerTransformer.create())
                            .subscribe((Consumer<RealRsp>) (rsp) -> onAliPayResponse(rsp),
                                    (Consumer<Throwable>) (e) -> onAliPayError(e)));
        }
    }

    /**
     * Starts the WeChat payment with the record's PayParams; a NeedWechatAppException and any
     * other failure, including a null or mistyped payload, get separate toasts.
     */
    private void onWxPayResponse(RealRsp rsp) throws Exception {
        hideLoading();

        try {
            PayResp payResp = (PayResp) rsp.data;
            PayParams payParams = (PayParams) payResp.getRecord().getPay_params();
            WechatPayLauncher.pay(payParams);
        } catch (NeedWechatAppException e) {
            if (logger != null) {
                logger.onEvent("pay failed, wechart not installed");
            }
            Toaster.show(activity, "请安装微信");
        } catch (Exception e) {
            if (logger != null) {
                logger.onEvent("pay failed, WX pay failed");
            }
            Toaster.show(activity, "微信支付失败");
        }
    }

    /**
     * Same logging scheme as onOrderError, with pay-stage messages.
     */
    private void onWxPayError(Throwable throwable) throws Exception {
        hideLoading();

        Toaster.show(activity, "支付失败");

        if (throwable instanceof CodeThrowable) {
            final CodeThrowable codeError = (CodeThrowable) throwable;
            if ("1002".equals(codeError.code) || "1003".equals(codeError.code)) {
                if (logger != null) {
                    logger.onEvent("pay failed, data null");
                }
            } else {
                if (logger != null) {
                    logger.onEvent("pay failed, resp code = " + codeError.code);
                }
            }
        } else {
            if (logger != null) {
                logger.onEvent("pay failed, error");
            }
        }
    }

    /**
     * Only a response with code A0000 goes on; a null response or any other code is logged without
     * a toast.
     */
    private void onAliPayResponse(RealRsp rsp) throws Exception {
        hideLoading();
        if (rsp == null) {
            if (logger != null) {
                logger.onEvent("pay failed, data null");
            }
            return;
        }
        if (!TextUtils.equals(rsp.code, "A0000")) {
            if (logger != null) {
                logger.onEvent("pay failed, resp code = " + rsp.code);
            }
            return;
        }

        PayResp payResp = (PayResp) rsp.data;

        // For Alipay the record's pay_params is the order string given to PayTask, not the
        // PayParams object used for WeChat.
        final String payParams = (String) payResp.getRecord().getPay_params();

        // 调用支付宝sdk
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs through UiThreadPool and its
                // result map is posted to messageHandler with what 1.
                PayTask payTask = new PayTask(activity);
                Map<String, String> result = payTask.payV2(payParams, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        };

        UiThreadPool.getInstance().execute(payRunnable);
    }

    private void onAliPayError(Throwable throwable) throws Exception {
        hideLoading();

        Toaster.show(activity, "支付失败");

        if (throwable instanceof CodeThrowable) {
            final CodeThrowable codeError = (CodeThrowable) throwable;
            if ("1002".equals(codeError.code) || "1003".equals(codeError.code)) {
                if (logger != null) {
                    logger.onEvent("pay failed, data null");
                }
            } else {
                if (logger != null) {
                    logger.onEvent("pay failed, resp code = " + codeError.code);
                }
            }
        } else {
            if (logger != null) {
                logger.onEvent("pay failed, error");
            }
        }
    }

    /**
     * Receives payment results from EventBus on the main thread. Start index 0 is logged as a
     * WeChat failure with the end index as its error code, 1 is a success that also confirms the
     * deposit, and other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void msgEvent(IndexRange indexRange) {
        switch (indexRange.getStartIndex()) {
            case 0:
                if (logger != null) {
                    logger.onEvent("pay failed, WX return failed, error code = " + indexRange.getEndIndex());
                }
                Toaster.builder(activity).text("充值失败").show();
                break;

            case 1:
                if (logger != null) {
                    logger.onShow();
                }
                Toaster.builder(activity).text("充值成功").show();
                refreshBalance();
                break;

            default:
                break;
        }
    }

    /**
     * Sends confirmDeposit with an empty JSON body and a null callback.
     */
    private void refreshBalance() {
        retrofit2.Call<BaseRsp> call =
                Speedy.get().appendNormalApi(ChargeApi.class).confirmDeposit("{}");
        Speedy.get().asyncR(call, null);
    }

    public void setLogger(ChargeLogListener logger) {
        this.logger = logger;
    }

    /**
     * Error consumer for loadProducts that discards the throwable, which also keeps RxJava from
     * treating the error as unhandled.
     */
    private static void ignoreError(Throwable e) throws Exception {
    }

}
