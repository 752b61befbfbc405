/*
 * Chooses which pharmacy storages to offer a caller: either the full list from the system service,
 * or for a location the online storages in the same province-city-district plus two entries fixed
 * by id. sysDrugStorageSelectByAddr fetches every storage through SysServiceFeign, binds the
 * "records" array to Vo objects, and resolves the caller's longitude and latitude to an address
 * through GeoCodingService. The two methods share only the injected clients.
 */
package com.eltavel.sdk.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.entity.drug.DrugPharmacyStorageDto;
import com.eltavel.sdk.entity.drug.SysDrugPharmacyStorageVo;
import com.eltavel.sdk.feign.sys.SysServiceFeign;
import com.eltavel.sdk.service.DrugPharmacyStorageService;
import com.eltavel.sdk.service.GeoCodingService;
import com.eltavel.sdk.util.JsonUtils;
import com.eltavel.sdk.util.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DrugPharmacyStorageServiceImpl implements DrugPharmacyStorageService {
    private static final Logger log = LoggerFactory.getLogger(DrugPharmacyStorageServiceImpl.class);

    @Autowired
    private SysServiceFeign sysServiceFeign;
    @Autowired
    private GeoCodingService geoCodingService;

    @Override
    public ResponseData sysDrugStorageSelect(DrugPharmacyStorageDto dto) {
        // The caller's dto is changed in place: its size is overwritten with -1 before it is
        // forwarded to withoutSelectPage.
        dto.setSize(-1);
        return sysServiceFeign.withoutSelectPage(dto);
    }

    @Override
    public ResponseData sysDrugStorageSelectByAddr(DrugPharmacyStorageDto dto) {
        //查询所有药房
        ResponseData response = sysServiceFeign.withoutSelectPage(new DrugPharmacyStorageDto());
        //接收list对象
        List<JSONObject> list = JsonUtils.create(response.getData()).getObjectValue("records").getArrayValue().getList();
        List<SysDrugPharmacyStorageVo> storageList = new ArrayList<>();
        //list转换为实体
        for (JSONObject jsonObject : list) {
            // Each record is serialised and reparsed so fastjson binds it to the Vo by field name.
            storageList.add(JSONObject.parseObject(JSONObject.toJSONString(jsonObject), SysDrugPharmacyStorageVo.class));
        }
        //过滤上架药房
        List<SysDrugPharmacyStorageVo> onlineList = storageList.stream().filter(n -> "1".equals(n.getOnLine())).collect(Collectors.toList());
        /**写死总院id*/
        List<SysDrugPharmacyStorageVo> headHospitalList = storageList.stream().filter(n -> "2024042515142937970".equals(n.getId())).collect(Collectors.toList());
        // Both fixed-id lists are taken from all storages, not from onlineList, so they are
        // returned whatever their online flag.
        List<SysDrugPharmacyStorageVo> xList = storageList.stream().filter(n -> "202401290919222322".equals(n.getId())).collect(Collectors.toList());
        //如果经纬度为空
        if ("".equals(dto.getLongitude()) || "".equals(dto.getLatitude())) {
            // Only an empty string counts as missing here; a null coordinate goes on to geocoding.
            // The fixed-id entries come back with the first fixed id first.
            headHospitalList.addAll(xList);
            return ResponseData.success(headHospitalList);
        }
        //根据经纬度获得详细地址
        JSONObject address = geoCodingService.getAddress(dto.getLongitude(), dto.getLatitude());
        // The province, city and district are read from result.addressComponent of the geocoding
        // response.
        JSONObject json = JsonUtils.create(address).getObjectValue("result").getObjectValue("addressComponent").toJsonObject().getJson();
        //省
        String province = String.valueOf(json.get("province"));
        //市
        String city = String.valueOf(json.get("city"));
        //区
        String district = String.valueOf(json.get("district"));
        // The key is written back into the caller's dto and rebuilt as a local for the lambda.
        // String.valueOf turns a missing key into "null", so a response without district yields
        // e.g. "P-C-null", which matches no storage.
        dto.setAddrIdent(province + "-" + city + "-" + district);
        String addrIdent = province + "-" + city + "-" + district;
        //过滤同省市区的地址
        List<SysDrugPharmacyStorageVo> addrIdentList = onlineList.stream().filter(n -> n.getAddrIdent().equals(addrIdent)).collect(Collectors.toList());
        //如果没有同地址的
        if (CollectionUtils.isEmpty(addrIdentList)) {
            // Same fallback as the empty-coordinate case: the fixed-id entries only.
            headHospitalList.addAll(xList);
            return ResponseData.success(headHospitalList);
        }
        //有同地址的返回该地址的药房和总院
        addrIdentList.addAll(headHospitalList);
        // Only headHospitalList is appended in this branch, not xList. distinct() drops repeats as
        // judged by the Vo's equals, e.g. when a fixed-id storage is also online at this address.
        return ResponseData.success(addrIdentList.stream().distinct().collect(Collectors.toList()));
    }
}
