/*
 * Holds FTP upload settings: enable flag, login name and password, server, port, content mask,
 * upload mode, target directory and a status code, all strings except enable.
 */
package com.velleno.p6slite.model.xmlconfig;

public class FTP {
    public boolean enable = false;//是否启用
    public String userName = "";//登录FTP服务器的用户名
    public String pwd = "";//登录FTP服务器的密码
    public String server = "";//FTP服务器的地址
    public String port = "";//端口号
    public String contentMask = "";//报警联动平台信息的位域
    public String mode = "";//文件上传模式。“0”表示PUT（上传）模式；“1”表示POST（追加）模式
    public String file = "";//上传目录。上传到FTP文件所在目录，取值为0到32，其中“0”表示上传到FTP根目录
    public String status = "";//  状态码。0：表示成功；1：表示未定义失败；2-H_ErrServer：表示无法识别此DNS地址；3-H_ErrPort：表示服务器端口不在1-65535范围内；4-H_ErrLogin：FTP服务器用户名或密码错误。
}
