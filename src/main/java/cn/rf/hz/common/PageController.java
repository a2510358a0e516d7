/*
 * Holds paging state for a list page and builds its HTML page bar. Callers set currPage and
 * pageSize, then call setTotalRecord; after that getOffset gives the starting row for the query,
 * and getPageControllerBarForStruts2 renders previous and next links plus a window of up to ten
 * page numbers. maxPage, nextPage and prevPage are recomputed on each getter call from currPage,
 * pageSize and totalRecord. Query parameters are kept as two parallel arrays and appended to every
 * link.
 */
package cn.rf.hz.common;

import cn.rf.hz.common.utils.TypeUtil;

public class PageController {
	
    private int pageSize =10; //每页条数
	private int currPage=1; //当前页
	private int totalRecord=0; // 总共条数
	private int nextPage=0; // 下一页
	private int prevPage=0; // 上一页
	private int maxPage=0; // 最大页
	private int totalPage=0; // 总的页数
	private String paramNames[]; // 查询参数名称
	private String paramValues[]; // 查询参数值
	
	/**
	 * Recomputes the value from totalRecord and pageSize on every call and overwrites the field,
	 * so a value passed to setMaxPage does not persist. For example, 25 records at 10 per page
	 * gives 2 + 1 = 3, and 0 records gives 0.
	 */
	public int getMaxPage() {
		maxPage=totalRecord/pageSize+(totalRecord%pageSize==0?0:1);
		return maxPage;
	}
	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}
	public int getMinPage(){
		return 1;
	}
	/**
	 * With 3 pages, page 3 gives 4, which is clamped to 3. With 0 records maxPage is 0, so this
	 * returns 0.
	 */
	public int getNextPage() {
		nextPage=currPage+1;
		return nextPage<=getMaxPage()?nextPage:getMaxPage();
	}
	public int getPrevPage() {
		prevPage=currPage-1;
		return prevPage>=1?prevPage:1;
	}
	public int getCurrPage() {
		return currPage;
	}
	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}
	/**
	 * A null or empty string gives page 1. Non-numeric text gives 0 through hashToInt, and
	 * setTotalRecord later raises that to 1.
	 */
	public void setCurrPage(String currPage) {
		int result=1;
		if(!"".equals(currPage)&&currPage!=null)  result=TypeUtil.hashToInt(currPage);
		this.currPage = result;
	}
	public int getTotalRecord() {
		return totalRecord;
	}
	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
		// Uses the same ceiling as getMaxPage, so 25 records at 10 per page gives 3. The
		// correction of currPage below 1 happens here, so this must be called after setCurrPage.
		this.setTotalPage((int)(Math.ceil((double)totalRecord*1.0/(double)pageSize)));
		if(currPage<1) currPage=1;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * Page 3 at 10 per page gives row offset 20. currPage is not capped at maxPage here.
	 */
	public int getOffset(){
		return (currPage-1)*(this.getPageSize());
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	public String[] getParamNames() {
		return paramNames;
	}
	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}
	public String[] getParamValues() {
		return paramValues;
	}
	public void setParamValues(String[] paramValues) {
		this.paramValues = paramValues;
	}
	
	public String getPageControllerBarForStruts2(String pageUri){
		return getPageControllerBarForStruts2(this.paramNames,this.paramValues,pageUri);
	}
	/**
	 * 分页条
	 * @param pageUri
	 * @return
	 */
	public String getPageControllerBarForStruts2(String[] paramName, String[] paramValue,String pageUri){
		// paramValue must be at least as long as paramName, because both are indexed by j. Entries
		// with a null or empty value are skipped, and names and values are HTML-escaped before
		// being joined as &name=value.
		StringBuffer paramBuffer = new StringBuffer();
		if(paramName!=null){
			for(int j=0;j<paramName.length;j++){
				if(paramValue[j]==null||"".equals(paramValue[j])) continue;
				paramBuffer.append("&").append(escapeHtml(paramName[j])).append("=").append(escapeHtml(paramValue[j]));
			}
		}
		
		StringBuffer buffer = new StringBuffer();
		// Links appear only when there are more records than one page holds, that is, when there
		// are at least two pages.
		if(this.getPageSize()<this.getTotalRecord()){
			buffer.append("<a href='");
			// On the first page the previous link points to "#" instead of a page URL.
			if(this.getCurrPage()!=this.getMinPage()){
				buffer.append(pageUri+"?controller.currPage=").append(this.getPrevPage())
				.append(paramBuffer.toString());
			}else{
				buffer.append("#");
			}
			buffer.append("' class='prevPage'>").append("<span>").append("上一页").append("</span></a>");
		}
		if(this.getPageSize()<this.getTotalRecord()){
			buffer.append("<a href='");
			if(this.getCurrPage()!=this.getMaxPage()){
				buffer.append(pageUri+"?controller.currPage=").append(this.getNextPage())
				.append(paramBuffer.toString());
			}else{
				buffer.append("#");
			}
			buffer.append("' class='nextPage'>").append("<span>").append("下一页").append("</span></a>");
		}
		// The window starts five pages before the current one and spans ten pages, clamped to
		// 1..maxPage. For example, page 8 of 20 shows 3..12, page 2 shows 1..10, and page 2 of 4
		// shows 1..4.
		int startPage=currPage-5;
		if(startPage<this.getMinPage()) startPage=this.getMinPage();
		int endPage=startPage+9;
		if(endPage>this.getMaxPage()) endPage= this.getMaxPage();
		
		if(this.getPageSize()<this.getTotalRecord()){
			for(int i=startPage;i<=endPage;i++){
				buffer.append("<a href='").append(pageUri+"?controller.currPage=").append(i).append(paramBuffer.toString()).append("'");
				if(i==currPage) buffer.append(" class='currPage'");
				buffer.append("><span>").append(i).append("</span></a>");
			}
		}
		return buffer.toString();
	} 
	
	/**
	 * Replaces the five HTML-special characters so that parameter text stays inside the
	 * single-quoted href attribute. A null input is returned as null.
	 */
	private static String escapeHtml(String s){
		if(s==null) return s;
		StringBuffer sb = new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取url参数,不包含outParam数组指定的参数
	 * @param outParam 去除参数
	 * @param paramName 参数名称数组
	 * @param paramValue 参数值数组
	 * @return
	 */
	public String getUrlParam(String[] outParam, String[] paramName, String[] paramValue){
		// paramName and outParam must not be null, and paramValue is read in parallel with
		// paramName. For example, names [a,b], values [1,""] and an empty outParam give "&a=1".
		StringBuffer paramBuffer = new StringBuffer();
		for(int i=0;i<paramName.length;i++){
			boolean isOut=false;
			for(int j=0;j<outParam.length;j++){
				if(paramName[i].equals(outParam[j])){
					isOut=true;
					break;
				}
			}
			if(paramValue[i]==null||"".equals(paramValue[i])||isOut) continue;
			paramBuffer.append("&").append(paramName[i]).append("=").append(paramValue[i]);
		}
		
		return paramBuffer.toString();
	}
	
	
}
