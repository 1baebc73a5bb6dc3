/*
 * Checks through Robolectric how the game answers the stubbed purchase SDK, whose static
 * Purchase.setPaid switch chooses between unpaid and paid results. System.out is redirected into a
 * buffer before each test so the printed order results can be read, and restored afterwards
 * together with the unpaid state, since that static switch would otherwise carry into later tests.
 * One test buys from Lua twice and checks both the console and the bridge log; the other queries a
 * subscription with a paycode saved in SharedPreferences.
 */
package com.zlw.newsanguo;

import static com.zlw.newsanguo.NewsanguoTest.idle;
import static com.zlw.newsanguo.NewsanguoTest.logOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void catchPrinted() throws Exception
	{
		System.setOut(new PrintStream(printed, true, "UTF-8"));
	}

	@After
	public void unpaid()
	{
		System.setOut(console);
		Purchase.setPaid(false);
	}

	private String printed() throws Exception
	{
		String text = printed.toString("UTF-8");
		// Clearing the buffer makes each call return only text printed since the last one; the
		// full-string match in the second test depends on it.
		printed.reset();
		return text;
	}

	@Test
	public void buyingFromLuaAnswersTheCallback() throws Exception
	{
		Robolectric.buildActivity(Newsanguo.class).setup();
		Newsanguo.mmPay("30000000000001", "lua-1", 7);
		// Runs the stub's posted billing callback, which only then prints and calls back into Lua.
		idle();
		// Read after the purchase, since the expected JSON carries the id of that trade.
		String fail = "{\"result\":\"fail\",\"tradeid\":\"" + Newsanguo.tradeid + "\"}";
		assertTrue(printed().contains("##订购结果：订购失败，未付费"));

		Purchase.setPaid(true);
		Newsanguo.mmPay("30000000000001", "lua-2", 8);
		idle();
		String success = "{\"result\":\"success\",\"tradeid\":\"" + Newsanguo.tradeid + "\"}";
		assertTrue(printed().contains("订购结果：订购成功,OrderID ： ORDER-" + Newsanguo.tradeid + ",Paycode:30000000000001,tradeID:" + Newsanguo.tradeid));
		// Each Lua function id is called once with its result and then released, in purchase
		// order.
		assertEquals(Arrays.asList("call 7 " + fail, "release 7", "call 8 " + success, "release 8"), logOf("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void subscriptionCheckUsesTheSavedPaycode() throws Exception
	{
		// Committed before the activity is built, so the saved paycode is already there when the
		// query runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("Paycode", "30000000000002").commit();
		Newsanguo game = Robolectric.buildActivity(Newsanguo.class).setup().get();
		game.order(game, Newsanguo.mListener);
		idle();
		assertTrue(printed().contains("查询结果：未订购该商品"));

		Purchase.setPaid(true);
		game.order(game, Newsanguo.mListener);
		idle();
		assertTrue(printed().matches("(?s)查询成功,该商品已购买,OrderID ： ORDER-\\S+,Paycode:30000000000002\\s*"));
	}
}
