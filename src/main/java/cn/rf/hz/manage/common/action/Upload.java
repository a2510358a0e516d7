package cn.rf.hz.manage.common.action;

/**
 * Contract for a remote file store: connectServer comes before upload or download, and
 * closeConnect ends the session.
 */
public interface Upload {
	/**
	 * 连接到服务器
	 */
	public void connectServer();
	/**
	 * 上传文件
	 * @param uploadUrl 远程上传路径
	 * @param localUrl 本地文件全路径
	 * @return uploadUrl+fileName 远程文件路径(相对于服务器路径)
	 */
	public String upload(String uploadUrl,String localUrl);
	/**
	 * 下载文件
	 * @param downloadUrl 远程文件路径
	 * @param localUrl 本地文件全路径
	 */
	public String download(String downloadUrl,String localUrl);
	
	/**
	 * 结束连接
	 */
	public void closeConnect();
}
