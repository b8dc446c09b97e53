package com.zalretor.charge.exception;

/**
 * WeChat pay was asked for but WeChat is not installed.
 */
public class NeedWechatAppException extends Exception {
}
