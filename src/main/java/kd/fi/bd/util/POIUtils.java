/*
 * Serializes the workbook into memory, releases it, then stores the bytes as a temporary file and
 * returns that file's URL.
 */
package kd.fi.bd.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.cache.CacheFactory;

// Saves a workbook through the temporary file service and gives its download URL.
public class POIUtils {

    public static String getDownloadUrl(Workbook workbook, String fileName) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Writing must come first, because dispose deletes the temporary files in which a
            // streaming workbook keeps its rows.
            workbook.write(out);
            if (workbook instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) workbook).dispose();
            }
            workbook.close();
            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, new ByteArrayInputStream(out.toByteArray()), 5000);
        } catch (IOException e) {
            // I/O failures surface unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
