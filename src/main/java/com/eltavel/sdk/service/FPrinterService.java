/*
 * Prints a visit's prescription receipts by pickup type, reprints them, lists a visit's
 * prescriptions, and looks up the printer for a warehouse and type.
 */
package com.eltavel.sdk.service;

import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.entity.drug.SysEasyEntity;

import java.util.List;

public interface FPrinterService {
    void printerReceipt(SysEasyEntity entity);

    void printerReceiptByHy(SysEasyEntity entity);

    void printerReceiptDelivery(SysEasyEntity entity);

    void printerReceiptRepair(SysEasyEntity entity);

    List<JSONObject> getDetail(SysEasyEntity entity);

    void takePrintSn(SysEasyEntity entity);
}
