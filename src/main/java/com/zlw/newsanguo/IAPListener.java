/*
 * Receives the purchase SDK's callbacks for initialisation, billing, query and unsubscribe
 * results. It turns each result into a readable string for the console, and reports billing
 * outcomes to the game through the activity's static payCallback. The constructor casts the given
 * Context to Newsanguo. That lets each finish callback close the shared progress dialog that the
 * activity's onCreate shows. The download and apply hooks do nothing.
 */
package com.zlw.newsanguo;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener
{

	private final String TAG = "IAPListener";
	private Newsanguo context;
	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler)
	{
		// The cast requires a Newsanguo activity; any other Context throws ClassCastException
		// here, when the listener is built.
		this.context = (Newsanguo) context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onAfterApply()
	{
	}

	@Override
	public void onAfterDownload()
	{
	}

	@Override
	public void onBeforeApply()
	{
	}

	@Override
	public void onBeforeDownload()
	{
	}

	@Override
	public void onBillingFinish(int statusCode, HashMap arg1)
	{
		Log.d(TAG, "billing finish, status code = " + statusCode);
		String result = "订购结果：订购成功";

		iapHandler.obtainMessage(10001);
		// Any of these four status codes counts as a successful order and sends "success" to the
		// game; every other code sends "fail" and logs the SDK's reason text. The detail map only
		// adds to the log string, so a null map still reports success.
		if( statusCode == 810 || statusCode == 102 || statusCode == 104 || statusCode == 1001)
		{
			if( arg1 != null )
			{
				String leftDay = (String) arg1.get("LeftDay");
				// Each optional field is appended only when present and not blank; a map holding
				// only OrderId "A1" gives the base text plus ",OrderID ： A1".
				if( leftDay != null && leftDay.trim().length() != 0 )
				{
					result += ",剩余时间 ： " + leftDay;
				}

				String orderID = (String) arg1.get("OrderId");
				if( orderID != null && orderID.trim().length() != 0 )
				{
					result += ",OrderID ： " + orderID;
				}

				String paycode = (String) arg1.get("Paycode");
				if( paycode != null && paycode.trim().length() != 0 )
				{
					result += ",Paycode:" + paycode;
				}

				String tradeID = (String) arg1.get("TradeID");
				if( tradeID != null && tradeID.trim().length() != 0 )
				{
					result += ",tradeID:" + tradeID;
				}

				String ordertype = (String) arg1.get("OrderType");
				if( ordertype != null && ordertype.trim().length() != 0 )
				{
					result += ",ORDERTYPE:" + ordertype;
				}
			}
			Newsanguo.payCallback("success");
		}
		else
		{
			result = "##订购结果：" + Purchase.getReason(statusCode);
			Newsanguo.payCallback("fail");
		}
		// Runs after the result is queued for the game, on both branches.
		context.dismissProgressDialog();
		System.out.println(result);
	}

	@Override
	public void onInitFinish(int code)
	{
		// Closes the dialog shown at the end of onCreate once the SDK reports init done, whatever
		// the code.
		context.dismissProgressDialog();
	}

	@Override
	public void onQueryFinish(int statusCode, HashMap arg1)
	{

		Log.d(TAG, "license finish, status code = " + statusCode);
		iapHandler.obtainMessage(10002);
		String result = "查询成功,该商品已购买";
		// Only status 101 reads the detail map; any other code yields the SDK's reason text
		// instead.
		if( statusCode != 101 )
		{
			result = "查询结果：" + Purchase.getReason(statusCode);
		}
		else
		{
			String leftDay = (String) arg1.get("LeftDay");
			if( leftDay != null && leftDay.trim().length() != 0 )
			{
				result += ",剩余时间 ： " + leftDay;
			}

			String orderID = (String) arg1.get("OrderId");
			if( orderID != null && orderID.trim().length() != 0 )
			{
				result += ",OrderID ： " + orderID;
			}

			String paycode = (String) arg1.get("Paycode");
			if( paycode != null && paycode.trim().length() != 0 )
			{
				result += ",Paycode:" + paycode;
			}
		}
		System.out.println(result);
		context.dismissProgressDialog();
	}

	@Override
	public void onUnsubscribeFinish(int code)
	{
		String result = "退订结果：" + Purchase.getReason(code);
		System.out.println(result);
		context.dismissProgressDialog();
	}
}
