/*
 * Renders a list of chat message records into a styled, read-only JTextPane, and also supplies a
 * static striped-row renderer for JTables. gettextpane picks a layout from its loge mode and
 * writes each record's date, sender name and body as separate styled runs. It does this through
 * setdocs, which builds the attributes, and insert, which appends them to the end of the one
 * document this instance owns. That document is kept across calls and every write appends, so
 * deletetextPane must run before gettextpane to redraw the text instead of extending it. After the
 * records are written, the document is padded with newlines up to a line count read from
 * MessageUserDividePage.
 */
package org.jivesoftware.jbit.base.search;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jivesoftware.jbit.base.entity.MessageBeanEntity;
import org.jivesoftware.jbit.base.util.ToolUtil;

public class MessageContents {
    /**
     * The single pane every method here writes to. It is created once per MessageContents and
     * returned by gettextpane, so the caller displays the same object later calls keep appending
     * to.
     */
    JTextPane textPane=new JTextPane();
    /**
     * Appends the records to the pane and returns it. loge selects the layout: 5 shows a red
     * prompt whatever the list holds; 1 to 4 format the records; any other value with records
     * writes nothing but still pads. A header line naming the conversation (getFilename) appears
     * only when a record's getSelid() is 1 and loge is 2, 3 or 4.
     */
    public JTextPane gettextpane(List<MessageBeanEntity> messagelist,int loge)
    {
        textPane.setEditable(false);
        // A new ToolUtil for each call. Every body line goes through its getsplitItn with the time
        // prefixed and the argument 36 before being written.
        ToolUtil tu=new ToolUtil();
        int rowCount=0;
        // A null list leaves rowCount at 0, so the "no records" text is shown instead of throwing.
        if(null!=messagelist)rowCount = messagelist.size();
        // Mode 5 is checked before the record count, so it shows its prompt even when records
        // exist, and it skips the padding step.
        if(loge==5)
        {
            setdocs("请选择[消息分组]面板中的群名或姓名查看聊天记录\n\n\n\n\n\n\n\n\n\n\n\n",Color.red,false,14);}
        else{
            // No records in modes 1 to 4 gives a red notice followed by blank lines. The padding
            // step below is skipped in this case too.
            if(rowCount==0)
            {
                setdocs("没有聊天记录\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n",Color.red,false,14);
            }
            else{
                // Mode 1 has no conversation header. Each record adds, in this order, a bold gray
                // 16pt date, a red 14pt name and a black 12pt body, and each part appears only
                // when it is present.
                if(loge==1)
                {
                    for (int i = 0; i < rowCount; i++) {
                        MessageBeanEntity mb = messagelist.get(i);
                        // The first record never gets the leading 5pt spacer that later groups
                        // get, so the pane does not open with a blank line.
                        if(i==0)
                        {
                            // For the first record the date, name and body are each tested for
                            // emptiness on their own. Later records instead pick one of three
                            // fixed combinations.
                            if( mb.getDate().length()>0)
                                setdocs(mb.getDate()+"\n", Color.gray, true, 16);
                            if( mb.getMessagename().length()>0)
                                setdocs(mb.getMessagename()+"\n", Color.red, false, 14);
                            if( mb.getBody().length()>0)
                                setdocs(tu.getsplitItn(mb.getTime()+ mb.getBody(),36) + "\n", Color.black, false, 12);;
                        }
                        else{
                            // A later record that has a date starts a new day group: a small 5pt
                            // newline as a gap, then the date, the name and the body. A record
                            // with only a name gets the gap, the name and the body. A record with
                            // neither is written as a body line under the previous group.
                            if (null != mb.getDate() && mb.getDate().length() > 0) {
                                setdocs("\n", Color.red, true, 5);
                                setdocs(mb.getDate() + "\n", Color.gray, true, 16);
                                setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                            }
                            else if (null != mb.getMessagename() && mb.getMessagename().length() > 0) {
                                setdocs("\n", Color.red, false, 5);
                                setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                            } else {
                                // A body with no date or name: the time-prefixed body is appended
                                // directly, with no spacer, so it reads as part of the running
                                // group.
                                setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                            }
                        }
                    }
                }
                else if(loge==2)
                {
                    // Mode 2 uses the same layout as mode 1, but a record with getSelid() of 1
                    // first writes a bold blue 16pt line naming the contact from getFilename.
                    for (int i = 0; i < rowCount; i++) {
                        MessageBeanEntity mb = messagelist.get(i);
                        if(i==0)
                        {
                            // A record that starts a conversation writes its header and then tests
                            // date, name and body each on their own, like the first record in mode
                            // 1.
                            if(mb.getSelid()==1){
                                setdocs("与 " + mb.getFilename() + " 的消息记录\n",Color.blue,true, 16);
                                if( mb.getDate().length()>0)
                                    setdocs(mb.getDate()+"\n", Color.gray, true, 16);
                                if( mb.getMessagename().length()>0)
                                    setdocs(mb.getMessagename()+"\n", Color.red, false, 14);
                                if( mb.getBody().length()>0)
                                    setdocs(tu.getsplitItn(mb.getTime()+ mb.getBody(),36) + "\n", Color.black, false, 12);;
                            }
                            else{
                                // The first record when it does not start a conversation: the same
                                // three-way choice as later records, but with no spacer before it.
                                if (null != mb.getDate() && mb.getDate().length() > 0) {
                                    setdocs(mb.getDate() + "\n", Color.gray, true, 16);
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                                else if (null != mb.getMessagename() && mb.getMessagename().length() > 0) {
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                } else {
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                            }
                        }
                        else{
                            // A later record that starts a conversation: a 5pt spacer separates it
                            // from the previous conversation, then the header and its parts
                            // follow.
                            if(mb.getSelid()==1){
                                setdocs("\n",Color.blue,true, 5);
                                setdocs("与 " + mb.getFilename() + " 的消息记录\n",Color.blue,true, 16);
                                if( mb.getDate().length()>0)
                                    setdocs(mb.getDate()+"\n", Color.gray, true, 16);
                                if( mb.getMessagename().length()>0)
                                    setdocs(mb.getMessagename()+"\n", Color.red,false, 14);
                                if( mb.getBody().length()>0)
                                    setdocs(tu.getsplitItn(mb.getTime()+ mb.getBody(),36) + "\n", Color.black, false, 12);;
                            }
                            else{
                                // Within a conversation, later records follow the same date, name
                                // or body-only rules as mode 1, spacer included.
                                if (null != mb.getDate() && mb.getDate().length() > 0) {
                                    setdocs("\n",Color.red,true, 5);
                                    setdocs(mb.getDate() + "\n", Color.gray, true, 16);
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                                else if (null != mb.getMessagename() && mb.getMessagename().length() > 0) {
                                    setdocs("\n",Color.red,false, 5);
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                } else {
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                            }
                        }
                    }
                }
                else if(loge==3)
                {
                    // Mode 3 matches mode 2 line for line. The only difference is that its header
                    // text names a group rather than a contact.
                    for (int i = 0; i < rowCount; i++) {
                        MessageBeanEntity mb = messagelist.get(i);
                        if(i==0)
                        {
                            if(mb.getSelid()==1){
                                setdocs("与 " + mb.getFilename() + " 群的消息记录\n", Color.blue,true, 16);
                                if( mb.getDate().length()>0)
                                    setdocs(mb.getDate()+"\n", Color.gray, true, 16);
                                if( mb.getMessagename().length()>0)
                                    setdocs(mb.getMessagename()+"\n", Color.red, false, 14);
                                if( mb.getBody().length()>0)
                                    setdocs(tu.getsplitItn(mb.getTime()+ mb.getBody(),36) + "\n", Color.black, false, 12);;
                            }
                            else{
                                if (null != mb.getDate() && mb.getDate().length() > 0) {
                                    setdocs(mb.getDate() + "\n", Color.gray, true, 16);
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                                else if (null != mb.getMessagename() && mb.getMessagename().length() > 0) {
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                } else {
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                            }
                        }
                        else{
                            if(mb.getSelid()==1){
                                setdocs("\n",Color.blue,true, 5);
                                setdocs("与 " + mb.getFilename() + " 群的消息记录\n", Color.blue,true, 16);
                                if( mb.getDate().length()>0)
                                    setdocs(mb.getDate()+"\n", Color.gray, true, 16);
                                if( mb.getMessagename().length()>0)
                                    setdocs(mb.getMessagename()+"\n", Color.red,false, 14);
                                if( mb.getBody().length()>0)
                                    setdocs(tu.getsplitItn(mb.getTime()+ mb.getBody(),36) + "\n", Color.black, false, 12);;
                            }
                            else{
                                if (null != mb.getDate() && mb.getDate().length() > 0) {
                                    setdocs("\n",Color.red,true, 5);
                                    setdocs(mb.getDate() + "\n", Color.gray, true, 16);
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                                else if (null != mb.getMessagename() && mb.getMessagename().length() > 0) {
                                    setdocs("\n",Color.red,false, 5);
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                } else {
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                            }
                        }
                    }
                }
                else if(loge==4)
                {
                    // Mode 4 adds a bold blue category prefix before the conversation header,
                    // chosen from getMgid.
                    for (int i = 0; i < rowCount; i++) {
                        MessageBeanEntity mb = messagelist.get(i);
                        if(i==0)
                        {
                            if(mb.getSelid()==1){
                                // getMgid values "0" to "3" each choose a prefix label, and "1"
                                // also switches the header to the group wording. Any other value,
                                // null included, writes no prefix and no header, but the date,
                                // name and body are still appended.
                                if("0".equals(mb.getMgid())){
                                    setdocs("联系人======>",Color.blue,true, 16);
                                    setdocs("与 " + mb.getFilename() + " 的消息记录\n",Color.blue,true, 16);
                                }
                                else if("1".equals(mb.getMgid())){
                                    setdocs("群======>",Color.blue,true, 16);
                                    setdocs("与 " + mb.getFilename() + " 群的消息记录\n", Color.blue,true, 16);
                                }
                                else if("2".equals(mb.getMgid())){
                                    setdocs("答疑老师======>",Color.blue,true, 16);
                                    setdocs("与 " + mb.getFilename() + " 的消息记录\n",Color.blue,true, 16);
                                }
                                else if("3".equals(mb.getMgid())){
                                    setdocs("最近联系人======>",Color.blue,true, 16);
                                    setdocs("与 " + mb.getFilename() + " 的消息记录\n",Color.blue,true, 16);
                                }
                                // These parts are written after whichever header branch ran,
                                // including when none matched.
                                if( mb.getDate().length()>0)
                                    setdocs(mb.getDate()+"\n", Color.gray, true, 16);
                                if( mb.getMessagename().length()>0)
                                    setdocs(mb.getMessagename()+"\n", Color.red, false, 14);
                                if( mb.getBody().length()>0)
                                    setdocs(tu.getsplitItn(mb.getTime()+ mb.getBody(),36) + "\n", Color.black, false, 12);;
                            }
                            else{
                                if (null != mb.getDate() && mb.getDate().length() > 0) {
                                    setdocs(mb.getDate() + "\n", Color.gray, true, 16);
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                                else if (null != mb.getMessagename() && mb.getMessagename().length() > 0) {
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                } else {
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                            }
                        }
                        else{
                            // For a later record a 5pt spacer comes first, then the same mgid
                            // choice as for the first record.
                            if(mb.getSelid()==1){
                                setdocs("\n",Color.blue,true, 5);
                                if("0".equals(mb.getMgid())){
                                    setdocs("联系人======>",Color.blue,true, 16);
                                    setdocs("与 " + mb.getFilename() + " 的消息记录\n",Color.blue,true, 16);
                                }
                                else if("1".equals(mb.getMgid())){
                                    setdocs("群======>",Color.blue,true, 16);
                                    setdocs("与 " + mb.getFilename() + " 群的消息记录\n", Color.blue,true, 16);
                                }
                                else if("2".equals(mb.getMgid())){
                                    setdocs("答疑老师======>",Color.blue,true, 16);
                                    setdocs("与 " + mb.getFilename() + " 的消息记录\n",Color.blue,true, 16);
                                }
                                else if("3".equals(mb.getMgid())){
                                    setdocs("最近联系人======>",Color.blue,true, 16);
                                    setdocs("与 " + mb.getFilename() + " 的消息记录\n",Color.blue,true, 16);
                                }
                                if( mb.getDate().length()>0)
                                    setdocs(mb.getDate()+"\n", Color.gray, true, 16);
                                if( mb.getMessagename().length()>0)
                                    setdocs(mb.getMessagename()+"\n", Color.red,false, 14);
                                if( mb.getBody().length()>0)
                                    setdocs(tu.getsplitItn(mb.getTime()+ mb.getBody(),36) + "\n", Color.black, false, 12);;
                            }
                            else{
                                if (null != mb.getDate() && mb.getDate().length() > 0) {
                                    setdocs("\n",Color.red,true, 5);
                                    setdocs(mb.getDate() + "\n", Color.gray, true, 16);
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                                else if (null != mb.getMessagename() && mb.getMessagename().length() > 0) {
                                    setdocs("\n",Color.red,false, 5);
                                    setdocs(mb.getMessagename() + "\n", Color.red, false, 14);
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                } else {
                                    setdocs(tu.getsplitItn(mb.getTime() + mb.getBody(), 36) + "\n", Color.black, false, 12);
                                }
                            }
                        }
                    }
                }
                // Padding: when the document has fewer paragraph elements than getPagecount() of a
                // new MessageUserDividePage, one 12pt newline is appended for each missing
                // element. For example, 6 elements against a count of 15 gives 9 newlines. A
                // document already at or above the count is left as it is.
                MessageUserDividePage dividePage=new MessageUserDividePage();
                Element rootElement = textPane.getDocument().getDefaultRootElement();
                if(rootElement.getElementCount()<dividePage.getPagecount()){
                    // Each appended "\n" adds exactly one paragraph element, so the loop closes
                    // the gap exactly.
                    int size=dividePage.getPagecount()-rootElement.getElementCount();
                    for(int i=0;i<size;i++){
                        setdocs("\n",Color.red,true,12);
                    }
                }
            }
        }
        // The same field instance is returned on every call, so earlier output stays visible
        // unless deletetextPane ran first.
        return textPane;
    }
    /**
     * Installs one shared renderer on every column of the table so rows alternate between white
     * and light blue. An exception while setting this up is printed and leaves the table partly or
     * not at all changed.
     */
    public static void makeFace(JTable table) {

        try {
            // Overrides the cell lookup so the background depends only on the row index, whatever
            // the value or column.
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table,
                                                               Object value, boolean isSelected, boolean hasFocus, int row,
                                                               int column) //重写的方法，以使适应奇偶行以区别颜色
                {
                    // Even rows, starting with row 0, are white and odd rows are light blue. Row
                    // indices are never negative, so one of the two branches always applies.
                    if (row % 2 == 0) { //判断是否要变成其他颜色的格式的条件
                        setBackground(Color.white);
                    } else if (row % 2 == 1) {
                        setBackground(new Color(206, 231, 255)); //渲染的背景色
                    }

                    // setBackground on DefaultTableCellRenderer sets the unselected background
                    // that the superclass then applies. Selected cells still take the table's
                    // selection colour.
                    return super.getTableCellRendererComponent(table, value,
                            isSelected, hasFocus, row, column);
                }
            };

            // Columns are looked up by their displayed name, and each one receives the same
            // renderer instance.
            for (int i = 0; i < table.getColumnCount(); i++) //设置每一列
                table.getColumn(table.getColumnName(i)).
                        setCellRenderer(renderer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Builds a fresh attribute set for one run of text, so each run's colour, weight and size
     * apply only to that run. When bold is false the bold attribute is left unset rather than
     * cleared.
     */
    public void setdocs(String str,Color col,Boolean bold,int fontsize)
    {
        SimpleAttributeSet attrset=new SimpleAttributeSet();
        StyleConstants.setForeground(attrset, col);
        if(bold)StyleConstants.setBold(attrset, true);
        StyleConstants.setFontSize(attrset, fontsize);
        insert(str,attrset);
    }
    /**
     * Appends str at the current end of the document, so runs appear in the order they are
     * inserted.
     */
    public void insert(String str, AttributeSet attrset)
    {
        Document doc=textPane.getDocument();
        try {
            doc.insertString(doc.getLength(), str, attrset);
        } catch (BadLocationException e) {
            // A failed insert is printed, and that run of text is dropped without stopping the
            // caller.
            e.printStackTrace();
        }
    }
    /**
     * Removes all text from the pane, making the next gettextpane call start from an empty
     * document. A failure is printed and leaves the text in place.
     */
    public void deletetextPane()
    {
        try {
            textPane.getDocument().remove(0, textPane.getDocument().getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }
}
