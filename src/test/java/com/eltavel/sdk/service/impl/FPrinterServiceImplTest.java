/*
 * Tests the printer service against database rows and the local outside servers. Each test runs in
 * a transaction that is rolled back, so the rows visit() inserts are fresh every time. Receipts
 * are read back from what reached the feie server, each checked for a valid signature and reduced
 * to its printer number and text.
 */
package com.eltavel.sdk.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.entity.FEEntity;
import com.eltavel.sdk.entity.drug.SysEasyEntity;
import com.eltavel.sdk.service.FPrinterService;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@Transactional
class FPrinterServiceImplTest extends OutsideServers {
    /**
     * A warehouse key of the print relation; TP1 and TP2 belong to it, and TP3 belongs to OTHER.
     */
    private static final String WAREHOUSE = "202401290919222322";

    @Autowired
    private FPrinterService service;
    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void visit() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // CommonRequest reads this header, and the sys_param row is looked up under that tenant.
        request.addHeader("tenant", "TEST");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        jdbc.update("INSERT INTO out_admission (outpatient_no, phone) VALUES (?, ?)", "TV1", "13900000000");
        String sql = "INSERT INTO out_prescription (prescription_no, outpatient_no, outbound_warehouse, patient_name) VALUES (?, ?, ?, ?)";
        jdbc.update(sql, "TP1", "TV1", WAREHOUSE, "李四");
        jdbc.update(sql, "TP2", "TV1", WAREHOUSE, "李四");
        jdbc.update(sql, "TP3", "TV1", "OTHER", "李四");
        sql = "INSERT INTO out_prescription_drug (prescription_no, drug_name, drug_price_amount, total_drug_amount) VALUES (?, ?, ?, ?)";
        // TP1 has two drug lines, TP2 has one and TP3 has none; the price 3.145 tests how the unit
        // price is rounded.
        jdbc.update(sql, "TP1", "阿莫西林", new BigDecimal("3.145"), new BigDecimal("6.29"));
        jdbc.update(sql, "TP1", "布洛芬", new BigDecimal("15.5"), new BigDecimal("15.50"));
        jdbc.update(sql, "TP2", "维生素C", new BigDecimal("2.5"), new BigDecimal("5.00"));
        // Maps this warehouse's print types 2, 3 and 4 to printers 1002, 1003 and 1004, with type
        // 3 given as a string; type 1 has no printer, so the in-hospital tests pass printSn 1001
        // themselves.
        jdbc.update("INSERT INTO sys_param (name, `value`, tenant) VALUES (?, ?, ?)", "pharmacy_print_relation",
                "{\"" + WAREHOUSE + "\":{\"2\":1002,\"3\":\"1003\",\"4\":1004}}", "TEST");
    }

    /**
     * Builds a request for visit TV1; when no ids are given, ids is an empty array.
     */
    private static SysEasyEntity entity(String type, String... ids) {
        SysEasyEntity entity = new SysEasyEntity();
        entity.setId("TV1");
        entity.setType(type);
        entity.setIds(ids);
        return entity;
    }

    /**
     * The receipts that reached the printer, each as "sn content", after checking its signature.
     */
    private static List<String> receipts() {
        return printed().stream().map(FPrinterServiceImplTest::checkSignature).collect(Collectors.toList());
    }

    private static String checkSignature(Map<String, String> form) {
        try {
            // SHA-1 over the fixed sig prefix plus the stime that was sent, written as lower-case
            // hex, must equal the sig that was sent.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((new FEEntity().getSig() + form.get("stime")).getBytes(UTF_8));
            assertThat(form.get("sig")).isEqualTo(HexFormat.of().formatHex(digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertThat(form.get("apiname")).isEqualTo("Open_printMsg");
        return form.get("sn") + " " + form.get("content");
    }

    /**
     * A delivery address with recipient, province, city, district and details; delivery receipts
     * should print the area joined as P-C-D.
     */
    private String bakJsonStr() {
        return "{\"name\":\"王五\",\"province\":\"P\",\"city\":\"C\",\"district\":\"D\",\"detailsAddress\":\"1号\"}";
    }

    @Test
    void printerReceiptPrintsEachPrescriptionOfTheWarehouse() {
        SysEasyEntity entity = entity(null);
        entity.setPrintSn("1001");
        service.printerReceipt(entity);
        List<String> receipts = receipts();
        // The visit has three prescriptions, but only the two in WAREHOUSE print, all on the given
        // printer 1001.
        assertThat(receipts).hasSize(2).allMatch(r -> r.startsWith("1001 ") && r.contains("院内签到自提"));
        assertThat(receipts.get(0)).contains("处方号:TP1", "阿莫西林", "布洛芬");
        assertThat(receipts.get(1)).contains("处方号:TP2", "维生素C");
    }

    @Test
    void printerReceiptByHyPrintsPricesAndCountsThePrint() {
        SysEasyEntity entity = entity("2", "TP1");
        entity.setBakValue("药店地址");
        service.printerReceiptByHy(entity);
        // Printer 1002 comes from type 2 of the relation; 3.145 must print as 3.15, so the half
        // rounds up, and 21.79 is 6.29 plus 15.50.
        assertThat(receipts()).singleElement().asString().startsWith("1002 ")
                .contains("电话:13900000000", "单价：3.15  总价：6.29", "单价：15.50  总价：15.50", "药品总价：21.79", "药店地址");
        assertThat(jdbc.queryForObject("SELECT print_count FROM out_prescription WHERE prescription_no = ?", Integer.class, "TP1")).isEqualTo(1);
    }

    @Test
    void printerReceiptDeliveryPrintsTheAddress() {
        SysEasyEntity entity = entity("3", "TP2");
        entity.setBakJsonStr(bakJsonStr());
        service.printerReceiptDelivery(entity);
        // Type 3 resolves to printer 1003 although the relation stores it as a string.
        assertThat(receipts()).singleElement().asString().startsWith("1003 ").contains("收件人:王五", "地区：P-C-D", "详细地址：1号", "维生素C", "送货上门");
    }

    @Test
    void printerReceiptRepairTakesThePathOfTheCentersAnswer() {
        // A reprint asks the center for the order's pickup details; this answer describes a
        // pharmacy pickup with its name and address.
        answers.put("center", "{\"code\":200,\"data\":{\"type\":2,\"sourceName\":\"药房\",\"bakValue\":\"自取地址\"}}");
        SysEasyEntity entity = entity("2", "TP1");
        entity.setCode("PO1");
        service.printerReceiptRepair(entity);
        // The center is asked with the visit number, and with the request's code as payOrderNo.
        assertThat(JSONObject.parseObject(receivedBy("center").get(0))).containsEntry("outpatientNo", "TV1").containsEntry("payOrderNo", "PO1");
        // Now the center says type 3, so TP2 prints as a delivery although the request still says
        // type 2.
        answers.put("center", new JSONObject(Map.of("code", 200, "data", Map.of("type", 3, "bakJsonStr", bakJsonStr()))).toJSONString());
        service.printerReceiptRepair(entity("2", "TP2"));
        SysEasyEntity inHospital = entity("1");
        inHospital.setPrintSn("1001");
        // A type 1 reprint goes to the given printer without asking the center.
        service.printerReceiptRepair(inHospital);
        List<String> receipts = receipts();
        // Both reprints driven by the center go to 1004, the relation's type 4 printer, whichever
        // path they took.
        assertThat(receipts.get(0)).startsWith("1004 ").contains("# 药房", "自取地址", "药店自取");
        assertThat(receipts.get(1)).startsWith("1004 ").contains("收件人:王五", "送货上门");
        assertThat(receipts.get(2)).startsWith("1001 ").contains("院内签到自提");
        // Only two center calls, so the in-hospital reprint made none.
        assertThat(receivedBy("center")).hasSize(2);
    }

    @Test
    void getDetailListsThePrescriptionsOfTheVisit() {
        // All three prescriptions are listed, including TP3 from the other warehouse, in
        // prescription number order.
        assertThat(service.getDetail(entity(null))).extracting(p -> p.get("prescriptionNo")).containsExactly("TP1", "TP2", "TP3");
    }

    @Test
    void takePrintSnFindsThePrinterOfWarehouseAndType() {
        SysEasyEntity entity = entity("3");
        entity.setWarehouse(WAREHOUSE);
        service.takePrintSn(entity);
        // The stored value "1003" comes back as printSn, written into the entity that was passed
        // in.
        assertThat(entity.getPrintSn()).isEqualTo("1003");
    }

    @Test
    void takePrintSnFailsWithoutAPrinter() {
        SysEasyEntity entity = entity("3");
        entity.setWarehouse("OTHER");
        // A warehouse with no entry and a type with no printer fail with different messages.
        assertThatThrownBy(() -> service.takePrintSn(entity)).hasMessage("OTHER药房没有设置打印方式");
        entity.setWarehouse(WAREHOUSE);
        entity.setType("1");
        assertThatThrownBy(() -> service.takePrintSn(entity)).hasMessage("院内取药（type=1）打印方式没有配置指定的打印机");
    }

    @Test
    void printingFailsForAnUnknownVisitOrACenterError() {
        SysEasyEntity entity = entity("2", "TP1");
        entity.setId("NONE");
        assertThatThrownBy(() -> service.printerReceiptByHy(entity)).hasMessage("未查询到门诊号：NONE的挂号信息");
        answers.put("center", "{\"code\":500,\"msg\":\"没有配送信息\"}");
        // A center reply with a code other than 200 fails with the center's own msg.
        assertThatThrownBy(() -> service.printerReceiptRepair(entity("2", "TP1"))).hasMessage("没有配送信息");
        // Neither failure sent anything to the printer.
        assertThat(printed()).isEmpty();
    }
}
