/*
 * One drug line of a prescription as selectPrescriptionDrug returns it; drugPriceAmount is the
 * unit price and totalDrugAmount the line total, kept exact as BigDecimal until they are
 * formatted.
 */
package com.eltavel.sdk.entity.ve;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class OutPrescriptionDrug {
    private String drugName;
    private String manufacturer;
    private String frequency;
    private String singleDose;
    private String doseUnit;
    private String drugUsage;
    private String specification;
    private Integer quantity;
    private String quantityUnit;
    private BigDecimal drugPriceAmount;
    private BigDecimal totalDrugAmount;
}
