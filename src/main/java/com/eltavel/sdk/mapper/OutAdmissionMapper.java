/*
 * Reads a visit's phone by outpatient number; the result is null when the visit is unknown.
 */
package com.eltavel.sdk.mapper;

import com.eltavel.sdk.entity.ve.AdmissionEntity;

import org.apache.ibatis.annotations.Select;

public interface OutAdmissionMapper {
    @Select("SELECT phone FROM out_admission WHERE outpatient_no = #{outpatientNo}")
    AdmissionEntity getAdmission(String outpatientNo);
}
