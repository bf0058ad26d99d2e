/*
 * Shows the agent query menu and sends the user to one query screen per button. onCreate inflates
 * the layout and initView fills the title and header, then registers this activity as the sliding
 * listener of the root layout. Every onResume checks connectivity and either starts an
 * UpdateOnlineApp run or shows a toast. onClickQuery routes button clicks by view id to the
 * matching query activity; two of the ids only show a removed-feature toast.
 */
package com.telnovan.agent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.utils.UpdateOnlineApp;
import com.telnovan.agent.view.SlidingRelativeLayout;

/**
 * 查询
 */
public class AgentChaxunActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;

	private static String LogTag = "代理商查询";
	private SlidingRelativeLayout					base_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_tjcx);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only after creation, so coming back from any child query
		// screen repeats the check.
		if (isOnline()) {
			// 升级
			new UpdateOnlineApp(this, 0).Start();
		}
		else {
			Toast.makeText(this, "网络没有连接，请检查网络连接！", Toast.LENGTH_SHORT).show();
		}
	}

	public void initView() {
		base_layout = (SlidingRelativeLayout) findViewById(R.id.activity_agent_tjcx_id);

		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);

		title_tv.setText("代理商查询");
		// Both values must be non-null; if either is missing, both header fields keep whatever
		// text the layout gives them.
		if (com.telnovan.agent.common.Constants.DESTINATION != null && com.telnovan.agent.common.Constants.DEVICEID != null) {
			tv_departname.setText(com.telnovan.agent.common.Constants.DESTINATION);
			tv_deviceid.setText(com.telnovan.agent.common.Constants.DEVICEID);
		}

		// The layout reports slides through SlidingFinish, which does nothing here.
		base_layout.SetOnTouchActivitySlidingListener(this);
	}

	public void onClickQuery(View view) {
		// Ids that match no case fall through with no action.
		switch (view.getId()) {
			case R.id.btn_agent_tjcx_ycrkcx:
				// 异常入库查询
				startActivity(new Intent(this, AgentChaxunYCRKCXActivity.class));
				break;

			case R.id.btn_agent_tjcx_rkcx:
				// 入库查询
				startActivity(new Intent(this, AgentChaxunRKCXActivity.class));
				break;

			case R.id.btn_agent_tjcx_kccx:
				showToast("该功能已经被移除！！", Toast.LENGTH_LONG);
				break;

			case R.id.btn_agent_tjcx_crkcx:
				showToast("该功能已经被移除！！", Toast.LENGTH_LONG);
				break;

			case R.id.btn_agent_tjcx_rbcx:
				// 日报查询
				startActivity(new Intent(this, AgentChaxunRBCXActivity.class));
				break;

			case R.id.btn_agent_tjcx_ckcx:
				// 出库查询
				startActivity(new Intent(this, AgentChaxunCKCXActivity.class));
				break;

			case R.id.btn_agent_tjcx_ycckcx:
				// 异常出库查询
				startActivity(new Intent(this, AgentChaxunYCCKCXActivity.class));
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Left empty, so a finished slide on base_layout neither closes nor changes this screen.
	 */
	@Override
	public void SlidingFinish() {
	}
}
