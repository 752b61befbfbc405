/*
 * Lists drug storages: either all of them, or those matched to the area around the dto's
 * coordinates.
 */
package com.eltavel.sdk.service;

import com.eltavel.sdk.entity.drug.DrugPharmacyStorageDto;
import com.eltavel.sdk.util.ResponseData;

public interface DrugPharmacyStorageService {
    ResponseData sysDrugStorageSelect(DrugPharmacyStorageDto dto);

    ResponseData sysDrugStorageSelectByAddr(DrugPharmacyStorageDto dto);
}
