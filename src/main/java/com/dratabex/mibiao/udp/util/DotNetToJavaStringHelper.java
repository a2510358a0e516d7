package com.dratabex.mibiao.udp.util;

/**
 * .NET's String.PadLeft and PadRight: a string already totalWidth long or longer comes back as is.
 */
public final class DotNetToJavaStringHelper
{
    public static String padLeft(String string, int totalWidth, char paddingChar)
    {
        StringBuilder sb = new StringBuilder();
        // Example: padLeft("42", 6, '0') gives "000042". A width at or below the length adds
        // nothing.
        for (int i = string.length(); i < totalWidth; i++)
        {
            sb.append(paddingChar);
        }
        return sb.append(string).toString();
    }

    public static String padRight(String string, int totalWidth, char paddingChar)
    {
        // Example: padRight("ab", 4, ' ') gives "ab  ".
        StringBuilder sb = new StringBuilder(string);
        while (sb.length() < totalWidth)
        {
            sb.append(paddingChar);
        }
        return sb.toString();
    }
}
