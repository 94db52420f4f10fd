/*
 * Holds one storage volume's fields, filled through setters and read through getPath and
 * getMounted; nothing is checked, so each field stays null, false or zero until its setter runs.
 */
package com.cyverix.tools;

/** One storage volume, as StorageUtils reads it. */
public class StorageBean {
    private String path;
    /**
     * This is a state string rather than a flag, so testing for a mounted volume needs a string
     * comparison.
     */
    private String mounted;
    private boolean removable;
    private long totalSize;
    private long availableSize;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** An Environment.MEDIA_* state, for example "mounted" or "removed". */
    public String getMounted() {
        return mounted;
    }

    public void setMounted(String mounted) {
        this.mounted = mounted;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setAvailableSize(long availableSize) {
        this.availableSize = availableSize;
    }
}
