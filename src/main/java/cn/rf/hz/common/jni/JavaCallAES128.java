/*
 * Declares two native static methods from the JavaCallDll library, which is loaded once at class
 * initialization. main calls both methods as a quick check.
 */
package cn.rf.hz.common.jni;

public class JavaCallAES128 {
    static {
        System.loadLibrary("JavaCallDll");//载入动态链接库文件
    }

    public static void main(String[] args)
    {
		int j = test(4);//调用test函数
		System.out.println(j);
		System.out.println(encrypt("AABBCCDD","000000000000000000000000C3111111"));//调用encrypt函数
    }
    public native static  String encrypt(String data,String key);//声明本地函数encrypt
    public native static int test(int value);
}
