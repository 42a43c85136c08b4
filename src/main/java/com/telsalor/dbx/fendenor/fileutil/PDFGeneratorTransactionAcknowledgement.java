/*
 * Builds a transaction acknowledgement PDF in memory from a map of field labels to values, and
 * returns it either as Base64 text or as raw bytes. Both public generators run the same steps in
 * the same order: set a Times-Roman font, add the bordered logo, then add a "Transaction Details"
 * heading and a two-column label/value table built from the map stored at construction. A failure
 * is logged and gives a null result instead of an exception.
 */
package com.telsalor.dbx.fendenor.fileutil;

import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.WriterProperties;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Div;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.UnitValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PDFGeneratorTransactionAcknowledgement {
	
	private static final Logger LOG = LogManager.getLogger(PDFGeneratorTransactionAcknowledgement.class);

	/**
	 * Labels and values for the table, held by reference and read again on each generate call;
	 * rows appear in this map's iteration order.
	 */
	private Map<String,Object>transactionFields;

	public PDFGeneratorTransactionAcknowledgement(Map<String, Object> transactionFields) {
		this.transactionFields = transactionFields;
	}

	/**
	 * Same steps as generateFileAndGetByteArray, with the finished bytes Base64-encoded; returns
	 * null if any step throws, including font creation.
	 */
	public String generateFileAndGetBase64( ) {
		try {
			
        	// Initialize PDF document
      
        	ByteArrayOutputStream os = new ByteArrayOutputStream();
            PdfWriter writer = new PdfWriter(os, new WriterProperties());
            PdfDocument pdf = new PdfDocument(writer);
            Document document = new Document(pdf);
            document.setBorder(new SolidBorder(1));
			addFont(document);
            addLogo(document);
			document.add(getTransactionDetailHeading());
			document.add(getTransactionDetailsDiv());
			
            // Closing finishes the PDF and flushes it into os, so the bytes must be read only
            // after this call.
            document.close();
            return Base64.getEncoder().encodeToString(os.toByteArray());
            
		} catch(Exception e) {
			LOG.error("Unable to generate the transaction acknowledgement PDF", e);
		}
		return null;
	}
	
	/**
	 * Returns the raw PDF bytes, or null after logging if building fails.
	 */
	public byte[] generateFileAndGetByteArray( ) {
		try {
			
        	// Initialize PDF document
      
        	ByteArrayOutputStream os = new ByteArrayOutputStream();
            PdfWriter writer = new PdfWriter(os, new WriterProperties());
            PdfDocument pdf = new PdfDocument(writer);
            Document document = new Document(pdf);
            document.setBorder(new SolidBorder(1));
			addFont(document);
            addLogo(document);
			document.add(getTransactionDetailHeading());
			document.add(getTransactionDetailsDiv());
			
            document.close();
            return os.toByteArray();
            
		} catch(Exception e) {
			LOG.error("Unable to generate the transaction acknowledgement PDF", e);
		}
		return null;
	}
	
    public void addLogo(Document document) {
    	// The logo is loaded from the classpath root; if it is missing or unreadable, the
    	// exception is logged below and the PDF is still built, without a logo.
    	try (InputStream is =PDFGeneratorTransactionAcknowledgement.class.getClassLoader()
					.getResourceAsStream("infinity_logo.png")) {
    		Image infinityLogo = new Image(ImageDataFactory.create(IOUtils.toByteArray(is)));
    		
    		Div imageDiv = (Div) new Div().setBorder(new SolidBorder(0.2f));
    		imageDiv.setHeight(65f);
    		imageDiv.setWidth(145f);
    		// The image takes the div's fixed 145 x 65 point box, so it fills that box whatever
    		// its own proportions are.
    		infinityLogo.setWidth(imageDiv.getWidth());
    		infinityLogo.setHeight(imageDiv.getHeight());
    		
    		imageDiv.add(infinityLogo);
            
    		document.add(imageDiv);
    	}
    	catch(Exception e) {
    		LOG.error("Unable to add the logo to the transaction acknowledgement PDF", e);
    	}
    	
    }
    
    /**
     * Uses a standard PDF font by name; an IOException goes up to the caller, which then returns
     * null.
     */
    public void addFont(Document document) throws IOException {
    	PdfFont font = PdfFontFactory.createFont("Times-Roman");
    	document.setFont(font);
    }
    
    public Cell getNoBorderCell() {
    	// The cast is needed because setBorder returns the generic element type.
    	return (Cell) new Cell().setBorder(Border.NO_BORDER);
    }
    
    private Div getTransactionDetailsDiv() {
    	Div div = new Div();
    	div.setMarginTop(16f);
    	
    	// With two columns, each entry's label cell and value cell fill exactly one row.
    	Table table = new Table(2);
        table.setBorder(Border.NO_BORDER);
        table.setWidth(UnitValue.createPercentValue(100));
        
        for(Map.Entry<String, Object> entry: transactionFields.entrySet()) {
        	try {
        		Paragraph key = new Paragraph(entry.getKey());
        		// An entry whose value prints as an empty string is skipped, so no label appears
        		// without a value; a null value throws here instead, and the catch below skips
        		// that entry.
        		if(entry.getValue().toString().isEmpty()) {
        			continue;
        		}
        		Paragraph value = new Paragraph(entry.getValue().toString());
        		Cell keyCell = getNoBorderCell();
        		keyCell.setWidth(150);
        		Cell valueCell = getNoBorderCell();
        		valueCell.setWidth(150);
        		
        		keyCell.add(key);
        		valueCell.add(value);
        		
        		table.addCell(keyCell);
        		table.addCell(valueCell);
        	}
        	catch(Exception e) {
        		// A failing entry is only printed, and the table still renders with the remaining
        		// rows.
        		e.printStackTrace();
        	}
        	
        }
        
        div.add(table);
    	return div;
    }
    
    private Div getTransactionDetailHeading() {
    	Div div = new Div();
    	div.setMarginTop(16f);
    	
    	// The 24-point heading is framed by 1-point rules above and below, 16 points below the
    	// content before it.
    	div.setBorderTop(new SolidBorder(1f));
    	div.setBorderBottom(new SolidBorder(1f));
    	
    	Paragraph p = new Paragraph("Transaction Details");
    	p.setFontSize(24f);
    	div.add(p);
    	
    	return div;
    }
	
}
