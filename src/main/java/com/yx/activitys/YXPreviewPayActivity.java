/*
 * Runs a checkout screen where the user pays for one product through the wx, ali or qq channel, or
 * covers it fully with a redemption code, and hands the outcome back to the caller as an activity
 * result. A pay tap reads the channel from the option list, signs an order on a server where
 * needed, writes the trade number to an order file, and hands off to the channel app or SDK.
 * Completion is learned from a result broadcast, from the return to onResume, or from the end of
 * the ali PayTask call; each leads to a server query keyed by the stored order. Delayed steps on
 * payHandler share the flags isCancelled, isPaused, isDestroyed and hasPendingResult to decide
 * whether a late callback still acts.
 */
package com.yx.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.yx.base.BaseActivity;

import payment.alipay.config.AliPayConfig;
import payment.alipay.util.AliPayUtils;
import payment.qq.pay.QqAppConfig;
import payment.qq.pay.QqOrderInfo;
import payment.qq.pay.QqPayConfig;
import payment.qq.pay.QqSignResponse;
import payment.base.wx.AppConfig;
import payment.base.wx.WxOrderInfo;
import payment.base.wx.WxPayConfig;
import payment.base.wx.WxSignResponse;
import payment.base.util.ActivityUtils;
import payment.base.util.HttpUtils;
import payment.base.util.ParamUtils;
import payment.base.util.PayUtils;
import payment.base.util.SerialUtils;
import payment.base.util.ViewUtils;
import payment.sdk.PaySupportHelper;
import payment.sdk.R;
import sdk.pay.channel.PayChannel;
import payment.sdk.data.PayLogger;
import payment.sdk.data.PayOption;
import payment.sdk.data.PayReporter;
import payment.sdk.callback.ConvertCallback;
import payment.sdk.callback.FindOrderCallback;
import payment.sdk.callback.QueryCallback;
import payment.sdk.callback.QueryResult;
import payment.sdk.helper.FindOrderTask;
import payment.sdk.helper.PayQueryUtils;
import payment.sdk.helper.PayRestrictionUtils;
import payment.sdk.helper.ToastUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class YXPreviewPayActivity extends BaseActivity {

	/**
	 * Main-thread handler for every delayed query and check; its runnables can still fire after
	 * onDestroy, so they test isDestroyed first.
	 */
	Handler payHandler = new Handler();
	WxPayConfig wxConfig;
	private WXPayReceiver receiver;
	ProgressDialog progressDialog;
	/**
	 * Reset to false by every showProgress and set to true by the spinner's cancel button; query
	 * callbacks and delayed steps return early while it is true.
	 */
	boolean isCancelled;
	Activity activity;

	/**
	 * Taken from the launching intent; when false the coupon row and total are hidden and the
	 * redemption branch of onPayClick is never reached.
	 */
	private boolean isConvert;

	private PayOptionAdapter payAdapter;
	private boolean isFindOrder;

	QqPayConfig qqConfig;
	QqOrderInfo qqOrder;
	WxOrderInfo wxOrder;
	private AliPayConfig aliConfig;
	private float amount;
	private ScrollView scrollView;
	private RelativeLayout mainLayout;
	private TextView goodsNameView;
	private TextView amountView;
	private TextView serviceView;
	private TextView convertView;
	private TextView totalView;
	private ListView payListView;
	private LinearLayout couponLayout;
	private Button payButton;
	AlertDialog alertDialog;
	private boolean isPaused;
	/**
	 * One-shot guard for the return-from-app check: cleared by each order launch, set by the first
	 * checkWxResult or checkQqResult or by a success broadcast, after which later checks only
	 * close the spinner.
	 */
	private boolean hasPendingResult;
	boolean isDestroyed;

	/**
	 * The float is printed as is, so 9.5 shows as "9.5" without padding to two decimals, wrapped
	 * in red through Html.
	 */
	private void showTotal(float total) {
		Spanned spanned = Html.fromHtml("需要支付：<font color='red'>" + total + "元</font>");
		totalView.setText(spanned);
	}

	/**
	 * Receives the result broadcasts registered in initData; the work moves to the UI thread
	 * because it touches dialogs and shared fields.
	 */
	public class WXPayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An absent code reads as -1, so only an explicit 0 counts as success.
					int code = intent.getIntExtra("code", -1);
					if (code == 0) {
						// Marking the result pending makes the later onResume check only dismiss
						// the spinner; the scheduled query passes a null callback, so nothing here
						// reacts to its outcome.
						hasPendingResult = true;
						scheduleQuery(currentPayType());
					}
					String action = intent.getAction();
					if (action != null) {
						PayChannel payType;
						if (action.equals(AppConfig.getInstance().payAction)) {
							payType = PayChannel.wx;
						} else if (action.equals(QqAppConfig.getInstance().payAction)) {
							payType = PayChannel.qq;
						} else {
							// Actions other than the two registered ones are ignored.
							return;
						}
						if (code == 0) {
							// The order file is written by onOrderCreated; without it there is no
							// trade number to query, so nothing more happens.
							File file = PayUtils.getOrderFile(activity);
							if (!file.exists()) {
								return;
							}
							if (payType == PayChannel.wx) {
								queryWx(file);
							} else {
								queryQq(file);
							}
						}
					}
				}
			});

		}

	}

	/**
	 * Only code 0 is acted on; failed checks are handled by the dialog in handlePayCheck instead.
	 */
	private void onPayResult(int code, PayChannel payType) {
		if (code == 0) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Defaults to the wx trade number and overrides it per channel; for convert the
			// redemption number stored as the pay button's tag serves as the trade number.
			String outTradeNo = wxConfig.outTradeNo;
			if (payType == PayChannel.ali) {
				outTradeNo = aliConfig.outTradeNo;
			} else if (payType == PayChannel.qq) {
				outTradeNo = qqConfig.outTradeNo;
			} else if (payType == PayChannel.convert) {
				outTradeNo = (String) payButton.getTag();
			}
			finishWithResult(code, "payOrder", payType, outTradeNo, true);
		}
	}

	/**
	 * Builds the caller's result from code, message, the current amount as price, the trade number
	 * and the channel as a Serializable under payType, then logs the entry with status 1, against
	 * status 0 in onOrderCreated, and finishes. findOrder passes its task's flag to decide whether
	 * a report is sent.
	 */
	private void finishWithResult(int code, String message, PayChannel payType, String outTradeNo, boolean reportPayResult) {
		Intent intent = new Intent();
		intent.putExtra("code", code);
		intent.putExtra("message", message);
		intent.putExtra("price", amount);
		intent.putExtra("outTradeNo", outTradeNo);
		Bundle bundle = new Bundle();
		bundle.putSerializable("payType", payType);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		if (reportPayResult) {
			reportPayResult(code, message, outTradeNo, true, payType);
		}
		String productName = goodsNameView.getText().toString();
		PayLogger.save(PayLogger.createEntry(activity, outTradeNo, 1, amount, productName, payType.name()));
		this.finish();

	}

	private void reportPayResult(int code, String message, String outTradeNo, boolean isReport, PayChannel payType) {
		String productName = goodsNameView.getText().toString();
		PayReporter.report(activity, productName, code, message, amount, outTradeNo, isReport, payType);
	}

	/**
	 * The order is recorded before the spinner so the query after return has a trade number. payV2
	 * blocks, so it runs on a worker thread; its return value is not read, and the outcome comes
	 * from the server query in waitForPayResult.
	 */
	private void startAliPay(final AliPayConfig config) {
		if (!PayUtils.isAliPayInstalled(activity)) {
			ToastUtils.show(activity, "未安装支付宝");
			return;
		}
		onOrderCreated(config.outTradeNo);
		showProgress(true);
		new Thread(new Runnable() {
			public void run() {
				String orderInfo = AliPayUtils.buildOrderInfo(config);
				PayTask alipay = new PayTask(activity);
				alipay.payV2(orderInfo, true);
				runOnUiThread(new Runnable() {
					public void run() {
						waitForPayResult();
					}
				});
			}
		}).start();
	}

	/**
	 * Signs a qq order unless one for the same price is cached: a first tap at 6.0 signs, a second
	 * tap at 6.0 reuses qqOrder without a network call, and after a code lowers the amount to 4.0
	 * the prices differ and a new order is signed. qqOrder and qqConfig change only when signing
	 * succeeds.
	 */
	private void startQqPay(final QqPayConfig config) {
		IOpenApi openApi = OpenApiFactory.getInstance(activity, config.appId);
		if (!openApi.isMobileQQSupportApi("pay")) {
			ToastUtils.show(activity, "未安装QQ");
			return;
		}
		if (qqOrder == null || qqConfig.price != config.price) {
			final ProgressDialog dialog = ProgressDialog.show(activity, "", "跳转QQ，请稍等...");
			String param = PayUtils.buildQqParams(config, QqAppConfig.getInstance().signKey);
			final String field = ParamUtils.toParamString(param, false);
			new Thread(new Runnable() {
				public void run() {
					// Network call on the worker thread; the parsed response goes back to the UI
					// thread, which closes the spinner on both outcomes.
					String result = HttpUtils.post(QqPayConfig.signUrl, field);
					final QqSignResponse signResponse = QqSignResponse.parse(result);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (QqSignResponse.isSuccess(signResponse)) {
								qqOrder = QqOrderInfo.fromResponse(signResponse, QqAppConfig.getInstance().signKey);
								qqConfig = config;
								launchQqApi(qqOrder, config);
							} else {
								showAlert("跳转QQ失败", "请重新尝试，或联系在线客服。");
							}
							dialog.dismiss();
						}
					});

				}
			}).start();
		} else {
			launchQqApi(qqOrder, config);
		}
	}

	private void launchQqApi(final QqOrderInfo order, final QqPayConfig config) {
		onOrderCreated(config.outTradeNo);
		// Clearing the flag lets the next onResume run one fresh result check for this launch.
		hasPendingResult = false;
		showProgress(true);
		PayApi api = new PayApi();
		api.appId = order.appId;
		api.serialNumber = String.valueOf(SerialUtils.getInt(activity, "paySerial", 1));
		// Scheme the wallet returns through, built from the configured callback id.
		api.callbackScheme = "qwallet" + config.callbackId;
		api.tokenId = order.tokenId;
		api.pubAcc = order.pubAcc;
		api.pubAccHint = order.pubAccHint;
		api.nonce = order.nonce;
		api.timeStamp = order.timeStamp;
		api.bargainorId = order.bargainorId;
		api.sigType = order.sigType;
		api.sig = order.sig;
		IOpenApi openApi = OpenApiFactory.getInstance(activity, config.appId);
		// execApi runs only when the SDK accepts the parameters; otherwise the spinner is closed
		// and nothing is launched.
		if (api.checkParams()) {
			openApi.execApi(api);
		} else {
			progressDialog.dismiss();
		}
	}

	private void startWxPay(final WxPayConfig config) {
		if (!PayUtils.isWxInstalled(activity)) {
			ToastUtils.show(activity, "未安装微信");
			return;
		}
		// Same sign-and-cache scheme as startQqPay, except wxConfig is assigned before signing and
		// wxOrder is cleared on failure, so the next tap signs again.
		if (wxOrder == null || wxConfig.price != config.price) {
			wxConfig = config;
			final ProgressDialog dialog = ProgressDialog.show(activity, "", "跳转微信，请稍等...");
			String param = PayUtils.buildWxParams(config, AppConfig.getInstance().signKey);
			final String field = ParamUtils.toParamString(param, false);
			new Thread(new Runnable() {
				public void run() {
					String result = HttpUtils.post(WxPayConfig.signUrl, field);
					final WxSignResponse signResponse = WxSignResponse.parse(result);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (WxSignResponse.isSuccess(signResponse)) {
								wxOrder = WxOrderInfo.fromResponse(signResponse, AppConfig.getInstance().signKey);
								wxConfig = config;
								launchWxApi(wxOrder, config);
							} else {
								wxOrder = null;
								showAlert("跳转微信失败", "请重新尝试，或联系在线客服。");
							}
							dialog.dismiss();
						}
					});
				}
			}).start();
		} else {
			launchWxApi(wxOrder, config);
		}
	}

	/**
	 * Copies the signed order into a PayReq; sendReq hands off to the wx app, and the result
	 * returns through the broadcast and onResume.
	 */
	private void launchWxApi(final WxOrderInfo order, final WxPayConfig config) {
		onOrderCreated(config.outTradeNo);
		hasPendingResult = false;
		showProgress(true);
		IWXAPI api = WXAPIFactory.createWXAPI(activity, order.appId);
		PayReq req = new PayReq();
		req.appId = order.appId;
		req.partnerId = order.partnerId;
		req.prepayId = order.prepayId;
		req.packageValue = order.packageValue;
		req.nonceStr = order.nonceStr;
		req.timeStamp = order.timeStamp;
		req.sign = order.sign;
		api.sendReq(req);
	}

	private void scheduleQuery(final PayChannel channel) {
		// The order is read from the file now, while the query runs 3 seconds later with whichever
		// config field is current then; other channels do nothing.
		final String path = toPathString(PayUtils.getOrderFile(activity));
		payHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (channel == PayChannel.wx) {
					PayQueryUtils.queryWx(activity, wxConfig, path, null);
				} else if (channel == PayChannel.ali) {
					PayQueryUtils.queryAli(activity, aliConfig, path, null);
				} else if (channel == PayChannel.qq) {
					PayQueryUtils.queryQq(activity, qqConfig, path, null);
				}
			}
		}, 3000);
	}

	private void queryAli(final File file) {
		final String path = toPathString(file);
		// The result is dropped once the user has cancelled the spinner; otherwise it goes to
		// handlePayCheck. queryQq and queryWx follow the same pattern.
		PayQueryUtils.queryAli(activity, aliConfig, path, new QueryCallback() {
			@Override
			public void onResult(boolean success, final QueryResult result) {
				if (isCancelled) {
					return;
				}
				handlePayCheck(success, PayChannel.ali);
			}
		});
	}

	/**
	 * Writes the encoded trade number to the order file that every later query reads, reports a
	 * waiting state with code -1 and isReport false, and logs status 0. It must run before the
	 * hand-off, since the return paths stop early when the file is missing.
	 */
	private void onOrderCreated(String outTradeNo) {
		String path = PayUtils.encodeOrder(outTradeNo);
		ActivityUtils.writeFile(PayUtils.getOrderPath(activity), path);
		reportPayResult(-1, "waiting", outTradeNo, false, currentPayType());
		String productName = goodsNameView.getText().toString();
		PayLogger.save(PayLogger.createEntry(activity, outTradeNo, 0, amount, productName, currentPayType().name()));

	}

	private void refreshServiceHint(final boolean showAnimation) {
		String productName = goodsNameView.getText().toString();
		// Checks this product's order history: with a hit and isFindOrder on, the hint becomes a
		// visible find-order link; otherwise it holds the service contact and stays invisible.
		PayQueryUtils.checkHistory(activity, productName, new QueryCallback() {
			@Override
			public void onResult(boolean success, final QueryResult result) {
				View view = activity.getWindow().findViewById(android.R.id.content);
				// When the content view is taller than the layout, the hint's top margin grows by
				// the gap: content 1800 px, layout 1500 px and margin 20 give 320.
				if (mainLayout.getHeight() < view.getHeight()) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) serviceView.getLayoutParams();
					lp.topMargin = view.getHeight() - mainLayout.getHeight() + lp.topMargin;
				}
				if (success && isFindOrder) {
					Spanned text = Html.fromHtml("<a href='javascript(0)'><u>找回订单</u></a>");
					serviceView.setText(text);
					serviceView.setVisibility(View.VISIBLE);
					// With animation the view scrolls to the bottom and the link shakes;
					// onCreateOptionsMenu calls this without it, the dialogs' cancel paths with
					// it.
					if (showAnimation) {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						Animation shake = createShakeAnimation(25);
						serviceView.startAnimation(shake);
					}
				} else {
					serviceView.setText("在线QQ客服：" + wxConfig.serviceQq);
					serviceView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void handlePayCheck(boolean success, final PayChannel payType) {
		if (success) {
			onPayResult(0, payType);
		} else {
			// On failure the spinner closes and a dialog offers a retry; alertDialog is kept so
			// onPause can dismiss it when the user leaves.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			AlertDialog.Builder builder = ActivityUtils.createDialog(activity, "支付失败", "没找到支付结果\n\n如支付成功没开通功能，请使用【找回订单】", "找回订单",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog = null;
							showProgress(true);
							progressDialog.setMessage("正在查询...");
							// The retry waits 2.5 seconds and queries again with the same order
							// file on the channel captured from the failed check; an unknown
							// channel only closes the spinner.
							payHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									File file = PayUtils.getOrderFile(activity);
									if (payType == PayChannel.wx) {
										queryWx(file);
									} else if (payType == PayChannel.ali) {
										queryAli(file);
									} else if (payType == PayChannel.qq) {
										queryQq(file);
									} else {
										progressDialog.dismiss();
									}
								}
							}, 2500);
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel clears pay state and refreshes the hint with animation, so a
							// find-order link, if present, shakes.
							PayUtils.resetPayState(activity);
							alertDialog = null;
							refreshServiceHint(true);
						}
					});
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	private void queryQq(final File file) {
		final String path = toPathString(file);
		PayQueryUtils.queryQq(activity, qqConfig, path, new QueryCallback() {
			@Override
			public void onResult(boolean success, final QueryResult result) {
				if (isCancelled) {
					return;
				}
				handlePayCheck(success, PayChannel.qq);
			}
		});
	}

	final void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
	}

	private void showProgress(boolean showButton) {
		// A new non-cancelable spinner replaces progressDialog each time and isCancelled is reset,
		// so an earlier cancel cannot block a new attempt. The optional cancel button resets pay
		// state and sets isCancelled as the dialog closes.
		isCancelled = false;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在跳转...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		if (showButton) {
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PayUtils.resetPayState(activity);
					isCancelled = true;
				}
			});
		}
		progressDialog.show();
	}

	public static Animation createShakeAnimation(int cycles) {
		// Moves the view 0 to 25 px on x; CycleInterpolator swings it back and forth cycles times
		// within 2000 ms, so 25 cycles give about 80 ms per swing.
		Animation animation = new TranslateAnimation(0, 25, 0, 0);
		animation.setInterpolator(new CycleInterpolator(cycles));
		animation.setDuration(2000);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}

	private void queryWx(final File file) {
		final String path = toPathString(file);
		PayQueryUtils.queryWx(activity, wxConfig, path, new QueryCallback() {
			@Override
			public void onResult(boolean success, final QueryResult result) {
				if (isCancelled) {
					return;
				}
				handlePayCheck(success, PayChannel.wx);
			}
		});
	}

	private String toPathString(File file) {
		// Reads the stored text and decodes it with PayUtils.decodeOrder; the result is what the
		// query helpers take as their path argument.
		String orderNo = ActivityUtils.readFile(file.getAbsolutePath());
		String path = PayUtils.decodeOrder(orderNo);
		return path;
	}

	/************* 支付宝返回后，查询是否支付 *************/
	private void waitForPayResult() {
		// Runs on the UI thread after payV2 returns and goes on only while the spinner is still
		// showing; the 500 ms delay re-checks isDestroyed and isCancelled before querying.
		final File file = PayUtils.getOrderFile(this);
		if (!file.exists()) {
			return;
		}
		if (progressDialog.isShowing()) {
			progressDialog.setMessage("等待支付结果...");
			payHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isDestroyed || isCancelled) {
						return;
					}
					queryAli(file);
				}
			}, 500);
		}
	}

	/************* 启动找回订单 *************/
	private void findOrder() {
		// Searches across all three channel configs; a found order finishes through
		// finishWithResult with the task's report flag, a failure offers a return to the hint or
		// the service chat.
		FindOrderTask task = new FindOrderTask(activity, goodsNameView.getText().toString(), wxConfig, aliConfig, qqConfig);
		task.start();
		task.setCallback(new FindOrderCallback() {

			@Override
			public void onFailed() {
				AlertDialog.Builder builder = ActivityUtils.createDialog(activity, "找回失败", "支付成功没开通功能，请联系在线客服处理", "返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refreshServiceHint(true);
					}
				}, "在线客服", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayUtils.openQqChat(activity, wxConfig.serviceQq);
					}
				});
				builder.show();
			}

			@Override
			public void onFound(final String orderNo, final PayChannel payType, final boolean sendReport) {
				finishWithResult(0, "findOrder", payType, orderNo, sendReport);
			}
		});

	}

	private PayChannel currentPayType() {
		// Reads the adapter's checked option each time, so every caller sees the current
		// selection.
		return payAdapter.getSelectedOption().channel;
	}

	private void initData() {
		// Assigned first because the receiver, adapter and listeners all use activity.
		activity = this;
		receiver = new WXPayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.getInstance().payAction);
		filter.addAction(QqAppConfig.getInstance().payAction);
		// From API 33 the receiver is registered as not exported, so only broadcasts from inside
		// the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		isConvert = getIntent().getBooleanExtra("isConvert", false);

		isFindOrder = getIntent().getBooleanExtra("isFindOrder", true);
		wxConfig = (WxPayConfig) getIntent().getSerializableExtra("wxConfig");
		aliConfig = (AliPayConfig) getIntent().getSerializableExtra("aliConfig");
		qqConfig = (QqPayConfig) getIntent().getSerializableExtra("qqConfig");
		// The starting amount comes from wxConfig, so the intent must carry it; isFindOrder
		// defaults to true when absent.
		amount = wxConfig.price;

		initViews();

		setTitle("提交订单");
		this.setNavClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.wx_scrollView);
		mainLayout = (RelativeLayout) findViewById(R.id.wx_main_layout);
		// Chooses which PayOption list is shown, defaulting to 0.
		int style = getIntent().getIntExtra("payStyle", 0);
		goodsNameView = (TextView) findViewById(R.id.wx_goodsName);
		amountView = (TextView) findViewById(R.id.wx_amount);
		serviceView = (TextView) findViewById(R.id.wx_service);
		convertView = (TextView) findViewById(R.id.wx_pay_convert_text);
		totalView = (TextView) findViewById(R.id.wx_pay_total);
		payListView = (ListView) findViewById(R.id.wx_pay_listview);
		payAdapter = new PayOptionAdapter(activity, PayOption.forStyle(style));
		payListView.setAdapter(payAdapter);
		ActivityUtils.fitListViewHeight(payListView);

		couponLayout = (LinearLayout) findViewById(R.id.wx_pay_coupon);
		payButton = (Button) findViewById(R.id.wx_pay_button);

		// Everything from the first slash on is dropped, so "A/B" shows as "A".
		goodsNameView.setText(wxConfig.goodsName.replaceAll("/.*", ""));
		showTotal(amount);
		amountView.setText("￥" + wxConfig.price);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The restriction check runs before every pay tap.
				boolean isNoPaying = PayRestrictionUtils.isRestricted(activity);
				if (isNoPaying) {
					showAlert("禁止支付", "交易被限制，详情请点击右上角联系客服。");
					return;
				}
				onPayClick();
			}
		});
		// Returning isNoPaying consumes the long press only when restricted; otherwise the press
		// falls through to the normal click.
		payButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				boolean isNoPaying = PayRestrictionUtils.isRestricted(activity);
				if (isNoPaying) {
					ActivityUtils.createDialog(activity, "提示", "解除支付限制", "解除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PaySupportHelper.removeRestriction(activity);
						}
					}, "取消", null).show();
				}
				return isNoPaying;
			}
		});
		serviceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String text = serviceView.getText().toString();
				// The find-order marker is present only when refreshServiceHint set the link;
				// otherwise a tap opens the service chat.
				if (text.contains("找回")) {
					AlertDialog.Builder builder = ActivityUtils.createDialog(activity, "说明", "支付成功后没有开通，请使用【找回订单】。\n\n如找回失败，请点击右上角联系客服处理。", "找回订单",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									findOrder();
								}
							}, "取消", null);
					builder.show();
				} else {
					PayUtils.openQqChat(activity, wxConfig.serviceQq);
				}
			}
		});
		couponLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isConvert) {
					boolean isNoPaying = PayRestrictionUtils.isRestricted(activity);
					if (isNoPaying) {
						showAlert("禁止兑换", "交易被限制，详情请点击右上角联系客服。");
						return;
					}
					ConvertUtils.showConvertDialog(activity, aliConfig.convertId, new ConvertCallback() {
						@Override
						public void onConverted(float money, String number) {
							// Zero, negative and NaN amounts are ignored.
							if (!(money > 0)) {
								return;
							}
							Spanned convertText = Html.fromHtml("兑换码<font color='red'>抵扣" + money + "元</font>");
							convertView.setText(convertText);
							// Amount 6.0 less 2.5 gives 3.5; amount 5 less 8 gives -3 and is
							// clamped to 0; amount 10 less 6.667 gives 3.333, which the rounding
							// below turns into 3.33.
							amount -= money;
							if (amount < 0) {
								amount = 0;
							}
							// 保留两位小数，四舍五入。
							BigDecimal b = new BigDecimal(amount);
							amount = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
							showTotal(amount);
							// Disabling the row allows one code per visit.
							couponLayout.setEnabled(false);
							if (amount == 0) {
								// Full coverage stores the code number as the tag and fires the
								// pay click, which takes the redemption branch of onPayClick.
								payButton.setTag(number);
								payButton.performClick();
							}
						}
					});
				}
			}
		});
		if (!isConvert) {
			totalView.setVisibility(View.GONE);
			couponLayout.setVisibility(View.GONE);
		}
	}

	private void onPayClick() {
		Object number = payButton.getTag();
		// Redemption needs isConvert, a zero amount and a stored code number; it shows a spinner
		// without a cancel button, updates the message on the next loop, and after 5 seconds
		// finishes as convert with the code number as trade number unless the activity was
		// destroyed.
		if (isConvert && amount == 0 && number != null) {
			final String outTradeNo = (String) number;
			showProgress(false);
			payHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressDialog.setMessage("正在验证...");
					payHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							if (isDestroyed || isCancelled) {
								return;
							}
							finishWithResult(0, "convert", PayChannel.convert, outTradeNo, true);
						}
					}, 5000);
				}
			}, 0);
			return;
		}
		// Paid branches need a positive amount. When a code lowered it, a config at the new price
		// is built: for ali it replaces aliConfig at once, for wx it is stored when signing
		// starts, for qq only when signing succeeds.
		if (amount > 0 && currentPayType() == PayChannel.wx) {
			if (wxConfig.price != amount) {
				WxPayConfig config = WxPayConfig.create(activity, wxConfig.goodsName, amount);
				startWxPay(config);
			} else {
				startWxPay(wxConfig);
			}
		} else if (amount > 0 && currentPayType() == PayChannel.ali) {
			if (aliConfig.price != amount) {
				aliConfig = AliPayConfig.create(activity, aliConfig.goodsName, amount);
			}
			startAliPay(aliConfig);
		} else if (amount > 0 && currentPayType() == PayChannel.qq) {
			if (qqConfig.price != amount) {
				QqPayConfig config = QqPayConfig.create(activity, qqConfig.goodsName, amount);
				startQqPay(config);
			} else {
				startQqPay(qqConfig);
			}
		}
	}

	private void checkQqResult() {
		// Called from onResume and acts only for the selected channel: the first call after a
		// launch sets hasPendingResult and, if the order file exists and the spinner is up,
		// queries after 500 ms; later calls only close the spinner.
		if (currentPayType() == PayChannel.qq) {
			if (!hasPendingResult) {
				hasPendingResult = true;
				final File file = PayUtils.getOrderFile(this);
				if (!file.exists()) {
					return;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage("等待支付结果...");
					payHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isDestroyed || isCancelled) {
								return;
							}
							queryQq(file);
						}
					}, 500);
				}
			} else if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	private void checkWxResult() {
		// Same one-shot check as checkQqResult, for the wx channel.
		if (currentPayType() == PayChannel.wx) {
			if (!hasPendingResult) {
				hasPendingResult = true;
				final File file = PayUtils.getOrderFile(this);
				if (!file.exists()) {
					return;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage("等待支付结果...");
					payHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isDestroyed || isCancelled) {
								return;
							}
							queryWx(file);
						}
					}, 500);
				}
			} else if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/************* 支付选项适配器 *************/
	public class PayOptionAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The checked flags on these options are the only record of which channel is selected.
		 */
		private List<PayOption> options;

		public PayOptionAdapter(Context context, List<PayOption> options) {
			this.context = context;
			this.options = options;
		}

		@Override
		public int getCount() {
			return this.options.size();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are not used; selection is read through getSelectedOption.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field and the click listener are set again on each call
			// and a reused row keeps no earlier option's state.
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.wx_preview_pay_item, null);
			}
			final PayOption option = this.options.get(position);
			LinearLayout payItem = (LinearLayout) ViewUtils.findView(convertView, R.id.wx_pay_item);
			ImageView icon = (ImageView) ViewUtils.findView(convertView, R.id.wx_pay_icon);
			TextView text = (TextView) ViewUtils.findView(convertView, R.id.wx_pay_text);
			TextView recommend = (TextView) ViewUtils.findView(convertView, R.id.wx_recommend_text);
			CheckBox checkBox = (CheckBox) ViewUtils.findView(convertView, R.id.wx_pay_checkBox);

			icon.setImageResource(option.iconRes);
			text.setText(option.title);
			checkBox.setChecked(option.checked);
			// The checkbox only displays state; taps go to the row.
			checkBox.setClickable(false);
			recommend.setVisibility(option.recommended ? View.VISIBLE : View.GONE);
			payItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Single choice: clear every flag, check this option, redraw.
					for (int i = 0; i < options.size(); i++) {
						options.get(i).checked = false;
					}
					option.checked = true;
					notifyDataSetChanged();
				}
			});
			// The checked row is disabled, so tapping it again does nothing.
			payItem.setEnabled(!option.checked);
			return convertView;
		}

		public PayOption getSelectedOption() {
			// Returns the first checked option; if none is checked the loop ends on the last one,
			// and only an empty list gives null.
			PayOption option = null;
			for (int i = 0; i < this.options.size(); i++) {
				option = this.options.get(i);
				if (option.checked) {
					break;
				}
			}
			return option;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The layout must exist before initData looks up views.
		setContentView(R.layout.activity_wxpreview_pay);
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.wx_menu, menu);
		// Posted so it runs after the menu is built and the item view can be found; the long press
		// opens convert help only when isConvert and is always consumed.
		payHandler.post(new Runnable() {
			@Override
			public void run() {
				View view = findViewById(R.id.wx_pay_help);
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						if (isConvert) {
							PaySupportHelper.openConvertHelp(activity);
						}
						return true;
					}
				});
			}
		});
		// First hint refresh, without animation.
		refreshServiceHint(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// After unregistering the receiver and marking the activity destroyed for pending
		// runnables, pay state is cleared 1.5 seconds later on the main looper.
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		isDestroyed = true;
		payHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PayUtils.resetPayState(activity);
			}
		}, 1500);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.wx_pay_help) {
			if (isConvert) {
				PaySupportHelper.openConvertHelp(activity);
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, YXWebViewActivity.class);
				intent.putExtra("title", "支付帮助");
				// The service contact is passed to the help page as the qq query parameter.
				intent.putExtra("url", WxPayConfig.helpUrl + "?qq=" + wxConfig.serviceQq);

				activity.startActivity(intent);
			}
		} else if (itemId == R.id.wx_pay_service) {
			PayUtils.openQqChat(activity, wxConfig.serviceQq);
		} else if (itemId == R.id.wx_pay_complaint) {
			PaySupportHelper.openComplaint(activity);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving with a failure dialog up on wx or qq swaps the dialog for a new spinner and
		// clears hasPendingResult, so coming back runs a fresh result check.
		isPaused = true;
		if (currentPayType() == PayChannel.wx || currentPayType() == PayChannel.qq) {
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
				hasPendingResult = false;
				showProgress(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// 从微信或QQ返回后，稍后检查支付结果
		payHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A pause within the 900 ms skips the check; both checks run, but each acts only
				// for the selected channel.
				if (isPaused) {
					return;
				}
				checkWxResult();
				checkQqResult();
			}
		}, 900);
	}

}
