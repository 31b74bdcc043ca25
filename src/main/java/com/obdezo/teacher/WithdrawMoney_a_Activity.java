/*
 * Collects the first half of a withdrawal and hands it to WithdrawMoney_b_Activity. On creation it
 * asks the server for the withdrawal rate and, when that returns, shows the largest withdrawable
 * amount, derived from the stored asset count. The views are wired at the same time. While the
 * user types, the amount field is clamped to that maximum. The submit button checks the amount,
 * card number and chosen bank before passing all three on as string extras. Other taps open bank
 * selection or withdrawal records, or close the screen.
 */
package com.obdezo.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.teacher.api.HttpServiceClient;
import com.obdezo.teacher.jsonmodel.WithMoneyResult;
import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;
import com.obdezo.teacher.utils.NumberUtil;
import com.obdezo.teacher.utils.SafeUtils;
import com.obdezo.teacher.utils.SystemParams;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WithdrawMoney_a_Activity extends Activity implements
		View.OnClickListener {
	private String amountStr = "";
	private String bankStr = "";
	private String codeStr = "";
	private Button gointo;
	public static TextView tv_bank;
	private RelativeLayout rl_selectbank;
	private EditText et_code;
	private EditText et_rmb;
	private int rate;
	private TextView tv_resultrmb;
	/**
	 * Holds the withdrawable maximum, and stays 0 until the rate response arrives. Until then, the
	 * clamp in addListener resets any positive amount the user enters to "0".
	 */
	private int resultrmb;
	private TextView tv_assetcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_money_a_);
		HelpUtils.loading(this);
		// The request is sent before setupView runs, so the success callback looks up tv_resultrmb
		// itself rather than relying on setupView.
		HttpServiceClient.getInstance().getWithdrawRate(
				new Callback<WithMoneyResult>() {

					@Override
					public void success(WithMoneyResult result, Response arg1) {
						HelpUtils.closeLoading();
						if (result.getResultCode().intValue() == SystemParams.SUCCESS) {
							rate = result.getDatas().getRate();
							// The maximum is the asset count divided by the rate through
							// NumberUtil.div, kept as an int. For example, an asset count of
							// "5000" at rate 10 gives 500 when the division is exact.
							resultrmb = NumberUtil.div(
									Double.valueOf(TApplication.assetcount),
									rate);
							tv_resultrmb = (TextView) findViewById(R.id.tv_resultrmb);
							tv_resultrmb.setText(SafeUtils
									.getString(resultrmb));

						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						HelpUtils.closeLoading();
					}
				});

		this.setupView();
		this.addListener();
	}

	private void setupView() {
		gointo = (Button) findViewById(R.id.gointo);
		et_code = (EditText) findViewById(R.id.et_code);
		et_rmb = (EditText) findViewById(R.id.et_rmb);
		tv_assetcount = (TextView) findViewById(R.id.tv_assetcount);
		tv_assetcount.setText(TApplication.assetcount);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		rl_selectbank = (RelativeLayout) findViewById(R.id.rl_selectbank);
		rl_selectbank.setOnClickListener(this);
		findViewById(R.id.withdraw_records).setOnClickListener(this);
	}

	private void addListener() {
		et_rmb.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clamp the entered amount to the withdrawable maximum
				if (!et_rmb.getText().toString().equals("")
						&& Double.valueOf(et_rmb.getText().toString()) > resultrmb) {
					// Writing the maximum back fires onTextChanged again, but the new value is not
					// greater than resultrmb, so the clamp stops there. The cursor is then moved
					// to the end of the text.
					et_rmb.setText(String.valueOf(resultrmb));
					et_rmb.setSelection(et_rmb.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		gointo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				amountStr = et_rmb.getText().toString().trim();
				codeStr = et_code.getText().toString().trim();
				bankStr = tv_bank.getText().toString().trim();
				// The amount, card number and bank label must all be non-empty, and the bank label
				// must differ from its prompt text. The amount must not be exactly "0"; an input
				// such as "0.0" passes here but fails the check below.
				if (!amountStr.equals("") && !codeStr.equals("")
						&& !bankStr.equals("")
						&& !bankStr.equals("请选择银行") && !"0".equals(amountStr)) {
					// Amounts under 100 are refused: "99.5" shows the message, while "100"
					// continues.
					if(Double.valueOf(amountStr) < 100){
						HelpUtils.showPopMenu(WithdrawMoney_a_Activity.this, gointo,
								"最小提现金额不能小于100元！");
					}else{
						// The card number is checked only for length, so any input of 15 or more
						// characters is accepted.
						if (codeStr.length() < 15) {
							HelpUtils.showPopMenu(WithdrawMoney_a_Activity.this,
									gointo, "银行卡号输入不正确");
						} else {
							Intent intent = new Intent();
							intent.setClass(WithdrawMoney_a_Activity.this,
									WithdrawMoney_b_Activity.class);
							// These extra keys must match the ones read in
							// WithdrawMoney_b_Activity.onCreate.
							intent.putExtra("amountStr", amountStr);
							intent.putExtra("codeStr", codeStr);
							intent.putExtra("bankStr", bankStr);
							startActivity(intent);
						}
					}
					
				} else {
					HelpUtils.showPopMenu(WithdrawMoney_a_Activity.this, gointo,
							"请填写完整的信息");
				}
			}
		});

		// 返回
		findViewById(R.id.reg_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Handles only the two views registered in setupView; any other id falls through to the
		// default branch and does nothing.
		switch (v.getId()) {
		case R.id.rl_selectbank:
			Intent intent = new Intent(this, SelectBankActivity.class);
			startActivity(intent);
			break;
		case R.id.withdraw_records:
			HelpUtils.skipActivityNoFinish(this, GetMoneyActivity.class);
			break;

		default:
			break;
		}

	}
}
