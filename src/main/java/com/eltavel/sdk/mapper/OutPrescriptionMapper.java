/*
 * Reads prescriptions one at a time or per visit, and counts prints by raising print_count in
 * place.
 */
package com.eltavel.sdk.mapper;

import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.entity.ve.OutPrescription;

import java.util.List;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface OutPrescriptionMapper {
    @Select("SELECT * FROM out_prescription WHERE prescription_no = #{prescriptionNo}")
    OutPrescription selectOneByPrescriptionId(String prescriptionNo);

    /**
     * The increment happens inside one UPDATE rather than as a read followed by a write; the
     * returned count is 0 for an unknown number, which createException(Logger, int, String) turns
     * into an error.
     */
    @Update("UPDATE out_prescription SET print_count = print_count + 1 WHERE prescription_no = #{prescriptionNo}")
    int updatePrintCount(String prescriptionNo);

    /**
     * The aliases become the camelCase keys of each JSONObject, and rows come in prescription_no
     * order.
     */
    @Select("SELECT prescription_no prescriptionNo, outbound_warehouse outboundWarehouse, patient_name patientName, "
            + "print_count printCount FROM out_prescription WHERE outpatient_no = #{outpatientNo} ORDER BY prescription_no")
    List<JSONObject> getDetailByRePrint(String outpatientNo);
}
