package com.sankuai.meituan.pai.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.a.f;

import com.sankuai.meituan.pai.home.HomeActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends f implements IWXAPIEventHandler
{
  private IWXAPI wxApi;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    b().b(false);
    this.wxApi = WXAPIFactory.createWXAPI(this, "", false);
    this.wxApi.handleIntent(getIntent(), this);

  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    setIntent(intent);
    this.wxApi.handleIntent(intent, this);
  }
  
  @Override
  public void onReq(BaseReq req)
  {
    startActivity(new Intent(this, HomeActivity.class));
    finish();
  }
  
  @Override
  public void onResp(BaseResp resp)
  {
	Intent intent = new Intent();
	intent.setAction("weixinshare");	
	intent.putExtra("result",resp.errCode);
	sendBroadcast(intent);
	finish();
  }
}
