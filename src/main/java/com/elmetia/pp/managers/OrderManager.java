/*
 * Issues parking and payment lookups through NetHelper and turns each asynchronous reply into an
 * OrderResult for the single OrderCallback. Each public request method stores its inputs in public
 * fields and then starts a NetHelper call. That call's callback either builds the result itself or
 * passes the NetResult to handleResult, which parses a ParkInfo into the shared parkInfo field
 * that clearParkInfo resets. setListener must be called before any reply arrives. The payType
 * field is read when the reply arrives, not when the request is made.
 */
package com.elmetia.pp.managers;

import android.content.Context;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.callbacks.OrderCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.OrderResult;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.models.SuggestCoupon;
import com.umeng.analytics.MobclickAgent;

public class OrderManager {
	public ParkInfo parkInfo;
	private OrderCallback listener;
	private Context context;

	public int payType;
	public int payMode;
	public String orderNo;
	public String qrCode;
	public String plate;
	public String placeAbbr = "粤B";
	public String plateNo;
	public String cardNumber;
	public SuggestCoupon suggestCoupon;
	public String parkId;

	public OrderManager(Context context) {
		this.context = context;
	}

	/**
	 * Wraps the arguments in an OrderResult and hands it to the listener; if no listener has been
	 * set, this throws NullPointerException.
	 */
	private void notifyResult(int action, int payType, int code, String message, String certificationId, Object object) {
		listener.onOrderResult(new OrderResult(action, payType, code, message, certificationId, object));
	}

	/**
	 * Maps a NetResult to an action. Codes 1001 and 2401 give action 1002 with the parsed
	 * ParkInfo, 3402 gives action 1006, and 1002 gives action 1007 only when type is
	 * "AppBannerHolder". Any other code gives action 1002 with no object. For code 1001, a
	 * ParkInfo that fails to parse is reported as code 1500 with a fixed failure message.
	 */
	private void handleResult(NetResult result, String type) {
		if (result.code == 1001) {
			// result.result must be non-null here, because toString is called on it.
			parkInfo = JsonUtil.fromJson(result.result.toString(), ParkInfo.class);
			if (parkInfo == null) {
				notifyResult(1002, this.payType, 1500, context.getString(R.string.pp_pm_get_order_fail), "", null);
			} else {
				notifyResult(1002, this.payType, result.code, result.message, "", parkInfo);
			}
		} else if ("AppBannerHolder".equals(type) && result.code == 1002) {
			notifyResult(1007, 0, result.code, result.message, "", null);
		} else if (result.code == 3402) {
			parkInfo = JsonUtil.fromJson(result.result.toString(), ParkInfo.class);
			notifyResult(1006, this.payType, result.code, result.message, "", parkInfo);
		} else if (result.code == 2401) {
			parkInfo = JsonUtil.fromJson(result.result.toString(), ParkInfo.class);
			notifyResult(1002, this.payType, result.code, result.message, "", parkInfo);
		} else {
			notifyResult(1002, this.payType, result.code, result.message, "", null);
		}
	}

	public void clearParkInfo() {
		this.parkInfo = null;
	}

	/**
	 * Reports action 1005 with the Poi when a bean comes back; a null bean also clears
	 * suggestCoupon.
	 */
	public void queryPoi(String longitude, final String parkId) {
		this.parkId = parkId;
		NetHelper.create(context).getPark(longitude, new BeanCallback() {
			@Override
			public void onBeanResult(BeanResult result) {
				if (result.bean != null) {
					Poi poi = (Poi) result.bean;
					notifyResult(1005, 0, result.code, result.message, "", poi);
				} else {
					suggestCoupon = null;
					notifyResult(1005, 0, result.code, result.message, "", null);
				}
			}
		});
	}

	/**
	 * Records an analytics event, stores parkId and cardNumber, then routes the reply through
	 * handleResult with an empty type.
	 */
	public void payByCardNumber(String parkId, String cardNumber) {
		MobclickAgent.onEvent(context, context.getString(R.string.pay_by_card_number));
		this.parkId = parkId;
		this.cardNumber = cardNumber;
		NetHelper.create(context).checkParking(parkId, cardNumber, new NetResultListener() {
			@Override
			public void onResult(NetResult result) {
				handleResult(result, "");
			}
		});
	}

	/**
	 * 车牌号查询
	 */
	public void payByPlate(String parkId, String plate, String cityCode, final String type) {
		this.plate = parkId;
		// plate must have at least two characters, or substring throws; for "粤B12345", placeAbbr
		// becomes "粤B" and plateNo becomes "12345".
		this.placeAbbr = plate.substring(0, 2);
		this.plateNo = plate.substring(2);
		// type is forwarded to handleResult, where only "AppBannerHolder" changes the outcome.
		NetHelper.create(context).checkParkingArea(parkId, plate, cityCode, new NetResultListener() {
			@Override
			public void onResult(NetResult result) {
				handleResult(result, type);
			}
		});
	}

	/**
	 * 查询订单
	 */
	public void queryOrder(String orderNo, int payMode) {
		this.orderNo = orderNo;
		this.payMode = payMode;
		NetHelper.create(context).checkTicket(orderNo, payMode, new NetResultListener() {
			@Override
			public void onResult(NetResult result) {
				handleResult(result, "");
			}
		});
	}

	/**
	 * 扫描二维码
	 */
	public void payByQrCode(String orderNo, final String type) {
		// Code 1001 reports action 1004 with the bean, and any other code reports it with no
		// object; type travels in the certificationId slot.
		this.qrCode = orderNo;
		NetHelper.create(context).repayParking(orderNo, type, new BeanCallback() {
			@Override
			public void onBeanResult(BeanResult result) {
				if (result.code == 1001) {
					notifyResult(1004, payType, result.code, result.message, type, result.bean);
				} else {
					notifyResult(1004, payType, result.code, result.message, type, null);
				}
			}
		});
	}

	/**
	 * Unlike the other pay methods, this one stores none of its inputs; code 1001 reports action
	 * 1003 with the bean.
	 */
	public void payByScanning(String payCode, int payMode) {
		MobclickAgent.onEvent(context, context.getString(R.string.pay_by_scanning));
		NetHelper.create(context).scanUniform(payMode, payCode, new BeanCallback() {
			@Override
			public void onBeanResult(BeanResult result) {
				if (result.code == 1001) {
					notifyResult(1003, payType, result.code, result.message, "", result.bean);
				} else {
					notifyResult(1003, payType, result.code, result.message, "", null);
				}
			}
		});
	}

	public void setListener(OrderCallback listener) {
		this.listener = listener;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
}
