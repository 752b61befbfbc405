/*
 * Reads a visit's prescription numbers as one joined string, and the drug lines of each
 * prescription in id order.
 */
package com.eltavel.sdk.mapper;

import com.eltavel.sdk.entity.ve.OutPrescriptionDrug;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface OutPrescriptionDrugMapper {
    /**
     * 门诊号下的处方号，逗号分隔
     */
    @Select("SELECT GROUP_CONCAT(prescription_no ORDER BY prescription_no) FROM out_prescription WHERE outpatient_no = #{outpatientNo}")
    String selectTakeDrug(String outpatientNo);

    @Select("SELECT * FROM out_prescription_drug WHERE prescription_no = #{prescriptionNo} ORDER BY id")
    List<OutPrescriptionDrug> selectPrescriptionDrug(String prescriptionNo);
}
