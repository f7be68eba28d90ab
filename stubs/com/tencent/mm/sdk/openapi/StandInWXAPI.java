package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's IWXAPI implementation (com.tencent.mm.sdk.openapi.WXApiImplV10, not served). The
 * WeChat client is the package com.tencent.mm: isWXAppInstalled asks the PackageManager, and sendReq fails (false)
 * without it. A valid PayReq is "paid" by the stand-in client: it opens the app's wxapi.WXPayEntryActivity with the
 * answer in the Intent (errCode from WXAPIFactory.setPayErrCode, -2 cancelled by default), as the client does;
 * handleIntent there hands it to the IWXAPIEventHandler.onResp.
 */
class StandInWXAPI implements IWXAPI {

    private static final String CLIENT = "com.tencent.mm";
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private final Context context;
    private String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(CLIENT, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs() || !isWXAppInstalled() || req.getType() != 5) {
            return false;
        }
        Intent answer = new Intent();
        answer.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity"));
        answer.putExtra(EXTRA_TYPE, 5);
        answer.putExtra(EXTRA_ERR_CODE, WXAPIFactory.payErrCode);
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Only pay answers (type 5) are read here; the SDK also reads other kinds of answer.
        if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        handler.onResp(resp);
        return true;
    }
}
