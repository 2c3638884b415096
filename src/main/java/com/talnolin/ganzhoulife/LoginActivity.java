/*
 * Shows the login form and, on the button, sends telephone and password through
 * GanzhouLifeServicesAsyncTask; on success the answer is stored as CommonUtils.loginUser and the
 * screen closes, and on failure a toast shows the reason.
 */
package com.talnolin.ganzhoulife;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cjship.hkx.R;

import com.talnolin.ganzhoulife.module.BaseActivity;
import com.talnolin.ganzhoulife.utils.CommonUtils;
import com.talnolin.ganzhoulife.ws.GanzhouLifeServicesAsyncTask;
import com.talnolin.ganzhoulife.ws.ServiceCallbackListener;

/** Logs in with telephone and password; the service answers the user's name. */
public class LoginActivity extends BaseActivity {
	private TextView telephoneEt;
	private TextView passwordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitleLeftClickable(true);
		telephoneEt = (TextView) findViewById(R.id.telephoneEt);
		passwordEt = (TextView) findViewById(R.id.passwordEt);
		// The activity itself is the listener, so onClick below handles both this button and,
		// through super, the title's back part.
		findViewById(R.id.loginBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.loginBtn) {
			new GanzhouLifeServicesAsyncTask(this, "正在登录...", "手机号或密码错误").userlogin(
					telephoneEt.getText().toString(), passwordEt.getText().toString(),
					new ServiceCallbackListener() {
						@Override
						public void callback(Object result) {
							// The answer's string form becomes loginUser, which
							// CommonUtils.isLogin tests for non-null, so later screens see a
							// login.
							CommonUtils.loginUser = result.toString();
							showToast("登录成功");
							finish();
						}

						@Override
						public void failure(Object reason) {
							showToast(reason.toString());
						}
					});
		}
	}
}
