package com.welteren.gcd10000.core.utils;

/**
 * 核心库日志，与 LogUtils2 共用日志等级
 */
public class LogUtils extends LogUtils2 {
}
