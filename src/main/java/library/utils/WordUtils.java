/*
 * Wraps text to a width limit in which characters at or above code 255 count as two columns and
 * all others as one. wrap splits the text into lines on CRLF and passes each through wrapLine.
 * wrapLine cuts after a non-letter Latin character or before a wide one, and falls back to cutting
 * at the current character when no break point is recorded.
 */
package library.utils;

public class WordUtils {

    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * A platform separator that contains a newline, such as \r\n, is reduced to \n; a null
     * property also gives \n.
     */
    public static final String CRLF = lineSeparator != null ? lineSeparator.contains("\n") ? "\n" : lineSeparator : "\n";


    /**
     * 多行行数根据每行字数自动换行
     */
    public static String wrap(String str, int wrapLength) {
        // convert str to string array
        String[] strArray = str.split(CRLF);
        // split treats CRLF as a regex and drops trailing empty strings, so trailing line breaks
        // are not kept in the result.
        StringBuilder result = new StringBuilder(str.length());
        for (int i = 0; i < strArray.length; i++) {
            result.append(wrapLine(strArray[i], wrapLength, CRLF));
            if (i < strArray.length - 1) {
                result.append(CRLF);
            }
        }
        return result.toString();
    }

    private static String wrapLine(String inputLine, int wrapLength, String wrapLineSeparator) {
        if (inputLine == null && inputLine.length() < 1 && wrapLength < 1) {
            inputLine = null;
        } else {
            int inputLineLength = inputLine.length();
            // Each character outside 0x00-0xFF is replaced by two ASCII characters so the byte
            // count measures width; a line whose width fits is returned unchanged.
            String strLong = inputLine.replaceAll("[^\\x00-\\xFF]", "cn"); // 双字节用cn替换
            int strLength = strLong.getBytes().length;// 字节长度

            if (strLength > wrapLength) {// 多行，自动分行
                StringBuilder wrappedLine = new StringBuilder(inputLineLength);
                int lineStart = 0; // 当前行的起始索引
                int breakWidth = 0; // 可断开处的累计长度
                int offset = 0;
                int width = 0; // 字符长度
                int pos = 0; // 可断开处的索引
                int lineLimit = wrapLength; // lineLimit为分行长度，这里默认为wrapLength
                // width is a running total that is never reset, so each new limit is the width at
                // the cut plus wrapLength. For "ab cd" with wrapLength 4, the space at index 2 is
                // the last break point when d pushes width to 5. So "ab " is emitted, the limit
                // becomes 8, and "cd" is appended after the loop, giving "ab \ncd".
                while (offset < inputLineLength) { // 循环输入行
                    char c = inputLine.charAt(offset);
                    // Latin letters extend a word; any other Latin character is a break point
                    // after which the line may end.
                    if (isLatin1(c)) { // 拉丁文
                        width++;
                        if (!isAsciiLetter(c)) {
                            breakWidth = width;
                            pos = offset;
                        }
                    } else { // 汉字
                        // Wide characters add two columns and are themselves break points, with
                        // the cut placed before them.
                        breakWidth = width + 2;
                        width = breakWidth;
                        pos = offset;
                    }

                    int nextPos;
                    if (width > lineLimit) { // 超出分行长度，截取前边的
                        if (pos > 0) {
                            if (!isLatin1(inputLine.charAt(pos))) {
                                width = breakWidth;
                            } else {
                                pos++;
                                width = breakWidth + 1;
                            }
                        } else {
                            pos = offset;
                        }

                        wrappedLine.append(inputLine.substring(lineStart, pos));
                        wrappedLine.append(wrapLineSeparator);

                        if (lineLimit >= strLength)
                            break;

                        nextPos = 0;
                        lineStart = pos;
                        lineLimit = width + wrapLength - (width > lineLimit + 1 ? 1 : 0);
                        offset = pos;
                    } else {
                        offset++;
                        nextPos = pos;
                    }
                    // After a cut, pos returns to 0, so a break point from the previous line is
                    // not reused.
                    pos = nextPos;
                }
                return wrappedLine.append(inputLine.substring(lineStart)).toString();
            }
        }
        return inputLine;
    }

    /**
     * Characters below 255 take one column; all others take two.
     */
    private static boolean isLatin1(char c) {
        return c >= 0 && c < 255;
    }

    /**
     * Only ASCII A-Z and a-z count as letters, so digits and punctuation are break points.
     */
    private static boolean isAsciiLetter(char c) {
        return (c >= 97 && c <= 122) || (c >= 65 && c <= 90);
    }
}
