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

import l5.e_2;
import l5.h0_2;
import l5.i0_2;
import l5.k_2;
import l5.l_2;
import l5.p_2;
import l5.s_2;

import r5.c_2;
import r5.j2_2;
import r5.n2_2;
import r5.p3_2;

import model.InvoiceItem;
import model.InvoiceProperty;
import model.InvoiceSummary;
import model.OrderDetail;

/**
 * Generated pdf reports for orders,invoices and catalog with help of inputs
 */
public class PdfCreator {
    public PdfCreator() {

    }

    private j2_2 createCell(i0_2 paragraph, int colspan, int align, int bordered, float padding) {
        j2_2 cell = new j2_2(paragraph);
        cell.S(colspan);
        cell.T(new e_2(0, 0, 0, 60));
        cell.G0(padding);
        cell.B0(align);
        cell.J0(3);
        cell.K0(true);
        cell.E0(bordered);
        cell.L0(5);
        return cell;
    }

    private i0_2 createParagraph(String text, p_2 font, int alignment) {
        i0_2 p = new i0_2();
        p.Y(5);
        p.X(5);
        p.R(alignment);
        p.D(font);
        p.s(text);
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
        k_2 doc = new k_2(h0_2.k, 10, 10, 10, 10);
        try {

            File fichero = new File(path);
            p3_2.h0(doc, new FileOutputStream(fichero));
            doc.d();
            doc.t(context.getResources().getString(R.string.customer_orders));
            doc.s(context.getResources().getString(R.string.orders));
            doc.p(context.getResources().getString(R.string.app_name));
            doc.j(context.getResources().getString(R.string.app_name));
            doc.m(context.getResources().getString(R.string.app_name));

            e_2 tablesbackground = new e_2(0, 50, 60, 20);
            e_2 titlecolor = new e_2(0, 153, 204, 255);
            e_2 hedercolor = new e_2(0, 153, 204, 125);


            c_2 bfComicSansB = c_2.d("", "Identity-H", true);
            p_2 font = new p_2(bfComicSansB, 18, 0, e_2.f);
            p_2 fonttitle = new p_2(bfComicSansB, 14, 0, titlecolor);
            p_2 fontvalue = new p_2(bfComicSansB, 14, 0, e_2.f);
            p_2 fontrow = new p_2(bfComicSansB, 12, 0, e_2.e);
            p_2 fontfinal = new p_2(bfComicSansB, 18, 0, e_2.g);


            n2_2 table = new n2_2(4);
            table.z0(100);
            table.v0(30);
            table.A0(new float[]{1, 1, 1, 1});
            // title
            table.b(createCell(createParagraph(context.getResources().getString(R.string.invoice), font, 1), 0, 4, 1, 20));


            table.b(createCell(createParagraph(costomerName, font, 1), 15, 4, 1, 10));


            ///////////////////////第二列

            table.b(createCell(createParagraph(context.getResources().getString(R.string.qty), fonttitle, 1), 13, 1, 1, 10));

            table.b(createCell(createParagraph(context.getResources().getString(R.string.order_number), fonttitle, 1), 13, 1, 1, 10));

            table.b(createCell(createParagraph(context.getResources().getString(R.string.invoice_number), fonttitle, 1), 13, 1, 1, 10));


            table.b(createCell(createParagraph(context.getResources().getString(R.string.date), fonttitle, 1), 13, 1, 1, 10));
            ///////////////////////第三列
            table.b(createCell(createParagraph(sizeDes, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph(orderNum, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph("#" + invoiceNum, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph(orderDate, fontvalue, 1), 14, 1, 1, 10));
            //第三列


            doc.b(table);

            ////////////////////第二個表格

            n2_2 orderstable = new n2_2(5);
            orderstable.z0(100);
            orderstable.A0(new float[]{2, 2, 1, 4, 1});


            orderstable.b(createCell(createParagraph(context.getResources().getString(R.string.invoice_detail), font, 1), 0, 5, 1, 10));

            ///////////////header
            j2_2 celltempSum = createCell(createParagraph(context.getResources().getString(R.string.sum), fontvalue, 1), 2, 1, 1, 5);
            celltempSum.R(hedercolor);
            orderstable.b(celltempSum);
            j2_2 celltempPrice = createCell(createParagraph(context.getResources().getString(R.string.price_with_toman), fontvalue, 1), 2, 1, 1, 5);
            celltempPrice.R(hedercolor);
            orderstable.b(celltempPrice);

            j2_2 celltemp = createCell(createParagraph(context.getResources().getString(R.string.count), fontvalue, 1), 2, 1, 1, 5);
            celltemp.R(hedercolor);
            orderstable.b(celltemp);
            j2_2 celltemp2 = createCell(createParagraph(context.getResources().getString(R.string.title), fontvalue, 1), 2, 1, 1, 5);
            celltemp2.R(hedercolor);
            orderstable.b(celltemp2);
            j2_2 celltemp3 = createCell(createParagraph(context.getResources().getString(R.string.row), fontvalue, 1), 2, 1, 1, 5);
            celltemp3.R(hedercolor);
            orderstable.b(celltemp3);
            ///////////////data
            for (int i = 0; i < DataArray.size() - 1; i++) {
                e_2 rowcolor = (i % 2 == 0) ? e_2.b : tablesbackground;
                String quantity = ((InvoiceItem) DataArray.get(i)).h();
                String prices = ((InvoiceItem) DataArray.get(i)).e();
                String count = ((InvoiceItem) DataArray.get(i)).g();
                String title = ((InvoiceItem) DataArray.get(i)).f();
                j2_2 celltem5 = createCell(createParagraph(EnglishNumberFormatter.format(Double.parseDouble(quantity.trim())), fontvalue, 0), 15, 1, 0, 5);
                orderstable.b(celltem5).R(rowcolor);
                j2_2 celltem4 = createCell(createParagraph(EnglishNumberFormatter.format(Double.parseDouble(prices.trim())), fontvalue, 0), 15, 1, 0, 5);

                orderstable.b(celltem4).R(rowcolor);

                j2_2 celltem1 = createCell(createParagraph(title, fontvalue, 1), 15, 1, 1, 5);
                orderstable.b(celltem1).R(rowcolor);
                j2_2 celltem2 = createCell(createParagraph(count, fontvalue, 0), 15, 1, 0, 5);
                orderstable.b(celltem2).R(rowcolor);

                j2_2 celltem3 = createCell(createParagraph(String.valueOf(i), fontvalue, 1), 15, 1, 1, 5);

                orderstable.b(celltem3).R(rowcolor);

                StringBuilder prosString = new StringBuilder();
                for (InvoiceProperty att : ((InvoiceItem) DataArray.get(i)).b()
                ) {
                    prosString.append(att.d() + " : " + att.b() + "  /  ");
                }
                if (!prosString.toString().equals("")) {
                    j2_2 celltem7 = createCell(createParagraph(prosString.toString(), fontrow, 0), 12, 4, 0, 10);
                    orderstable.b(celltem7).R(rowcolor);
                    j2_2 celltem23 = createCell(createParagraph(context.getResources().getString(R.string.detail), fontrow, 1), 12, 1, 1, 5);
                    orderstable.b(celltem23).R(rowcolor);

                }

                String orderdetail = (((InvoiceItem) DataArray.get(i)).a()) + "";
                if (!orderdetail.equals("")) {
                    j2_2 celltem7 = createCell(createParagraph(orderdetail, fontrow, 0), 12, 4, 0, 10);
                    orderstable.b(celltem7).R(rowcolor);
                    j2_2 celltem23 = createCell(createParagraph(prosString.toString().equals("") ? context.getResources().getString(R.string.detail) : "", fontrow, 1), 12, 1, 1, 5);
                    orderstable.b(celltem23).R(rowcolor);
                }

            }
            orderstable.b(createCell(new i0_2(), 15, 5, 0, 0));

            doc.b(orderstable);
            n2_2 addintable = new n2_2(3);
            addintable.z0(100);

            String sum = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).b();
            String discount = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).a();
            String final_amount = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).c();


            String sumValue = EnglishNumberFormatter.format(Double.parseDouble(sum.trim())) + " " + context.getResources().getString(R.string.toman) + "";
            String sumStr = context.getResources().getString(R.string.sum_total) + ":";

            addintable.b(createCell(createParagraph(sumValue, fontfinal, 2), 0, 1, 0, 5));
            addintable.b(createCell(createParagraph(sumStr, fontfinal, 2), 0, 2, 2, 5));


            String discountValue = EnglishNumberFormatter.format(Double.parseDouble(discount.trim())) + " " + context.getResources().getString(R.string.toman) + "";
            String discountStr = context.getResources().getString(R.string.discount) + ":";

            addintable.b(createCell(createParagraph(discountValue, fontfinal, 2), 0, 1, 0, 5));
            addintable.b(createCell(createParagraph(discountStr, fontfinal, 2), 0, 2, 2, 5));


            String finalAmountValue = EnglishNumberFormatter.format(Double.parseDouble(final_amount.trim())) + " " + context.getResources().getString(R.string.toman) + "";
            String finalAmountStr = context.getResources().getString(R.string.final_amount) + ":";

            addintable.b(createCell(createParagraph(finalAmountValue, fontfinal, 2), 0, 1, 0, 5));
            addintable.b(createCell(createParagraph(finalAmountStr, fontfinal, 2), 0, 2, 2, 5));

            doc.b(addintable);

            doc.close();
            Toast.makeText(context, context.getResources().getString(R.string.pdf_success), Toast.LENGTH_SHORT).show();

        } catch (l_2 e) {
            Log.e("PDFCreator", "DocumentException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    public void generateInvoiceSummaryPdf(
            String path,
            Context context,
            String invoiceNum,
            String costomerName,
            String sizeDes,
            String orderDate,
            String orderNum,
            List<Object> DataArray) {
        k_2 doc = new k_2(h0_2.k, 10, 10, 10, 10);
        try {

            File fichero = new File(path);
            p3_2.h0(doc, new FileOutputStream(fichero));
            doc.d();
            doc.t(context.getResources().getString(R.string.customer_orders));
            doc.s(context.getResources().getString(R.string.orders));
            doc.p(context.getResources().getString(R.string.app_name));
            doc.j(context.getResources().getString(R.string.app_name));
            doc.m(context.getResources().getString(R.string.app_name));

            e_2 tablesbackground = new e_2(0, 50, 60, 20);
            e_2 titlecolor = new e_2(0, 153, 204, 255);
            e_2 hedercolor = new e_2(0, 153, 204, 125);


            c_2 bfComicSansB = c_2.d("", "Identity-H", true);
            p_2 font = new p_2(bfComicSansB, 18, 0, e_2.f);
            p_2 fonttitle = new p_2(bfComicSansB, 14, 0, titlecolor);
            p_2 fontvalue = new p_2(bfComicSansB, 14, 0, e_2.f);
            p_2 fontrow = new p_2(bfComicSansB, 12, 0, e_2.e);
            p_2 fontfinal = new p_2(bfComicSansB, 18, 0, e_2.g);


            n2_2 table = new n2_2(4);
            table.z0(100);
            table.v0(30);
            table.A0(new float[]{1, 1, 1, 1});
            // title
            table.b(createCell(createParagraph(context.getResources().getString(R.string.invoice), font, 1), 0, 4, 1, 20));


            table.b(createCell(createParagraph(costomerName, font, 1), 15, 4, 1, 10));


            ///////////////////////第二列

            table.b(createCell(createParagraph(context.getResources().getString(R.string.date), fonttitle, 1), 13, 1, 1, 10));

            table.b(createCell(createParagraph(context.getResources().getString(R.string.invoice_number), fonttitle, 1), 13, 1, 1, 10));

            table.b(createCell(createParagraph(context.getResources().getString(R.string.order_number), fonttitle, 1), 13, 1, 1, 10));


            table.b(createCell(createParagraph(context.getResources().getString(R.string.qty), fonttitle, 1), 13, 1, 1, 10));
            ///////////////////////第三列
            table.b(createCell(createParagraph(orderDate, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph("#" + invoiceNum, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph(orderNum, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph(sizeDes, fontvalue, 1), 14, 1, 1, 10));
            //第三列

            doc.b(table);
            n2_2 orderstable = new n2_2(5);
            orderstable.z0(100);
            orderstable.A0(new float[]{1, 4, 1, 2, 2});


            orderstable.b(createCell(createParagraph(context.getResources().getString(R.string.invoice_detail), font, 1), 0, 5, 1, 10));

            ///////////////header

            j2_2 celltemp3 = createCell(createParagraph(context.getResources().getString(R.string.row), fontvalue, 1), 2, 1, 1, 5);
            celltemp3.R(hedercolor);
            orderstable.b(celltemp3);

            j2_2 celltemp2 = createCell(createParagraph(context.getResources().getString(R.string.title), fontvalue, 1), 2, 1, 1, 5);
            celltemp2.R(hedercolor);
            orderstable.b(celltemp2);

            j2_2 celltemp = createCell(createParagraph(context.getResources().getString(R.string.count), fontvalue, 1), 2, 1, 1, 5);
            celltemp.R(hedercolor);
            orderstable.b(celltemp);

            j2_2 celltempPrice = createCell(createParagraph(context.getResources().getString(R.string.price_with_toman), fontvalue, 1), 2, 1, 1, 5);
            celltempPrice.R(hedercolor);
            orderstable.b(celltempPrice);

            j2_2 celltempSum = createCell(createParagraph(context.getResources().getString(R.string.sum), fontvalue, 1), 2, 1, 1, 5);
            celltempSum.R(hedercolor);
            orderstable.b(celltempSum);

            for (int i = 0; i < DataArray.size() - 1; i++) {
                e_2 rowcolor = (i % 2 == 0) ? e_2.b : tablesbackground;
                String title = ((InvoiceItem) DataArray.get(i)).f();
                String prices = ((InvoiceItem) DataArray.get(i)).e();
                String quantity = ((InvoiceItem) DataArray.get(i)).h();
                String count = ((InvoiceItem) DataArray.get(i)).g();

                j2_2 celltem3 = createCell(createParagraph(String.valueOf(i), fontvalue, 1), 15, 1, 1, 5);

                orderstable.b(celltem3).R(rowcolor);

                j2_2 celltem2 = createCell(createParagraph(count, fontvalue, 2), 15, 1, 2, 5);
                orderstable.b(celltem2).R(rowcolor);

                j2_2 celltem = createCell(createParagraph(title, fontvalue, 1), 15, 1, 1, 5);
                orderstable.b(celltem).R(rowcolor);


                j2_2 celltem4 = createCell(createParagraph((EnglishNumberFormatter.format(Double.parseDouble(prices.trim()))), fontvalue, 2), 15, 1, 2, 5);
                orderstable.b(celltem4).R(rowcolor);
                j2_2 celltem5 = createCell(createParagraph((EnglishNumberFormatter.format(Double.parseDouble(quantity.trim()))), fontvalue, 2), 15, 1, 2, 5);
                orderstable.b(celltem5).R(rowcolor);

                StringBuilder prosString = new StringBuilder();
                for (InvoiceProperty att : ((InvoiceItem) DataArray.get(i)).b()
                ) {
                    prosString.append(att.d() + " : " + att.b() + "  /  ");
                }
                if (!prosString.toString().equals("")) {
                    j2_2 detail_propertyTitletem23 = createCell(createParagraph(context.getResources().getString(R.string.detail), fontrow, 1), 12, 1, 1, 5);
                    orderstable.b(detail_propertyTitletem23).R(rowcolor);


                    j2_2 detail_propertyDesctem7 = createCell(createParagraph(prosString.toString(), fontrow, 2), 12, 4, 2, 10);
                    orderstable.b(detail_propertyDesctem7).R(rowcolor);

                }

                String orderdetail = (((InvoiceItem) DataArray.get(i)).a()) + "";
                if (!orderdetail.equals("")) {
                    j2_2 detail_order_prodetailtem23 = createCell(createParagraph(prosString.toString().equals("") ? context.getResources().getString(R.string.detail) : "", fontrow, 1), 12, 1, 1, 5);
                    orderstable.b(detail_order_prodetailtem23).R(rowcolor);

                    j2_2 detail_order_prodetailDesctem7 = createCell(createParagraph(orderdetail, fontrow, 2), 12, 4, 2, 10);
                    orderstable.b(detail_order_prodetailDesctem7).R(rowcolor);
                }

            }
            orderstable.b(createCell(new i0_2(), 15, 5, 0, 0));

            doc.b(orderstable);
            n2_2 addintable = new n2_2(3);
            addintable.z0(100);
            String sum = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).b();
            String discount = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).a();
            String final_amount = ((InvoiceSummary) DataArray.get(DataArray.size() - 1)).c();


            String SumText = "" + EnglishNumberFormatter.format(Double.parseDouble(sum.trim())) + "";
            addintable.b(createCell(createParagraph(":" + context.getResources().getString(R.string.sum_total), fontfinal, 0), 0, 2, 0, 5));

            addintable.b(createCell(createParagraph(SumText, fontfinal, 0), 0, 1, 2, 5));


            String discountText = "" + EnglishNumberFormatter.format(Double.parseDouble(discount.trim())) + "";
            addintable.b(createCell(createParagraph(":" + context.getResources().getString(R.string.discount), fontfinal, 0), 0, 2, 0, 5));
            addintable.b(createCell(createParagraph(discountText, fontfinal, 0), 0, 1, 2, 5));


            String finalAmountText = "" + EnglishNumberFormatter.format(Double.parseDouble(final_amount.trim())) + "";
            addintable.b(createCell(createParagraph(":" + context.getResources().getString(R.string.final_amount), fontfinal, 0), 0, 2, 0, 5));
            addintable.b(createCell(createParagraph(finalAmountText, fontfinal, 0), 0, 1, 2, 5));

            doc.b(addintable);

            doc.close();
            Toast.makeText(context, context.getResources().getString(R.string.pdf_success), Toast.LENGTH_SHORT).show();

        } catch (l_2 e) {
            Log.e("PDFCreator", "DocumentException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    public void generateOrdersSummaryPdf(String path, Context context, String orderNum, String costomerName, String sizeDes, String orderDate, String invoiceNum, List<Object> DataArray) {
        k_2 doc = new k_2(h0_2.k, 10, 10, 10, 10);
        try {

            File fichero = new File(path);
            p3_2.h0(doc, new FileOutputStream(fichero));
            doc.d();
            doc.t(context.getResources().getString(R.string.orders));
            doc.s(context.getResources().getString(R.string.orders));
            doc.p(context.getResources().getString(R.string.app_name));
            doc.j(context.getResources().getString(R.string.app_name));
            doc.m(context.getResources().getString(R.string.app_name));

            e_2 tablesbackground = new e_2(0, 50, 60, 20);
            e_2 titlecolor = new e_2(0, 153, 204, 255);
            e_2 hedercolor = new e_2(0, 153, 204, 125);
            c_2 bfComicSansB = c_2.d("", "Identity-H", true);
            p_2 font = new p_2(bfComicSansB, 18, 0, e_2.f);
            p_2 fonttitle = new p_2(bfComicSansB, 14, 0, titlecolor);
            p_2 fontvalue = new p_2(bfComicSansB, 14, 0, e_2.f);
            p_2 fontrow = new p_2(bfComicSansB, 12, 0, e_2.e);
            p_2 fontfinal = new p_2(bfComicSansB, 18, 0, e_2.g);
            n2_2 table = new n2_2(4);
            table.z0(100);
            table.v0(30);
            table.A0(new float[]{1, 1, 1, 1});
            // title
            table.b(createCell(createParagraph(context.getResources().getString(R.string.order), font, 1), 0, 4, 1, 20));


            table.b(createCell(createParagraph(costomerName, font, 1), 15, 4, 1, 10));


            ///////////////////////第二列

            table.b(createCell(createParagraph(context.getResources().getString(R.string.date), fonttitle, 1), 13, 1, 1, 10));

            table.b(createCell(createParagraph(context.getResources().getString(R.string.order_number), fonttitle, 1), 13, 1, 1, 10));

            table.b(createCell(createParagraph(context.getResources().getString(R.string.invoice_number), fonttitle, 1), 13, 1, 1, 10));


            table.b(createCell(createParagraph(context.getResources().getString(R.string.qty), fonttitle, 1), 13, 1, 1, 10));
            ///////////////////////第三列
            table.b(createCell(createParagraph(orderDate, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph("#" + orderNum, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph(invoiceNum, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph(sizeDes, fontvalue, 1), 14, 1, 1, 10));
            //第三列

            doc.b(table);
            n2_2 orderstable = new n2_2(3);
            orderstable.z0(100);
            orderstable.A0(new float[]{1, 4, 1});


            orderstable.b(createCell(createParagraph(context.getResources().getString(R.string.order_details), font, 1), 0, 5, 1, 10));

            ///////////////header

            j2_2 celltemp3 = createCell(createParagraph(context.getResources().getString(R.string.row), fontvalue, 1), 2, 1, 1, 5);
            celltemp3.R(hedercolor);
            orderstable.b(celltemp3);

            j2_2 celltemp2 = createCell(createParagraph(context.getResources().getString(R.string.title), fontvalue, 1), 2, 1, 1, 5);
            celltemp2.R(hedercolor);
            orderstable.b(celltemp2);

            j2_2 celltemp = createCell(createParagraph(context.getResources().getString(R.string.count), fontvalue, 1), 2, 1, 1, 5);
            celltemp.R(hedercolor);
            orderstable.b(celltemp);
            for (int i = 0; i < DataArray.size(); i++) {
                e_2 rowcolor = (i % 2 == 0) ? e_2.b : tablesbackground;
                String title = ((OrderDetail) DataArray.get(i)).g();
                String detail = ((OrderDetail) DataArray.get(i)).a();

                j2_2 celltem3 = createCell(createParagraph(String.valueOf(i), fontvalue, 1), 15, 1, 1, 5);

                orderstable.b(celltem3).R(rowcolor);

                j2_2 celltem = createCell(createParagraph(title, fontvalue, 2), 15, 1, 2, 5);
                orderstable.b(celltem).R(rowcolor);


                j2_2 celltem2 = createCell(createParagraph(detail, fontvalue, 1), 15, 1, 1, 5);
                orderstable.b(celltem2).R(rowcolor);

                StringBuilder prosString = new StringBuilder();
                for (InvoiceProperty att : ((OrderDetail) DataArray.get(i)).c()
                ) {
                    prosString.append(att.d() + " : " + att.b() + "  /  ");
                }
                if (!prosString.toString().equals("")) {
                    j2_2 detail_propertyTitletem23 = createCell(createParagraph(context.getResources().getString(R.string.detail), fontrow, 1), 12, 1, 1, 5);
                    orderstable.b(detail_propertyTitletem23).R(rowcolor);


                    j2_2 detail_propertyDesctem7 = createCell(createParagraph(prosString.toString(), fontrow, 2), 12, 2, 2, 10);
                    orderstable.b(detail_propertyDesctem7).R(rowcolor);

                }

                String orderdetail = (((OrderDetail) DataArray.get(i)).b()) + "";
                if (!orderdetail.equals("")) {
                    j2_2 detail_order_prodetailtem23 = createCell(createParagraph(prosString.toString().equals("") ? context.getResources().getString(R.string.detail) : "", fontrow, 1), 12, 1, 1, 5);
                    orderstable.b(detail_order_prodetailtem23).R(rowcolor);

                    j2_2 detail_order_prodetailDesctem7 = createCell(createParagraph(orderdetail, fontrow, 2), 12, 2, 2, 10);
                    orderstable.b(detail_order_prodetailDesctem7).R(rowcolor);
                }

            }
            orderstable.b(createCell(new i0_2(), 15, 3, 2, 0));

            doc.b(orderstable);


            doc.close();
            Toast.makeText(context, context.getResources().getString(R.string.pdf_success), Toast.LENGTH_SHORT).show();

        } catch (l_2 e) {
            Log.e("PDFCreator", "DocumentException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void generateOrdersPdf(
            String path,
            Context context,
            String orderNum,
            String costomerName,
            String sizeDes,
            String orderDate,
            String invoiceNum,
            List<Object> DataArray) {
        k_2 doc = new k_2(h0_2.k, 10, 10, 10, 10);
        try {

            File fichero = new File(path);
            p3_2.h0(doc, new FileOutputStream(fichero));
            doc.d();
            doc.t(context.getResources().getString(R.string.orders));
            doc.s(context.getResources().getString(R.string.orders));
            doc.p(context.getResources().getString(R.string.app_name));
            doc.j(context.getResources().getString(R.string.app_name));
            doc.m(context.getResources().getString(R.string.app_name));

            e_2 tablesbackground = new e_2(0, 50, 60, 20);
            e_2 titlecolor = new e_2(0, 153, 204, 255);
            e_2 hedercolor = new e_2(0, 153, 204, 125);
            c_2 bfComicSansB = c_2.d("", "Identity-H", true);
            p_2 font = new p_2(bfComicSansB, 18, 0, e_2.f);
            p_2 fonttitle = new p_2(bfComicSansB, 14, 0, titlecolor);
            p_2 fontvalue = new p_2(bfComicSansB, 14, 0, e_2.f);
            p_2 fontrow = new p_2(bfComicSansB, 12, 0, e_2.e);
            p_2 fontfinal = new p_2(bfComicSansB, 18, 0, e_2.g);


            n2_2 table = new n2_2(4);
            table.z0(100);
            table.v0(30);
            table.A0(new float[]{1, 1, 1, 1});
            // title
            table.b(createCell(createParagraph(context.getResources().getString(R.string.order), font, 1), 0, 4, 1, 20));


            table.b(createCell(createParagraph(costomerName, font, 1), 15, 4, 1, 10));


            ///////////////////////第二列

            table.b(createCell(createParagraph(context.getResources().getString(R.string.qty), fonttitle, 1), 13, 1, 1, 10));

            table.b(createCell(createParagraph(context.getResources().getString(R.string.invoice_number), fonttitle, 1), 13, 1, 1, 10));

            table.b(createCell(createParagraph(context.getResources().getString(R.string.order_number), fonttitle, 1), 13, 1, 1, 10));


            table.b(createCell(createParagraph(context.getResources().getString(R.string.date), fonttitle, 1), 13, 1, 1, 10));
            ///////////////////////第三列
            table.b(createCell(createParagraph(sizeDes, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph(invoiceNum, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph("#" + orderNum, fontvalue, 1), 14, 1, 1, 10));

            table.b(createCell(createParagraph(orderDate, fontvalue, 1), 14, 1, 1, 10));
            //第三列


            doc.b(table);

            ////////////////////第二個表格

            n2_2 orderstable = new n2_2(3);
            orderstable.z0(100);
            orderstable.A0(new float[]{1, 4, 1});


            orderstable.b(createCell(createParagraph(context.getResources().getString(R.string.order_details), font, 1), 0, 5, 1, 10));

            ///////////////header

            j2_2 celltemp = createCell(createParagraph(context.getResources().getString(R.string.count), fontvalue, 1), 2, 1, 1, 5);
            celltemp.R(hedercolor);
            orderstable.b(celltemp);

            j2_2 celltemp2 = createCell(createParagraph(context.getResources().getString(R.string.title), fontvalue, 1), 2, 1, 1, 5);
            celltemp2.R(hedercolor);
            orderstable.b(celltemp2);

            j2_2 celltemp3 = createCell(createParagraph(context.getResources().getString(R.string.row), fontvalue, 1), 2, 1, 1, 5);
            celltemp3.R(hedercolor);
            orderstable.b(celltemp3);
            ///////////////data
            for (int i = 0; i < DataArray.size(); i++) {
                e_2 rowcolor = (i % 2 == 0) ? e_2.b : tablesbackground;
                String detail = ((OrderDetail) DataArray.get(i)).a();
                String title = ((OrderDetail) DataArray.get(i)).g();

                j2_2 celltem2 = createCell(createParagraph(detail, fontvalue, 1), 15, 1, 1, 5);
                orderstable.b(celltem2).R(rowcolor);

                j2_2 celltem = createCell(createParagraph(title, fontvalue, 0), 15, 1, 0, 5);
                orderstable.b(celltem).R(rowcolor);


                j2_2 celltem3 = createCell(createParagraph(String.valueOf(i), fontvalue, 1), 15, 1, 1, 5);
                orderstable.b(celltem3).R(rowcolor);

                StringBuilder prosString = new StringBuilder();
                for (InvoiceProperty att : ((OrderDetail) DataArray.get(i)).c()
                ) {
                    prosString.append(att.d() + " : " + att.b() + "  /  ");
                }
                if (!prosString.toString().equals("")) {
                    j2_2 celltem9 = createCell(createParagraph(prosString.toString(), fontrow, 0), 12, 2, 0, 10);
                    orderstable.b(celltem9).R(rowcolor);
                    j2_2 celltem23 = createCell(createParagraph(context.getResources().getString(R.string.detail), fontrow, 1), 12, 1, 1, 5);
                    orderstable.b(celltem23).R(rowcolor);

                }

                String orderdetail = (((OrderDetail) DataArray.get(i)).b()) + "";
                if (!orderdetail.equals("")) {
                    j2_2 celltem9 = createCell(createParagraph(orderdetail, fontrow, 0), 12, 2, 0, 10);
                    orderstable.b(celltem9).R(rowcolor);
                    j2_2 celltem23 = createCell(createParagraph(prosString.toString().equals("") ? context.getResources().getString(R.string.detail) : "", fontrow, 1), 12, 1, 1, 5);
                    orderstable.b(celltem23).R(rowcolor);
                }

            }
            orderstable.b(createCell(new i0_2(), 15, 3, 0, 0));

            doc.b(orderstable);


            doc.close();


            Toast.makeText(context, context.getResources().getString(R.string.pdf_success), Toast.LENGTH_SHORT).show();

        } catch (l_2 e) {
            Log.e("PDFCreator", "DocumentException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    public void generateCatalogPdf(String path, Context context, String CataTitle, String CataDec, List<Object> imageArray) {
        k_2 doc = new k_2(h0_2.k, 10, 10, 10, 10);
        try {
            File fichero = new File(path);
            p3_2.h0(doc, new FileOutputStream(fichero));
            doc.d();
            doc.t(context.getResources().getString(R.string.catalog));
            doc.s(context.getResources().getString(R.string.catalog));
            doc.p(context.getResources().getString(R.string.app_name));
            doc.j(context.getResources().getString(R.string.app_name));
            doc.m(context.getResources().getString(R.string.app_name));
            //////////////////以上是資訊設定

            e_2 titlecolor = new e_2(0, 153, 204, 255);
            s_2 imageheader = null;


            c_2 bfComicSansB = c_2.d("", "Identity-H", true);//初始化字体
            p_2 font = new p_2(bfComicSansB, 18, 0, e_2.f);
            p_2 fonttitle = new p_2(bfComicSansB, 14, 0, titlecolor);
            p_2 fontdec = new p_2(bfComicSansB, 14, 0, e_2.f);
            p_2 fontrow = new p_2(bfComicSansB, 12, 0, e_2.d);
            p_2 fontfinal = new p_2(bfComicSansB, 18, 0, e_2.g);


            n2_2 table = new n2_2(4);
            table.z0(100);
            table.v0(30);
            table.A0(new float[]{1, 1, 1, 1});
            //title
            table.b(createCell(createParagraph(CataTitle, font, 1), 0, 4, 1, 10));
            table.b(createCell(createParagraph(CataDec, font, 1), 0, 4, 1, 10));
            doc.b(table);

            //图片
            for (int i = 0; i < imageArray.size(); i++) {
                imageheader = s_2.u0((byte[]) (imageArray.get(i)));
                float totalWidth = doc.x().E() - doc.F() - doc.v() - 0;
                float totalHeight = doc.x().N() - doc.A() - doc.C() - 0;
                float bottomfactor = 100f;
                float widthfactor = 100f;
                if (imageheader.N() > totalHeight) {
                    float height = (totalHeight / imageheader.N()) * 100;
                    bottomfactor = height;
                }
                if (imageheader.E() > totalWidth) {
                    float width = (totalWidth / imageheader.E()) * 100;
                    widthfactor = width;
                }
                imageheader.Z0(Math.min(bottomfactor, widthfactor));
                imageheader.f1(1);
                doc.b(imageheader);
            }

            doc.close();
            Toast.makeText(context, context.getResources().getString(R.string.pdf_success), Toast.LENGTH_SHORT).show();

        } catch (l_2 e) {
            Log.e("PDFCreator", "" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PDFCreator", "" + e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
