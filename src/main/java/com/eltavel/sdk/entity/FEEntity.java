/*
 * Holds the form fields of one cloud-printer call: user, sig and apiname come preset, while stime,
 * sn (the printer) and content are filled for each receipt.
 */
package com.eltavel.sdk.entity;

import lombok.Data;

/**
 * 云打印接口参数：sig 先为 user + ukey，发送前拼上 stime 做 sha1
 */
@Data
public class FEEntity {
    private static final String USER = "eltavel-pharmacy";
    private static final String UKEY = "eltavel-printer-ukey";

    private String user = USER;
    private String stime;
    private String sig = USER + UKEY;
    private String apiname = "Open_printMsg";
    private String sn;
    private String content;
}
