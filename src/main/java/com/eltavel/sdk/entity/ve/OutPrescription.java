/*
 * One out_prescription row as OutPrescriptionMapper reads it, including how many times it has been
 * printed.
 */
package com.eltavel.sdk.entity.ve;

import lombok.Data;

@Data
public class OutPrescription {
    private String prescriptionNo;
    private String outboundWarehouse;
    private String patientSource;
    private String patientName;
    private String sex;
    private Integer age;
    private Integer printCount;
}
