/*
 * Query sent to the storage list: a page size, coordinates and an address key.
 */
package com.eltavel.sdk.entity.drug;

import lombok.Data;

@Data
public class DrugPharmacyStorageDto {
    private Integer size;
    private String longitude;
    private String latitude;
    private String addrIdent;
}
