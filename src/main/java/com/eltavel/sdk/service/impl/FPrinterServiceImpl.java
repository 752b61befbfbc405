/*
 * Builds receipt text for a network receipt printer from prescription data and posts it as a
 * signed form request, one print per prescription. printerReceipt lays out in-hospital pickup,
 * printerReceiptByHy pharmacy pickup with prices, and printerReceiptDelivery home delivery with
 * the recipient's address. printerReceiptRepair reprints: type "1" goes straight to
 * printerReceipt, other types ask the central service for delivery data, copy it into the entity
 * and dispatch to one of the other two. Those two call takePrintSn per prescription to find the
 * printer serial from a tenant parameter keyed by warehouse and type. The SysEasyEntity is shared,
 * mutable state across these calls: warehouse, printSn, type and the address fields are
 * overwritten along the way.
 */
package com.eltavel.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.entity.FEEntity;
import com.eltavel.sdk.entity.drug.SysEasyEntity;
import com.eltavel.sdk.entity.ve.AdmissionEntity;
import com.eltavel.sdk.entity.ve.OutPrescription;
import com.eltavel.sdk.entity.ve.OutPrescriptionDrug;
import com.eltavel.sdk.enums.PrintTypeEnum;
import com.eltavel.sdk.mapper.OutAdmissionMapper;
import com.eltavel.sdk.mapper.OutPrescriptionDrugMapper;
import com.eltavel.sdk.mapper.OutPrescriptionMapper;
import com.eltavel.sdk.mapper.sys.SysParamMapper;
import com.eltavel.sdk.service.FPrinterService;
import com.eltavel.sdk.util.BeanUtil;
import com.eltavel.sdk.util.CommonRequest;
import com.eltavel.sdk.util.DateUtils;
import com.eltavel.sdk.util.ExceptionUtils;
import com.eltavel.sdk.util.HttpUtils;
import com.eltavel.sdk.util.JsonUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class FPrinterServiceImpl implements FPrinterService {

    private static final Logger log = LoggerFactory.getLogger(FPrinterServiceImpl.class);
    @Resource
    private OutPrescriptionDrugMapper outPrescriptionDrugMapper;

    @Autowired
    private OutPrescriptionMapper outPrescriptionMapper;

    @Qualifier("outAdmissionMapper")
    @Autowired
    private OutAdmissionMapper outAdmissionMapper;

    /**
     * Base of the central service; "internetHospital/queryDeliveryInfo" is appended directly, so
     * the value needs its trailing slash.
     */
    @Value("${center.baseUrl}")
    private String centerBaseUrl;

    /**
     * Endpoint that every send call posts to.
     */
    @Value("${feie.url}")
    private String feieUrl;

    @Autowired
    private SysParamMapper sysParamMapper;

    @Autowired
    private CommonRequest commonRequest;

    @Override
    public void printerReceipt(SysEasyEntity entity) {
        // The mapper yields the prescription ids for entity.getId() as one comma-separated string;
        // null or empty means nothing is printed.
        String prescriptionIds = outPrescriptionDrugMapper.selectTakeDrug(entity.getId());
        if (null == prescriptionIds || prescriptionIds.isEmpty()) {
            return;
        }
        String[] ids = prescriptionIds.split(",");
        for (String id : ids) {
            OutPrescription outPrescription = outPrescriptionMapper.selectOneByPrescriptionId(id);
            // Only prescriptions whose outbound warehouse equals this fixed id are printed; others
            // are skipped without notice. The printer serial here is whatever the caller set on
            // entity, since takePrintSn is not called on this path.
            if (!"202401290919222322".equals(outPrescription.getOutboundWarehouse())) {
                continue;
            }
            List<OutPrescriptionDrug> outPrescriptionDrug = outPrescriptionDrugMapper.selectPrescriptionDrug(id);
            //调用第三方
            try {
                FEEntity feEntity = new FEEntity();
                // stime is the current time in epoch milliseconds as a decimal string; it is sent
                // and also feeds the signature.
                feEntity.setStime(String.valueOf(new Date().getTime()));
                StringBuilder content = new StringBuilder();
                content.append("<CB># 示例诊所</CB><BR>");
                if (StringUtils.isNotBlank(entity.getBakValue())) {
                    content.append("<CB>序号：" + entity.getBakValue() + "</CB><BR>");
                }
                content.append("<CB>===取药(" + outPrescription.getPatientSource() + ")===</CB><BR>")
                        .append("<BOLD><B>" + outPrescription.getPatientName() + "(" + outPrescription.getSex() + ")(" + outPrescription.getAge() + "岁)</B></BOLD><BR>")
                        .append("签到时间:" + DateUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss") + "<BR>")
                        .append("处方号:" + id + "<BR><BR>")
                        .append("<C>============ 药品 ============</C><BR>");

                for (OutPrescriptionDrug n : outPrescriptionDrug) {
                    content.append("<BOLD>" + n.getDrugName() + "</BOLD><BR>")
                            .append("【厂商】" + n.getManufacturer() + "<BR>")
                            .append("【用法】" + n.getFrequency() + "；每次" + n.getSingleDose() + n.getDoseUnit() + "；" + n.getDrugUsage() + "<BR>")
                            .append(n.getSpecification() + "  x" + n.getQuantity() + n.getQuantityUnit() + "<BR>")
                            .append("<C>-----------------------------</C><BR>");
                }
                // The QR code carries entity.getId(), the same id used to look up the
                // prescriptions.
                content.append("<QR>" + entity.getId() + "</QR>")
                        .append("<C>-----------扫码叫号-----------</C><BR>");
                content.append("<BR>院内签到自提");
                // The signature is the SHA-1 hex of the entity's existing sig value followed by
                // stime, so stime must be set first, and the hash replaces the raw string before
                // sending.
                feEntity.setSig(feEntity.getSig() + feEntity.getStime());
                feEntity.setSig(sha1Hex(feEntity.getSig()));
                feEntity.setSn(entity.getPrintSn());
                feEntity.setContent(content.toString());
                System.out.println(123);
                send(feieUrl, feEntity);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while building or sending one receipt is handed to ExceptionUtils with
                // code "500" and the exception's message.
                ExceptionUtils.createException(log, true, "500", e.getMessage());
            }
        }

    }

    @Override
    public void printerReceiptByHy(SysEasyEntity entity) {
        //获取挂号信息
        AdmissionEntity admissionEntity = outAdmissionMapper.getAdmission(entity.getId());
        //如果查不到门诊号，报错
        ExceptionUtils.createException(log, Objects.isNull(admissionEntity), "未查询到门诊号：" + entity.getId() + "的挂号信息");
        //如果是多个处方
        String[] ids = entity.getIds();
        // The admission is read once before the loop, so every receipt in the batch prints the
        // same phone number.
        for (String id : ids) {
            OutPrescription outPrescription = outPrescriptionMapper.selectOneByPrescriptionId(id);
            // takePrintSn reads entity.getWarehouse(), so this must come first; each prescription
            // can go to a different printer, and entity keeps the last one's warehouse and serial.
            entity.setWarehouse(outPrescription.getOutboundWarehouse());
            //需要查询出打印路径
            takePrintSn(entity);
            List<OutPrescriptionDrug> outPrescriptionDrug = outPrescriptionDrugMapper.selectPrescriptionDrug(id);
            //调用第三方
            try {
                FEEntity feEntity = new FEEntity();
                feEntity.setStime(String.valueOf(new Date().getTime()));
                StringBuilder content = new StringBuilder();
                content.append("<CB># " + entity.getSourceName() + "</CB><BR>")
                        .append("<BOLD><B>" + outPrescription.getPatientName() + "(" + outPrescription.getSex() + ")(" + outPrescription.getAge() + "岁)</B></BOLD><BR><BR>")
                        .append("电话:" + admissionEntity.getPhone() + "<BR>")
                        .append("打印时间:" + DateUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss") + "<BR>")
                        .append("处方号:" + id + "<BR><BR>")
                        .append("<C>============ 药品 ============</C><BR>");
                // The total sums each drug's totalDrugAmount as stored, while the unit price is
                // only rounded for display to two places HALF_UP, e.g. 3.145 prints as 3.15.
                BigDecimal amount = BigDecimal.ZERO;
                for (OutPrescriptionDrug n : outPrescriptionDrug) {
                    content.append("<BOLD>" + n.getDrugName() + "</BOLD><BR>")
                            .append("【厂商】" + n.getManufacturer() + "<BR>")
                            .append("【用法】" + n.getFrequency() + "；每次" + n.getSingleDose() + n.getDoseUnit() + "；" + n.getDrugUsage() + "<BR>")
                            .append(n.getSpecification() + "  x" + n.getQuantity() + n.getQuantityUnit() + "<BR>")
                            .append("单价：" + n.getDrugPriceAmount().setScale(2, RoundingMode.HALF_UP) + "  总价：" + n.getTotalDrugAmount() + "<BR>")
                            .append("<C>-----------------------------</C><BR>");
                    amount = amount.add(n.getTotalDrugAmount());
                }
                content.append("药品总价：" + amount + "<BR>");
                // bakValue is printed as the pickup address block.
                content.append("<C>============ 地址 ============</C><BR>").append(entity.getBakValue() + "<BR>");
                content.append("<BR>药店自取");
                feEntity.setSig(feEntity.getSig() + feEntity.getStime());
                feEntity.setSig(sha1Hex(feEntity.getSig()));
                feEntity.setSn(entity.getPrintSn());
                feEntity.setContent(content.toString());
                System.out.println(123);
                send(feieUrl, feEntity);
                // The print count is updated only after send returns without throwing.
                setPrintCount(outPrescription);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionUtils.createException(log, true, "500", e.getMessage());
            }
        }
    }

    @Override
    public void printerReceiptDelivery(SysEasyEntity entity) {
        //收货地址超json
        JSONObject json = JSONObject.parseObject(entity.getBakJsonStr());
        //查询多个处方
        String[] ids = entity.getIds();
        for (String id : ids) {
            OutPrescription outPrescription = outPrescriptionMapper.selectOneByPrescriptionId(id);
            // Same order as the pharmacy-pickup path: warehouse is set before takePrintSn needs
            // it.
            entity.setWarehouse(outPrescription.getOutboundWarehouse());
            //需要查询出打印路径
            takePrintSn(entity);
            List<OutPrescriptionDrug> outPrescriptionDrug = outPrescriptionDrugMapper.selectPrescriptionDrug(id);
            //调用第三方
            try {
                FEEntity feEntity = new FEEntity();
                feEntity.setStime(String.valueOf(new Date().getTime()));
                StringBuilder content = new StringBuilder();
                // json.get on an absent key concatenates as "null", e.g. a missing district prints
                // "P-C-null".
                content.append("<BOLD><B>" + outPrescription.getPatientName() + "（患者姓名）</B></BOLD><BR><BR>")
                        .append("打印时间:" + DateUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss") + "<BR>")
                        .append("处方号:" + id + "<BR><BR>")
                        .append("收件人:" + json.get("name") + "<BR>")
                        .append("联系电话:" + json.get("phone") + "<BR>")
                        .append("地区：" + json.get("province") + "-" + json.get("city") + "-" + json.get("district") + "<BR>")
                        .append("地址：" + json.get("address") + "<BR>")
                        .append("详细地址：" + json.get("detailsAddress") + "<BR><BR>")
                        .append("<C>============ 药品 ============</C><BR>");

                for (OutPrescriptionDrug n : outPrescriptionDrug) {
                    content.append("<BOLD>" + n.getDrugName() + "</BOLD><BR>")
                            .append("【厂商】" + n.getManufacturer() + "<BR>")
                            .append("【用法】" + n.getFrequency() + "；每次" + n.getSingleDose() + n.getDoseUnit() + "；" + n.getDrugUsage() + "<BR>")
                            .append(n.getSpecification() + "  x" + n.getQuantity() + n.getQuantityUnit() + "<BR>")
                            .append("<C>-----------------------------</C><BR>");
                }
                content.append("<BR>送货上门");
                feEntity.setSig(feEntity.getSig() + feEntity.getStime());
                feEntity.setSig(sha1Hex(feEntity.getSig()));
                feEntity.setSn(entity.getPrintSn());
                feEntity.setContent(content.toString());
                String post = send(feieUrl, feEntity);
                System.out.println(post);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionUtils.createException(log, true, "500", e.getMessage());
            }
        }
    }

    @Override
    public void printerReceiptRepair(SysEasyEntity entity) {
        //院内取药
        if ("1".equals(entity.getType())) {
            // Type "1" reuses the in-hospital layout, which uses entity.getPrintSn() as supplied.
            printerReceipt(entity);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // The request body carries the entity id as outpatientNo and the code as payOrderNo.
        jsonObject.put("outpatientNo", entity.getId());
        jsonObject.put("payOrderNo", entity.getCode());
        try {
            String post = HttpUtils.post(centerBaseUrl + "internetHospital/queryDeliveryInfo", jsonObject.toJSONString());
            jsonObject = JSONObject.parseObject(post);
            // The code is compared as text, so a numeric 200 and the string "200" both pass;
            // otherwise the response's msg is passed as the message.
            ExceptionUtils.createException(log, !"200".equals(String.valueOf(jsonObject.get("code"))), String.valueOf(jsonObject.get("msg")));
            //返回对象
            Object data = JsonUtils.create(jsonObject).getObjectValue("data").getObject();
            // data is turned back into text and reparsed so its fields can be read as a
            // JSONObject.
            JSONObject callBackJson = JSON.parseObject(data.toString(), JSONObject.class);
            // The central service's type replaces the caller's; an absent type becomes "null", and
            // then neither print branch below runs.
            entity.setType(String.valueOf(callBackJson.get("type")));
            if ("3".equals(entity.getType())) {//送货上门
                entity.setBakJsonStr(String.valueOf(callBackJson.get("bakJsonStr")));
            } else if ("2".equals(entity.getType())) {//药店自取
                entity.setSourceName(String.valueOf(callBackJson.get("sourceName")));
                entity.setBakValue(String.valueOf(callBackJson.get("bakValue")));
            }
        } catch (Exception e) {
            // If the failure came before jsonObject was reassigned, it still holds the request
            // body, which has no "code". A code 200 whose data can't be read fails too.
            ExceptionUtils.createException(log, !"200".equals(String.valueOf(jsonObject.get("code"))), String.valueOf(jsonObject.get("msg")));
            ExceptionUtils.createException(log, true, String.valueOf(e.getMessage()));
        }
        //药店自取
        if ("2".equals(entity.getType())) {
            // Both branches switch type to "4" before dispatch, so takePrintSn looks up the
            // printer under key "4" of the warehouse's entry and uses that type's label in its
            // error text.
            entity.setType("4");
            printerReceiptByHy(entity);
        }
        //送货上门
        else if ("3".equals(entity.getType())) {
            entity.setType("4");
            printerReceiptDelivery(entity);
        }
    }

    private void setPrintCount(OutPrescription outPrescription) {
        outPrescription.setPrintCount(outPrescription.getPrintCount() + 1);
        // updatePrintCount receives only the prescription number; the in-memory increment above
        // stays on this object, and the returned row count goes to ExceptionUtils with the failure
        // message.
        int updated = outPrescriptionMapper.updatePrintCount(outPrescription.getPrescriptionNo());
        ExceptionUtils.createException(log, updated, "更新处方：" + outPrescription.getPrescriptionNo() + "打印次数失败");
    }

    private String sha1Hex(String s) throws NoSuchAlgorithmException {
        // getBytes without a charset uses the platform default encoding, so non-ASCII input hashes
        // differently across platforms.
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(s.getBytes());
        byte[] digest = sha1.digest();
        StringBuilder builder = new StringBuilder();
        for (byte aByte : digest) {
            // The 0xFF mask turns the signed byte into 0 to 255, e.g. byte -1 gives "ff"; byte 10
            // gives "a", padded below to "0a", so the result is always 40 hex characters.
            String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    public String send(String url, FEEntity feEntity) {
        // A new RestTemplate is built on every call.
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        //添加请求头
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        //传参
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        // Each property in the map becomes a form field; values go through toString, so a null
        // value would throw NullPointerException.
        Map<Object, Object> objMap = BeanUtil.getObjMap(feEntity);
        for (Map.Entry<Object, Object> entry : objMap.entrySet()) {
            params.add(entry.getKey().toString(), entry.getValue().toString());
        }
        //将请求头部和参数合成一个请求
        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(params, headers);
        //执行发送请求操作，并返回结果
        String response = restTemplate.postForObject(url, requestEntity, String.class);
        // Every backslash is stripped from the response, e.g. an escaped quote \" becomes ".
        response = response.replace("\\", "");
        return response;
    }

    @Override
    public List<JSONObject> getDetail(SysEasyEntity entity) {
        // Returns the mapper's rows for the reprint detail of entity.getId() unchanged.
        return outPrescriptionMapper.getDetailByRePrint(entity.getId());
    }

    @Override
    public void takePrintSn(SysEasyEntity entity) {
        // entity.getType() must parse as an integer, else Integer.valueOf throws
        // NumberFormatException before any lookup.
        String label = PrintTypeEnum.getEnumLabel(Integer.valueOf(entity.getType())).getLabel();
        // The tenant's "pharmacy_print_relation" parameter is JSON of the form {warehouse: {type:
        // serial}}, e.g. {"W1":{"4":"P1"}} gives serial P1 for warehouse W1 and type "4".
        String value = sysParamMapper.selectByNameReturnValue("pharmacy_print_relation", commonRequest.getTenant());
        JSONObject jsonObject = JSONObject.parseObject(value);
        Object warehouse = JsonUtils.create(jsonObject).getObjectValue(entity.getWarehouse()).getObject();
        // The warehouse entry is checked before the nested type lookup so the two missing cases
        // report different messages.
        ExceptionUtils.createException(log, Objects.isNull(warehouse), "500", entity.getWarehouse() + "药房没有设置打印方式");
        Object sn = JsonUtils.create(jsonObject).getObjectValue(entity.getWarehouse()).getObjectValue(entity.getType()).getObject();
        ExceptionUtils.createException(log, Objects.isNull(sn), "500", label + "（type=" + entity.getType() + "）打印方式没有配置指定的打印机");
        // The printer value may be stored as a number or a string; either gives its plain text.
        entity.setPrintSn(String.valueOf(sn));
    }
}
