/*
 * Receives callbacks from the IWXAPI SDK. Each intent, whether it arrives at creation or through
 * onNewIntent, goes to handleIntent with this activity as the handler. An incoming request opens
 * MainActivity. A response is rebroadcast with action "weixinshare" and its errCode under
 * "result". Both paths then finish the activity.
 */
package com.sankuai.meituan.pai.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sankuai.meituan.pai.home.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler
{
  private IWXAPI wxApi;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    this.wxApi = WXAPIFactory.createWXAPI(this, "", false);
    this.wxApi.handleIntent(getIntent(), this);

  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // setIntent keeps getIntent in step with the newest intent before it is handled.
    setIntent(intent);
    this.wxApi.handleIntent(intent, this);
  }
  
  @Override
  public void onReq(BaseReq req)
  {
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }
  
  @Override
  public void onResp(BaseResp resp)
  {
	Intent intent = new Intent();
	intent.setAction("weixinshare");	
	intent.putExtra("result",resp.errCode);
	// An implicit broadcast, so any receiver registered for "weixinshare" gets the result code.
	sendBroadcast(intent);
	finish();
  }
}
