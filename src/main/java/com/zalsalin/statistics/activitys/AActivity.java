/*
 * Demo screen whose first button records the "tagOnA" event through ZalsalinClickAgent and then
 * closes, returning to the screen that started it.
 */
package com.zalsalin.statistics.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalsalin.statistics.ZalsalinClickAgent;

/**
 * Screen opened from MainActivity; each lifecycle step is forwarded to ZalsalinClickAgent after the
 * superclass call.
 */
public class AActivity extends Activity implements View.OnClickListener{

	private Button btn1;
	private Button btn2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		btn1 = findViewById(R.id.mainbtn1);
		btn1.setOnClickListener(this);
		btn2 = findViewById(R.id.mainbtn2);
		btn2.setOnClickListener(this);
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainbtn1:
			ZalsalinClickAgent.onEvent(this, "tagOnA");
			// The event is sent before finish(), while the activity is still valid as the context.
			// The second button has a listener but falls to default, so pressing it does nothing.
			finish();
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		ZalsalinClickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		ZalsalinClickAgent.onPause(this);
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		ZalsalinClickAgent.onStop(this);
	}

	

}
