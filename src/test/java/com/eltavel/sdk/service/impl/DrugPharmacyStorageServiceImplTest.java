/*
 * Checks the storage service against the local outside servers. Before each test, sys answers with
 * four storages and geocoding places any coordinates in P-C-A. idsNear runs the address lookup and
 * reduces the answer to storage ids in order.
 */
package com.eltavel.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.eltavel.sdk.entity.drug.DrugPharmacyStorageDto;
import com.eltavel.sdk.entity.drug.SysDrugPharmacyStorageVo;
import com.eltavel.sdk.service.DrugPharmacyStorageService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

class DrugPharmacyStorageServiceImplTest extends OutsideServers {
    /**
     * HEAD is expected first in every address result, and FIXED is expected when no district
     * matches.
     */
    private static final String HEAD = "2024042515142937970";
    private static final String FIXED = "202401290919222322";

    @Autowired
    private DrugPharmacyStorageService service;

    @BeforeEach
    void storages() {
        // Of the four storages, HEAD and S3 are online in P-C-A, S4 is offline there, and FIXED
        // sits in P-C-B.
        answers.put("sys", "{\"code\":200,\"data\":{\"records\":["
                + "{\"id\":\"" + HEAD + "\",\"onLine\":\"1\",\"addrIdent\":\"P-C-A\"},"
                + "{\"id\":\"S3\",\"onLine\":\"1\",\"addrIdent\":\"P-C-A\"},"
                + "{\"id\":\"S4\",\"onLine\":\"0\",\"addrIdent\":\"P-C-A\"},"
                + "{\"id\":\"" + FIXED + "\",\"onLine\":\"1\",\"addrIdent\":\"P-C-B\"}]}}");
        answers.put("geocoding", "{\"result\":{\"addressComponent\":{\"province\":\"P\",\"city\":\"C\",\"district\":\"A\"}}}");
    }

    private List<String> idsNear(String longitude, String latitude) {
        DrugPharmacyStorageDto dto = new DrugPharmacyStorageDto();
        dto.setLongitude(longitude);
        dto.setLatitude(latitude);
        Object data = service.sysDrugStorageSelectByAddr(dto).getData();
        // The data is serialized and parsed again so it can be read as storages, whatever type the
        // service put in it.
        return JSON.parseArray(JSON.toJSONString(data), SysDrugPharmacyStorageVo.class).stream().map(SysDrugPharmacyStorageVo::getId).collect(Collectors.toList());
    }

    @Test
    void selectAsksForAllStoragesUnpaged() {
        DrugPharmacyStorageDto dto = new DrugPharmacyStorageDto();
        dto.setSize(10);
        Object data = service.sysDrugStorageSelect(dto).getData();
        assertThat(JSON.toJSONString(data)).contains("S4");
        // The request reached sys with size -1, meaning unpaged, although the caller asked for 10;
        // the presence of S4 shows that offline storages are not filtered out here.
        assertThat(JSON.parseObject(receivedBy("sys").get(0)).getInteger("size")).isEqualTo(-1);
    }

    @Test
    void selectByAddrGivesOnlineStoragesOfTheDistrictWithHeadHospitalOnce() {
        // HEAD matches the district and is also the head entry, yet appears only once; S4 is
        // dropped as offline and FIXED as outside P-C-A.
        assertThat(idsNear("120.1", "30.2")).containsExactly(HEAD, "S3");
        assertThat(receivedBy("geocoding")).containsExactly("location=30.2,120.1&output=json");
    }

    @Test
    void selectByAddrFallsBackToTheFixedStorages() {
        // An empty longitude skips geocoding and gives the fallback list.
        assertThat(idsNear("", "30.2")).containsExactly(HEAD, FIXED);
        assertThat(receivedBy("geocoding")).isEmpty();
        // A district Z that no storage carries also falls back to HEAD and FIXED.
        answers.put("geocoding", "{\"result\":{\"addressComponent\":{\"province\":\"P\",\"city\":\"C\",\"district\":\"Z\"}}}");
        assertThat(idsNear("120.1", "30.2")).containsExactly(HEAD, FIXED);
    }
}
