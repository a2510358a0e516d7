package com.dratabex.bluetoothprinter.model;

/**
 * 打印模板的一行 (a line element of Print*.xml): label, font size ("normal"/"double"), bold ("true"), and the
 * sign naming the value printed after the label.
 */
public class Print {
	/**
	 * id has a setter and appears in toString but has no getter.
	 */
	private int id;
	private String name;
	private String size;
	private String sign;
	/**
	 * bold and size stay as text: bold counts only as the string "true", size as "normal" or
	 * "double".
	 */
	private String bold;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getBold() {
		return bold;
	}

	public void setBold(String bold) {
		this.bold = bold;
	}

	@Override
	public String toString() {
		return "Print [id=" + id + ", name=" + name + ", size=" + size + ", sign=" + sign + ", bold=" + bold + "]";
	}
}
