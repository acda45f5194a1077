package org.jivesoftware.jbit.base.search;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jivesoftware.jbit.base.util.ConfigUtil;

/**
 * @(#)MessageFileFilter.java
 * a <code>FileFilter</code> for filtering out some files. it is used by
 * <code>JFileChooser</code>
 */
class MessageFileFilter extends FileFilter {
    /**
     * Extension without a dot, compared against "sql" and "txt" in getDescription.
     */
    String ext;

    /**
     * @param ext <code>String</code> the type of file to filter
     */
    public MessageFileFilter(String ext) {
        this.ext = ext;
    }

    /**
     * @param f <code>File</code> the file to test
     * @return <code>boolean</code> if need to accept this file
     */
    @Override
    public boolean accept(File f) {
        // Directories are accepted so the chooser can navigate into them.
        if (f.isDirectory()) {
            return true;
        }
        // Each file tested records ext in the shared ConfigUtil.FILETYPE. A file passes when its
        // name ends in "." + ext.
        ConfigUtil.FILETYPE = ext;
        return f.getName().endsWith("." + ext);
    }

    /**
     * @return <code>String</code> a description of this filter
     */
    @Override
    public String getDescription() {
        // Any other extension gets an empty description.
        if (ext.equals("sql"))
            return "数据库 (*.sql,支持导入)";
        else if (ext.equals("txt"))
            return "文本文件(*.txt,不支持导入)";
        else
            return "";
    }
}
