/*
 * Points the top-up page at a URL that carries the account phone and the ICCID as Base64-encoded
 * JSON. Every back press closes the screen at once.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.utils.Base64Util;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

public class WebViewXunYouActivity extends Base4GWebActivity {

    @Override
    protected String getDefaultUrl(String iccid) {
        // Only the first 19 characters of the ICCID go into the payload.
        if (iccid != null && iccid.length() > 19) {
            iccid = iccid.substring(0, 19);  // 截取前19位
        }
        String phone = UserUtil.getAccount(MyApplication.app);
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("iccid",iccid);
        // The phone and iccid entries are serialised to JSON by Gson, and the JSON bytes are
        // Base64-encoded into the data parameter. HashMap fixes no key order.
        return "http://h5pay.example/pages/index/index?xid=XID_PLACEHOLDER&data="+ Base64Util.encode(GsonUtils.toJson(map).getBytes());
    }

    @Override
    protected void back() {
        finish();
    }
}
