package com.obdezo.teacher;

import static com.obdezo.teacher.SettingsTest.PHONE;
import static com.obdezo.teacher.SettingsTest.from;
import static com.obdezo.teacher.SettingsTest.nextPageAfterFailures;
import static com.obdezo.teacher.SettingsTest.row;
import static com.obdezo.teacher.SettingsTest.rows;
import static com.obdezo.teacher.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The two withdrawal steps and the withdrawal records. */
public class WithdrawTest extends AppTest {
	static final String CARD = "6217001234567890123";

	static WithdrawMoney_a_Activity stepOne() {
		WithdrawMoney_a_Activity a = from(SettingsTest.settings(), R.id.withdraw_money_layout,
				WithdrawMoney_a_Activity.class);
		waitFor(() -> "200".equals(text(a, R.id.tv_resultrmb)));
		return a;
	}

	static void fill(WithdrawMoney_a_Activity a, String amount, int bank, String card) {
		type(a, R.id.et_rmb, amount);
		if (bank >= 0) {
			SelectBankActivity banks = from(a, R.id.rl_selectbank, SelectBankActivity.class);
			shadowOf((ListView) banks.findViewById(R.id.bank_list)).performItemClick(bank);
			assertTrue(banks.isFinishing());
		}
		type(a, R.id.et_code, card);
		click(a, R.id.gointo);
	}

	/** Step one filled in (150 yuan to a 中国建设银行 card), leading to step two. */
	static WithdrawMoney_b_Activity stepTwo() {
		WithdrawMoney_a_Activity a = stepOne();
		fill(a, "150", 2, CARD);
		return follow(a, WithdrawMoney_b_Activity.class);
	}

	/** Sends the code to the saved phone, as the user does with the code field focused. */
	static String sendCode(WithdrawMoney_b_Activity b) {
		b.findViewById(R.id.reg_verifycode).requestFocus();
		click(b, R.id.verifycode_icon);
		waitFor(() -> server.codeFor(PHONE) != null);
		return server.codeFor(PHONE);
	}

	@Test
	public void stepOneClampsTheAmountAndHandsOnBankAndCard() {
		WithdrawMoney_a_Activity a = stepOne();
		assertEquals("1000", text(a, R.id.tv_assetcount));
		type(a, R.id.et_rmb, "201");
		assertEquals("200", text(a, R.id.et_rmb));
		fill(a, "150", 2, CARD);
		assertEquals("中国建设银行", text(a, R.id.tv_bank));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WithdrawMoney_b_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("150", next.getStringExtra("amountStr"));
		assertEquals(CARD, next.getStringExtra("codeStr"));
		assertEquals("中国建设银行", next.getStringExtra("bankStr"));
	}

	@Test
	public void stepOneRefusals() {
		WithdrawMoney_a_Activity a = stepOne();
		fill(a, "150", -1, CARD);
		assertEquals("请填写完整的信息", popup());
		fill(a, "99", 0, CARD);
		assertEquals("最小提现金额不能小于100元！", popup());
		fill(a, "100", -1, "62170012345678");
		assertEquals("银行卡号输入不正确", popup());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void stepOneIsFreedWhenTheRateIsRefused() {
		server.fail("userHandler/getWithdrawRate", 300);
		from(SettingsTest.settings(), R.id.withdraw_money_layout, WithdrawMoney_a_Activity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void stepTwoSendsTheWithdrawalWithTheTextedCode() {
		WithdrawMoney_b_Activity b = stepTwo();
		type(b, R.id.reg_verifycode, sendCode(b));
		click(b, R.id.gointo);
		assertEquals("提现申请已提交，请等待核审", popup());
		assertEquals("150\t中国建设银行\t" + CARD + "\t0", server.withdrawals(PHONE).get(0));
		assertEquals("250", server.teacher(PHONE, "assetCount"));
	}

	@Test
	public void stepTwoShowsTheServersRefusal() {
		Intent over = new Intent().putExtra("amountStr", "201").putExtra("codeStr", CARD).putExtra("bankStr", "中国银行");
		SettingsTest.home();
		WithdrawMoney_b_Activity b = Robolectric.buildActivity(WithdrawMoney_b_Activity.class, over).setup().get();
		type(b, R.id.reg_verifycode, sendCode(b));
		click(b, R.id.gointo);
		assertEquals("余额不足，最多可提现200元", popup());
		assertEquals(1, server.withdrawals(PHONE).size());
	}

	@Test
	public void stepTwoWithoutTheCodeLeavesTheScreenFree() {
		WithdrawMoney_b_Activity b = stepTwo();
		click(b, R.id.gointo);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recordsShowBankCardEndAmountAndState() {
		GetMoneyActivity records = from(stepOne(), R.id.withdraw_records, GetMoneyActivity.class);
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.getmoney_listview)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		assertEquals("向中国工商银行卡号末四位0123的银行卡中提现100元", row(list, 0, R.id.date));
		assertEquals("提现成功", row(list, 0, R.id.state));
	}

	@Test
	public void recordsAskAgainForAPageThatFailed() {
		logIn("13800000002", "654321");
		GetMoneyActivity records = open(GetMoneyActivity.class);
		nextPageAfterFailures(records.findViewById(R.id.getmoney_listview), "userHandler/getWithdrawList");
	}
}
