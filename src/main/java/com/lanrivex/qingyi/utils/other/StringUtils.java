/*
 * Static string helpers for display and HTML text: width measuring and truncation where each CJK
 * ideograph in U+4E00 to U+9FA5 counts as two units and every other char as one, regex checks for
 * Chinese characters and usernames, URL encoding, and a group of HTML helpers that split images
 * into paragraphs, reduce HTML to plain text, trim extra line breaks before rendering into a
 * TextView, and escape text. The methods are independent and hold no state apart from the shared
 * two-decimal DecimalFormat used by formatPercent.
 */
package com.lanrivex.qingyi.utils.other;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Shared pattern for formatPercent, always two decimal places.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * 测量中英文混排字符串宽度(中文2个字符，英文1个字符) ，超过指定长度截断，超过之后长度为maxWidth-1
     *
     * @param text     字符串
     * @param maxWidth 最大长度
     * @return 截断后的字符串
     */
    public static String truncateToWidth(String text, int maxWidth) {
        // Empty input comes back unchanged; each char is then tested one at a time against the
        // ideograph range.
        if (TextUtils.isEmpty(text))    return text;
        CharSequence newchars;
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        StringBuffer os = new StringBuffer();
        char[] chars = text.toCharArray();
        Matcher matcher;
        String s;
        boolean iscontains;
        int characterCount = 0;
        for (int i = 0; i < text.length(); i++) {
            newchars = String.valueOf(chars[i]);
            s = newchars.subSequence(0, 1).toString();
            matcher = pattern.matcher(s);
            iscontains = false; // 是否包含中文
            while (matcher.find()) {
                iscontains = true;
                characterCount += 2;
            }
            if (iscontains == false) {
                characterCount++;
            }
            // The char that makes the count reach maxWidth is dropped too; with maxWidth 5, "ab中c"
            // counts 1, 2, 4, 5 and returns "ab中".
            if (characterCount < maxWidth) {
                os.append(newchars);
            } else {
                break;
            }
        }
        return os.toString();
    }

    /**
     * 测量中英文混排字符串宽度(中文2个字符，英文1个字符)
     */
    public static int getDisplayWidth(String data) {
        // Null or empty input measures 0.
        if (TextUtils.isEmpty(data))
            return 0;
        StringBuffer os = new StringBuffer();
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher = pattern.matcher(data);
        // The matcher keeps scanning the original string while data loses every copy of each found
        // char, so repeats are still counted; "a中b中" gives 2 ideographs times 2 plus "ab" = 6.
        while (matcher.find()) {
            os.append(matcher.group());
            data = data.replace(matcher.group(), "");
        }
        return (os.length() * 2) + data.length();
    }

    /**
     * UTF-8 encode the given string. If the string is null or an empty string, return it.
     */
    public static String urlEncode(String input) {
        // Null and empty input come back as they are.
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        try {
            // On failure the exception is printed and the input is returned unencoded.
            input = URLEncoder.encode(input, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return input;
    }

    /**
     * true if the given data contains Chinese
     */
    public static boolean containsChinese(String data) {
        // True as soon as one char in U+4E00 to U+9FA5 is found.
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(data);
        return matcher.find();
    }

    /**
     * true if the given username is valid: It contains only Chinese characters, alphabets, numbers or '_'
     */
    public static boolean isValidUsername(String name) {
        // Looks for any char outside letters, digits, '_' and the ideograph range; an empty name
        // finds none and counts as valid.
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9_\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(name);
        return !matcher.find();
    }

    /**
     * Returns true when a char fails isValidXmlChar; null or empty content returns false.
     */
    public static boolean containsInvalidChar(String content) {
        if (!TextUtils.isEmpty(content)) {
            int size = content.length();
            for (int i = 0; i < size; i++) {
                // A supplementary code point is accepted and i skips its low surrogate so that
                // half is not tested alone.
                if (Character.isSupplementaryCodePoint(content.codePointAt(i))) {
                    i++;
                } else if (!isValidXmlChar(content.charAt(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each paragraph boundary becomes one space, so "<p>a</p><p>b</p>" gives " a b ".
     */
    public static String convertParagraphsToSpaces(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        return html.replace("</p><p>", " ").replace("<p>", " ").replace("</p>", " ");
    }

    /**
     * Divides the number by 100 and prints it with two decimals: "1234" gives "12.34"; text that
     * does not parse, null included, is returned unchanged.
     */
    public static String formatPercent(String original) {
        String temp = original;
        try {
            temp = decimalFormat.format(Double.valueOf(original) / 100);
            return String.valueOf(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Returns the first src attribute value whose path does not contain the emotion-image
     * directory, or null when there is none.
     */
    public static String extractImageSrc(String input) {
        if (TextUtils.isEmpty(input))
            return null;
        String image = null;
        String regex = "(src=\"[^\"]*\")";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            String temp = matcher.group();
            // Removes the leading src=" and the closing quote from the match.
            image = temp.substring("src=\"".length(), temp.length() - 1);
            if (!image.contains("/static/lib/ueditor/dialogs/emotion/images/qingyi")) {
                return image;
            }
        }
        return null;
    }

    /**
     * 图片前后加p内容
     *
     * @param content 要处理的内容
     */
    public static String formatHtmlContent(String content) {
        if (TextUtils.isEmpty(content))
            return content;
        StringBuffer newContent = new StringBuffer();

        // Loops while an opening tag is followed by its closing part; "hi<img alt=\"\" src=\"x\"
        // title=\"\"/>bye" becomes "<p>hi</p><p><img …/></p><p>bye</p>".
        while (content.contains("<img alt=\"\" src=\"") && content.indexOf("\" title=\"\"/>", content.indexOf("<img alt=\"\" src=\"")) != -1) {
            String text = content.substring(0, content.indexOf("<img alt=\"\" src=\""));//获取文字说明
            if (!TextUtils.isEmpty(text)) {
                newContent.append("<p>").append(text).append("</p>");
            }
            String image = content.substring(content.indexOf("<img alt=\"\" src=\""), content.indexOf("\" title=\"\"/>", content.indexOf("<img alt=\"\" src=\"")) + "\" title=\"\"/>".length());//获取图片
            newContent.append("<p>").append(image).append("</p>");
            // content shrinks to the text after the image so the next pass finds the next image.
            content = content.substring(content.indexOf("\" title=\"\"/>", content.indexOf("<img alt=\"\" src=\"")) + "\" title=\"\"/>".length(), content.length());
        }
        // The remainder is always wrapped, so content that ends with an image adds an empty
        // "<p></p>".
        newContent.append("<p>").append(content).append("</p>");
        return newContent.toString().replace("\n", "<br />");
    }

    /**
     * html格式转纯文本
     */
    public static String htmlToPlainText(String htmlText) {
        if (TextUtils.isEmpty(htmlText))
            return htmlText;
        // Newlines from the rendered HTML become spaces and outer whitespace is trimmed, giving a
        // single line.
        return String.valueOf(Html.fromHtml(htmlText)).replace("\n", " ").trim();
    }

    /**
     * Does nothing when input is empty or the TextView is null.
     */
    public static void setTrimmedHtml(String input, TextView output) {
        if (TextUtils.isEmpty(input) || output == null)
            return;
        // Paragraph tags and every newline form become "<br />" so the loops below only have to
        // handle one break form.
        input = input.replace("</p><p>", "<br />").replace("<br/>", "<br />").replace("<p>", "").replace("</p>", "")
                .replace("\r\n", "<br />").replace("\n", "<br />");
        // Runs of three or more breaks are reduced to two, leaving at most one blank line.
        while (input.contains("<br /><br /><br />"))
            input = input.replace("<br /><br /><br />", "<br /><br />");
        while (input.startsWith("<br /><br />"))
            input = input.replaceFirst("<br /><br />", "<br />");
        // Trailing breaks are removed one at a time until at most one is left.
        while (input.endsWith("<br /><br />"))
            input = input.substring(0, input.length() - "<br />".length());
        output.setText(Html.fromHtml(input));
    }

    /**
     * Returns an escaped text block: '<', '>' and '&' become entities, runs of
     * spaces become &nbsp;, and characters outside printable ASCII become
     * numeric character references.
     *
     * @param text the input CharSequence
     * @return the escaped string
     */
    public static String escapeHtml(CharSequence text) {
        StringBuilder out = new StringBuilder();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c >= 0xD800 && c <= 0xDFFF) {
                // A high surrogate followed by a low one becomes a single numeric reference;
                // 0xD83D 0xDE00 gives 0x10000 | 0xF400 | 0x200 = 0x1F600, written "&#128512;". A
                // surrogate without a partner is dropped.
                if (c < 0xDC00 && i + 1 < length) {
                    char d = text.charAt(i + 1);
                    if (d >= 0xDC00 && d <= 0xDFFF) {
                        i++;
                        int codepoint = 0x010000 | (int) c - 0xD800 << 10 | (int) d - 0xDC00;
                        out.append("&#").append(codepoint).append(";");
                    }
                }
            } else if ((c <= 0x007E && c >= 0x0020) || c == '\n') {
                // In a run of n spaces all but the last become &nbsp;, so "a   b" gives
                // "a&nbsp;&nbsp; b".
                if (c == ' ') {
                    while (i + 1 < length && text.charAt(i + 1) == ' ') {
                        out.append("&nbsp;");
                        i++;
                    }
                    out.append(' ');
                } else {
                    out.append(c);
                }
            } else {
                out.append("&#").append((int) c).append(";");
            }
        }
        return out.toString();
    }

    /**
     * Tests a single UTF-16 char against the XML character ranges; containsInvalidChar handles
     * surrogate pairs before calling it.
     */
    private static boolean isValidXmlChar(char ch) {
        return ch == 0x0 ||
                ch == 0x9 ||
                ch == 0xA ||
                ch == 0xD ||
                (ch >= 0x20 && ch <= 0xD7FF) ||
                (ch >= 0xE000 && ch <= 0xFFFD) ||
                (ch >= 0x10000 && ch <= 0x10FFFF);
    }

    /**
     * 去掉标题前后的空格（含全角空格）
     */
    public static String cleanTitle(String title) {
        if (TextUtils.isEmpty(title))
            return title;
        // The anchored alternation strips ASCII whitespace and the ideographic space U+3000 from
        // both ends, leaving inner spaces as they are.
        return title.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
    }
}
