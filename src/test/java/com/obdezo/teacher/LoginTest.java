package com.obdezo.teacher;

import static org.junit.Assert.assertEquals;

import com.obdezo.teacher.service.TApplication;
import com.obdezo.teacher.utils.HelpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	@Test
	public void logsInAndKeepsTheLogin() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "123456");
		click(login, R.id.login_btn);
		await(login, HomeMainActivity.class);
		assertEquals("teacher-0001", TApplication.uuid);
		assertEquals("true", HelpUtils.getValue("userlocation", "loginstate", RuntimeEnvironment.getApplication()));
	}

	@Test
	public void refusesBlankAndWrongPassword() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.login_btn);
		assertEquals("账号密码不能为空", popup());
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "000000");
		click(login, R.id.login_btn);
		assertEquals("密码错误", popup());
	}
}
