// Stand-in for the Mi Push SDK (not served): a log sink the host supplies.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
