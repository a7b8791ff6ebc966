/*
 * Holds one download's id, byte counts, file name, directory, status and category, and turns them
 * into display text. The status is compared against DownloadManager status constants.
 * getProgressText picks a localized label from the app context for paused, pending, starting and
 * failed downloads. For a running download with a known size it joins formatDownloaded and
 * formatTotal as "downloaded/total".
 */
package com.jaltanex.vdmpro.model;

import android.app.DownloadManager;

import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;

import java.util.Locale;

public class DownloadItem {
    /**
     * total stays negative while the size is not yet known, and getProgressText then shows the
     * starting label instead of byte counts.
     */
    private long id, total, downloaded;
    private String fileName, directory;
    private int status, category;

    public String getDirectory() {
        return directory;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public long getId() {
        return id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getCategory() {
        return category;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the id, so two items for the same download are equal even when
        // their progress, status or names differ.
        return id == ((DownloadItem) obj).getId();
    }

    public String formatTotal() {
        double kb, mb, gb;
        // The count is divided by 1024 three times and the largest unit whose value is strictly
        // above 1 is chosen. For example, 1,572,864 bytes gives mb = 1.5, so the result is
        // "1.50MB", while exactly 1024 bytes gives kb = 1.0, which is not above 1, so the result
        // is "1024B". Locale.US keeps the decimal separator a dot.
        kb = getTotal() / 1024.0;
        mb = kb / 1024.0;
        gb = mb / 1024.0;
        if (gb > 1) {
            return String.format(Locale.US, "%.2fGB", gb);
        } else if (mb > 1) {
            return String.format(Locale.US, "%.2fMB", mb);
        } else if (kb > 1) {
            return String.format(Locale.US, "%.2fKB", kb);
        } else {
            return getTotal() + "B";
        }
    }

    public String formatDownloaded() {
        double kb, mb, gb;
        // Uses the same unit selection as formatTotal, applied to the downloaded count.
        kb = getDownloaded() / 1024.0;
        mb = kb / 1024.0;
        gb = mb / 1024.0;
        if (gb > 1) {
            return String.format(Locale.US, "%.2fGB", gb);
        } else if (mb > 1) {
            return String.format(Locale.US, "%.2fMB", mb);
        } else if (kb > 1) {
            return String.format(Locale.US, "%.2fKB", kb);
        } else {
            return getDownloaded() + "B";
        }
    }

    public String getProgressText() {
        // The status is matched against DownloadManager constants; each branch returns a localized
        // string taken from the app-wide context.
        if (status == DownloadManager.STATUS_PAUSED)
            return VDM.context.getString(R.string.paused);
        else if (status == DownloadManager.STATUS_PENDING)
            return VDM.context.getString(R.string.pending);
        else if (status == DownloadManager.STATUS_RUNNING) {
            // A negative total means the size is unknown, so no "x/y" text can be built yet.
            if (total < 0) {
                return VDM.context.getString(R.string.starting);
            } else
                return formatDownloaded() + "/" + formatTotal();
        } else if (status == DownloadManager.STATUS_FAILED) {
            return VDM.context.getString(R.string.error);
        }
        // Any other status, such as successful, gives an empty string.
        return "";
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }
}
