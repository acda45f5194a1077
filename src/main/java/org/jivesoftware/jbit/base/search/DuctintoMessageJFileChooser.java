/*
 * The constructor does all the work: it opens a modal file dialog straight away and, if the user
 * approves, decides on a path and imports it. The dialog lists directories and names ending in
 * "sql". The chosen name is checked against ConfigUtil.FILETYPE, or the extension is appended when
 * the name has no dot. The file must then exist before Ductinto runs. Ductinto replaces the stored
 * messages of ConfigUtil.MYUSER and ConfigUtil.CURPRODUCT with the file's lines, inserting them in
 * one batch or in chunks.
 */
package org.jivesoftware.jbit.base.search;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.jivesoftware.jbit.base.entity.Message;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.base.util.FileUtil;
import org.jivesoftware.jbit.base.util.ToolUtil;
import org.jivesoftware.jbit.spring.AppContext;

/**
 *多媒体导入数据库聊天记录JFileChooser
 */
public class DuctintoMessageJFileChooser{
	JFileChooser fileChooser = null;
	private static final long serialVersionUID = 1L;
	public DuctintoMessageJFileChooser() {
		fileChooser = new JFileChooser("C:\\");// 创建文本文件选择器
		fileChooser.setDialogTitle("导入文件");// 设置文件选择器的标题
		fileChooser.removeChoosableFileFilter(fileChooser
				.getAcceptAllFileFilter());// 取消“所有文件”过滤器
		fileChooser.setFileFilter(new FileFilter() {// 设置文件类型
					@Override
					public boolean accept(File f) {
						// Directories are accepted so the user can browse into folders. Only the
						// end of the name is compared, so "a.mysql" also matches but "a.SQL" does
						// not.
						if (!(f.getName().endsWith("sql")) && !f.isDirectory()) {
							return false;
						} else {
							return true;
						}
					}

					@Override
					public String getDescription() {
						return "数据库 (*.sql,支持导入)";
					}
				});
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		fileChooser.setApproveButtonText("导入文件");// 设置确定按钮上的文字
		// The call blocks until the dialog closes. Cancel or close returns a value other than
		// APPROVE_OPTION, and then nothing happens.
		int result = fileChooser.showOpenDialog(null);// 显示打开文件对话框
		if (result == JFileChooser.APPROVE_OPTION) {// 单击了确定按钮
			File file = fileChooser.getSelectedFile();// 获取选中的文件
			String filename=file.getName();
			if(filename.indexOf(".")!= -1) {
				// The extension is the text after the last dot, for example "chat.bak.sql" gives
				// "sql".
				String extension = filename.substring(filename.lastIndexOf(".")+1, filename.length());
				// compareTo returning 0 means an exact, case-sensitive match. Any other extension
				// shows the warning and stops before any data is touched.
				if(ConfigUtil.FILETYPE.compareTo(extension)==0) {
					filename=file.getPath();
				}else {
					if(filename.length() > 0 && filename != null) {
						Object[] options = { "确定" };
						JOptionPane.showOptionDialog(null, "导入数据库聊天记录文件类型不对，此导入文件类型为:sql,请重新导入", "导入数据库聊天记录提示", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
						return;
					}else {
						filename = file.getPath()+"."+ConfigUtil.FILETYPE;
					}
				}
			}else {
				// A name without a dot gets the configured extension, for example "backup" becomes
				// "backup." + FILETYPE. The existence check below is made on that new path, not on
				// the file that was picked.
				filename = file.getPath()+"."+ConfigUtil.FILETYPE;
			}
			FileUtil fu = new FileUtil();
			if(fu.isExist(filename)) {
				Ductinto(filename);
			}else {
				Object[] options = { "确定" };
				JOptionPane.showOptionDialog(null, "没有此导入文件，请重新导入", "导入数据提示", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
			}
		}
	}
	public void Ductinto(String filename) {
		SQLiteMessage messageStore = new SQLiteMessage();
		// The whole file is read first. The old records for MYUSER and CURPRODUCT are kept aside
		// before they are deleted, and put back when the file holds nothing or an insert fails.
		List<String> list = FileUtil.readFileMessage(filename);
		// The snapshot is taken before the delete on the next line. It is the only copy the catch
		// block can restore from.
		List<Message> oldMessages = messageStore.getLeadAllMessage(ConfigUtil.MYUSER, ConfigUtil.CURPRODUCT);
		//清除数据库聊天记录
		messageStore.deleteSQLiteAlldb(ConfigUtil.MYUSER, ConfigUtil.CURPRODUCT);
		try {
			int listsize=list.size();
			if(listsize == 0) {
				// An empty file is turned into an exception so that it takes the restore path and
				// shows the error dialog instead of reporting success.
				throw new IllegalArgumentException("没有可导入的聊天记录: " + filename);
			}
			// Files with fewer lines than DUCTINTOLIMIT go in one batch. Otherwise
			// ToolUtil.DuctintoLimit splits the lines and each part is inserted in order.
			if(listsize < ConfigUtil.DUCTINTOLIMIT) {
				messageStore.batchInsertBySql(list);
				JOptionPane.showMessageDialog(null, "导入数据库聊天记录成功");
			} else {
				ToolUtil toolUtil=new ToolUtil();
				List<List<String>> chunks= toolUtil.DuctintoLimit(list);
				for(int i=0;i<chunks.size();i++) {
					List<String> chunk = chunks.get(i);
					messageStore.batchInsertBySql(chunk);
				}
				JOptionPane.showMessageDialog(null, "导入数据库聊天记录成功");
			}
		}catch(Exception e) {
			// Chunks inserted before the exception are removed and the old records restored.
			messageStore.deleteSQLiteAlldb(ConfigUtil.MYUSER, ConfigUtil.CURPRODUCT);
			// Restoring goes through the message mapper one record at a time, not through
			// SQLiteMessage's batch insert.
			for (Message message : oldMessages) {
				AppContext.getMessageMapper().insertMessage(message);
			}
			Object[] options = { "确定" };
			JOptionPane.showOptionDialog(null, "导入数据出错，请重新导入", "导入数据提示", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		}
	}
}
