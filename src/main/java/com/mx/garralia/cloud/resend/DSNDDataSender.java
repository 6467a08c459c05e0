/*
 * Sends a resend item, which can be an image, a file or other data, and handles retry prompts and
 * error reports for it. Online items in send() are uploaded through CloudSyncManager with the
 * shared fileSyncCallback; offline items go to sendItem(). sendItem() sends a message when the
 * item is already uploaded. Otherwise an image is resolved to a local file, from an existing path,
 * a data URI, a file URI, a cached picture or a download, before it is sent. showResendDialog()
 * wires its buttons back to sendItem(), and handleSendDataError() turns a failed item into a code
 * for notifySendError().
 */
package com.mx.garralia.cloud.resend;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AppEnvironment;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudFileTransfer;
import com.mx.garralia.cloud.CloudItemKey;
import com.mx.garralia.cloud.CloudSyncManager;
import com.mx.garralia.cloud.MxDataTransfer;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.filesync.FileSyncReturnTask;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.cloud.resend.model.ResendItem;
import com.mx.garralia.cloud.resend.model.ResendTask;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.util.DebugLog;
import com.mx.util.FileUtils;

import org.json.JSONObject;

import java.io.File;

public class DSNDDataSender extends DataSender {

    /**
     * Set on every send() call and null until the first one.
     */
    Handler handler;
    
    /**
     * The context is used later for the content resolver, toasts and the resend dialog.
     */
    public DSNDDataSender(Context context) {
        super();
        this.context=context;
    }
    
    /**
     * A single callback instance is shared by every upload this sender starts. It is passed twice
     * with the item, as both callback and context argument of each upload call.
     */
    SimpleFileSyncCallback fileSyncCallback = new ResendFileSyncCallback(this);

    /**
     * Routes on item.online and item.type. The task must be a ResendItem, or the cast below throws
     * ClassCastException.
     */
    @Override
    public final void send(ResendTask resendTask, Handler handler) {
        this.handler=handler;
        String sendMessage = "dsnd send : "+resendTask.getDescription();
        DebugLog.printLog();
        ResendItem item = (ResendItem) resendTask;
        if (item.online) {
            String type = item.type;
            String content = item.content;
            // The key is built from fileName, type and filePath as they are at this point, before
            // any image branch below rewrites filePath or fileName.
            item.cloudKey=new CloudItemKey(item.fileName, item.type, item.filePath).toString();
            if ("image".equals(type)) {
                String imageMessage = "cloud_data_image " + content;
                DebugLog.printLogDetail();
                // An existing file at filePath takes priority over whatever content holds.
                boolean filePathOk = !TextUtils.isEmpty(item.filePath) && new File(item.filePath).exists();
                if (filePathOk) {
                    File file = new File(item.filePath);
                    uploadImageByLan(item, file.getName(), file.getAbsolutePath());
                } else {
                    // The data URI is written to the download cache under a name made of a
                    // timestamp and the device model, and that file is then uploaded.
                    if (content.startsWith("data:image")) {
                        item.filePath = BackgroundHelper.decodeImageFile(content,
                                AppEnvironment.downloadCacheDir + BackgroundHelper.formatTimestamp("yyyyMMddHHmmss") + "-" + AppEnvironment.deviceModel);
                        uploadImageByLan(item, new File(item.filePath).getName(), item.filePath);
                    } else if (content.startsWith("file://")) {
                        String filePath = content.replaceFirst("file://", "");
                        // strip a query part and decode the remaining path
                        int queryIndex = filePath.lastIndexOf('?');
                        // A query part after the last '?' is removed, and only then is the path
                        // URI-decoded.
                        if (-1 != queryIndex) {
                            filePath = filePath.substring(0, queryIndex);
                        }
                        filePath = Uri.decode(filePath);
                        // If the decoded path is empty or no file exists there, nothing is
                        // uploaded and the status is left unchanged.
                        if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
                            item.filePath = filePath;
                            item.status = "downloaded";
                            // The upload name is the text after the last '/', or the whole path
                            // when it has no '/'.
                            uploadImageByLan(item, filePath.substring(filePath.lastIndexOf('/') + 1), filePath);
                        }
                    } else {
                        // Moves the fixed cache picture to a timestamped .jpg in the download
                        // cache. The flag is cleared so a later send does not move it again.
                        if (item.useCachePic) {
                            File from = new File("/sdcard/MxBrowser/Temp/cachepic.jpg");
                            String to = AppEnvironment.downloadCacheDir + BackgroundHelper.formatTimestamp("yyyyMMddHHmmss") + "-" + AppEnvironment.deviceModel
                                    + ".jpg";
                            item.filePath = to;
                            item.status = "downloaded";
                            File destFile = new File(to);
                            from.renameTo(destFile);
                            item.useCachePic = false;
                            uploadImageByLan(item, destFile.getName(), to);
                        } else {
                            // Any other content is treated as a picture URL. The status is set
                            // before the download task starts, and online=true is passed to it.
                            item.status = "downloading";
                            downloadPicture(item, true);
                        }
                    }
                    
                }
            }else if("file".equals(type)) {
            	if (item.online) {
    	            // The content row at uriString is marked "local_send" right after the upload
    	            // call returns, without waiting for the callback. The returned result is only
    	            // logged.
    	            FileSyncReturnTask syncReturnTask=CloudSyncManager.getInstance().uploadFile(item.userId, "dsnd", item.fileName, item.cloudKey, item.filePath, fileSyncCallback, item, fileSyncCallback, item);
    	            ContentResolver cr = context.getContentResolver();
    	            ContentValues contentValues = new ContentValues();
    	            contentValues.put("type", "local_send");
    	            cr.update(Uri.parse(item.uriString), contentValues, null, null);
    	            String retMessage = "lansendFile ret ="+syncReturnTask.result;
    	            DebugLog.printLog();
                }
            }
            else {
                if (item.online) {
                    // Other types upload the content text as bytes in the platform default
                    // charset. The length is therefore a byte count, not a character count.
                    byte[] bytes = item.content.getBytes();
                    CloudSyncManager.getInstance().uploadBytes(item.userId, "dsnd", item.fileName, item.cloudKey, bytes, bytes.length, fileSyncCallback, item, fileSyncCallback, item);
                }
            }
        } else {
            // Offline items skip the upload and take the sendItem path.
            sendItem(item);
        }
    }
    
	/**
	 * Builds a system-alert dialog on the application context, which on Android needs the overlay
	 * permission. It uses the prompt layout with the checkbox hidden. The OK button retries
	 * through sendItem() and the cancel button and key listener take the item. The dialog cannot
	 * be dismissed by back or outside touches except through the key listener.
	 */
	public final void showResendDialog(ResendItem item) {
        Context appContext = context.getApplicationContext();
        ResendDialog resendDialog = new ResendDialog(this,appContext, item);
        resendDialog.getWindow().setType(
        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        View view = View.inflate(context, R.layout.cloud_tab_sync_prompt_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.cloud_prompt_title);
        titleText.setText(R.string.cloud_resend_title);
        TextView messageText = (TextView) view.findViewById(R.id.cloud_prompt_message);
        messageText.setText(R.string.cloud_resend_message);
        ((CheckBox) view.findViewById(R.id.cloud_prompt_check)).setVisibility(View.GONE);
        Button retryButton = (Button) view.findViewById(R.id.cloud_prompt_ok);
        retryButton.setText(R.string.ok);
        retryButton.setOnClickListener(new ResendRetryClickListener(this, item, resendDialog));
        View cancelButton = view.findViewById(R.id.cloud_prompt_cancel);
        cancelButton.setOnClickListener(new ResendCancelClickListener(this, item, resendDialog));
        resendDialog.setCancelable(false);
        int width = context.getResources().getDimensionPixelSize(R.dimen.cloud_dialog_width);
        // The width comes from a fixed dimension resource.
        resendDialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        resendDialog.setOnKeyListener(new ResendDismissKeyListener(this,item));
        resendDialog.show();
    }
    
  /**
   * Status "uploaded" or "send_msg" means only the message still has to go out, so the method
   * returns before any toast or file work.
   */
  void sendItem( ResendItem item) {
      if ("uploaded".equals(item.status) || "send_msg".equals(item.status)) {
    	  MxDataTransfer.getInstance().sendMessage(item);
          return;
      }
      final String type = item.type;
      final String content = item.content;
      if(item.online) {
          // Which text is shown depends on whether the item is online.
          Toast.makeText(context, R.string.cloud_sending_online, Toast.LENGTH_LONG).show();
      }else {
          Toast.makeText(context, R.string.cloud_sending_offline, Toast.LENGTH_LONG).show();
      }
      if ("image".equals(type)){
          String imageMessage = "cloud_data_image " + content;
          DebugLog.printLogDetail();
          boolean filePathOk = !TextUtils.isEmpty(item.filePath)&&new File(item.filePath).exists();
          if(filePathOk) {
              File file = new File(item.filePath);
              sendUploadedFile(item, file.getName(), file.getAbsolutePath());
          } else if (content.startsWith("data:image")) {
              item.filePath = BackgroundHelper.decodeImageFile(content, AppEnvironment.downloadCacheDir + BackgroundHelper.formatTimestamp(
                      "yyyyMMddHHmmss") + "-" + AppEnvironment.deviceModel);
              item.status = "downloaded";
              File file = new File(item.filePath);
              sendUploadedFile(item, file.getName(), item.filePath);
          }else if (content.startsWith("file://")) {
              String filePath = content.replaceFirst("file://", "");
              // strip a query part and decode the remaining path
              int queryIndex = filePath.lastIndexOf('?');
              if (-1 != queryIndex) {
                  filePath = Uri.decode(filePath.substring(0, queryIndex));
              }
              if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
                  item.filePath = filePath;
                  item.status = "downloaded";
                sendUploadedFile(item, filePath.substring(filePath.lastIndexOf('/') + 1), filePath);
            }
          } else {
            if(item.useCachePic) {
              File from = new File("/sdcard/MxBrowser/Temp/cachepic.jpg");
              String to = AppEnvironment.downloadCacheDir + BackgroundHelper.formatTimestamp("yyyyMMddHHmmss") + "-" + AppEnvironment.deviceModel + ".jpg";
              item.filePath = to;
              item.status = "downloaded";
              File destFile = new File(to);
              from.renameTo(destFile);
              item.useCachePic = false;
              sendUploadedFile(item, destFile.getName(), to);
            }else {
              item.status = "downloading";
              // online=false tells the download task it was started from the sendItem path.
              downloadPicture(item, false);
            }
          }
      }else if("file".equals(type)){
          // Files are sent by content URI: online ones go through CloudFileTransfer.sendLocalFile,
          // offline ones are handed to the share flow.
          Uri uri=Uri.parse(item.uriString);
          if(item.online) {
              CloudFileTransfer.sendLocalFile(context,"dsnd",uri,item);
          }else {
              CloudFileTransfer.shareLocalFile(context,uri);
          }
      }
      else {
          if(item.online) {
              MxDataTransfer.getInstance().sendData(item);
          }else {
              String data=content;
              // A link is wrapped as a JSON object with a url key, and quote() escapes it. For
              // example, content a"b becomes {"url":"a\"b"}.
              if("link".equals(type)) {
                  data="{\"url\":"+JSONObject.quote(content)+"}";
              }
              CloudDiskTransfer.getInstance().putData(data, item);
          }
      }
  }
  
  /**
   * Online sends use item.filePath, which every caller has already set to the same path as the
   * path argument. Offline sends use the given name and path.
   */
  private void sendUploadedFile(ResendItem item, String fileName, String path) {
      if (item.online) {
          MxDataTransfer.getInstance().sendFile(item.filePath, item);
      } else {
          CloudFileTransfer.sendFile(context, fileName, path);
      }
  }
  
  /**
   * The name and path are stored on the item before the upload, so the shared callback receives
   * the item with the values that were actually uploaded.
   */
  final void uploadImageByLan(ResendItem item, String fileName, String filePath) {
      item.filePath = filePath;
      item.fileName = fileName;
      String uploadMessage = "uploadImageFileByLan" + item.toString();
      DebugLog.printLogTrace();
      CloudSyncManager.getInstance().uploadFile(item.userId, "dsnd", item.fileName, item.cloudKey, item.filePath,
              fileSyncCallback,item,fileSyncCallback,item);
  }
  
  /**
   * Downloads a picture URL into the download cache. A source name from the URL is used when it
   * has a '.' after its first character, with the listed punctuation removed. For example,
   * "a(1).jpg" becomes "a1.jpg". Otherwise the name is timestamp-device.jpg, and that generated
   * name is also handed to the task.
   */
  private void downloadPicture( ResendItem item, boolean online) {
      String url = item.content;
      String referer = item.referer;
      String filename = BackgroundHelper.formatTimestamp("yyyyMMddHHmmss") + "-" + AppEnvironment.deviceModel + ".jpg";
      String srcFileName = DownloadHelper.getInstance().getFileNameFromUrl(url, null, null);
      String fileNameMessage = "getDownloadFileName picName = " + filename + "; url = " + url + "; src_filename = " + srcFileName;
      DebugLog.printLogDetail();
      String fileName;
      if (!TextUtils.isEmpty(srcFileName)&&srcFileName.indexOf('.')>0) {
          fileName = AppEnvironment.downloadCacheDir + srcFileName.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", "");
      }else {
          fileName = AppEnvironment.downloadCacheDir + filename;
      }
      new DownloadPictureTask(this, url, fileName, referer,item, online,filename).execute("");
  }

  /**
   * The task must be a ResendItem. Its error code comes from resolveErrorCode() and is reported
   * together with the item's file name.
   */
  @Override
  public final void handleSendDataError(ResendTask task) {
      ResendItem item = (ResendItem) task;
      String errorMessage = "handleSendDataError=" + item;
      DebugLog.printLogDetail();
      int code = resolveErrorCode(item);
      notifySendError(item.fileName, code, item);
  }
}
