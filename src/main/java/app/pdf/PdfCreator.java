/*
 * Writes PDF reports to a file path: two invoice layouts, two order layouts and an image catalog,
 * using the com.lowagie iText API. Every public method runs the same sequence: attach a PdfWriter
 * to a FileOutputStream on the path, open the Document, set metadata from string resources, and
 * load one embedded Unicode font. It then adds tables built from createParagraph and createCell,
 * closes the document and shows a success toast. Invoice methods expect a list whose entries
 * before the last are InvoiceItem objects and whose last entry is an InvoiceSummary; order methods
 * expect only OrderDetail objects; the catalog expects raw image bytes. The class has no fields,
 * so calls share no state.
 */
package app.pdf;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.sample.R;

import app.notify.EnglishNumberFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import java.awt.Color;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import models.InvoiceItem;
import models.InvoiceProperty;
import models.InvoiceSummary;
import model.OrderDetail;

/**
 * Generated pdf reports for orders,invoices and catalog with help of inputs
 */
public class PdfCreator {
    /**
     * Nothing to initialise; each generate method creates, fills and closes its own Document, so
     * one instance can be reused for any number of reports.
     */
    public PdfCreator() {

    }

    /**
     * Arguments are applied by position, whatever the parameter names say: the second goes to
     * setBorder, the third to setColspan and the fourth to setHorizontalAlignment. Callers here
     * pass border bitmasks built from top 1, bottom 2, left 4 and right 8. So 15 is all sides, 13
     * has no bottom, 14 has no top, 12 is left and right only, 2 is bottom only and 0 is none.
     * Horizontal alignment 0, 1 and 2 mean left, centre and right.
     */
    private PdfPCell createCell(Paragraph paragraph, int colspan, int align, int bordered, float padding) {
        PdfPCell cell = new PdfPCell(paragraph);
        cell.setBorder(colspan);
        // RGBA colour: black with alpha 60 of 255, so cell borders print as a faint grey line.
        cell.setBorderColor(new Color(0, 0, 0, 60));
        cell.setPadding(padding);
        cell.setColspan(align);
        // Run direction 3 is right-to-left and applies to the text laid out inside this cell.
        cell.setRunDirection(3);
        // Positions the first line from the font ascender rather than the leading, so the padding
        // above the text matches the padding below it.
        cell.setUseAscender(true);
        cell.setHorizontalAlignment(bordered);
        // Vertical alignment 5 centres the content, so cells of different heights in the same row
        // line up through their middle.
        cell.setVerticalAlignment(5);
        return cell;
    }

    /**
     * Alignment uses the same codes as the cell: 0 left, 1 centre, 2 right. Spacing is 5 points
     * above and below.
     */
    private Paragraph createParagraph(String text, Font font, int alignment) {
        Paragraph p = new Paragraph();
        p.setSpacingBefore(5);
        p.setSpacingAfter(5);
        p.setAlignment(alignment);
        // The font must be set before add, because adding a String turns it into a chunk that
        // takes the paragraph's current font; swapping these two lines would leave the text in the
        // default font.
        p.setFont(font);
        p.add(text);
        return p;
    }

    public void generateInvoicePdf(
            String path,
            Context context,
            String invoiceNum,
            String costomerName,
            String sizeDes,
            String orderDate,
            String orderNum,
            List<Object> DataArray) {
        // A4 page with a 10-point margin on every side; the same page setup is used by all five
        // report methods.
        Document doc = new Document(PageSize.A4, 10, 10, 10, 10);
        try {

            File fichero = new File(path);
            // The writer has to be attached before doc.open, or nothing is written to the file.
            // The output stream is closed by doc.close at the end of the try block.
            PdfWriter.getInstance(doc, new FileOutputStream(fichero));
            doc.open();
            // Document info entries come from string resources: the title from customer_orders,
            // the subject from orders, and keywords, author and creator from app_name.
            doc.addTitle(context.getResources().getString(R.string.customer_orders));
            doc.addSubject(context.getResources().getString(R.string.orders));
            doc.addKeywords(context.getResources().getString(R.string.app_name));
            doc.addAuthor(context.getResources().getString(R.string.app_name));
            doc.addCreator(context.getResources().getString(R.string.app_name));

            // Colours are RGBA: the odd-row tint has alpha 20, the header fill alpha 125, and the
            // label text colour is opaque.
            Color tablesbackground = new Color(0, 50, 60, 20);
            Color titlecolor = new Color(0, 153, 204, 255);
            Color hedercolor = new Color(0, 153, 204, 125);


            // Identity-H encoding with embedding on lets any Unicode glyph present in DejaVuSans
            // be written to the file. A missing or unreadable font raises IOException or
            // DocumentException, which the catch blocks below turn into a log entry and a toast.
            BaseFont bfComicSansB = BaseFont.createFont("assets/fonts/DejaVuSans.ttf", "Identity-H", true);
            // All five fonts share the one base font with style 0 (normal): 18 points for titles
            // and totals, 14 for labels and values, 12 for detail rows.
            Font font = new Font(bfComicSansB, 18, 0, Color.BLACK);
            Font fonttitle = new Font(bfComicSansB, 14, 0, titlecolor);
            Font fontvalue = new Font(bfComicSansB, 14, 0, Color.BLACK);
            Font fontrow = new Font(bfComicSansB, 12, 0, Color.DARK_GRAY);
            Font fontfinal = new Font(bfComicSansB, 18, 0, Color.RED);


            // Header block of four equal columns, with 30 points of space after it before the item
            // table.
            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(100);
            table.setSpacingAfter(30);
            table.setWidths(new float[]{1, 1, 1, 1});
            // title
            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.invoice), font, 1), 0, 4, 1, 20));


            // The customer name spans all four columns (third argument 4) inside a full border
            // (15), directly below the borderless, 20-point-padded invoice title.
            table.addCell(createCell(createParagraph(costomerName, font, 1), 15, 4, 1, 10));


            ///////////////////////第二列

            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.qty), fonttitle, 1), 13, 1, 1, 10));

            // Label cells use border 13 (no bottom) and the value cells below use border 14 (no
            // top), so each label and its value read as one box. Labels run quantity, order
            // number, invoice number, date. The table fills cells left to right and wraps after
            // four, so the values must be added in that same order.
            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.order_number), fonttitle, 1), 13, 1, 1, 10));

            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.invoice_number), fonttitle, 1), 13, 1, 1, 10));


            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.date), fonttitle, 1), 13, 1, 1, 10));
            ///////////////////////第三列
            table.addCell(createCell(createParagraph(sizeDes, fontvalue, 1), 14, 1, 1, 10));

            table.addCell(createCell(createParagraph(orderNum, fontvalue, 1), 14, 1, 1, 10));

            // Only the invoice number gets a # prefix in the invoice layouts.
            table.addCell(createCell(createParagraph("#" + invoiceNum, fontvalue, 1), 14, 1, 1, 10));

            table.addCell(createCell(createParagraph(orderDate, fontvalue, 1), 14, 1, 1, 10));
            //第三列


            doc.add(table);

            ////////////////////第二個表格

            PdfPTable orderstable = new PdfPTable(5);
            // Five columns with relative widths 2:2:1:4:1; on a full-width table the fourth
            // (title) column takes four tenths of the width.
            orderstable.setWidthPercentage(100);
            orderstable.setWidths(new float[]{2, 2, 1, 4, 1});


            // The section title spans all five columns without a border, so it fills one whole row
            // before the header cells start.
            orderstable.addCell(createCell(createParagraph(context.getResources().getString(R.string.invoice_detail), font, 1), 0, 5, 1, 10));

            ///////////////header
            PdfPCell celltempSum = createCell(createParagraph(context.getResources().getString(R.string.sum), fontvalue, 1), 2, 1, 1, 5);
            // Header cells use border 2 (bottom line only) and the translucent header fill. Their
            // order (sum, price, count, title, row) fixes what each column means, and the data
            // loop must add its cells in the same order.
            celltempSum.setBackgroundColor(hedercolor);
            orderstable.addCell(celltempSum);
            PdfPCell celltempPrice = createCell(createParagraph(context.getResources().getString(R.string.price_with_toman), fontvalue, 1), 2, 1, 1, 5);
            celltempPrice.setBackgroundColor(hedercolor);
            orderstable.addCell(celltempPrice);

            PdfPCell celltemp = createCell(createParagraph(context.getResources().getString(R.string.count), fontvalue, 1), 2, 1, 1, 5);
            celltemp.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp);
            PdfPCell celltemp2 = createCell(createParagraph(context.getResources().getString(R.string.title), fontvalue, 1), 2, 1, 1, 5);
            celltemp2.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp2);
            PdfPCell celltemp3 = createCell(createParagraph(context.getResources().getString(R.string.row), fontvalue, 1), 2, 1, 1, 5);
            celltemp3.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp3);
            ///////////////data
            for (int i = 0; i < DataArray.size() - 1; i++) {
                // Zebra striping: indexes 0, 2, 4 get white and odd indexes the light tint, so the
                // second item (i = 1) is tinted.
                Color rowcolor = (i % 2 == 0) ? Color.WHITE : tablesbackground;
                // quantity holds getTotal, prices getPrice, count getTitle and title getQty. The
                // cells below are added as total, price, getQty, getTitle, row number, which
                // matches the headers sum, price, count, title, row.
                String quantity = ((InvoiceItem) DataArray.get(i)).getTotal();
                String prices = ((InvoiceItem) DataArray.get(i)).getPrice();
                String count = ((InvoiceItem) DataArray.get(i)).getTitle();
                String title = ((InvoiceItem) DataArray.get(i)).getQty();
                // Money strings are trimmed and parsed as double before formatting, so " 12000 "
                // becomes 12000.0. A non-numeric string throws NumberFormatException and a null
                // one NullPointerException; neither is caught here, so both reach the caller. Data
                // cells have a full border (15) and left alignment (0).
                PdfPCell celltem5 = createCell(createParagraph(EnglishNumberFormatter.format(Double.parseDouble(quantity.trim())), fontvalue, 0), 15, 1, 0, 5);
                orderstable.addCell(celltem5).setBackgroundColor(rowcolor);
                PdfPCell celltem4 = createCell(createParagraph(EnglishNumberFormatter.format(Double.parseDouble(prices.trim())), fontvalue, 0), 15, 1, 0, 5);

                orderstable.addCell(celltem4).setBackgroundColor(rowcolor);

                PdfPCell celltem1 = createCell(createParagraph(title, fontvalue, 1), 15, 1, 1, 5);
                orderstable.addCell(celltem1).setBackgroundColor(rowcolor);
                PdfPCell celltem2 = createCell(createParagraph(count, fontvalue, 0), 15, 1, 0, 5);
                orderstable.addCell(celltem2).setBackgroundColor(rowcolor);

                // Row numbers are 1-based: i = 0 prints 1.
                PdfPCell celltem3 = createCell(createParagraph(String.valueOf(i + 1), fontvalue, 1), 15, 1, 1, 5);

                orderstable.addCell(celltem3).setBackgroundColor(rowcolor);

                // Each property adds "title : item  /  ", so three properties give three segments
                // with a trailing separator, and an item without properties leaves the builder
                // empty.
                StringBuilder prosString = new StringBuilder();
                for (InvoiceProperty att : ((InvoiceItem) DataArray.get(i)).getProperties()
                ) {
                    prosString.append(att.getPropertyTitle() + " : " + att.getItemTitle() + "  /  ");
                }
                // When properties exist, one extra row is added: their text spans the first four
                // columns and a detail label sits in the fifth, under the row number. Border 12
                // leaves top and bottom open, so the extra row joins the item row visually. The
                // two cells add up to exactly five columns.
                if (!prosString.toString().equals("")) {
                    PdfPCell celltem7 = createCell(createParagraph(prosString.toString(), fontrow, 0), 12, 4, 0, 10);
                    orderstable.addCell(celltem7).setBackgroundColor(rowcolor);
                    PdfPCell celltem23 = createCell(createParagraph(context.getResources().getString(R.string.detail), fontrow, 1), 12, 1, 1, 5);
                    orderstable.addCell(celltem23).setBackgroundColor(rowcolor);

                }

                // Appending "" turns a null explanation into the text null, which is not empty, so
                // a null explanation still produces a detail row.
                String orderdetail = (((InvoiceItem) DataArray.get(i)).getExplain()) + "";
                if (!orderdetail.equals("")) {
                    PdfPCell celltem7 = createCell(createParagraph(orderdetail, fontrow, 0), 12, 4, 0, 10);
                    orderstable.addCell(celltem7).setBackgroundColor(rowcolor);
                    // The label is printed here only when no property row was added, so each item
                    // shows the detail label at most once. Otherwise an empty cell still fills the
                    // fifth column and completes the row.
                    PdfPCell celltem23 = createCell(createParagraph(prosString.toString().equals("") ? context.getResources().getString(R.string.detail) : "", fontrow, 1), 12, 1, 1, 5);
                    orderstable.addCell(celltem23).setBackgroundColor(rowcolor);
                }

            }
            // An empty, fully bordered cell spanning all five columns closes the table with a
            // line; with zero padding and no text it adds almost no height.
            orderstable.addCell(createCell(new Paragraph(), 15, 5, 0, 0));

            doc.add(orderstable);
            // No widths are set, so the three columns are equal: in each totals line the value
            // takes one column and its label the other two.
            PdfPTable addintable = new PdfPTable(3);
            addintable.setWidthPercentage(100);

            // Totals come from the last list entry, cast to InvoiceSummary; another type there
            // throws ClassCastException.
            String sum = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).getSubtotal();
            String discount = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).getDiscount();
            String final_amount = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).getFinalAmount();


            // Each amount is parsed and formatted like the item prices, then followed by a space
            // and the toman string. Parse failures escape to the caller as they do for the items.
            String sumValue = EnglishNumberFormatter.format(Double.parseDouble(sum.trim())) + " " + context.getResources().getString(R.string.toman) + "";
            String sumStr = context.getResources().getString(R.string.sum_total) + ":";

            // Value cell: no border, one column, horizontal alignment 0. Label cell: no border,
            // two columns, horizontal alignment 2. Each value-and-label pair completes one
            // three-column row.
            addintable.addCell(createCell(createParagraph(sumValue, fontfinal, 2), 0, 1, 0, 5));
            addintable.addCell(createCell(createParagraph(sumStr, fontfinal, 2), 0, 2, 2, 5));


            String discountValue = EnglishNumberFormatter.format(Double.parseDouble(discount.trim())) + " " + context.getResources().getString(R.string.toman) + "";
            String discountStr = context.getResources().getString(R.string.discount) + ":";

            addintable.addCell(createCell(createParagraph(discountValue, fontfinal, 2), 0, 1, 0, 5));
            addintable.addCell(createCell(createParagraph(discountStr, fontfinal, 2), 0, 2, 2, 5));


            String finalAmountValue = EnglishNumberFormatter.format(Double.parseDouble(final_amount.trim())) + " " + context.getResources().getString(R.string.toman) + "";
            String finalAmountStr = context.getResources().getString(R.string.final_amount) + ":";

            addintable.addCell(createCell(createParagraph(finalAmountValue, fontfinal, 2), 0, 1, 0, 5));
            addintable.addCell(createCell(createParagraph(finalAmountStr, fontfinal, 2), 0, 2, 2, 5));

            doc.add(addintable);

            // Closing flushes the tables to the file and closes the stream; the success toast is
            // shown only after that. Toast.makeText throws on a thread without a Looper, so this
            // method has to be called from the main thread or another Looper thread.
            doc.close();
            Toast.makeText(context, context.getResources().getString(R.string.pdf_success), Toast.LENGTH_SHORT).show();

        } catch (DocumentException e) {
            // Checked failures from font loading, file opening or layout are logged and their
            // message toasted. The method still returns normally, so a caller cannot tell success
            // from failure by the return alone.
            Log.e("PDFCreator", "DocumentException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Same input contract and totals as generateInvoicePdf, but every row is laid out in mirrored
     * order. Header labels run date, invoice number, order number, quantity, and item columns run
     * row, title, count, price, sum with widths 1:4:1:2:2. Item titles and amounts are
     * right-aligned, and the totals place a colon-prefixed label on the left and a bare number
     * without the currency word on the right.
     */
    public void generateInvoiceSummaryPdf(
            String path,
            Context context,
            String invoiceNum,
            String costomerName,
            String sizeDes,
            String orderDate,
            String orderNum,
            List<Object> DataArray) {
        Document doc = new Document(PageSize.A4, 10, 10, 10, 10);
        try {

            File fichero = new File(path);
            PdfWriter.getInstance(doc, new FileOutputStream(fichero));
            doc.open();
            doc.addTitle(context.getResources().getString(R.string.customer_orders));
            doc.addSubject(context.getResources().getString(R.string.orders));
            doc.addKeywords(context.getResources().getString(R.string.app_name));
            doc.addAuthor(context.getResources().getString(R.string.app_name));
            doc.addCreator(context.getResources().getString(R.string.app_name));

            Color tablesbackground = new Color(0, 50, 60, 20);
            Color titlecolor = new Color(0, 153, 204, 255);
            Color hedercolor = new Color(0, 153, 204, 125);


            BaseFont bfComicSansB = BaseFont.createFont("assets/fonts/DejaVuSans.ttf", "Identity-H", true);
            Font font = new Font(bfComicSansB, 18, 0, Color.BLACK);
            Font fonttitle = new Font(bfComicSansB, 14, 0, titlecolor);
            Font fontvalue = new Font(bfComicSansB, 14, 0, Color.BLACK);
            Font fontrow = new Font(bfComicSansB, 12, 0, Color.DARK_GRAY);
            Font fontfinal = new Font(bfComicSansB, 18, 0, Color.RED);


            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(100);
            table.setSpacingAfter(30);
            table.setWidths(new float[]{1, 1, 1, 1});
            // title
            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.invoice), font, 1), 0, 4, 1, 20));


            table.addCell(createCell(createParagraph(costomerName, font, 1), 15, 4, 1, 10));


            ///////////////////////第二列

            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.date), fonttitle, 1), 13, 1, 1, 10));

            // Labels mirror generateInvoicePdf (date first, quantity last), and the values below
            // follow in the same order, so each value stays under its label.
            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.invoice_number), fonttitle, 1), 13, 1, 1, 10));

            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.order_number), fonttitle, 1), 13, 1, 1, 10));


            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.qty), fonttitle, 1), 13, 1, 1, 10));
            ///////////////////////第三列
            table.addCell(createCell(createParagraph(orderDate, fontvalue, 1), 14, 1, 1, 10));

            table.addCell(createCell(createParagraph("#" + invoiceNum, fontvalue, 1), 14, 1, 1, 10));

            table.addCell(createCell(createParagraph(orderNum, fontvalue, 1), 14, 1, 1, 10));

            table.addCell(createCell(createParagraph(sizeDes, fontvalue, 1), 14, 1, 1, 10));
            //第三列

            doc.add(table);
            PdfPTable orderstable = new PdfPTable(5);
            orderstable.setWidthPercentage(100);
            // Widths 1:4:1:2:2 put the narrow row-number column first and the wide title column
            // second.
            orderstable.setWidths(new float[]{1, 4, 1, 2, 2});


            orderstable.addCell(createCell(createParagraph(context.getResources().getString(R.string.invoice_detail), font, 1), 0, 5, 1, 10));

            ///////////////header

            PdfPCell celltemp3 = createCell(createParagraph(context.getResources().getString(R.string.row), fontvalue, 1), 2, 1, 1, 5);
            celltemp3.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp3);

            PdfPCell celltemp2 = createCell(createParagraph(context.getResources().getString(R.string.title), fontvalue, 1), 2, 1, 1, 5);
            celltemp2.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp2);

            PdfPCell celltemp = createCell(createParagraph(context.getResources().getString(R.string.count), fontvalue, 1), 2, 1, 1, 5);
            celltemp.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp);

            PdfPCell celltempPrice = createCell(createParagraph(context.getResources().getString(R.string.price_with_toman), fontvalue, 1), 2, 1, 1, 5);
            celltempPrice.setBackgroundColor(hedercolor);
            orderstable.addCell(celltempPrice);

            PdfPCell celltempSum = createCell(createParagraph(context.getResources().getString(R.string.sum), fontvalue, 1), 2, 1, 1, 5);
            celltempSum.setBackgroundColor(hedercolor);
            orderstable.addCell(celltempSum);

            // Same list contract as the first invoice loop: entries before the last are
            // InvoiceItem and the last is the InvoiceSummary; an empty list fails after the loop
            // at get(-1).
            for (int i = 0; i < DataArray.size() - 1; i++) {
                Color rowcolor = (i % 2 == 0) ? Color.WHITE : tablesbackground;
                // title holds getQty and count holds getTitle. Cells are added as row number,
                // getTitle, getQty, price, total, which matches the headers row, title, count,
                // price, sum.
                String title = ((InvoiceItem) DataArray.get(i)).getQty();
                String prices = ((InvoiceItem) DataArray.get(i)).getPrice();
                String quantity = ((InvoiceItem) DataArray.get(i)).getTotal();
                String count = ((InvoiceItem) DataArray.get(i)).getTitle();

                PdfPCell celltem3 = createCell(createParagraph(String.valueOf(i + 1), fontvalue, 1), 15, 1, 1, 5);

                orderstable.addCell(celltem3).setBackgroundColor(rowcolor);

                // Alignment 2 right-aligns the item title and, below, both money columns; the row
                // number and quantity stay centred.
                PdfPCell celltem2 = createCell(createParagraph(count, fontvalue, 2), 15, 1, 2, 5);
                orderstable.addCell(celltem2).setBackgroundColor(rowcolor);

                PdfPCell celltem = createCell(createParagraph(title, fontvalue, 1), 15, 1, 1, 5);
                orderstable.addCell(celltem).setBackgroundColor(rowcolor);


                // Parsing follows the same rules as in generateInvoicePdf: trimmed text, with
                // NumberFormatException or NullPointerException reaching the caller on bad input.
                PdfPCell celltem4 = createCell(createParagraph((EnglishNumberFormatter.format(Double.parseDouble(prices.trim()))), fontvalue, 2), 15, 1, 2, 5);
                orderstable.addCell(celltem4).setBackgroundColor(rowcolor);
                PdfPCell celltem5 = createCell(createParagraph((EnglishNumberFormatter.format(Double.parseDouble(quantity.trim()))), fontvalue, 2), 15, 1, 2, 5);
                orderstable.addCell(celltem5).setBackgroundColor(rowcolor);

                StringBuilder prosString = new StringBuilder();
                for (InvoiceProperty att : ((InvoiceItem) DataArray.get(i)).getProperties()
                ) {
                    prosString.append(att.getPropertyTitle() + " : " + att.getItemTitle() + "  /  ");
                }
                // Mirrored detail row: the label comes first in column one and the property text
                // spans the remaining four columns, right-aligned, again adding up to five.
                if (!prosString.toString().equals("")) {
                    PdfPCell detail_propertyTitletem23 = createCell(createParagraph(context.getResources().getString(R.string.detail), fontrow, 1), 12, 1, 1, 5);
                    orderstable.addCell(detail_propertyTitletem23).setBackgroundColor(rowcolor);


                    PdfPCell detail_propertyDesctem7 = createCell(createParagraph(prosString.toString(), fontrow, 2), 12, 4, 2, 10);
                    orderstable.addCell(detail_propertyDesctem7).setBackgroundColor(rowcolor);

                }

                String orderdetail = (((InvoiceItem) DataArray.get(i)).getExplain()) + "";
                if (!orderdetail.equals("")) {
                    // The label shows only when no property row was added for this item, so each
                    // item has at most one detail label; an empty cell otherwise keeps the row
                    // five columns wide.
                    PdfPCell detail_order_prodetailtem23 = createCell(createParagraph(prosString.toString().equals("") ? context.getResources().getString(R.string.detail) : "", fontrow, 1), 12, 1, 1, 5);
                    orderstable.addCell(detail_order_prodetailtem23).setBackgroundColor(rowcolor);

                    PdfPCell detail_order_prodetailDesctem7 = createCell(createParagraph(orderdetail, fontrow, 2), 12, 4, 2, 10);
                    orderstable.addCell(detail_order_prodetailDesctem7).setBackgroundColor(rowcolor);
                }

            }
            // Closing bordered row spanning all five columns, as in generateInvoicePdf.
            orderstable.addCell(createCell(new Paragraph(), 15, 5, 0, 0));

            doc.add(orderstable);
            PdfPTable addintable = new PdfPTable(3);
            addintable.setWidthPercentage(100);
            // Totals are read from the trailing InvoiceSummary entry, as in generateInvoicePdf.
            String sum = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).getSubtotal();
            String discount = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).getDiscount();
            String final_amount = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).getFinalAmount();


            String SumText = "" + EnglishNumberFormatter.format(Double.parseDouble(sum.trim())) + "";
            // The label spans two columns with a colon in front, and the value takes the third
            // column, right-aligned, with no currency suffix appended.
            addintable.addCell(createCell(createParagraph(":" + context.getResources().getString(R.string.sum_total), fontfinal, 0), 0, 2, 0, 5));

            addintable.addCell(createCell(createParagraph(SumText, fontfinal, 0), 0, 1, 2, 5));


            String discountText = "" + EnglishNumberFormatter.format(Double.parseDouble(discount.trim())) + "";
            addintable.addCell(createCell(createParagraph(":" + context.getResources().getString(R.string.discount), fontfinal, 0), 0, 2, 0, 5));
            addintable.addCell(createCell(createParagraph(discountText, fontfinal, 0), 0, 1, 2, 5));


            String finalAmountText = "" + EnglishNumberFormatter.format(Double.parseDouble(final_amount.trim())) + "";
            addintable.addCell(createCell(createParagraph(":" + context.getResources().getString(R.string.final_amount), fontfinal, 0), 0, 2, 0, 5));
            addintable.addCell(createCell(createParagraph(finalAmountText, fontfinal, 0), 0, 1, 2, 5));

            doc.add(addintable);

            // The success toast appears only after close has written the file; the same Looper
            // requirement for Toast applies.
            doc.close();
            Toast.makeText(context, context.getResources().getString(R.string.pdf_success), Toast.LENGTH_SHORT).show();

        } catch (DocumentException e) {
            Log.e("PDFCreator", "DocumentException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Order sheet without prices or totals. Every list entry is an OrderDetail, and the loop
     * covers the whole list, so no trailing summary entry is expected. The parameter order differs
     * from the invoice methods: orderNum comes before invoiceNum, and here orderNum gets the #
     * prefix. Item columns are row, title, count with widths 1:4:1.
     */
    public void generateOrdersSummaryPdf(String path, Context context, String orderNum, String costomerName, String sizeDes, String orderDate, String invoiceNum, List<Object> DataArray) {
        Document doc = new Document(PageSize.A4, 10, 10, 10, 10);
        try {

            File fichero = new File(path);
            PdfWriter.getInstance(doc, new FileOutputStream(fichero));
            doc.open();
            // The document title uses the orders string, where the invoice methods use
            // customer_orders.
            doc.addTitle(context.getResources().getString(R.string.orders));
            doc.addSubject(context.getResources().getString(R.string.orders));
            doc.addKeywords(context.getResources().getString(R.string.app_name));
            doc.addAuthor(context.getResources().getString(R.string.app_name));
            doc.addCreator(context.getResources().getString(R.string.app_name));

            Color tablesbackground = new Color(0, 50, 60, 20);
            Color titlecolor = new Color(0, 153, 204, 255);
            Color hedercolor = new Color(0, 153, 204, 125);
            BaseFont bfComicSansB = BaseFont.createFont("assets/fonts/DejaVuSans.ttf", "Identity-H", true);
            Font font = new Font(bfComicSansB, 18, 0, Color.BLACK);
            Font fonttitle = new Font(bfComicSansB, 14, 0, titlecolor);
            Font fontvalue = new Font(bfComicSansB, 14, 0, Color.BLACK);
            Font fontrow = new Font(bfComicSansB, 12, 0, Color.DARK_GRAY);
            Font fontfinal = new Font(bfComicSansB, 18, 0, Color.RED);
            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(100);
            table.setSpacingAfter(30);
            table.setWidths(new float[]{1, 1, 1, 1});
            // title
            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.order), font, 1), 0, 4, 1, 20));


            table.addCell(createCell(createParagraph(costomerName, font, 1), 15, 4, 1, 10));


            ///////////////////////第二列

            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.date), fonttitle, 1), 13, 1, 1, 10));

            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.order_number), fonttitle, 1), 13, 1, 1, 10));

            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.invoice_number), fonttitle, 1), 13, 1, 1, 10));


            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.qty), fonttitle, 1), 13, 1, 1, 10));
            ///////////////////////第三列
            table.addCell(createCell(createParagraph(orderDate, fontvalue, 1), 14, 1, 1, 10));

            // In the order layouts the # prefix goes on the order number, and the invoice number
            // is printed as given.
            table.addCell(createCell(createParagraph("#" + orderNum, fontvalue, 1), 14, 1, 1, 10));

            table.addCell(createCell(createParagraph(invoiceNum, fontvalue, 1), 14, 1, 1, 10));

            table.addCell(createCell(createParagraph(sizeDes, fontvalue, 1), 14, 1, 1, 10));
            //第三列

            doc.add(table);
            // Three-column table: item rows add 1 + 1 + 1 cells and detail rows 1 + 2, so every
            // row is complete.
            PdfPTable orderstable = new PdfPTable(3);
            orderstable.setWidthPercentage(100);
            orderstable.setWidths(new float[]{1, 4, 1});


            orderstable.addCell(createCell(createParagraph(context.getResources().getString(R.string.order_details), font, 1), 0, 5, 1, 10));

            ///////////////header

            PdfPCell celltemp3 = createCell(createParagraph(context.getResources().getString(R.string.row), fontvalue, 1), 2, 1, 1, 5);
            celltemp3.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp3);

            PdfPCell celltemp2 = createCell(createParagraph(context.getResources().getString(R.string.title), fontvalue, 1), 2, 1, 1, 5);
            celltemp2.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp2);

            PdfPCell celltemp = createCell(createParagraph(context.getResources().getString(R.string.count), fontvalue, 1), 2, 1, 1, 5);
            celltemp.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp);
            // Runs to size() because there is no trailing summary; an empty list produces only the
            // title, the headers and the closing cell.
            for (int i = 0; i < DataArray.size(); i++) {
                Color rowcolor = (i % 2 == 0) ? Color.WHITE : tablesbackground;
                // getProductName fills the wide title column and getCount the count column;
                // getCount is printed as given, with no numeric parsing.
                String title = ((OrderDetail) DataArray.get(i)).getProductName();
                String detail = ((OrderDetail) DataArray.get(i)).getCount();

                PdfPCell celltem3 = createCell(createParagraph(String.valueOf(i + 1), fontvalue, 1), 15, 1, 1, 5);

                orderstable.addCell(celltem3).setBackgroundColor(rowcolor);

                // Product names are right-aligned (2), while row numbers and counts are centred.
                PdfPCell celltem = createCell(createParagraph(title, fontvalue, 2), 15, 1, 2, 5);
                orderstable.addCell(celltem).setBackgroundColor(rowcolor);


                PdfPCell celltem2 = createCell(createParagraph(detail, fontvalue, 1), 15, 1, 1, 5);
                orderstable.addCell(celltem2).setBackgroundColor(rowcolor);

                // Properties are joined in the same "title : item  /  " format as in the invoice
                // methods.
                StringBuilder prosString = new StringBuilder();
                for (InvoiceProperty att : ((OrderDetail) DataArray.get(i)).getProperties()
                ) {
                    prosString.append(att.getPropertyTitle() + " : " + att.getItemTitle() + "  /  ");
                }
                // The detail label goes in column one and the property text spans columns two and
                // three, right-aligned.
                if (!prosString.toString().equals("")) {
                    PdfPCell detail_propertyTitletem23 = createCell(createParagraph(context.getResources().getString(R.string.detail), fontrow, 1), 12, 1, 1, 5);
                    orderstable.addCell(detail_propertyTitletem23).setBackgroundColor(rowcolor);


                    PdfPCell detail_propertyDesctem7 = createCell(createParagraph(prosString.toString(), fontrow, 2), 12, 2, 2, 10);
                    orderstable.addCell(detail_propertyDesctem7).setBackgroundColor(rowcolor);

                }

                // A null explanation becomes the text null here too and is printed; only an actual
                // empty string skips the row.
                String orderdetail = (((OrderDetail) DataArray.get(i)).getExplanation()) + "";
                if (!orderdetail.equals("")) {
                    // The label repeats only when no property row was printed, so each item shows
                    // it at most once.
                    PdfPCell detail_order_prodetailtem23 = createCell(createParagraph(prosString.toString().equals("") ? context.getResources().getString(R.string.detail) : "", fontrow, 1), 12, 1, 1, 5);
                    orderstable.addCell(detail_order_prodetailtem23).setBackgroundColor(rowcolor);

                    PdfPCell detail_order_prodetailDesctem7 = createCell(createParagraph(orderdetail, fontrow, 2), 12, 2, 2, 10);
                    orderstable.addCell(detail_order_prodetailDesctem7).setBackgroundColor(rowcolor);
                }

            }
            // Closing bordered cell spanning all three columns.
            orderstable.addCell(createCell(new Paragraph(), 15, 3, 2, 0));

            doc.add(orderstable);


            // Order layouts have no totals table; the document is closed right after the item
            // table.
            doc.close();
            Toast.makeText(context, context.getResources().getString(R.string.pdf_success), Toast.LENGTH_SHORT).show();

        } catch (DocumentException e) {
            Log.e("PDFCreator", "DocumentException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrored counterpart of generateOrdersSummaryPdf, with the same OrderDetail list and
     * parameter order. Header labels run quantity, invoice number, order number, date, and item
     * columns run count, title, row with widths 1:4:1. Product names are left-aligned, and detail
     * text fills the first two columns with its label in the third.
     */
    public void generateOrdersPdf(
            String path,
            Context context,
            String orderNum,
            String costomerName,
            String sizeDes,
            String orderDate,
            String invoiceNum,
            List<Object> DataArray) {
        Document doc = new Document(PageSize.A4, 10, 10, 10, 10);
        try {

            File fichero = new File(path);
            PdfWriter.getInstance(doc, new FileOutputStream(fichero));
            doc.open();
            doc.addTitle(context.getResources().getString(R.string.orders));
            doc.addSubject(context.getResources().getString(R.string.orders));
            doc.addKeywords(context.getResources().getString(R.string.app_name));
            doc.addAuthor(context.getResources().getString(R.string.app_name));
            doc.addCreator(context.getResources().getString(R.string.app_name));

            Color tablesbackground = new Color(0, 50, 60, 20);
            Color titlecolor = new Color(0, 153, 204, 255);
            Color hedercolor = new Color(0, 153, 204, 125);
            BaseFont bfComicSansB = BaseFont.createFont("assets/fonts/DejaVuSans.ttf", "Identity-H", true);
            Font font = new Font(bfComicSansB, 18, 0, Color.BLACK);
            Font fonttitle = new Font(bfComicSansB, 14, 0, titlecolor);
            Font fontvalue = new Font(bfComicSansB, 14, 0, Color.BLACK);
            Font fontrow = new Font(bfComicSansB, 12, 0, Color.DARK_GRAY);
            Font fontfinal = new Font(bfComicSansB, 18, 0, Color.RED);


            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(100);
            table.setSpacingAfter(30);
            table.setWidths(new float[]{1, 1, 1, 1});
            // title
            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.order), font, 1), 0, 4, 1, 20));


            table.addCell(createCell(createParagraph(costomerName, font, 1), 15, 4, 1, 10));


            ///////////////////////第二列

            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.qty), fonttitle, 1), 13, 1, 1, 10));

            // The values below follow this label order (size description, invoice number, order
            // number, date) so each value sits under its label.
            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.invoice_number), fonttitle, 1), 13, 1, 1, 10));

            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.order_number), fonttitle, 1), 13, 1, 1, 10));


            table.addCell(createCell(createParagraph(context.getResources().getString(R.string.date), fonttitle, 1), 13, 1, 1, 10));
            ///////////////////////第三列
            table.addCell(createCell(createParagraph(sizeDes, fontvalue, 1), 14, 1, 1, 10));

            table.addCell(createCell(createParagraph(invoiceNum, fontvalue, 1), 14, 1, 1, 10));

            table.addCell(createCell(createParagraph("#" + orderNum, fontvalue, 1), 14, 1, 1, 10));

            table.addCell(createCell(createParagraph(orderDate, fontvalue, 1), 14, 1, 1, 10));
            //第三列


            doc.add(table);

            ////////////////////第二個表格

            PdfPTable orderstable = new PdfPTable(3);
            orderstable.setWidthPercentage(100);
            orderstable.setWidths(new float[]{1, 4, 1});


            orderstable.addCell(createCell(createParagraph(context.getResources().getString(R.string.order_details), font, 1), 0, 5, 1, 10));

            ///////////////header

            PdfPCell celltemp = createCell(createParagraph(context.getResources().getString(R.string.count), fontvalue, 1), 2, 1, 1, 5);
            celltemp.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp);

            PdfPCell celltemp2 = createCell(createParagraph(context.getResources().getString(R.string.title), fontvalue, 1), 2, 1, 1, 5);
            celltemp2.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp2);

            PdfPCell celltemp3 = createCell(createParagraph(context.getResources().getString(R.string.row), fontvalue, 1), 2, 1, 1, 5);
            celltemp3.setBackgroundColor(hedercolor);
            orderstable.addCell(celltemp3);
            ///////////////data
            for (int i = 0; i < DataArray.size(); i++) {
                Color rowcolor = (i % 2 == 0) ? Color.WHITE : tablesbackground;
                // Cells are added as count, product name, row number to match the headers count,
                // title, row.
                String detail = ((OrderDetail) DataArray.get(i)).getCount();
                String title = ((OrderDetail) DataArray.get(i)).getProductName();

                PdfPCell celltem2 = createCell(createParagraph(detail, fontvalue, 1), 15, 1, 1, 5);
                orderstable.addCell(celltem2).setBackgroundColor(rowcolor);

                // Alignment 0 left-aligns the product name in the wide middle column.
                PdfPCell celltem = createCell(createParagraph(title, fontvalue, 0), 15, 1, 0, 5);
                orderstable.addCell(celltem).setBackgroundColor(rowcolor);


                // The row number goes last, in the rightmost column.
                PdfPCell celltem3 = createCell(createParagraph(String.valueOf(i + 1), fontvalue, 1), 15, 1, 1, 5);
                orderstable.addCell(celltem3).setBackgroundColor(rowcolor);

                // The same property format as the other layouts; an OrderDetail without properties
                // leaves the builder empty and skips the property row.
                StringBuilder prosString = new StringBuilder();
                for (InvoiceProperty att : ((OrderDetail) DataArray.get(i)).getProperties()
                ) {
                    prosString.append(att.getPropertyTitle() + " : " + att.getItemTitle() + "  /  ");
                }
                if (!prosString.toString().equals("")) {
                    // The property text spans the first two columns and the detail label takes the
                    // third, under the row number.
                    PdfPCell celltem9 = createCell(createParagraph(prosString.toString(), fontrow, 0), 12, 2, 0, 10);
                    orderstable.addCell(celltem9).setBackgroundColor(rowcolor);
                    PdfPCell celltem23 = createCell(createParagraph(context.getResources().getString(R.string.detail), fontrow, 1), 12, 1, 1, 5);
                    orderstable.addCell(celltem23).setBackgroundColor(rowcolor);

                }

                String orderdetail = (((OrderDetail) DataArray.get(i)).getExplanation()) + "";
                if (!orderdetail.equals("")) {
                    PdfPCell celltem9 = createCell(createParagraph(orderdetail, fontrow, 0), 12, 2, 0, 10);
                    orderstable.addCell(celltem9).setBackgroundColor(rowcolor);
                    // The label prints only if no property row came first; otherwise an empty cell
                    // keeps the row three columns wide.
                    PdfPCell celltem23 = createCell(createParagraph(prosString.toString().equals("") ? context.getResources().getString(R.string.detail) : "", fontrow, 1), 12, 1, 1, 5);
                    orderstable.addCell(celltem23).setBackgroundColor(rowcolor);
                }

            }
            // Closing bordered cell spanning all three columns.
            orderstable.addCell(createCell(new Paragraph(), 15, 3, 0, 0));

            doc.add(orderstable);


            doc.close();


            // Success is reported only after close has written the file.
            Toast.makeText(context, context.getResources().getString(R.string.pdf_success), Toast.LENGTH_SHORT).show();

        } catch (DocumentException e) {
            Log.e("PDFCreator", "DocumentException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a catalog: a borderless title and description, each spanning four columns, followed
     * by every element of imageArray decoded as an image and scaled to fit the page. Each element
     * must be a byte[]; another type throws ClassCastException, which is not caught. Bytes that
     * cannot be decoded raise IOException or BadElementException (a DocumentException), which the
     * catch blocks handle.
     */
    public void generateCatalogPdf(String path, Context context, String CataTitle, String CataDec, List<Object> imageArray) {
        Document doc = new Document(PageSize.A4, 10, 10, 10, 10);
        try {
            File fichero = new File(path);
            PdfWriter.getInstance(doc, new FileOutputStream(fichero));
            doc.open();
            doc.addTitle(context.getResources().getString(R.string.catalog));
            doc.addSubject(context.getResources().getString(R.string.catalog));
            doc.addKeywords(context.getResources().getString(R.string.app_name));
            doc.addAuthor(context.getResources().getString(R.string.app_name));
            doc.addCreator(context.getResources().getString(R.string.app_name));
            //////////////////以上是資訊設定

            Color titlecolor = new Color(0, 153, 204, 255);
            // Reassigned for each list element; it holds only the image currently being scaled and
            // added.
            Image imageheader = null;


            BaseFont bfComicSansB = BaseFont.createFont("assets/fonts/DejaVuSans.ttf", "Identity-H", true);//初始化字体
            Font font = new Font(bfComicSansB, 18, 0, Color.BLACK);
            Font fonttitle = new Font(bfComicSansB, 14, 0, titlecolor);
            Font fontdec = new Font(bfComicSansB, 14, 0, Color.BLACK);
            Font fontrow = new Font(bfComicSansB, 12, 0, Color.GRAY);
            Font fontfinal = new Font(bfComicSansB, 18, 0, Color.RED);


            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(100);
            table.setSpacingAfter(30);
            table.setWidths(new float[]{1, 1, 1, 1});
            //title
            table.addCell(createCell(createParagraph(CataTitle, font, 1), 0, 4, 1, 10));
            table.addCell(createCell(createParagraph(CataDec, font, 1), 0, 4, 1, 10));
            doc.add(table);

            //图片
            for (int i = 0; i < imageArray.size(); i++) {
                imageheader = Image.getInstance((byte[]) (imageArray.get(i)));
                // Usable area: A4 is 595 by 842 points, so after 10-point margins on every side it
                // is 575 by 822.
                float totalWidth = doc.getPageSize().getWidth() - doc.leftMargin() - doc.rightMargin() - 0;
                float totalHeight = doc.getPageSize().getHeight() - doc.topMargin() - doc.bottomMargin() - 0;
                float bottomfactor = 100f;
                float widthfactor = 100f;
                // Each factor is a percentage that stays 100 unless that side is too large, and
                // the smaller factor is used so both sides fit. For a 1150 by 1644 image, height
                // gives 822 / 1644 * 100 = 50 and width gives 575 / 1150 * 100 = 50, so it prints
                // at 50%. For a 1000 by 500 image only the width factor applies: 57.5, giving 575
                // by 287.5. Smaller images are never enlarged.
                if (imageheader.getHeight() > totalHeight) {
                    float height = (totalHeight / imageheader.getHeight()) * 100;
                    bottomfactor = height;
                }
                if (imageheader.getWidth() > totalWidth) {
                    float width = (totalWidth / imageheader.getWidth()) * 100;
                    widthfactor = width;
                }
                imageheader.scalePercent(Math.min(bottomfactor, widthfactor));
                // Alignment 1 centres the image horizontally between the margins.
                imageheader.setAlignment(1);
                doc.add(imageheader);
            }

            // Close writes every added image and the header table to the file before the success
            // toast is shown.
            doc.close();
            Toast.makeText(context, context.getResources().getString(R.string.pdf_success), Toast.LENGTH_SHORT).show();

        } catch (DocumentException e) {
            // Failures are logged under the same tag as the other methods, but without a type
            // prefix; the message is toasted and the method returns normally.
            Log.e("PDFCreator", "" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
