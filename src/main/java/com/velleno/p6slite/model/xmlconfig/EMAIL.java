/*
 * Holds mail alert settings as plain fields: an enable flag, the SMTP server, port and TLS choice
 * as strings, the sender account, subject, body, an image-attachment flag, a send interval and up
 * to three receiver addresses. Strings default to empty and flags to false.
 */
package com.velleno.p6slite.model.xmlconfig;

import java.io.Serializable;

public class EMAIL implements Serializable {


    public boolean enable = false;//是否启用
    public String smtpTLS = "";//，Enable ：支持STARTTLS ；Disable：不支持STARTTLS
    public String smtpPort = "";//SMTP端口，一般为25端口
    public String smtpServer = "";//SMTP服务器的地址
    public String senderAdd = "";//发送者邮箱的账号
    public String senderPwd = "";//发送者邮箱的密码
    public String topic = "";//邮件主题
    public String message = "";//邮件内容
    public boolean img = false;//发送邮件时是否附带图片
    public int interval = 0;//发送邮件的间隔
    public String receiver1 = "";//接收者1的邮箱地址
    public String receiver2 = "";//接收者2的邮箱地址
    public String receiver3 = "";//接收者3的邮箱地址

    /**
     * Schedule pairs an allDay flag with seven block strings, which default to null unlike the
     * outer fields.
     */
    public static class Schedule{
        public boolean allDay;
        public String block0;
        public String block1;
        public String block2;
        public String block3;
        public String block4;
        public String block5;
        public String block6;
    }
}
