/*
 * Drives the client's self-update. checkUpdate requests update.xml from the product's download
 * server and reads a binary header (4-byte status, 8-byte length) followed by XML. When a newer
 * version exists, it builds the list of files to fetch by chaining version entries upward from the
 * local version, and leaves its outcome in type for getType. update then hands the Version to the
 * UpdateFrame, downloads each file into a temp directory while advancing the progress bar, and on
 * success relaunches the starter program. update relies on the version that checkUpdate sets, so
 * checkUpdate must run first.
 */
package org.jivesoftware.jbit.update;

import java.awt.EventQueue;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.jivesoftware.jbit.base.entity.Version;
import org.jivesoftware.jbit.base.entity.VersionItem;
import org.jivesoftware.jbit.base.util.RegeditInfoUtil;
import org.jivesoftware.jbit.base.util.XMLPath;
import org.jivesoftware.launcher.StartupConstant;
import org.jivesoftware.resource.ProductXML;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * spark更新程序.
 */
public class SparkUpdate {
	
	/**
     * 注册表路径.
     */
    private static final String REGEDIT_TALK_PATH = "SOFTWARE\\JBIT\\PBYL003\\PbTalk";
    
    /**
     * 注册表版本字段.
     */
    private static final String REGEDIT_KEY_VERSION = "version";
    
    /**
     * 注册表路径字段.
     */
    private static final String REGEDIT_KEY_PATH = "path";
    
    /**
     * windows 文件分隔符.
     */
    public static final String WINDOWS_FOLDER_SEPARATOR = "\\";
    
    /**
     * linux 文件分隔符.
     */
    public static final String LINUX_FOLDER_SEPARATOR = "/";

    /**
     * 数据包大小.
     */
    public static final int BUFFER_SIZE = 1024;
    
    /**
     * 更新接口路径.
     */
    private static final String ROOT_URL = "/sparkupdate?action=down&filename=";

	/**
     * 配置文件.
     */
    private static final String UPDATE_XML_FILE = "update.xml";
    
    /**
     * 更新内容类型,0:正确,1:请求异常,2:返回header错误,3:更新信息格式错误,4:有更新文件,5:本地版本落后,6:替换更新文件错误.
     */
    private int type = 0;
    
    /**
     * 0:没有更新,1:更新操作中,2:用户中断更新,3:网络异常停止更新.
     */
    private int updateStatus = 0;

    /**
     * 版本信息.
     */
    private Version version;
    
    /**
     * 当前登陆界面.
     */
    private JFrame loginDialog;
    
    /**
     * 更新对话框.
     */
    private UpdateFrame updateFrame;
    
    /**
     * 初始化.
     * @param loginDialog ：当前登陆界面
     * @param updateFrame ：更新对话框
     */
	public SparkUpdate(JFrame loginDialog , UpdateFrame updateFrame) {
		this.loginDialog = loginDialog;
		this.updateFrame = updateFrame;
	}

	/**
     * 是否安装
     * @return 
     */
    public boolean isInstall() {
        // Any value other than the two sentinel strings "NoSuchKey" and "NoSuchValue" counts as
        // installed.
        String installedVersion = RegeditInfoUtil.getLocalMachineValue(REGEDIT_TALK_PATH, REGEDIT_KEY_VERSION);
        if(!installedVersion.equals("NoSuchKey") && !installedVersion.equals("NoSuchValue")){
            return true;
        }
        return false;
    }
    
    /**
     * 检测更新.
     */
    public void checkUpdate(){
    	String localVersion = ProductXML.getInstance().getCurrVersion();
		// Asks the update servlet for update.xml and passes the local version, e.g.
		// "<downloadURL>/sparkupdate?action=down&filename=update.xml&localVersion=1.2".
		String xmlUrl = ProductXML.getInstance().getDefaultProduct().getDownloadURL()+ROOT_URL+UPDATE_XML_FILE +"&localVersion=" +localVersion;
		
		GetMethod get = new GetMethod(xmlUrl);
		
		HttpClient httpClient = this.getHttpClient();
		try {
			int statusCode = httpClient.executeMethod(get);
			// A non-200 HTTP status is reported as type 2 without reading the body.
			if(statusCode != HttpStatus.SC_OK){
				type = 2;
				return;
			}
			
			InputStream stream = get.getResponseBodyAsStream();

			version = new Version();
			
			//获取类型
			byte[] status = new byte[4];
			// The body starts with a 4-byte status read big-endian, e.g. bytes 00 00 00 04 give 4.
			// Any non-zero status is stored in type unchanged and ends the check.
			stream.read(status ,0 , 4);
			
			type = bytes2int(status);
			if(type != 0){
				return ;
			}
			
			//获取数据长度
			byte[] length = new byte[8];
			// The next 8 bytes hold the update content length, read the same big-endian way into a
			// long.
			stream.read(length ,0 , 8);
			version.setUpdateContentLength(bytes2long(length));
			
			System.out.println("sss==="+version.getUpdateContentLength());
			//获取内容
			Document document = XMLPath.getDocument(stream);
			// The rest of the stream is parsed as XML; the last version element supplies the
			// newest maxversion and its info text.
			Node lastNode = document.selectSingleNode("/version_list/version[last()]");
			String maxVersion = lastNode.selectSingleNode("maxversion").getText();
			String info = lastNode.selectSingleNode("info").getText();
			
			// minVersion is filled from localVersion here, so the two compare equal in the test
			// below.
			version.setMinVersion(localVersion);
			version.setMaxVersion(maxVersion);
			version.setInfo(info);
			
			// The install directory comes from the registry, and downloads are staged under its
			// temp subfolder, e.g. C:\App gives C:\App\temp.
			String rootPath = RegeditInfoUtil.getLocalMachineValue(REGEDIT_TALK_PATH, REGEDIT_KEY_PATH);
			
			String tempRootPath = rootPath + File.separator+"temp";
			
			
			version.setLocalVersion(localVersion);
			version.setRootPath(rootPath);
			version.setTempRootPath(tempRootPath);
			
			// Files are collected only when the server's newest version is larger than the local
			// one and the local and minimum versions, with dots removed, are equal as integers.
			if(isLarger(version.getMaxVersion() , version.getLocalVersion()) 
					&& changeVersionToInt(version.getLocalVersion()) == changeVersionToInt(version.getMinVersion()) ){
				
				List<VersionItem> itemList = new ArrayList<VersionItem>();
				
				collectVersionItems(rootPath, tempRootPath, itemList, document, localVersion);
				
				version.setItemList(itemList);
				
				// An empty item list, e.g. when no entry's minversion matches the local version,
				// counts as no update (type 0); otherwise type 4 tells the caller there are files
				// to fetch.
				if(itemList.size() == 0){
					type = 0;
				}else{
					type = 4;
				}
				
			}else {
				// A local version below the minimum is flagged as type 5; anything else means up
				// to date.
				if(changeVersionToInt(version.getLocalVersion()) < changeVersionToInt(version.getMinVersion())){
					type = 5;
				}else{
					type = 0;
				}
			}
			
		} catch (HttpException e) {
			// Network and I/O failures map to type 1, and XML parse failures to type 3.
			type = 1;
			return ;
		} catch (IOException e) {
			type = 1;
			return ;
		} catch (DocumentException e) {
			type = 3;
			return ;
		}finally {
			// The finally block runs on every path, including the early status returns, so the
			// connection is released and idle sockets are closed.
			get.releaseConnection();
			httpClient.getHttpConnectionManager().closeIdleConnections(0);
		}
    }
    
    /**
     * 判断版本号大小.
     * @param version1
     * @param version2
     * @return
     */
    private boolean isLarger(String version1 , String version2){
		
    	String[] arVersion1 = StringUtils.split(version1,".");
    	String[] arVersion2 = StringUtils.split(version2,".");
    	
    	boolean isLarger = true;
    	
    	// Compares dot-separated numeric parts left to right, and the first differing part
    	// decides, e.g. "1.10" vs "1.9" compares 10 with 9 and gives true. If every part matches
    	// up to version1's last part, the result is false, so equal versions are not larger. Parts
    	// of version1 beyond version2's length are never compared, so "1.2.1" vs "1.2" gives true
    	// and "1.2" vs "1.2.1" gives false.
    	for(int i=0;i<arVersion1.length;i++){
    		int v1 = Integer.parseInt(arVersion1[i]);
    		
    		if(i < arVersion2.length){
    			int v2 = Integer.parseInt(arVersion2[i]);
    			if(v1 != v2){
    				if(v1 < v2){
    					isLarger = false;
    				}
    				break;
    			}else{
    				if(i == arVersion1.length-1 && v1 == v2){
    					isLarger = false;
    					break;
    				}
    			}
    			
    		}
    	}
    	return isLarger;
	}
    
    /**
     * 更新软件.
     */
    public void update(){
    	// The frame gets the version first so its progress bar maximum equals the file count
    	// before any download starts.
    	updateFrame.setVersion(version);
    	downloadFile(updateFrame);
    }
    
    /**
     * 下载更新文件.
     * @param updateFrame
     */
    private void downloadFile(UpdateFrame updateFrame){
    	
    	List<VersionItem> itemList = version.getItemList();
    	
    	for(int i=0;i<itemList.size();i++){
    		//用户中断下载
    		if(updateStatus == 2){
    			return ;
    		}
    		
    		VersionItem item = itemList.get(i);
    		
    		// Each file is requested by the name collectVersionItems built, e.g. "1.1/lib/a.jar".
    		String downUrl = ProductXML.getInstance().getDefaultProduct().getDownloadURL() + ROOT_URL + item.getFileName();
    		
    		int downStatus = downloadTo(downUrl , item.getTempFile());
    		
    		// A single failed download aborts the whole update: status becomes 3, the temp
    		// directory and everything fetched so far are deleted, and error 4 is shown.
    		if(downStatus != 0){
    			updateStatus = 3;
    			
    			//下载失败，删除temp目录
    			File srcDir = new File(version.getTempRootPath());
    			deleteDir(srcDir);
    			
    			showError(4);
    			return ;
    		}
    		
    		updateFrame.addUpdateCount();
    	}
    	
    	// The completion message and the relaunch happen only if updateStatus is still 0 after the
    	// loop.
    	if(updateStatus == 0){
    		try {
				// invokeAndWait blocks this thread until the dialog is closed on the event thread,
				// so the relaunch follows the user's acknowledgement.
				EventQueue.invokeAndWait(new Runnable(){
						public void run(){	
							updateFrame.dispose();
							JOptionPane.showMessageDialog( null,
		         			           "答疑更新完成，将会自动重启答疑应用程序。");
						}
					});
				// 程序路径与参数分开传递，安装路径中可以有空格
				String[] command = { version.getRootPath() + File.separator+"starter.exe" };
				// When the client was started with auto-login, the flag is passed to the
				// relaunched starter as a separate argument.
				if(StartupConstant.isAutoLogin()){
					command = new String[] { command[0], "AutoLogin" };
				}
				Runtime.getRuntime().exec(command);
			} catch (Exception e1) {
				// Exceptions from the dialog or from exec are only logged; no error dialog is
				// shown.
				Log.error(e1);
			}
    	}
    	
    }
    
    public Version getVersion(){
    	return version;
    }
    
    /**
     * 根据http下载文件.
     * @param url ：下载文件路径
     * @param outFile ：保存下载文件
     * @return 1:请求异常或返回header错误,0:正确.
     */
    private int downloadTo( String url , File outFile ) {
    	 // Returns 0 on success and 1 on any non-200 status, non-zero body status, HTTP or I/O
    	 // failure; the output file is written only after the status checks pass.
    	 GetMethod get = new GetMethod(url);
    	 
    	 HttpClient httpClient = this.getHttpClient();
    	 
    	 DataOutputStream out = null;
    	 try {
    		 int statusCode = httpClient.executeMethod(get);

    		 if(statusCode != HttpStatus.SC_OK){
    			 return 1;
    		 }

    		 InputStream stream = get.getResponseBodyAsStream();

    		 //获取类型
    		 byte[] status = new byte[4];
    		 stream.read(status ,0 , 4);
			
    		 // The same 4-byte status prefix used by checkUpdate precedes the file bytes; copy
    		 // starts after these four bytes, so they never reach the file.
    		 if(this.bytes2int(status) != 0){
    			 return 1;
    		 }
    		 
    		 // Missing parent folders under the temp root are created first so that nested paths
    		 // such as lib/a.jar can be written.
    		 if(!outFile.getParentFile().exists()){
    			 outFile.getParentFile().mkdirs();
    		 }
    		 
    		 if(outFile.exists()){
    			 outFile.delete();
    		 }
    		 
    		 // Opened with append set to false, so any existing content is truncated even if the
    		 // delete above did not remove the file.
    		 out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outFile,false)));
    		 
    		 this.copy(stream, out);

    	 } catch (HttpException e) {
    		 return 1;
    	 } catch (IOException e) {
    		 return 1;
    	 } finally{
    		 try {
    			 // out stays null when a return or exception happens before the file is opened, so
    			 // only an opened stream is closed; closing it also flushes the buffer.
    			 if(out != null){
    				 out.close();
    			 }
			} catch (IOException e) {
			}

    		 get.releaseConnection();
    		 httpClient.getHttpConnectionManager().closeIdleConnections(0);
    	 }				
    	 return 0;
     }
      
    public int getType(){
    	return type;
    }
    
    public int getUpdateStatus(){
    	return updateStatus;
    }
    
    
    /**
     * 复制inputstream到outputstream.
     * @param in：inputstream
     * @param out：outputstream
     * @throws IOException
     */
    private void copy( InputStream in, OutputStream out ) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = -1;
        // Reads in chunks of up to BUFFER_SIZE bytes until end of stream (-1), writing only the
        // bytes actually read each time.
        while( (bytesRead = in.read(buffer)) != -1 ) {
            out.write(buffer, 0, bytesRead);
        }
        out.flush();
    }
    
    /**
     * 复制文件.
     * @param src
     * @param dest
     * @throws IOException
     */
    private void copyFile( File src, File dest  ) throws IOException {
    	// Any existing destination is deleted first, then the source channel is transferred into a
    	// new file.
    	if(dest.exists()){
    		dest.delete();
    	}
        FileChannel in = new FileInputStream(src).getChannel();
        FileChannel out = new FileOutputStream(dest).getChannel();
        in.transferTo(0, in.size(), out);
        in.close();
        out.close();
    }
    
    private int bytes2int(byte[] b){
    	// ByteBuffer defaults to big-endian, so the first byte is the most significant; the array
    	// needs at least 4 bytes here and 8 in bytes2long, or a BufferUnderflowException is
    	// thrown.
    	return ByteBuffer.wrap(b).getInt();
    }
    
    private long bytes2long(byte[] b){
    	return ByteBuffer.wrap(b).getLong();
    }
    
   private HttpClient getHttpClient(){
    	
    	// A new client is built for every request. Protocol.registerProtocol is a static, JVM-wide
    	// registration and is repeated on each call.
    	HttpClient httpclient = new HttpClient();
		Protocol.registerProtocol("https", new Protocol("https", new SSLProtocolSocketFactory(), 443));
		
		// Check for any proxy information
        LocalPreferences preferences = SettingsManager.getLocalPreferences();
        if (preferences.isProxyEnabled()) {
            String protocol = preferences.getProtocol();
            String proxyHost = preferences.getHost();
            String proxyPort = preferences.getPort();
            String proxyUserName = preferences.getProxyUsername();
            String proxyPassword = preferences.getProxyPassword();
            // An HTTP proxy is set on this client only. Any other protocol is treated as SOCKS and
            // set through JVM-wide system properties, which apply to every socket opened
            // afterwards.
            if (StringUtils.equalsIgnoreCase(protocol, "http")) {
            	httpclient.getHostConfiguration().setProxy(proxyHost, Integer.parseInt(proxyPort));
            } else {
                System.setProperty("socksProxyHost", proxyHost);
                System.setProperty("socksProxyPort", proxyPort);
            }
            
            // Proxy credentials are applied only when both username and password are non-empty,
            // and AuthScope.ANY sends them to any proxy host.
            if (ModelUtil.hasLength(proxyUserName) && ModelUtil.hasLength(proxyPassword)) {
                Credentials cred = new UsernamePasswordCredentials(proxyUserName, proxyPassword);
                httpclient.getState().setProxyCredentials(AuthScope.ANY, cred);
            }
		}
        //set connection timeout to 15 seconds
        httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(15000);
		return httpclient;
    }
    
    /**
     * 把版本信息字符串变为整型.
     * @param version
     * @return
     */
    private int changeVersionToInt(String version){
    	// Drops every '.' and parses the remaining characters as one integer, e.g. "1.2.3" gives
    	// 123; null or blank input gives 0.
    	StringBuffer newVersion = null;
    	if(version != null && !version.trim().equals("")){
    		newVersion = new StringBuffer();
    		char[] c = version.toCharArray();
    		for(int i=0;i<c.length;i++){
    			if(c[i] != '.'){
    				newVersion.append(c[i]);
    			}
    		}
    	}
    	if(newVersion != null){
    		return Integer.parseInt(newVersion.toString());
    	}
    	return 0;
    }
    
    /**
	 * 根据操作系统替换文件路径的分隔符.
	 * @param filePath：文件路径.
	 * @return 返回替换的文件路径.
	 */
	private String replaceFileSeparator(String filePath){
		// Converts both separator styles to the running platform's, e.g. "lib\a.jar" becomes
		// "lib/a.jar" on Linux, so paths from the server XML resolve on either system.
		if(File.separator.equals(LINUX_FOLDER_SEPARATOR)){
			filePath = filePath.replace(WINDOWS_FOLDER_SEPARATOR, LINUX_FOLDER_SEPARATOR);
		}else if(File.separator.equals(WINDOWS_FOLDER_SEPARATOR)){
			filePath = filePath.replace(LINUX_FOLDER_SEPARATOR , WINDOWS_FOLDER_SEPARATOR);
		}
		return filePath;
	}
	
	/**
     *
     * 删除指定文件夹.
     * @param dir：要删除的文件夹.
     */
    private void deleteDir(File dir){
        // Deletes depth-first, removing files and subfolders before the folder itself, because
        // File.delete fails on a non-empty directory. A plain file is deleted directly, and a
        // missing path is ignored.
        if( dir.exists() ){
            if( dir.isDirectory() ){
                File[] subFiles = dir.listFiles();
                if( subFiles.length > 0 ){
                   for( int i = 0; i < subFiles.length; i++ ){
                       File subFile = subFiles[i];
                       if( subFile.isDirectory() ){
                           deleteDir( subFile );
                       }else{
                           subFile.delete();
                       }
                   }
                }
                dir.delete();
            }else{
                dir.delete();
            }
        }
    }
    
    /**
	 * 根据最小版本号遍历所有版本信息.
	 * @param rootPath ：客户端安装路径
	 * @param tempRootPath ：客户端临时路径
	 * @param itemList ：版本信息.
	 * @param document ：配置文件Document对象.
	 * @param localVersion ：版本号.
	 */
	private void collectVersionItems(String rootPath , String tempRootPath , List<VersionItem> itemList , Document document , String localVersion){
    	
		// Finds the entry whose minversion equals the current version, collects its files, then
		// recurses with that entry's maxversion. For example, entries 1.0→1.1 and 1.1→1.2 yield
		// the files of both steps. The chain stops when no entry starts at the version reached.
		Node versionNode = document.selectSingleNode("/version_list/version[minversion='"+localVersion+"']");
		
		if(versionNode != null){
			String maxVersion = versionNode.selectSingleNode("maxversion").getText();
			List<Node> itemNodes = versionNode.selectNodes("list/item");
			for(int i=0;i<itemNodes.size();i++){
				Node node = itemNodes.get(i);
				VersionItem item = new VersionItem();
				// The download name is prefixed with the target version folder, e.g. maxversion
				// "1.1" and item "lib/a.jar" give "1.1/lib/a.jar".
				item.setFileName(maxVersion+"/"+node.getText());
				
				File file = new File(replaceFileSeparator(rootPath) ,replaceFileSeparator(node.getText()));
				File tempFile = new File(replaceFileSeparator(tempRootPath) ,replaceFileSeparator(node.getText()));
				
				// An item whose resolved install path or temp path falls outside its root folder,
				// e.g. "../x.dll", is skipped rather than added.
				if(!isWithin(new File(replaceFileSeparator(rootPath), "."), file)
						|| !isWithin(new File(replaceFileSeparator(tempRootPath), "."), tempFile)){
					continue;
				}
				
				item.setFile(file);
				item.setTempFile(tempFile);
				
				itemList.add(item);
			}
			
			//向下递归
			collectVersionItems(rootPath , tempRootPath,itemList , document , maxVersion);
		}
	}
	
	/**
	 * 判断文件是否位于指定目录之下.
	 * @param base ：目录
	 * @param file ：文件
	 * @return
	 */
	private boolean isWithin(File base, File file){
		try {
			// Canonical paths resolve "." and ".." segments. The base gets a trailing separator so
			// that a sibling such as C:\App2 does not match the prefix C:\App. Any IOException
			// counts as outside.
			String basePath = base.getCanonicalPath();
			if(!basePath.endsWith(File.separator)){
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	

	
	/**
     * 显示错误信息.
     */
    public void showError(final int type){
    	try {
			// invokeAndWait blocks the caller until the dialog closes, and it throws an Error if
			// called from the event dispatch thread itself.
			SwingUtilities.invokeAndWait(new Runnable(){
				public void run(){
					String errMess = "";
					// Codes 1 to 3 share their meaning with checkUpdate's type values, and
					// downloadFile passes 4 for a failed download; any unknown code shows a
					// generic message.
					switch(type){
						case 1:
							errMess = "网络异常";
							break;
						case 2:
							errMess = "更新信息获取失败";
							break;
						case 3:
							errMess = "更新信息格式错误";
							break;
						case 4:
							errMess = "更新文件下载失败";
							break;
						case 5:
							errMess = "修改注册表失败";
							break;
						case 6:
							errMess = "替换更新文件失败";
							break;
						default:
							errMess = "系统异常";
							break;
					}
					Object[] options = { "确定" };
			    	JOptionPane.showOptionDialog(loginDialog, errMess, "错误信息", 
			    				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
				} 
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 显示错误信息.
     */
    public void showError(final String errMess){
    	try {
			// Shows the same modal warning dialog as the coded variant, but with text supplied by
			// the caller.
			SwingUtilities.invokeAndWait(new Runnable(){
				public void run(){
					Object[] options = { "确定" };
			    	JOptionPane.showOptionDialog(loginDialog, errMess, "错误信息", 
			    				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
				} 
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    }
}
