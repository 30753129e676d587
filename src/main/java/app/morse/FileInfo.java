/*
 * Holds a file's path, size and modification time, splitting the path into base name and extension
 * and formatting the size once, at construction.
 */
package app.morse;

import java.text.DecimalFormat;

public class FileInfo
{
    private static final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

    public String path;
    public String baseName;
    public String extension;
    public long size;
    public String sizeText;
    public long modified;

    public FileInfo(String path, long size, long modified)
    {
        this.path = path;

        int dotidx = path.lastIndexOf(".");
        // No extension without a dot, with a trailing dot, or with the dot inside a directory, as
        // in "dir.v2/file".
        if (dotidx < 0 || dotidx >= path.length()-1 || dotidx < path.lastIndexOf('/')) {
            this.baseName = path;
            this.extension = null;
        }
        else {
            this.baseName = path.substring(0, dotidx);
            this.extension = path.substring(dotidx+1);
        }

        this.size = size;
        this.sizeText = formatSize(size);
        this.modified = modified;
    }

    private String formatSize(long size)
    {
        if (size <= 0) {
            return "0";
        }

        // The integer power of 1024 picks the unit: 1536 gives 1.06, so 1, and 1536/1024 prints
        // "1.5 KB".
        int digitGroups = (int)(Math.log10(size)/Math.log10(1024));
        DecimalFormat df = new DecimalFormat("#,##0.#");
        double result = size / Math.pow(1024, digitGroups);
        return df.format(result) + " " + units[digitGroups];
    }
}
