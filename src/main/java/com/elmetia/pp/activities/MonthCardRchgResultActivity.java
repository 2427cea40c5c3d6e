/*
 * Shows the outcome of a month-card recharge order by polling its status, then lets the user leave
 * and, in one case, add the card to their account. onCreate reads the order number from the
 * "ext_normal1" extra, builds the views with a spinning icon and calls queryOrder. Each reply goes
 * through handleQueryResult to updateState, which shows success, shows failure, or has
 * scheduleRetry query again 2000 ms later. monthCard and retryCount carry the latest state between
 * polls. Leaving, through the header's right text or Back, runs confirmAddCard, and every path
 * through it ends by finishing all activities except MainActivity.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.DistanceFormatter;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.MonthCard;
import com.elmetia.pp.models.MonthCard.ProcessingState;

public class MonthCardRchgResultActivity extends BaseActivity
{

	private LinearLayout detailLayout;
	private TextView accountText, labelText, valueText, orderText;
	private TextView resultText, failPrompt;
	private ImageView resultIcon;
	private Animation rotateAnim;

	private String orderNo;
	/**
	 * Latest card returned by a query. It stays null until the first reply whose code is 1001, and
	 * confirmAddCard checks it before offering to add the card.
	 */
	private MonthCard monthCard;
	/**
	 * Counts replies with code 1001; updateState compares it with 5 to stop polling.
	 */
	private int retryCount;
	/**
	 * Replaced on each scheduleRetry call; onDestroy clears pending callbacks only from the last
	 * Handler stored here.
	 */
	private Handler handler;

	private void initView()
	{
		initHeader();
		titleText.setText("充值结果");
		leftButton.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("完成");

		accountText = (TextView) findViewById(R.id.tv_rchgAccount);
		labelText = (TextView) findViewById(R.id.tv_rchgLabel);
		valueText = (TextView) findViewById(R.id.tv_rchgValue);
		orderText = (TextView) findViewById(R.id.tv_rchgOrder);
		resultText = (TextView) findViewById(R.id.tv_rchgResult);
		resultIcon = (ImageView) findViewById(R.id.iv_rchgResult_icon);
		// Starts spinning at once so the icon shows progress while the first query is in flight;
		// showSuccess and showFailure stop it.
		resultIcon.startAnimation(rotateAnim);
		detailLayout = (LinearLayout) findViewById(R.id.ll_rchgDetail);
		failPrompt = (TextView) findViewById(R.id.tv_rchgFailPrompt);
	}

	private void addMonthCard()
	{
		showLoading(R.string.wait);
		NetHelper.create(this).activateMonthCard(monthCard.getCard_number(), new BeanCallback()
		{
			@Override
			public void onBeanResult(BeanResult result)
			{
				if (result.code == 1001)
				{
					showToastText("月卡添加成功，您可以到我的钱包－月卡中查看");
				}
				else
				{
					showToastText("月卡添加失败");
				}
				// Runs whatever the reply code is, so after the toast the user is always returned
				// to MainActivity.
				ActivityStack.getInstance().finishAllExcept(MainActivity.class);
			}
		});

	}

	private void confirmAddCard()
	{

		boolean isNormalFlow = false;
		// The add-card prompt appears only when the page was opened with the recharge tag as
		// "from" and the latest card reached success. Any other case, including a null card,
		// leaves straight away.
		if (AppConfig.ActionTags.monthCardRechargeTag.equals(getIntent().getStringExtra("from")))
		{
			if (monthCard != null && monthCard.getProcessing_state() == ProcessingState.success)
			{
				isNormalFlow = true;
			}
		}

		if (isNormalFlow)
		{
			dialogStrategy.showTwoButtonConfirm("将此卡添加到“我的月卡”中？\n添加后可支持月卡查询、充值功能", R.string.pp_cancel, new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								ActivityStack.getInstance().finishAllExcept(MainActivity.class);
							}
						}, R.string.pp_confirm, new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								addMonthCard();
							}
						});
		}
		else
		{

			ActivityStack.getInstance().finishAllExcept(MainActivity.class);
		}
	}

	private void queryOrder()
	{
		NetHelper.create(this).getMonthCardResult(orderNo, new BeanCallback()
		{

			@Override
			public void onBeanResult(BeanResult result)
			{
				handleQueryResult(result);
			}
		});
	}

	private void handleQueryResult(BeanResult result)
	{
		if (result.code == 1001)
		{
			monthCard = (MonthCard) result.bean;
			// Incremented before updateState so the limit counts this reply. The first reply makes
			// it 1, and a sixth reply that is still pending (count 6) ends polling with a failure.
			retryCount++;

			updateState(1);
		}
		else
		{
			showFailure();

			// The server message is toasted only when handleResultError returns true for this
			// result.
			if (handleResultError(result, false))
			{
				showToastText(result.message);
			}

		}
	}

	private void showFailure()
	{
		detailLayout.setVisibility(View.GONE);
		failPrompt.setVisibility(View.VISIBLE);
		resultText.setText("订单异常");
		failPrompt.setText("非常抱歉，我们会尽快核对，确认失败将为您办理退款!");
		resultIcon.setImageResource(R.drawable.pay_result_fail);
		resultIcon.clearAnimation();
	}

	private void scheduleRetry()
	{
		detailLayout.setVisibility(View.GONE);
		failPrompt.setVisibility(View.VISIBLE);
		resultText.setText("正在充值...");
		failPrompt.setText("正在确认充值结果，请稍候!");
		resultIcon.setImageResource(R.drawable.pay_result_processing);
		resultIcon.startAnimation(rotateAnim);
		try
		{
			handler = new Handler();
			// The delayed task calls queryOrder again, so each retry runs the full
			// handleQueryResult path.
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					queryOrder();
				}
			}, 2000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void updateState(int resultCode)
	{
		// handleQueryResult only ever passes 1; any other value shows failure.
		if (resultCode == 1)
		{
			if (monthCard.getProcessing_state() == ProcessingState.success)
			{
				showSuccess();
			}
			else if (monthCard.getProcessing_state() == ProcessingState.paying
					|| monthCard.getProcessing_state() == ProcessingState.notifying)
			{
				// While retryCount is 1 to 5 the page keeps polling, which gives at most six
				// queries about 2 s apart before it gives up. States other than success, paying
				// and notifying fail at once.
				if (retryCount > 5)
				{
					showFailure();
				}
				else
				{
					scheduleRetry();
				}
			}
			else
			{
				showFailure();
			}
		}
		else
		{
			showFailure();
		}

	}

	private void showSuccess()
	{
		detailLayout.setVisibility(View.VISIBLE);
		failPrompt.setVisibility(View.GONE);
		resultText.setText("充值成功");
		resultIcon.setImageResource(R.drawable.pay_result_success);
		resultIcon.clearAnimation();

		accountText.setText("车牌号：" + monthCard.getPlate());
		labelText.setText("充值金额：");
		valueText.setText(DistanceFormatter.format(monthCard.getPay_value()) + "元");
		orderText.setText("订单号：" + monthCard.getPay_serial());

		sendAction(301);
	}

	public void onClick(View v)
	{
		int vid = v.getId();
		if (vid == R.id.head_txt_right)
		{
			confirmAddCard();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_monthcard_rchgresult);
		initDialogStrategy();
		setPageTag("MonthCardRchgResultActivity");

		Intent intent = getIntent();
		orderNo = intent.getStringExtra("ext_normal1");

		intent.getIntExtra("payValue", 0);

		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.pp_rotate);
		rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		initView();
		queryOrder();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is consumed and sent through the same exit as the header's done text.
			confirmAddCard();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		if (handler != null)
		{
			// Cancels a pending retry so queryOrder does not run after the activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

}
