/*
 * Shows a save dialog and exports chat history to the chosen path, in the format set by
 * ConfigUtil.FILETYPE rather than by the filter picked in the dialog. The constructor works out
 * the file name and asks before overwriting. It then calls LeadMessagedb for the SQL form or
 * LeadMessage for the text transcript of the given contacts. Both methods hand content building to
 * LeadMessageImpl and report success or failure in a dialog.
 */
package org.jivesoftware.jbit.base.search;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.jivesoftware.jbit.base.entity.Message;
import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.entity.MessageUser;
import org.jivesoftware.jbit.base.util.ConfigUtil;
import org.jivesoftware.jbit.base.util.DateUtil;
import org.jivesoftware.jbit.base.util.FileUtil;

/**
 * 导出聊天记录的文件选择对话框
 */
public class LeadMessageJFileChooser {
	// 文件
	JFileChooser fileChooser = null;
	/**
	 * Shared builder used by both export methods.
	 */
	LeadMessageImpl leadMessageImpl=new LeadMessageImpl();
	
	// 弹出保存对话框，并按 ConfigUtil.FILETYPE 导出聊天记录
	public LeadMessageJFileChooser(List<MessageUser> mlist) {
		DateUtil du = new DateUtil();
		fileChooser = new JFileChooser("C:\\");
		fileChooser.setDialogTitle("导出文件");
		fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());// 移除文件选择时的类型，
		// 该句如果不写，则默认选所有类型
		fileChooser.addChoosableFileFilter(new MessageFileFilter("txt"));
		fileChooser.addChoosableFileFilter(new MessageFileFilter("sql"));
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.setApproveButtonText("导出文件"); // 选择按钮显示文件
		// The default name is the current timestamp under C:\ with no extension, which the no-dot
		// branch below completes.
		fileChooser.setSelectedFile(new File("C:\\"+ du.getFileFormatDateTime()));
		int result = fileChooser.showSaveDialog(null);
		if (result == JFileChooser.APPROVE_OPTION) { // 单击确定按钮
			File file = fileChooser.getSelectedFile(); // 获取选择的文件
			// 如果文件已存在，则提示是否覆盖？
			String filename = file.getName();
			// Example with FILETYPE txt: "chat" becomes "chat.txt"; "a.b.txt" is kept, since only
			// the text after the last dot counts; "chat.sql" shows the type warning and exports
			// nothing.
			if (filename.indexOf(".") != -1) {
				String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
				if (ConfigUtil.FILETYPE.compareTo(extension) == 0) {
					filename = file.getPath();// 已选择了文件格式
				} else {
					if ((filename.length() > 0) && (filename != null)) {
						// The warning text depends on FILETYPE; either way the method returns
						// without writing.
						if (ConfigUtil.FILETYPE == "sql") {
							Object[] options = { "确定" };
							JOptionPane.showOptionDialog(null,"导出数据库聊天记录文件类型不对，此导出文件类型为:sql,请重新导出",
							"导出数据库聊天记录提示",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
						} else {
							Object[] options = { "确定" };
							JOptionPane.showOptionDialog(null,"导出聊天记录文件类型不对，此导出文件类型为:txt,请重新导出","导出聊天记录提示",
							JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
						}
						return;
					} else {
						filename = file.getPath() + "." + ConfigUtil.FILETYPE;
					}

				}
			} else {
				filename = file.getPath() + "." + ConfigUtil.FILETYPE;
			}
			FileUtil fu=new FileUtil();
			// Overwrite prompt: option 0 is "覆盖"; "取消" or closing the dialog returns some other
			// value and cancels the export.
			if (ConfigUtil.FILETYPE == "sql") {
				if (fu.isExist(filename)) {
					Object[] options = { "覆盖", "取消" };
					int choice = JOptionPane.showOptionDialog(null,"是否要覆盖当前文件？","导出数据库聊天记录提示",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
					if (choice!=0) {
						return ;
					}else{
					   LeadMessagedb(filename);
					}
				} else {
					LeadMessagedb(filename);
				}
			} else if (ConfigUtil.FILETYPE == "txt") {
				if (fu.isExist(filename)) {
					Object[] options = { "覆盖", "取消" };
					int choice = JOptionPane.showOptionDialog(null,"是否要覆盖当前文件？","导出聊天记录提示",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
					if (choice!= 0) {
						return ;
					}else{
						LeadMessage(filename,mlist);
					}
				} else {
					LeadMessage(filename,mlist);
				}
			} 
		} else { // 取消或关闭对话框
			if (fileChooser != null) {
				
			}

		}
	}

	/**
	 * 导出数据库聊天记录
	 * 
	 * @param filename
	 */
	public void LeadMessagedb(String filename) {
		try {
			SQLiteMessage messageStore=new SQLiteMessage();
			// Exports every stored message for the current user and product, not only the contacts
			// passed to the constructor, with the header comment included.
			List<Message> list=messageStore.getLeadAllMessage(ConfigUtil.MYUSER, ConfigUtil.CURPRODUCT);
			StringBuffer sb=leadMessageImpl.WriteMessagedb(list,true);
			FileUtil.writeToFile(filename, sb);
			JOptionPane.showMessageDialog(null, "导出数据库聊天记录成功");
		} catch (Exception e) {
			Object[] options = { "确定" };
			JOptionPane.showOptionDialog(null,"导出数据库聊天记录出错，请重新导出","导出数据库聊天记录提示",
			JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[0]);
		}
	}

	public void LeadMessage(String filename,List<MessageUser> mlist) {
		try {
			// Loads and formats messages only for the contacts in mlist, then writes the
			// transcript.
			List<MessageBeanEntity> messages=leadMessageImpl.MessageLead(mlist);
			StringBuffer sb=leadMessageImpl.WriteMessageDocument(messages);
			FileUtil.writeToFile(filename, sb);
			JOptionPane.showMessageDialog(null, "导出聊天记录文本成功");
		} catch (Exception e) {
			Object[] options = { "确定" };
			JOptionPane.showOptionDialog(null, "导出聊天记录文本出错，请重新导出", "导出聊天记录提示",
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
					null, options, options[0]);
		}
	}

}
