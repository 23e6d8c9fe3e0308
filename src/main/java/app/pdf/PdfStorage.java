/*
 * Gives the app one shared folder for its PDFs and a picker over it. getPdfFolderPath builds the
 * folder and creates it when missing. showPdfFiles lists the PDFs through that same path, sorts
 * them by date and opens the chosen one through a content URI from FileProvider, so the viewer
 * needs no access to the file path. Both methods are static and keep no state, so each call reads
 * the folder afresh.
 */
package app.pdf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.sample.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The folder the order, invoice and catalog PDFs are written to: Documents/SampleShop/ on the
 * shared storage, which the storage permission the PDF screens ask for covers (write up to SDK 29,
 * read on 30 to 32, none from 33 on).
 */
public class PdfStorage {

    /**
     * Not a translated string, so the folder stays the same whatever language the app shows.
     */
    private static final String FOLDER_NAME = "SampleShop";

    /**
     * Returns the folder path ending in a separator, so callers append the file name. The folder
     * is created when missing, because FileOutputStream does not create it.
     */
    public static String getPdfFolderPath(Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), FOLDER_NAME);
        // The result is ignored, because false also comes back when the folder already exists.
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * Lists the PDFs of the folder, newest first; tapping one opens it in a PDF viewer through the
     * app's FileProvider. An empty folder shows a toast instead.
     */
    public static void showPdfFiles(final Context context) {
        // Keeps only plain files whose name ends in .pdf in any case, such as report.PDF, and
        // skips folders; listFiles gives null when the folder cannot be read.
        final File[] files = new File(getPdfFolderPath(context)).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().toLowerCase().endsWith(".pdf");
            }
        });
        if (files == null || files.length == 0) {
            Toast.makeText(context, context.getResources().getString(R.string.no_pdf_files), Toast.LENGTH_SHORT).show();
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newer files come first: with a modified at 100 and b at 200 the result is
                // positive, so b sorts ahead.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // The dialog rows show names only, in the same order as files, so the tapped index picks
        // the matching file.
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.pdf_files));
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The authority must match the FileProvider declared for the app, and the folder
                // must lie in its configured paths, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", files[which]);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                // Grants the viewer read access to this one URI for the activity it starts.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_pdf_viewer), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener just closes the dialog.
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        builder.show();
    }
}
