/*
 * Binds each row of a download cursor to a list item, choosing the icon, title, progress widgets
 * and control button from the row's file path, mimetype, byte counts, status and type. The
 * constructor resolves the column indexes once. Views are cached in a DownloadItemViewHolder
 * stored on the row view's tag, and every bind attaches a DownloadItemTag carrying the row id to
 * the control button. A single shared DownloadItemClickListener reads that tag to act on the row,
 * and content changes are passed on to the hosting DownloadActivity.
 */
package com.mx.garralia.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudUtils;
import com.mx.util.DebugLog;
import com.mx.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public final class DownloadCursorAdapter extends ResourceCursorAdapter {

    /**
     * DownloadItemClickListener also reads this for resolver, clipboard and toast calls, and
     * onContentChanged casts it to DownloadActivity.
     */
    Context context;

    private View.OnClickListener clickListener;

    /**
     * Static, so every adapter instance shares it; bindView resets it to false on each bind.
     */
    public static boolean isRebinding = false;

    /**
     * Column positions are resolved once in the constructor and nothing in this class recomputes
     * them, so any cursor bound later must keep the same column layout.
     */
    private int dataColumnIndex;
    private int titleColumnIndex;
    private int statusColumnIndex;
    private int totalBytesColumnIndex;
    private int currentBytesColumnIndex;
    private int mimeTypeColumnIndex;
    private int controlColumnIndex;
    private int supportRangeColumnIndex;
    private int visibilityColumnIndex;
    private int lastSecondTotalBytesColumnIndex;
    private int typeColumnIndex;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the query
     * feeding this adapter must project every listed column; the cursor must also be non-null
     * here.
     */
    public DownloadCursorAdapter(Context context, Cursor c) {
        super(context, R.layout.down_listview_item, c);
        this.context = context;

        // 初始化各个字段对应的column索引
        dataColumnIndex = c.getColumnIndexOrThrow("_data");
        titleColumnIndex = c.getColumnIndexOrThrow("title");
        statusColumnIndex = c.getColumnIndexOrThrow("status");
        totalBytesColumnIndex = c.getColumnIndexOrThrow("total_bytes");
        currentBytesColumnIndex = c.getColumnIndexOrThrow("current_bytes");
        mimeTypeColumnIndex = c.getColumnIndexOrThrow("mimetype");
        controlColumnIndex = c.getColumnIndexOrThrow("control");
        supportRangeColumnIndex = c.getColumnIndexOrThrow("supportrange");
        visibilityColumnIndex = c.getColumnIndexOrThrow("visibility");
        lastSecondTotalBytesColumnIndex = c.getColumnIndexOrThrow("last_second_total_bytes");
        typeColumnIndex = c.getColumnIndexOrThrow("type");

        // One listener is created per adapter and shared by all rows; it tells the rows apart by
        // the button's tag.
        clickListener = new DownloadItemClickListener(this);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        isRebinding = false;

        Resources res = context.getResources();

        // The holder is created once per view and reused when the view is recycled, so each branch
        // below must set the visibility of every widget it relies on, because an earlier bind may
        // have changed it.
        DownloadItemViewHolder viewHolder = null;
        if (view.getTag() == null) {
            viewHolder = new DownloadItemViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DownloadItemViewHolder) view.getTag();
        }
        ImageView mImageView = viewHolder.iconView;
        TextView title = viewHolder.titleView;
        TextView tvSize = viewHolder.sizeView;
        ProgressBar pb = viewHolder.progressBar;
        ProgressBar smallPb = viewHolder.smallProgressBar;
        ImageButton ibControl = viewHolder.controlButton;
        ImageView ivStatus = viewHolder.statusView;
        TextView tvPercent = viewHolder.percentView;
        TextView tvSpeed = viewHolder.speedView;
        // 从数据库游标中获得数据
        String mimetype = cursor.getString(mimeTypeColumnIndex);
        long totalBytes = cursor.getLong(totalBytesColumnIndex);
        long currentBytes = cursor.getLong(currentBytesColumnIndex);
        long lastSecondTotalBytes = cursor.getLong(lastSecondTotalBytesColumnIndex);
        // _id is looked up by name on each bind instead of being cached like the other columns;
        // its value goes into the button tag.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int status = cursor.getInt(statusColumnIndex);
        String titlestr = cursor.getString(titleColumnIndex);
        String data = cursor.getString(dataColumnIndex);
        String downType = cursor.getString(cursor.getColumnIndex("type"));
        mImageView.setVisibility(View.VISIBLE);
        // 根据文件后缀名设置图片类型符合标志
        int filetype = -1;
        boolean murlIcon = false;
        // Takes the text after the last '.', lowercased; with no '.', the whole path is used.
        // Example: "/sdcard/Movie.MURL" gives "murl", so filetype becomes 6 and the murl icon is
        // set; "/sdcard/a.mp4" goes to CloudUtils.getFileType.
        if (null != data) {
            String fileName = data.substring(data.lastIndexOf('.') + 1).toLowerCase(
                    Locale.getDefault());

            if (fileName.equalsIgnoreCase("murl")) {
                filetype = 6;
                murlIcon = true;
                mImageView.setBackgroundResource(R.drawable.slide_icon_murl);
            } else
                filetype = CloudUtils.getFileType(fileName);
        }

        // murl文件已设置图标，不再按类型设置
        if (!murlIcon) {
            // filetype stays -1 when data is null, which falls through to the default icon.
            switch (filetype) {
                case 1:
                    mImageView.setBackgroundResource(R.drawable.download_icon_video);
                    break;
                case 2:
                    mImageView.setBackgroundResource(R.drawable.download_icon_music);
                    break;
                case 3:
                    mImageView.setBackgroundResource(R.drawable.download_icon_pic);
                    break;
                case 4:
                    mImageView.setBackgroundResource(R.drawable.down_icon_type_doc);
                    break;
                case 5:
                    mImageView.setBackgroundResource(R.drawable.down_icon_type_app);
                    break;
                case 6:
                    mImageView.setBackgroundResource(R.drawable.down_icon_type_murl);
                    break;
                case -1:
                default:
                    mImageView.setBackgroundResource(R.drawable.down_icon_default);
                    break;
            }
        }

        // Replaces the type icon with the icon of the first activity that can view this mimetype,
        // when any activity resolves; the APK, .txt and .html checks further down may replace it
        // again.
        if (mimetype != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromParts("file", "", null);
            intent.setDataAndType(uri, mimetype);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.size() > 0) {
                mImageView.setBackgroundDrawable(infos.get(0).activityInfo.loadIcon(pm));
            }
        }

        // A missing title is taken from the file name and written back to the provider, using
        // cursor column 0 as the row id. With no path, the generic download label is shown and
        // nothing is stored. Example: "/sdcard/d/a.apk" gives "a.apk".
        if (titlestr == null) {
            if (data == null)
                titlestr = res.getString(R.string.download);
            else {
                File tmpFile = new File(data);
                titlestr = tmpFile.getName();
                ContentValues value = new ContentValues();
                value.put("title", titlestr);
                context.getContentResolver().update(
                        ContentUris.withAppendedId(DownloadContract.CONTENT_URI, cursor.getLong(0)),
                        value, null, null);
            }
        }
        title.setText(titlestr);
        // 根据status来初始化该项，根据不同的状态设置不同的界面显示。

        // 当下载完成后，显示文件大小，没有控制按钮。
        if (DownloadContract.isSuccess(status)) {
            // Status 200–299 here and status 2000 in the next branch both show as complete: no
            // control button and no progress, only the total size.
            if (status >= 200 && status < 300) {
                ibControl.setVisibility(View.INVISIBLE);
                ivStatus.setVisibility(View.GONE);
                tvSpeed.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                smallPb.setVisibility(View.GONE);
                tvPercent.setVisibility(View.GONE);
                tvSize.setVisibility(View.VISIBLE);
                tvSize.setText(Formatter.formatFileSize(this.context, totalBytes));
            }
        } else if (DownloadContract.isStatus2000(status)) {
            ibControl.setVisibility(View.INVISIBLE);
            ivStatus.setVisibility(View.GONE);
            tvSpeed.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            smallPb.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
            tvSize.setVisibility(View.VISIBLE);
            tvSize.setText(Formatter.formatFileSize(this.context, totalBytes));
        } else if (!DownloadContract.isError(status) && !DownloadContract.isRejected(status)
                && !DownloadContract.isCustomStatus(status)) {
            // Every status that is not an error (400–599), not 700 and not custom (2500–2999 or
            // 3500–3999) is shown as in progress. This covers 190–194, 1990 and 1991, each handled
            // below; any other status reaches the final else.
            ibControl.setVisibility(View.VISIBLE);
            ivStatus.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.VISIBLE);
            tvSpeed.setVisibility(View.VISIBLE);
            tvSize.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
            smallPb.setVisibility(View.GONE);
            // setPercentText divides by totalBytes, so it is called only when the total is known.
            // The speed shown is lastSecondTotalBytes formatted as a size per second.
            if (totalBytes > 0) {
                int percent = setPercentText(tvPercent, totalBytes, currentBytes);
                pb.setProgress(percent);
                smallPb.setProgress(percent);

                setSizeText(tvSize, totalBytes, currentBytes);
                tvSpeed.setText(formatSpeed(lastSecondTotalBytes));
            } else {
                tvPercent.setText(R.string.download_not_available);
                pb.setProgress(0);
                smallPb.setProgress(0);
                setSizeText(tvSize, totalBytes, currentBytes);
                tvSpeed.setText(formatSpeed(lastSecondTotalBytes));
            }

            // Each sub-case switches between the large and small progress bars and sets the status
            // icon. For 192 and 1990 the cast requires an animation-list background, which must be
            // started explicitly after setBackgroundResource.
            if (192 == status) {
                ibControl.setImageResource(R.drawable.downlist_start);
                ivStatus.setBackgroundResource(R.drawable.download_icon_animation);
                AnimationDrawable drawable = (AnimationDrawable) ivStatus.getBackground();
                drawable.start();
                pb.setVisibility(View.VISIBLE);
                smallPb.setVisibility(View.GONE);
            } else if (193 == status
                    || 194 == status) {
                // 193 and 194 show the try-open button and the small bar, and hide the speed.
                ibControl.setImageResource(R.drawable.down_icon_try_open);
                ivStatus.setBackgroundResource(R.drawable.download_icon_waiting);

                tvSpeed.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                smallPb.setVisibility(View.VISIBLE);
            } else if (190 == status) {
                ibControl.setImageResource(R.drawable.downlist_start);
                ivStatus.setBackgroundResource(R.drawable.download_icon_waiting);
                // For 190, the waiting label overwrites the percent text set above.
                tvPercent.setText(R.string.download_wait);
                tvSpeed.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                smallPb.setVisibility(View.VISIBLE);
            } else if (191 == status) {
                // 191 hides both progress bars and leaves only the percent text.
                ibControl.setImageResource(R.drawable.downlist_start);
                ivStatus.setBackgroundResource(R.drawable.download_icon_waiting);
                tvPercent.setText(R.string.download_wait);
                tvSpeed.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                smallPb.setVisibility(View.GONE);
            } else if (DownloadContract.isStatus1990(status)) {
                pb.setVisibility(View.VISIBLE);
                smallPb.setVisibility(View.GONE);
                ibControl.setImageResource(R.drawable.downlist_start);
                ivStatus.setBackgroundResource(R.drawable.download_icon_animation_danger);
                AnimationDrawable drawable = (AnimationDrawable) ivStatus.getBackground();
                drawable.start();
            } else if (DownloadContract.isStatus1991(status)) {
                // 1991 uses the notice icon and the small bar, and hides the speed.
                ibControl.setImageResource(R.drawable.down_icon_try_open);
                ivStatus.setBackgroundResource(R.drawable.download_icon_notice);

                tvSpeed.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                smallPb.setVisibility(View.VISIBLE);
            } else {
                String logStr = "status not consumed,status=" + status;
                DebugLog.debug();
            }

        } else {
            // 当下载失败后，显示重试按钮，显示错误图标，显示文件大小
            ibControl.setVisibility(View.VISIBLE);
            // Reached for 400–599, 700 and custom 2500–2999 or 3500–3999 statuses; progress uses
            // only the small bar.
            ibControl.setImageResource(R.drawable.down_icon_try_open);
            ivStatus.setVisibility(View.VISIBLE);
            ivStatus.setBackgroundResource(R.drawable.download_icon_error);
            tvSpeed.setVisibility(View.INVISIBLE);
            tvPercent.setVisibility(View.VISIBLE);

            pb.setVisibility(View.GONE);
            smallPb.setVisibility(View.VISIBLE);

            tvSize.setVisibility(View.VISIBLE);
            setSizeText(tvSize, totalBytes, currentBytes);
            // Even in this branch the percent is computed when the total is known; otherwise the
            // not-available label is shown.
            if (totalBytes > 0) {
                smallPb.setProgress(setPercentText(tvPercent, totalBytes, currentBytes));
            } else {
                tvPercent.setText(R.string.download_not_available);
                smallPb.setProgress(0);
            }
        }

        // 设置control按钮的clickListener，按钮的tag中保存downloadId

        DownloadItemTag itemTag = new DownloadItemTag(this, id, false);

        if (!TextUtils.isEmpty(data)) {
            // These icon and preview adjustments apply only when isValidStatus holds (200–299,
            // 1990, 1991, 2000, 2500–2999); the .html icon below applies at any status.
            if (DownloadContract.isValidStatus(status)) {
                if (filetype == 5) {
                    // 根据安装包来设置图标
                    if (FileUtils.isApkFile(data)) {
                    	Drawable d = null;
                    	PackageManager pm = this.context.getPackageManager();
                        // Setting sourceDir and publicSourceDir to the archive path lets loadIcon
                        // read the icon from the uninstalled APK. If parsing returns nothing or
                        // gives no icon, the generic app icon is used.
                        PackageInfo pi = pm.getPackageArchiveInfo(
                        		data, PackageManager.GET_ACTIVITIES);
                        if (pi != null && pi.applicationInfo != null) {
                        	pi.applicationInfo.publicSourceDir = data;
                        	pi.applicationInfo.sourceDir = data;
                            d = pi.applicationInfo.loadIcon(pm);
                        }
                        if(d == null) {
                        	d = this.context.getResources().getDrawable(
                                    R.drawable.down_icon_type_app);
                        }
                        mImageView.setBackgroundDrawable(d);
                    }
                } else if (data.toLowerCase(Locale.getDefault()).endsWith(".txt")) {
                    ibControl.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setBackgroundResource(R.drawable.down_icon_type_doc);
                    ibControl.setImageResource(R.drawable.down_icon_text);
                    itemTag = new DownloadItemTag(this, id, true);
                }
            }

            if (data.toLowerCase(Locale.getDefault()).endsWith(".html")) {
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setBackgroundResource(R.drawable.down_icon_type_html);
            }
        }
        // The tag and listener are set on every bind, overwriting whatever a recycled view
        // carried.
        ibControl.setTag(itemTag);
        ibControl.setOnClickListener(clickListener);

        // For local_receive and local_send rows, the control button is hidden unless the path ends
        // in .txt.
        if (("local_receive".equals(downType) || "local_send".equals(downType))
                && !(null != data && data.toLowerCase(Locale.getDefault()).endsWith(".txt"))) {
            ibControl.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the current size alone when the total is zero or less, and "current/total" otherwise.
     * Example: current 512 with total 0 shows only the formatted 512 bytes.
     */
    private void setSizeText(TextView tvsize, long totalBytes, long currentBytes) {
        StringBuilder sb = new StringBuilder();
        sb.append(Formatter.formatFileSize(this.context, currentBytes));
        if (totalBytes > 0) {
            sb.append("/");
            sb.append(Formatter.formatFileSize(this.context, totalBytes));
        }

        tvsize.setText(sb.toString());
    }

    /**
     * Requires totalBytes > 0. It multiplies before dividing, in long arithmetic, and truncates:
     * 512 of 2048 gives 51200 / 2048 = 25, which is shown as "25%" and returned for the progress
     * bars.
     */
    static private int setPercentText(TextView tvpercent, long totalBytes, long currentBytes) {
        final int percent = (int) ((currentBytes * 100) / totalBytes);
        StringBuilder sb = new StringBuilder();
        sb.append(percent);
        sb.append('%');
        tvpercent.setText(sb.toString());
        return percent;
    }

    private String formatSpeed(long speed) {
        return Formatter.formatFileSize(this.context, speed) + "/s";
    }

    /**
     * Maps a status to a string resource id. Only 194, 406, 411, 412, 492 and 700 get specific
     * messages; every other status gets download_error.
     */
    static public int getStatusMessage(int status) {
        int resId = R.string.download_error;
        switch (status) {
        case 194:
            resId = R.string.download_status_retry_wait;
            break;
        case 406:
            resId = R.string.download_status_not_acceptable;
            break;
        case 411:
            resId = R.string.download_status_length_required;
            break;
        case 412:
            resId = R.string.download_status_precondition_failed;
            break;
        case 492:
            resId = R.string.download_status_file_error;
            break;
        case 700:
            resId = R.string.download_status_rejected;
            break;
        default:
            resId = R.string.download_error;
            break;
        }
        return resId;
    }

    /**
     * Runs the cursor adapter's own refresh first, then notifies the activity; the cast means this
     * adapter must be built with a DownloadActivity as its context.
     */
    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        ((DownloadActivity) context).onDownloadContentChanged();
    }

}
