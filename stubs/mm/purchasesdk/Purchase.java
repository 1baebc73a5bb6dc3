/*
 * Stand-in for the MM purchase SDK (a billing service, not rebuilt): it answers unpaid,
 * billing fails and a query finds nothing ordered. Only a test's own call to setPaid may
 * change that. It charges nothing, makes no key and checks none.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase
{
	public static final int INIT_OK = 100;
	public static final int QUERY_OK = 101;
	public static final int ORDER_OK = 102;
	public static final int ORDER_NOT_PAID = 401;
	public static final int QUERY_NOT_ORDERED = 402;

	private static Purchase instance;
	private static boolean paid = false;
	private static int trades = 0;

	public static Purchase getInstance()
	{
		if( instance == null )
		{
			instance = new Purchase();
		}
		return instance;
	}

	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	public static String getReason(int code)
	{
		switch (code)
		{
		case ORDER_NOT_PAID:
			return "订购失败，未付费";
		case QUERY_NOT_ORDERED:
			return "未订购该商品";
		default:
			return "未知错误 " + code;
		}
	}

	public void setAppInfo(String appId, String appKey)
	{
	}

	public void init(Context context, final OnPurchaseListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	// billing为true表示计费，false表示鉴权
	public String order(Context context, String paycode, int count, String tradeId, final boolean billing, final OnPurchaseListener listener)
	{
		final String tradeID = "MM" + System.currentTimeMillis() + "-" + (++trades);
		final boolean ordered = paid;
		final HashMap<String, String> result = new HashMap<String, String>();
		if( ordered )
		{
			result.put("OrderId", "ORDER-" + tradeID);
			result.put("Paycode", paycode);
			result.put("TradeID", tradeID);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if( billing )
				{
					listener.onBillingFinish(ordered ? ORDER_OK : ORDER_NOT_PAID, result);
				}
				else
				{
					listener.onQueryFinish(ordered ? QUERY_OK : QUERY_NOT_ORDERED, result);
				}
			}
		});
		return tradeID;
	}
}
