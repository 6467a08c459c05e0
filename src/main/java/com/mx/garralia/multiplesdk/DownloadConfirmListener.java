/*
 * Handles the confirm button of the download dialog, reading the file name typed into the shared
 * EditText. An empty name puts an error on the field and leaves the dialog open. Otherwise the
 * dialog is marked as showing and closed at the end. An image data URL is decoded to a file in the
 * download cache and recorded as a completed download; in every other case the image URL, page URL
 * and checkbox state go to the download helper.
 */
package com.mx.garralia.multiplesdk;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.utils.DataUrlUtils;
import com.mx.garralia.utils.MediaFileUtils;
import com.mx.util.ReflectException;
import com.mx.util.Reflect;

import java.io.File;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final MxWebClientView webClientView;

    final EditText fileNameInput;

    final String dataUrl;

    final String imageUrl;

    final String pageUrl;

    final CheckBox checkBox;

    DownloadConfirmListener(MxWebClientView mxwebclientview, EditText edittext,
            String dataUrl, String imageUrl, String pageUrl, CheckBox checkbox) {
        webClientView = mxwebclientview;
        fileNameInput = edittext;
        this.dataUrl = dataUrl;
        this.imageUrl = imageUrl;
        this.pageUrl = pageUrl;
        checkBox = checkbox;
    }

    public final void onClick(DialogInterface dialog, int i) {
        String fileName = fileNameInput.getText().toString();
        if (TextUtils.isEmpty(fileName)) {
            // Keeps the dialog open while no name is entered
            try {
                fileNameInput.setError(webClientView.getContext().getString(
                                com.mx.garralia.R.string.file_name_empty));
                // The field is looked up on the dialog's superclass, so this depends on the
                // dialog's concrete class directly extending the class that declares mShowing.
                Reflect.setFieldValue(dialog.getClass().getSuperclass(), dialog, "mShowing",
                        false);
            } catch (ReflectException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Sets the flag back to true, undoing the false written by an earlier click that
                // had an empty name; a reflection failure is only printed.
                Reflect.setFieldValue(dialog.getClass().getSuperclass(), dialog, "mShowing",
                        true);
            } catch (ReflectException e) {
                e.printStackTrace();
            }
            // Images given as data URLs are written out directly and registered as finished downloads
            if (AppEnvironment.sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    dataUrl.startsWith("data:image")) {
                // File.getName drops any directory part of the typed name, so "a/b.png" is saved
                // as "b.png" in the download cache directory. The name is joined to that directory
                // without adding a separator.
                String saveTo = AppEnvironment.downloadCacheDir + new File(fileName).getName();
                String saveImage = DataUrlUtils.saveToFile(dataUrl, saveTo);
                File image = new File(saveImage);
                // Nothing is recorded when the decoded file does not exist, but the dialog is
                // still dismissed below.
                if (image.exists()) {
                    ContentValues cv = new ContentValues();
                    cv.put("uri", "");
                    cv.put("cookiedata", "");
                    cv.put("useragent", "");
                    cv.put("description", image.getName());
                    cv.put("title", image.getName());
                    cv.put("notificationpackage", webClientView.getContext().getPackageName());
                    cv.put("notificationclass", DownloadActivity.class.getCanonicalName());
                    cv.put("visibility", 0);
                    // The extension is everything after the last dot. For "cat.png" the index is 3
                    // and the extension is "png". With no dot the index is -1, so the whole name
                    // becomes the extension.
                    int index = image.getName().lastIndexOf('.');
                    String ext = image.getName().substring(index + 1);
                    cv.put("mimetype",
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
                    cv.put("hint", image.getName());
                    cv.put("type", "data_image_download");
                    cv.put("_data", saveImage);
                    cv.put("status", 200);
                    cv.put("current_bytes", image.length());
                    cv.put("total_bytes", image.length());
                    DownloadHelper.insertDownload(webClientView.getActivity(), cv);
                    MediaFileUtils.notifyFileSaved(webClientView.getContext(), saveImage);
                }
            } else {
                DownloadHelper.startDownload(webClientView.getActivity(), imageUrl, imageUrl,
                        fileName, pageUrl, checkBox.isChecked());
            }
            dialog.dismiss();
        }
    }
}
