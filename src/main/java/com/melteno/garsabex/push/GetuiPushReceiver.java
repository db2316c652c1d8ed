/*
 * Handles broadcasts from the Getui push SDK, branching on the integer action extra. The payload
 * branch sends a feedback receipt and hands the payload text to DataInteraction.receiveInfo. The
 * client-id branch stores the id through saveInfo and passes it as "token" to
 * DataProcess.saveAsync.
 */
package com.melteno.garsabex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.melteno.garsabex.module.glue.DataProcess;

import io.github.galvodex.droidfix.AntilazyLoad;

public class GetuiPushReceiver extends BroadcastReceiver {
    public static String TAG = "Receiver";
    private DataInteraction dataInteraction;

    public GetuiPushReceiver() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // A new DataInteraction is built for each broadcast, so no instance state carries over
        // between broadcasts.
        dataInteraction = new DataInteraction(context);
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result1 = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result1 ? "成功" : "失败"));

                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    dataInteraction.receiveInfo(data);
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // Empty ids are skipped, so neither store is overwritten with an empty value.
                if(!TextUtils.isEmpty(cid))
                {
                    dataInteraction.saveInfo(cid, "getui_cid");
                    DataProcess.getInstance().saveAsync(context,"token",cid,null);
                }

                break;

            // Other action codes are ignored.
            default:
                break;
        }
    }
}
