/*
 * Common reply envelope of code, message and data; success wraps the given data with code 200 and
 * the message success.
 */
package com.eltavel.sdk.util;

import lombok.Data;

@Data
public class ResponseData {
    private Integer code;
    private String msg;
    private Object data;

    public static ResponseData success(Object data) {
        ResponseData responseData = new ResponseData();
        responseData.setCode(200);
        responseData.setMsg("success");
        responseData.setData(data);
        return responseData;
    }
}
