/*
 * Builds explicit Intents that open the algorithm store screens for one device, always passing the
 * device id under "did" and, for purchase, detail and renewal, the algorithm type under
 * "algo_type" and the combo type under "operate_type". Purchase, detail and status are started for
 * a result, so the calling Activity's onActivityResult receives REQUEST_ALGO_BUY or
 * REQUEST_ALGO_STATUS. Renewal and order are started without a result, from any Context.
 */
package com.velleno.p6slite.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velleno.p6slite.activity.web.algo.AlgoBuyActivity;
import com.velleno.p6slite.activity.web.algo.AlgoDetailActivity;
import com.velleno.p6slite.activity.web.algo.AlgoOrderActivity;
import com.velleno.p6slite.activity.web.algo.AlgoStatusActivity;

public class AlgoRoute {

    /**
     * Shared by toBuy and toAlgoDetail, so onActivityResult cannot tell those two screens apart by
     * request code alone.
     */
    public static final int REQUEST_ALGO_BUY = 101;
    public static final int REQUEST_ALGO_STATUS = 102;

    /**
     * comboId goes in as a long, so the receiving screen must read it with getLongExtra; comboType
     * is an int extra.
     */
    public static void toBuy(Activity activity, String deviceId, String algoType, int comboType, long comboId) {
        Intent intent = new Intent(activity, AlgoBuyActivity.class);
        intent.putExtra("did", deviceId);
        intent.putExtra("algo_type", algoType);
        intent.putExtra("operate_type",comboType);
        intent.putExtra("comboId", comboId);
        activity.startActivityForResult(intent, REQUEST_ALGO_BUY);
    }

    /**
     * Sends no comboId, marks renewal with the int extra "auto_renewal" set to 1, and expects no
     * result back.
     */
    public static void toAutoRenewal(Context context, String deviceId, String algoType, int comboType) {
        Intent intent = new Intent(context, AlgoBuyActivity.class);
        intent.putExtra("did", deviceId);
        intent.putExtra("algo_type", algoType);
        intent.putExtra("operate_type",comboType);
        intent.putExtra("auto_renewal",1);
        context.startActivity(intent);
    }

    public static void toAlgoStatus(Activity activity, String deviceId) {
        Intent intent = new Intent(activity, AlgoStatusActivity.class);
        intent.putExtra("did", deviceId);
        activity.startActivityForResult(intent, REQUEST_ALGO_STATUS);
    }
    public static void toAlgoOrder(Context context, String deviceId) {
        Intent intent = new Intent(context, AlgoOrderActivity.class);
        intent.putExtra("did", deviceId);
        context.startActivity(intent);
    }
    public static void toAlgoDetail(Activity activity, String deviceId, String algoType,int comboType,long comboId) {
        Intent intent = new Intent(activity, AlgoDetailActivity.class);
        intent.putExtra("did", deviceId);
        intent.putExtra("algo_type", algoType);
        intent.putExtra("operate_type",comboType);
        intent.putExtra("comboId", comboId);
        activity.startActivityForResult(intent, REQUEST_ALGO_BUY);
    }
}
