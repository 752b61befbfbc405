/*
 * Holds the phone number that OutAdmissionMapper reads for one outpatient visit.
 */
package com.eltavel.sdk.entity.ve;

import lombok.Data;

@Data
public class AdmissionEntity {
    private String phone;
}
