/*
 * Declarative HTTP client for the sys service at ${sys.url}: withoutSelectPage posts the
 * DrugPharmacyStorageDto as a JSON body and decodes the reply into ResponseData, whose data holds
 * the page.
 */
package com.eltavel.sdk.feign.sys;

import com.eltavel.sdk.entity.drug.DrugPharmacyStorageDto;
import com.eltavel.sdk.util.ResponseData;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "sys", url = "${sys.url}")
public interface SysServiceFeign {
    /**
     * 药房列表，data 为分页 {records: [...]}，size 为 -1 时不分页
     */
    @PostMapping("/drugPharmacyStorage/withoutSelectPage")
    ResponseData withoutSelectPage(@RequestBody DrugPharmacyStorageDto dto);
}
