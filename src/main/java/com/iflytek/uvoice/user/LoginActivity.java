package com.iflytek.uvoice.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.account.UserSession;

/**
 * A stand-in for the account service's sign-in: its button signs the user in and returns
 * RESULT_OK. VIP stays off.
 */
public class LoginActivity extends AnimationActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button login = new Button(this);
		login.setText("登录");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSession.getInstance().setLogin(true);
				setResult(RESULT_OK);
				finish();
			}
		});
		setContentView(login);
	}
}
