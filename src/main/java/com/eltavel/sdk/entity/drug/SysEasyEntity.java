/*
 * Request shared by the printer service methods: the visit id, prescription ids, print type and
 * the extra values each path reads; takePrintSn writes printSn back into it.
 */
package com.eltavel.sdk.entity.drug;

import lombok.Data;

@Data
public class SysEasyEntity {
    private String id;
    private String[] ids;
    private String type;
    private String code;
    private String bakValue;
    private String bakJsonStr;
    private String sourceName;
    private String warehouse;
    private String printSn;
}
