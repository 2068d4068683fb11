/*
 * Builds an xlsx workbook from the failures of a migration check: one localized header row, then
 * one row per failure map. Column order comes from KEYS, matched to the header order. The name
 * helper pairs a localized prefix with a timestamp for the download.
 */
package kd.fi.bd.accountmigrate.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.dataentity.resource.ResManager;

// Writes the failing records of an account migration check into a workbook.
public class AccMigrateSXSSWorkBookUtils {

    /**
     * Must stay in the same order as the header labels, since column i takes its header from
     * head[i] and its value from KEYS[i].
     */
    private static final String[] KEYS = {"org", "number", "name", "reason"};

    public static SXSSFWorkbook fillDetailResultWorkbook(Map<String, Object> checkResult) {
        // SXSSFWorkbook keeps only the last 100 rows in memory and flushes older ones to temporary
        // storage, so large results stay small in heap.
        SXSSFWorkbook wb = new SXSSFWorkbook(100);
        Sheet sheet = wb.createSheet(ResManager.loadKDString("检查结果", "AccMigrateSXSSWorkBookUtils_0", "fi-bd-formplugin"));
        String[] head = {ResManager.loadKDString("组织", "AccMigrateSXSSWorkBookUtils_1", "fi-bd-formplugin"),
                ResManager.loadKDString("科目编码", "AccMigrateSXSSWorkBookUtils_2", "fi-bd-formplugin"),
                ResManager.loadKDString("科目名称", "AccMigrateSXSSWorkBookUtils_3", "fi-bd-formplugin"),
                ResManager.loadKDString("失败原因", "AccMigrateSXSSWorkBookUtils_4", "fi-bd-formplugin")};
        Row row = sheet.createRow(0);
        for (int i = 0; i < head.length; i++) {
            row.createCell(i).setCellValue(head[i]);
        }
        int r = 1;
        // Expects the list under "result", shaped like AccountMigrateCheckServiceImpl.row output;
        // that service stores null there when nothing fails, and iterating null throws, so call
        // this only when failures exist.
        for (Map<String, String> fail : (List<Map<String, String>>) checkResult.get("result")) {
            row = sheet.createRow(r++);
            for (int i = 0; i < KEYS.length; i++) {
                row.createCell(i).setCellValue(fail.get(KEYS[i]));
            }
        }
        return wb;
    }

    /**
     * The timestamp is to the second, so two calls in the same second give the same name.
     */
    public static String generateFileName() {
        return ResManager.loadKDString("科目检查结果", "AccMigrateSXSSWorkBookUtils_5", "fi-bd-formplugin")
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".xlsx";
    }
}
