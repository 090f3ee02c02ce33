/*
 * Callback pair for the outcome of a platform SDK start; fail carries a code and a message.
 */
package cn.jiguang.jgssp.adapter.gromore.listener;

/**
 * SDK初始化结果回调
 */
public interface AdInitListener {

    void success();

    void fail(int code, String msg);
}
