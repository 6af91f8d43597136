/*
 * Builds an in-memory two-sheet .xls workbook that serves as a blank form. The GENERALES sheet has
 * one labelled row per general field, next to an empty, bordered value column. The PETICIONES
 * sheet has a merged two-row header for request rows. createCommonWorkbook lays out all cells
 * before styling them, because every row it styles must already exist. Each style helper starts
 * from getStyleBlackBorder and adds a solid fill colour.
 */
package es.daltatra.client.test.excel;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelGenerator {

    public Workbook createCommonWorkbook(HttpServletRequest request) {
        // create a new workbook
        HSSFWorkbook wb = new HSSFWorkbook();

        // Sheet de campos generales
        Sheet sheet = wb.createSheet("GENERALES");

        // Nombre de campos
        String[] campos = { "DATOS GENERALES", "NIF EMISOR", "CODIGO CERTIFICADO", "OPERACION", "NOMBRE EMISOR", "IDENTIFICADOR DEL SOLICITANTE", "NOMBRE DEL SOLICITANTE", "FINALIDAD", "CONSENTIMIENTO",
                "NOMBRE COMPLETO FUNCIONARIO", "NIF FUNCIONARIO", "UNIDAD TRAMITADORA", "CODIGO PROCEDIMIENTO", "NOMBRE PROCEDIMIENTO", "ID EXPEDIENTE"

        };

        // Each label gets the row at its own index, so the fifteen labels fill rows 0 to 14. The
        // styling loops below hard-code those bounds, and getRow returns null for any row this
        // loop did not create.
        for (int i = 0; i < campos.length; i++) {
            Row row = sheet.createRow(i);

            Cell cell00 = row.createCell(0);
            Cell cell01 = row.createCell(1);

            cell00.setCellValue(campos[i]);
            // The empty string creates the value cell, so the border loop below can call
            // getCell(1) on every row without getting null.
            cell01.setCellValue("");

        }

        // Tamano columnas
        sheet.setColumnWidth(0, 9000);
        // POI widths are in 1/256 of a character, so 9000 is roughly 35 characters.
        sheet.setColumnWidth(1, 9000);

        // Estilos
        // lime
        CellStyle style01 = getStyleLime(wb);
        // black
        sheet.getRow(0).getCell(0).setCellStyle(getStyleBlackBorder(wb));

        // Each getStyle* call registers a new style in the workbook. The lime style is built once
        // and shared by rows 1 to 4, while the aqua and plum loops create one style per row.
        for (int i = 1; i < 5; i++)
            sheet.getRow(i).getCell(0).setCellStyle(style01);

        // aqua
        for (int i = 5; i < 9; i++)
            sheet.getRow(i).getCell(0).setCellStyle(getStyleAqua(wb));

        // Rows 9 to 14 hold the last six labels; their style comes from getStyleX, which fills
        // plum.
        for (int i = 9; i < 15; i++)
            sheet.getRow(i).getCell(0).setCellStyle(getStyleX(wb));

        // cuadrar todo
        for (int i = 0; i < 15; i++)
            sheet.getRow(i).getCell(1).setCellStyle(getStyleBlackBorder(wb));

        // amarillito
        sheet.getRow(0).getCell(0).setCellStyle(getStyleYellow(wb));
        // These calls run after the black-border pass, so they replace the style already set on
        // row 0. Both header cells get the grey fill before they are merged into one.
        sheet.getRow(0).getCell(1).setCellStyle(getStyleYellow(wb));

        // Merge cells
        sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));

        // Peticiones
        Sheet sheetPeticiones = wb.createSheet("PETICIONES");

        // Tamano columnas
        sheetPeticiones.setColumnWidth(0, 4500);
        sheetPeticiones.setColumnWidth(1, 7000);
        sheetPeticiones.setColumnWidth(2, 4000);
        sheetPeticiones.setColumnWidth(3, 4000);
        sheetPeticiones.setColumnWidth(4, 4000);
        
        // getCell is used because this sheet has no pre-created rows; the first call on row 1
        // creates that row. Cell (1,0) is never written and lies under the ID_PETICION merge
        // below.
        getCell(sheetPeticiones, 0, 0).setCellValue("ID_PETICION [*]");
        getCell(sheetPeticiones, 0, 1).setCellValue("DATOS GENERICOS DE LA PETICION");
        getCell(sheetPeticiones, 1, 1).setCellValue("TIPO_DOCUMENTACION");
        getCell(sheetPeticiones, 1, 2).setCellValue("DOCUMENTACION");
        getCell(sheetPeticiones, 1, 3).setCellValue("NOMBRE");
        getCell(sheetPeticiones, 1, 4).setCellValue("APELLIDO1");
        getCell(sheetPeticiones, 1, 5).setCellValue("APELLIDO2");

        // Merge cells
        sheetPeticiones.addMergedRegion(new CellRangeAddress(0, 1, 0, 0));
        // ID_PETICION spans rows 0 and 1 in column 0, and the generic-data header spans columns 1
        // to 5 on row 0.
        sheetPeticiones.addMergedRegion(new CellRangeAddress(0, 0, 1, 5));

        return wb;
    }


	/**
	 * Returns the cell at the given position and creates the row or cell only when absent. It
	 * never returns null, and a repeated call for the same position returns the existing cell with
	 * its content.
	 */
	protected Cell getCell(Sheet sheet, int rowIndex, int columnIndex) {
		Row row = sheet.getRow(rowIndex);
		if (row == null) {
			row = sheet.createRow(rowIndex);
		}
		Cell cell = row.getCell(columnIndex);
		if (cell == null) {
			cell = row.createCell(columnIndex);
		}
		return cell;
	}    
    
    
    /**
     * Adds a solid lime fill to a new bordered style. The fill colour only shows because the
     * pattern is set to solid foreground.
     */
    protected CellStyle getStyleLime(HSSFWorkbook wb) {
		HSSFCellStyle style01 = getStyleBlackBorder(wb);
		style01.setFillForegroundColor(IndexedColors.LIME.getIndex());
		style01.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		return style01;
	}    
	protected CellStyle getStyleAqua(HSSFWorkbook wb) {
		HSSFCellStyle style01 = getStyleBlackBorder(wb);
		style01.setFillForegroundColor(IndexedColors.AQUA.getIndex());
		style01.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		return style01;
	}    
    
	protected CellStyle getStyleX(HSSFWorkbook wb) {
		HSSFCellStyle style01 = getStyleBlackBorder(wb);
		style01.setFillForegroundColor(IndexedColors.PLUM.getIndex());
		style01.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		return style01;
	}    
	protected CellStyle getStyleYellow(HSSFWorkbook wb) {
		HSSFCellStyle style01 = getStyleBlackBorder(wb);
		style01.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
		style01.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		return style01;
	}    
    /**
     * Creates a new workbook style with thin black borders on all four sides. Every call adds
     * another style, so each fill helper colours its own copy without changing cells styled
     * earlier.
     */
    protected HSSFCellStyle getStyleBlackBorder(HSSFWorkbook wb) {
		HSSFCellStyle style01 = wb.createCellStyle();
        style01.setBorderBottom(CellStyle.BORDER_THIN);
        style01.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        style01.setBorderLeft(CellStyle.BORDER_THIN);
        style01.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        style01.setBorderRight(CellStyle.BORDER_THIN);
        style01.setRightBorderColor(IndexedColors.BLACK.getIndex());
        style01.setBorderTop(CellStyle.BORDER_THIN);
        style01.setTopBorderColor(IndexedColors.BLACK.getIndex());
		return style01;
	}    
    
}
