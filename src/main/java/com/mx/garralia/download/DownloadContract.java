/*
 * Holds the provider URIs for download rows and for a database reset, plus static predicates that
 * classify a download's integer status and its string type. Each status check is a plain range or
 * equality test. isValidStatus and isCustomStatus are built from the narrower checks, so changing
 * one range also changes every caller of those combined checks.
 */
package com.mx.garralia.download;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DownloadContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mx.garralia.kochavb.downloadprovider/download");
    public static final Uri RESET_DB_URI = Uri.parse("content://com.mx.garralia.kochavb.downloadprovider/resetdb");

    /**
     * Returns true for a null type as well as for the five listed names; "local_send" also passes
     * isLocalType, so one type can count as both normal and local.
     */
    static public boolean isNormalType(String type) {
        if (type == null)
            return true;
        if ("normal".equals(type))
            return true;
        if ("normal_disk".equals(type))
            return true;
        if ("normal_dsnd".equals(type))
            return true;
        if ("normal_usnd".equals(type))
            return true;
        if ("local_send".equals(type))
            return true;
        return false;
    }

    /**
     * As in isNormalType, a null type counts as local here.
     */
    static public boolean isLocalType(String type) {
        if (type == null)
            return true;
        if ("local_receive".equals(type))
            return true;
        if ("local_send".equals(type))
            return true;
        return false;
    }

    static public boolean isStopped(int status) {
        if (status == 191)
            return true;
        if (status == 193)
            return true;
        return false;
    }

    static public boolean isSuccess(int status) {
        if (status >= 200 && status < 300) {
            return true;
        }
        return false;
    }

    static public boolean isError(int status) {
        if (status >= 400 && status < 600) {
            return true;
        }
        return false;
    }

    static public boolean isRejected(int status) {
        if (status == 700)
            return true;
        return false;
    }

    static public boolean isStatus492(int status) {
        if (492 == status) {
            return true;
        }
        return false;
    }

    /**
     * Accepts 200–299, 400–599 and anything above 3000. Example: 2000 gives false, 3000 gives
     * false, and 3500 (a custom status) gives true.
     */
    static public boolean isFinished(int status) {
        if (status >= 200 && status < 300) {
            return true;
        }
        if (status >= 400 && status < 600) {
            return true;
        }

        if (status > 3000) {
            return true;
        }
        return false;
    }

    static public boolean isPending(int status) {
        if (status == 192) {
            return true;
        }
        if (status == 190)
            return true;
        return false;
    }

    static public boolean isStatus1990(int status) {
        if (status == 1990)
            return true;
        return false;
    }

    static public boolean isStatus2000(int status) {
        if (status == 2000)
            return true;
        return false;
    }

    static public boolean isStatus1991(int status) {
        if (status == 1991)
            return true;
        return false;
    }

    /**
     * True for 200–299, 1990, 1991, 2000 or 2500–2999, so 1990 and 1991 pass even though they are
     * neither success nor custom.
     */
    static public boolean isValidStatus(int status) {
        return isSuccess(status)
                || isStatus1990(status)
                || isStatus1991(status)
                || isStatus2000(status)
                || isStatus2500To3000(status);
    }

    /**
     * The lower bound is inclusive and the upper bound exclusive: 2500 gives true and 3000 gives
     * false.
     */
    static public boolean isStatus2500To3000(int status) {
        return status >= 2500
                && status < 3000;
    }

    static public boolean isStatus3500To4000(int status) {
        return status >= 3500 && status < 4000;
    }

    static public boolean isCustomStatus(int status) {
        return isStatus2500To3000(status) || isStatus3500To4000(status);
    }
}
